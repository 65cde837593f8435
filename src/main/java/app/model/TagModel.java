/*
 * A read-only tag with a title. toString gives output such as TagModel{'id':5,'title':'news'}.
 */
package app.model;

public class TagModel extends BaseModel {
    private String title;

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "TagModel{'id':" + id + ",'title':" + quote(title) + "}";
    }
}
