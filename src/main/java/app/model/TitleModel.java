/*
 * A read-only heading row with title, subTitle and moreId. moreId is a String, so toString quotes
 * it like the others, e.g. 'moreId':'12' rather than 12.
 */
package app.model;

public class TitleModel extends BaseModel {
    private String title;
    private String subTitle;
    private String moreId;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMoreId() {
        return moreId;
    }

    @Override
    public String toString() {
        return "TitleModel{'id':" + id + ",'title':" + quote(title) + ",'subTitle':" + quote(subTitle)
                + ",'moreId':" + quote(moreId) + "}";
    }
}
