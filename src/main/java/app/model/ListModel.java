/*
 * A row wrapping a nested item list. toString embeds the list's own text: each element's toString
 * inside brackets, or a bare null before setItems is called.
 */
package app.model;

import java.util.List;

/**
 * A row holding a nested list. subviewType: 1 tags, 2 trades, 3 events, 4 banners.
 */
public class ListModel extends BaseModel {
    private int subviewType;
    private transient List<BaseModel> items;

    public int getSubviewType() {
        return subviewType;
    }

    public List<BaseModel> getItems() {
        return items;
    }

    public void setItems(List<BaseModel> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "ListModel{'id':" + id + ",'subviewType':" + subviewType + ",'items':" + items + "}";
    }
}
