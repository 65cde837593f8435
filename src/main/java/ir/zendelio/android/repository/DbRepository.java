/*
 * Wraps Room reads and writes on two tables, trade and event, behind callback methods tied to an
 * Android lifecycle. Each public call takes a query from the DAO returned by App.getDao(), runs it
 * on RxJava's io scheduler, delivers the result on the main thread and adds its subscription to
 * one shared CompositeDisposable. When the owner's lifecycle reaches ON_DESTROY, pending
 * subscriptions are disposed and the observer is removed. Failures never reach the caller as
 * exceptions; the callback receives null instead. The nested entity classes, DAO interface and
 * abstract database describe the schema and the queries these calls rely on.
 */
package ir.zendelio.android.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;
import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Query;
import androidx.room.Entity;
import androidx.room.RoomDatabase;
import androidx.room.Insert;
import androidx.lifecycle.Lifecycle;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import ir.zendelio.android.App;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DbRepository {

    /**
     * Migration object from schema version 1 to version 2, while the database class below declares
     * version 1.
     */
    public static final androidx.room.migration.Migration MIGRATION_1_2 = new androidx.room.migration.Migration(1, 2) {
        @Override
        public void migrate(@NonNull androidx.sqlite.db.SupportSQLiteDatabase database) {
            // No schema changes between versions 1 and 2.
        }
    };

    /**
     * Receives one result per call on the main thread; null stands for an error, and for the two
     * insert methods it is also the value on success.
     */
    public interface ResultCallback<T> {
        void onResult(@Nullable T data);
    }

    /**
     * Kept in a field so the exact instance that was registered can later be passed to
     * removeObserver; a fresh lambda would not match it.
     */
    private androidx.lifecycle.LifecycleObserver lifecycleObserver;
    /**
     * Holds the subscriptions of every call made through this instance; all are disposed on
     * ON_DESTROY.
     */
    private io.reactivex.rxjava3.disposables.CompositeDisposable disposable = new io.reactivex.rxjava3.disposables.CompositeDisposable();

    /**
     * Private, so instances come only from create; the observer is registered at once, tying
     * disposal to this owner from the first call onward.
     */
    private DbRepository(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // Captures the Lifecycle read above, so onLifecycleEvent removes the observer from the
        // same object it was added to.
        lifecycleObserver = (androidx.lifecycle.LifecycleEventObserver) (androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) -> {
            onLifecycleEvent(lifecycle, source, event);
        };
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * Reacts only to ON_DESTROY; every other lifecycle event is ignored.
     */
    private void onLifecycleEvent(final Lifecycle lifecycle, androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Null only after an earlier ON_DESTROY; dispose ends every subscription still running.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // Nulling the field after disposal makes the guard above skip disposal if ON_DESTROY
            // arrives again.
            disposable = null;
            // Unregistering stops further events; lifecycleObserver is cleared only after this
            // call because removeObserver needs the registered instance.
            lifecycle.removeObserver(lifecycleObserver);
            lifecycleObserver = null;
        }
    }

    /**
     * Each call returns a new repository with its own subscription set and observer, so two
     * repositories on the same owner are tracked separately.
     */
    public static DbRepository create(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        return new DbRepository(lifecycleOwner);
    }

    public void insertEvent(int targetId, String targetObject, ResultCallback<Void> callback) {
        EventEntity event = new EventEntity();
        event.targetId = targetId;
        event.objectName = targetObject;

        // subscribeOn keeps the insert off the main thread and observeOn brings onComplete and
        // onError back to it, so the callback may touch views.
        App.getDao().insertEvent(event)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.CompletableObserver() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        // onSubscribe is the first signal the observer gets, so the subscription
                        // is tracked before the insert has a chance to finish.
                        disposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        // The callback is optional; with null the insert still runs and is still
                        // cancelled on ON_DESTROY.
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    // The throwable is dropped and the callback gets the same null as on
                    // completion, so it only learns that the call has ended.
                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });

    }

    /**
     * Same flow as insertEvent against the trade table; tradeId left at 0 lets SQLite assign
     * trade_id.
     */
    public void insertTrade(int targetId, String targetObject, ResultCallback<Void> callback) {
        TradeEntity trade = new TradeEntity();
        trade.targetId = targetId;
        trade.objectName = targetObject;

        App.getDao().insertTrade(trade)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.CompletableObserver() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Deletes by the id column, which holds the target id, not by the event_id key, so every event
     * row sharing that target id goes; the callback gets the count, for example 3 when three rows
     * matched, 0 when none did, or null on error.
     */
    public void deleteEvent(int targetId, ResultCallback<Integer> callback) {
        App.getDao().deleteEvent(targetId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull Integer deletedCount) {
                        if (callback != null) {
                            callback.onResult(deletedCount);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Trade counterpart of deleteEvent; the count covers all trade rows whose id column equals
     * targetId.
     */
    public void deleteTrade(int targetId, ResultCallback<Integer> callback) {
        App.getDao().deleteTrade(targetId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull Integer deletedCount) {
                        if (callback != null) {
                            callback.onResult(deletedCount);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });

    }

    /**
     * Loads one page of events in event_id order, 20 rows per page: page 0 returns rows 1 to 20,
     * and page 2 skips 40 rows and returns rows 41 to 60. A page past the end yields an empty
     * list, while null means the query failed.
     */
    public void listEvents(int page, ResultCallback<List<EventEntity>> callback) {
        App.getDao().queryEvents(page)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<EventEntity>>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull List<EventEntity> events) {
                        if (callback != null) {
                            callback.onResult(events);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Trade counterpart of listEvents, ordered by trade_id with the same 20-row pages.
     */
    public void listTrades(int page, ResultCallback<List<TradeEntity>> callback) {
        App.getDao().queryTrades(page)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<TradeEntity>>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull List<TradeEntity> trades) {
                        if (callback != null) {
                            callback.onResult(trades);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Reports whether any event row has this value in its id column. delay with zero seconds uses
     * RxJava's default computation scheduler, so the result passes through it before observeOn
     * moves it to the main thread.
     */
    public void eventExists(int id, ResultCallback<Boolean> callback) {
        App.getDao().queryEventExists(id)
                .delay(0, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull Boolean exists) {
                        if (callback != null) {
                            callback.onResult(exists);
                        }
                    }

                    // null here differs from false, which means the query ran and found no
                    // matching row.
                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Trade counterpart of eventExists, with the same zero delay and the same true, false or null
     * outcomes.
     */
    public void tradeExists(int id, ResultCallback<Boolean> callback) {
        App.getDao().queryTradeExists(id)
                .delay(0, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull Boolean exists) {
                        if (callback != null) {
                            callback.onResult(exists);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Sets the object text of every event row whose id column equals the given id; the callback
     * receives the number of rows changed, 0 if none matched, or null on error. This query leaves
     * lastModifiedTime as it was.
     */
    public void updateEvent(int id, String object, ResultCallback<Integer> callback) {
        App.getDao().updateEventObject(id, object)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull Integer updated) {
                        if (callback != null) {
                            callback.onResult(updated);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Trade counterpart of updateEvent, with the same count or null result.
     */
    public void updateTrade(int id, String object, ResultCallback<Integer> callback) {
        App.getDao().updateTradeObject(id, object)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(@NotNull io.reactivex.rxjava3.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NotNull Integer updated) {
                        if (callback != null) {
                            callback.onResult(updated);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Row of the trade table. Only the primitive int fields map to NOT NULL columns; the String
     * and the boxed Long timestamps may be null, matching the CREATE TABLE statement in the
     * database implementation.
     */
    @Entity(tableName = "trade")
    public static final class TradeEntity {
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "trade_id")
        public int tradeId;

        /**
         * Stored in the column named id; delete, exists and update all match on it, and no index
         * or key makes it unique.
         */
        @ColumnInfo(name = "id")
        public int targetId;
        @ColumnInfo(name = "object")
        public String objectName;
        /**
         * The defaultValue becomes the column's DEFAULT clause in the CREATE TABLE statement and
         * the expected default during schema validation, so the two must stay equal.
         */
        @ColumnInfo(name = "createdTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long createdTime;
        @ColumnInfo(name = "lastModifiedTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long lastModifiedTime;
    }

    /**
     * Row of the event table, with the same columns as TradeEntity except that the key is
     * event_id.
     */
    @Entity(tableName = "event")
    public static final class EventEntity {
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "event_id")
        public int eventId;
        @ColumnInfo(name = "id")
        public int targetId;
        @ColumnInfo(name = "object")
        public String objectName;
        @ColumnInfo(name = "createdTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long createdTime;
        @ColumnInfo(name = "lastModifiedTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long lastModifiedTime;
    }

    /**
     * Query contract for both tables; each method returns an RxJava type that does no work until
     * subscribed, which is why DbRepository picks the schedulers at the call site.
     */
    @Dao()
    public interface RepositoryDao {
        // ------------------------------------EVENT---------------------------------------------

        /**
         * Insert new event.
         * @param event Event to insert.
         */
        @Insert
        Completable insertEvent(EventEntity event);

        /**
         * Delete event with given {@code id}.
         * @param id Id of event to delete.
         */
        @Query("DELETE FROM event WHERE id = :id")
        Single<Integer> deleteEvent(int id);

        /**
         * List one page of events, 20 per page.
         * @param page Page number.
         * @return Events.
         */
        @Query("SELECT * FROM event ORDER BY event_id ASC LIMIT :page * 20, 20")
        Single<List<EventEntity>> queryEvents(int page);

        /**
         * Check if event with given id exists.
         * @param id Id of the entity to find.
         * @return True if there is an entity with given id.
         */
        @Query("SELECT EXISTS (SELECT event_id FROM event WHERE id = :id)")
        Single<Boolean> queryEventExists(int id);

        /**
         * Update event object.
         * @param id Targeted id.
         * @param object New object.
         * @return Number of updated items.
         */
        @Query("UPDATE event SET object = :object WHERE id = :id")
        Single<Integer> updateEventObject(int id, String object);

        // ------------------------------------TRADE---------------------------------------------

        /**
         * Insert new trade.
         * @param trade Trade to insert.
         */
        @Insert
        Completable insertTrade(TradeEntity trade);

        /**
         * Delete trade by id.
         * @param id Id of trade to delete.
         */
        @Query("DELETE FROM trade WHERE id = :id")
        Single<Integer> deleteTrade(int id);

        /**
         * List one page of trades, 20 per page.
         * @param page Page number.
         * @return Trades.
         */
        @Query("SELECT * FROM trade ORDER BY trade_id ASC LIMIT :page * 20, 20")
        Single<List<TradeEntity>> queryTrades(int page);

        /**
         * Check if trade with given id exists.
         * @param id Id of the entity to find.
         * @return True if there is an entity with given id.
         */
        @Query("SELECT EXISTS (SELECT trade_id FROM trade WHERE id = :id)")
        Single<Boolean> queryTradeExists(int id);

        /**
         * Update trade object.
         * @param id Targeted id.
         * @param object New object.
         * @return Number of updated items.
         */
        @Query("UPDATE trade SET object = :object WHERE id = :id")
        Single<Integer> updateTradeObject(int id, String object);
    }

    /**
     * Lists both entities at schema version 1; the subclass DbRepository_AppDatabase_Impl must use
     * the same version and the same table layouts.
     */
    @Database(entities = {TradeEntity.class, EventEntity.class}, version = 1)
    public abstract static class AppDatabase extends RoomDatabase {
        // Returns the DAO for both tables; the implementation builds it once and hands back the
        // same instance afterwards.
        public abstract RepositoryDao getRepositoryDao();
    }
}
