package app.model;

/**
 * Base of every list item. toString() writes ClassName{'key':value,...}; the adapters compare and
 * filter on it, and bookmarks store it and parse it back as JSON.
 */
public abstract class BaseModel {
    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getViewType() {
        return 0;
    }

    protected static String quote(String value) {
        // Escaped so the text still parses as JSON once every ' is turned into " (WishListFragment).
        return value == null ? "null" : "'" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\u0027") + "'";
    }
}
