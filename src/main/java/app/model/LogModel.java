/*
 * A read-only log row with an int num and title, date and status strings. toString writes num
 * unquoted and the three strings through quote, so a null status prints as a bare null.
 */
package app.model;

public class LogModel extends BaseModel {
    private int num;
    private String title;
    private String date;
    private String status;

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "LogModel{'id':" + id + ",'num':" + num + ",'title':" + quote(title) + ",'date':" + quote(date)
                + ",'status':" + quote(status) + "}";
    }
}
