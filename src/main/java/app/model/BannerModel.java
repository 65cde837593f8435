/*
 * A read-only item with title, uri and image strings. toString passes all three through quote, so
 * apostrophes, double quotes and backslashes in a link are escaped, and a null value prints
 * unquoted.
 */
package app.model;

/**
 * uri is empty (open by id), a web link, an app:// action or an item id.
 */
public class BannerModel extends BaseModel {
    private String title;
    private String uri;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "BannerModel{'id':" + id + ",'title':" + quote(title) + ",'uri':" + quote(uri)
                + ",'image':" + quote(image) + "}";
    }
}
