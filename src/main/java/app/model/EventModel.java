/*
 * An event item with title, image, metadesc and sdate strings. Apart from id, title is the only
 * field with a setter, so it is the only one callers can change after creation. toString quotes
 * all four strings.
 */
package app.model;

public class EventModel extends BaseModel {
    private String title;
    private String image;
    private String metadesc;
    private String sdate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public String getMetadesc() {
        return metadesc;
    }

    public String getSdate() {
        return sdate;
    }

    @Override
    public String toString() {
        return "EventModel{'id':" + id + ",'title':" + quote(title) + ",'image':" + quote(image)
                + ",'metadesc':" + quote(metadesc) + ",'sdate':" + quote(sdate) + "}";
    }
}
