package ir.zendelio.android.repository;

import c.b.j0;
import c.b.k0;
import c.d0.c1;
import c.d0.c2;
import c.d0.d1;
import c.d0.e1;
import c.d0.e2;
import c.d0.k1;
import c.d0.p2;
import c.d0.w1;
import c.v.j_2;

import e.a.a.c.k_2;
import e.a.a.c.s0;
import e.a.a.c.v0;

import ir.zendelio.android.App;

import j.b.a.d_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs DAO calls from App.getDao() asynchronously and reports each result through ResultCallback.
 * Every error is reported as onResult(null), so for the non-Void methods null means failure and
 * never a real result. An instance tracks the lifecycle owner given to create and cleans up on
 * ON_DESTROY.
 */
public class DbRepository {

    /**
     * Takes the schema from 1 to 2 without touching any table, so both versions must share the
     * same table layout.
     */
    public static final c.d0.e3.c_2 MIGRATION_1_2 = new c.d0.e3.c_2(1, 2) {
        @Override
        public void a(@j0 c.g0.a.c_2 database) {
            // No schema changes between versions 1 and 2.
        }
    };

    /**
     * Called at most once per request, with null on error. For the insert methods it is also null
     * on success.
     */
    public interface ResultCallback<T> {
        void onResult(@k0 T data);
    }

    private c.v.m lifecycleObserver;
    /**
     * Holds the subscription from the most recent call of any method. Each call overwrites it, and
     * it is disposed on ON_DESTROY.
     */
    private e.a.a.d.f_2 disposable;

    private DbRepository(c.v.n lifecycleOwner) {
        // Kept in a local so the handler can reach the same lifecycle instance when it detaches.
        j_2 lifecycle = lifecycleOwner.getLifecycle();
        lifecycleObserver = (c.v.l) (c.v.n source, j_2.b_2 event) -> {
            onLifecycleEvent(lifecycle, source, event);
        };
        lifecycleOwner.getLifecycle().a(lifecycleObserver);
    }

    /**
     * Only ON_DESTROY does anything; every other event is ignored.
     */
    private void onLifecycleEvent(final j_2 lifecycle, c.v.n source, j_2.b_2 event) {
        if (event == j_2.b_2.ON_DESTROY) {
            // Null when no request was ever started or after an earlier ON_DESTROY. A subscription
            // that is already disposed is skipped.
            if (disposable != null && !disposable.d()) {
                disposable.j();
            }
            disposable = null;
            // Must run before the field is cleared on the next line, because the field is what
            // gets passed here.
            lifecycle.c(lifecycleObserver);
            lifecycleObserver = null;
        }
    }

    public static DbRepository create(c.v.n lifecycleOwner) {
        return new DbRepository(lifecycleOwner);
    }

