/*
 * A single-title row. The no-argument constructor leaves title null, which toString prints as
 * 'title':null, and id stays 0 unless setId is called.
 */
package app.model;

/**
 * A plain text row in dialogs, popups and dropdowns.
 */
public class ItemModel extends BaseModel {
    private String title;

    public ItemModel() {
    }

    public ItemModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ItemModel{'id':" + id + ",'title':" + quote(title) + "}";
    }
}
