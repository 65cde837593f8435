/*
 * A read-only item with a title, a time and an int action. toString quotes the two strings, so a
 * null title prints as a bare null instead of 'null'.
 */
package app.model;

/**
 * action: 0 favorite, 1 add, 2 edit, 3 chat.
 */
public class ActivityModel extends BaseModel {
    private String title;
    private String time;
    private int action;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "ActivityModel{'id':" + id + ",'title':" + quote(title) + ",'time':" + quote(time)
                + ",'action':" + action + "}";
    }
}
