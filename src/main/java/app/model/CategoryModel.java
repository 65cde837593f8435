/*
 * A read-only category item with a title, an image, a parent id and a child flag. toString writes
 * parentId and hasChild unquoted, e.g. 'parentId':0,'hasChild':true, and passes title and image
 * through quote.
 */
package app.model;

/**
 * parentId 0 marks a top-level category.
 */
public class CategoryModel extends BaseModel {
    private String title;
    private String image;
    private int parentId;
    private boolean hasChild;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    @Override
    public String toString() {
        return "CategoryModel{'id':" + id + ",'title':" + quote(title) + ",'image':" + quote(image)
                + ",'parentId':" + parentId + ",'hasChild':" + hasChild + "}";
    }
}
