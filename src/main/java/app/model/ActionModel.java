/*
 * Holds an id and an int action, both set only by the constructor, and writes them unquoted in
 * toString, e.g. ActionModel{'id':3,'action':1}.
 */
package app.model;

/**
 * A pager entry: the page id and its type.
 */
public class ActionModel extends BaseModel {
    private int action;

    public ActionModel(int id, int action) {
        this.id = id;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "ActionModel{'id':" + id + ",'action':" + action + "}";
    }
}
