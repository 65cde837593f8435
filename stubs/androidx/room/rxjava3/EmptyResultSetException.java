// Stand-in for androidx.room:room-rxjava3 (not served here): thrown when a query for a Single finds no row.
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