    /**
     * targetObject may be null because the object column is nullable TEXT. Completion and error
     * both deliver null, so the callback only signals that the insert ended, not whether it
     * succeeded.
     */
    public void insertEvent(int targetId, String targetObject, ResultCallback<Void> callback) {
        EventEntity event = new EventEntity();
        event.targetId = targetId;
        event.objectName = targetObject;

        App.getDao().insertEvent(event)
                .a1(e.a.a.n.b_2.e()).w0(e.a.a.a.e.b_2.d())
                .b(new e.a.a.c.n() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });

    }

    /**
     * Same contract as insertEvent, applied to the trade table.
     */
    public void insertTrade(int targetId, String targetObject, ResultCallback<Void> callback) {
        TradeEntity trade = new TradeEntity();
        trade.targetId = targetId;
        trade.objectName = targetObject;

        App.getDao().insertTrade(trade)
                .a1(e.a.a.n.b_2.e()).w0(e.a.a.a.e.b_2.d())
                .b(new e.a.a.c.n() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Matches the id column, which holds the target id rather than event_id, so several rows can
     * be deleted at once. The callback gets the deleted count (0 when nothing matched), or null on
     * error.
     */
    public void deleteEvent(int targetId, ResultCallback<Integer> callback) {
        App.getDao().deleteEvent(targetId)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<Integer>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 Integer id) {
                        if (callback != null) {
                            callback.onResult(id);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    public void deleteTrade(int targetId, ResultCallback<Integer> callback) {
        App.getDao().deleteTrade(targetId)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<Integer>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 Integer id) {
                        if (callback != null) {
                            callback.onResult(id);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });

    }

    /**
     * page is zero-based with 20 rows per page, ordered by event_id. Page 0 gives rows 1-20 and
     * page 2 skips 40 rows to give rows 41-60. A page past the end yields an empty list; null
     * means error.
     */
    public void listEvents(int page, ResultCallback<List<EventEntity>> callback) {
        App.getDao().queryEvents(page)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<List<EventEntity>>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 List<EventEntity> vendors) {
                        if (callback != null) {
                            callback.onResult(vendors);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    public void listTrades(int page, ResultCallback<List<TradeEntity>> callback) {
        App.getDao().queryTrades(page)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<List<TradeEntity>>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 List<TradeEntity> vendors) {
                        if (callback != null) {
                            callback.onResult(vendors);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Looks up the target id column, not event_id. True or false comes from the query, while null
     * comes only from onError, so callers must treat null apart from false.
     */
    public void eventExists(int id, ResultCallback<Boolean> callback) {
        App.getDao().queryEventExists(id)
                .U(0, TimeUnit.SECONDS)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<Boolean>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 Boolean exists) {
                        if (callback != null) {
                            callback.onResult(exists);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    public void tradeExists(int id, ResultCallback<Boolean> callback) {
        App.getDao().queryTradeExists(id)
                .U(0, TimeUnit.SECONDS)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<Boolean>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 Boolean exists) {
                        if (callback != null) {
                            callback.onResult(exists);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * Sets object on every event row with this target id and passes the number of rows changed. 0
     * means no match and null means error. No other column is touched.
     */
    public void updateEvent(int id, String object, ResultCallback<Integer> callback) {
        App.getDao().updateEventObject(id, object)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<Integer>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 Integer updated) {
                        if (callback != null) {
                            callback.onResult(updated);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    public void updateTrade(int id, String object, ResultCallback<Integer> callback) {
        App.getDao().updateTradeObject(id, object)
                .O1(e.a.a.n.b_2.e()).i1(e.a.a.a.e.b_2.d())
                .b(new v0<Integer>() {
                    @Override
                    public void a(@d_2 e.a.a.d.f_2 d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@d_2 Integer updated) {
                        if (callback != null) {
                            callback.onResult(updated);
                        }
                    }

                    @Override
                    public void onError(@d_2 Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    @k1(tableName = "trade")
    public static final class TradeEntity {
        @c2(autoGenerate = true)
        @c1(name = "trade_id")
        public int tradeId;

        @c1(name = "id")
        public int targetId;
        @c1(name = "object")
        public String objectName;
        /**
         * No insert here sets this field, and the update queries change only object, so
         * lastModifiedTime keeps whatever the insert stored.
         */
        @c1(name = "createdTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long createdTime;
        @c1(name = "lastModifiedTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long lastModifiedTime;
    }

    @k1(tableName = "event")
    public static final class EventEntity {
        @c2(autoGenerate = true)
        @c1(name = "event_id")
        public int eventId;
        @c1(name = "id")
        public int targetId;
        @c1(name = "object")
        public String objectName;
        @c1(name = "createdTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long createdTime;
        @c1(name = "lastModifiedTime", defaultValue = "CURRENT_TIMESTAMP")
        public Long lastModifiedTime;
    }

    /**
     * Every WHERE clause uses the id column, which is the target id. Deletes, updates and
     * existence checks therefore act on all rows sharing it. Paging uses LIMIT page * 20, 20, so
     * page 3 returns rows 61-80.
     */
    @d1()
    public interface RepositoryDao {
        // ------------------------------------EVENT---------------------------------------------

        /**
         * Insert new event.
         * @param event Event to insert.
         */
        @w1
        k_2 insertEvent(EventEntity event);

        /**
         * Delete event with given {@code id}.
         * @param id Id of event to delete.
         */
        @e2("DELETE FROM event WHERE id = :id")
        s0<Integer> deleteEvent(int id);

        /**
         * List one page of events, 20 per page.
         * @param page Page number.
         * @return Events.
         */
        @e2("SELECT * FROM event ORDER BY event_id ASC LIMIT :page * 20, 20")
        s0<List<EventEntity>> queryEvents(int page);

        /**
         * Check if event with given id exists.
         * @param id Id of the entity to find.
         * @return True if there is an entity with given id.
         */
        @e2("SELECT EXISTS (SELECT event_id FROM event WHERE id = :id)")
        s0<Boolean> queryEventExists(int id);

        /**
         * Update event object.
         * @param id Targeted id.
         * @param object New object.
         * @return Number of updated items.
         */
        @e2("UPDATE event SET object = :object WHERE id = :id")
        s0<Integer> updateEventObject(int id, String object);

        // ------------------------------------TRADE---------------------------------------------

        /**
         * Insert new trade.
         * @param trade Trade to insert.
         */
        @w1
        k_2 insertTrade(TradeEntity trade);

        /**
         * Delete trade by id.
         * @param id Id of trade to delete.
         */
        @e2("DELETE FROM trade WHERE id = :id")
        s0<Integer> deleteTrade(int id);

        /**
         * List one page of trades, 20 per page.
         * @param page Page number.
         * @return Trades.
         */
        @e2("SELECT * FROM trade ORDER BY trade_id ASC LIMIT :page * 20, 20")
        s0<List<TradeEntity>> queryTrades(int page);

        /**
         * Check if trade with given id exists.
         * @param id Id of the entity to find.
         * @return True if there is an entity with given id.
         */
        @e2("SELECT EXISTS (SELECT trade_id FROM trade WHERE id = :id)")
        s0<Boolean> queryTradeExists(int id);

        /**
         * Update trade object.
         * @param id Targeted id.
         * @param object New object.
         * @return Number of updated items.
         */
        @e2("UPDATE trade SET object = :object WHERE id = :id")
        s0<Integer> updateTradeObject(int id, String object);
    }

    /**
     * The column layout of both entities must match the CREATE TABLE statements and the
     * expected-column checks in DbRepository_AppDatabase_Impl.
     */
    @e1(entities = {TradeEntity.class, EventEntity.class}, version = 1)
    public abstract static class AppDatabase extends p2 {
        public abstract RepositoryDao getRepositoryDao();
    }
}
