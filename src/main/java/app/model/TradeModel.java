/*
 * A trade item with title, image, category and address strings. Apart from id, title is the only
 * field with a setter. toString quotes all four strings, so a null address prints as a bare null.
 */
package app.model;

public class TradeModel extends BaseModel {
    private String title;
    private String image;
    private String category;
    private String address;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "TradeModel{'id':" + id + ",'title':" + quote(title) + ",'image':" + quote(image)
                + ",'category':" + quote(category) + ",'address':" + quote(address) + "}";
    }
}
