/*
 * A read-only comment item with name, image and text strings and a float rate. toString quotes the
 * three strings and prints rate in Java float form, so a rate of 4 appears as 4.0.
 */
package app.model;

public class CommentModel extends BaseModel {
    private String name;
    private String image;
    private String text;
    private float rate;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public float getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return "CommentModel{'id':" + id + ",'name':" + quote(name) + ",'image':" + quote(image)
                + ",'text':" + quote(text) + ",'rate':" + rate + "}";
    }
}
