/*
 * Concrete AppDatabase that creates, validates and opens the trade and event tables through Room's
 * open-helper classes. createOpenHelper wires a RoomOpenHelper delegate into the SQLite helper
 * factory from the configuration, and that delegate handles table creation, destructive drops,
 * pre-migration cleanup and schema validation when the file is opened. The invalidation tracker
 * watches the same two tables, clearAllTables empties them in one transaction, and
 * getRepositoryDao lazily builds a single TradeEventRepository as the DAO. The table definitions,
 * the expected column maps and the identity hash must agree with one another and with the entity
 * annotations in DbRepository.
 */
package ir.zendelio.android.repository;

import app.repository.sql.TradeEventRepository;

import androidx.room.DatabaseConfiguration;
import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DbRepository_AppDatabase_Impl extends DbRepository.AppDatabase {
    /**
     * volatile so the unlocked read in getRepositoryDao sees a fully constructed DAO that another
     * thread published.
     */
    private volatile DbRepository.RepositoryDao repositoryDaoInstance;

    @Override
    public androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final RoomOpenHelper _openHelper;
        // Delegate version 1 matches the @Database version; the two strings after the delegate are
        // the identity hashes that RoomOpenHelper checks against the one createAllTables stores.
        _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // These definitions must match the expected column maps in onValidateSchema. Any difference makes
                // that check fail with an Expected/Found message.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `trade` (`trade_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `object` TEXT, `createdTime` INTEGER DEFAULT CURRENT_TIMESTAMP, `lastModifiedTime` INTEGER DEFAULT CURRENT_TIMESTAMP)");
                // Same shape as the trade table, differing only in the key column name event_id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`event_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `object` TEXT, `createdTime` INTEGER DEFAULT CURRENT_TIMESTAMP, `lastModifiedTime` INTEGER DEFAULT CURRENT_TIMESTAMP)");
                // Holds the identity hash row that is read back on later opens of the file.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The value written here is the same string passed as the first hash argument to
                // RoomOpenHelper below, so keep the two identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ea55c47bf953534aa2eafa354f884aa')");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Drops only the two entity tables; room_master_table stays, and createAllTables
                // later overwrites its row through INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `trade`");
                _db.execSQL("DROP TABLE IF EXISTS `event`");
                // Callbacks learn of the destructive step only after both tables are gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Hands the newly created database to each registered callback in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mDatabase is set first, then the invalidation tracker is set up on the same
                // connection, and only then are callbacks told the database is open.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Clears FTS synchronisation triggers before a migration alters tables.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares the expected layout of each table with what TableInfo.read finds in the
            // file, trade first, and returns at the first mismatch with both layouts in the
            // message; the result is valid only when both tables match.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsTrade = new HashMap<String, TableInfo.Column>(5);
                // Arguments run name, type, notNull, primary key position and default; trade_id is
                // the only column at key position 1, and id is the only other NOT NULL column.
                _columnsTrade.put("trade_id", new TableInfo.Column("trade_id", "INTEGER", true, 1, null, 1));
                _columnsTrade.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                _columnsTrade.put("object", new TableInfo.Column("object", "TEXT", false, 0, null, 1));
                // This default text must equal the DEFAULT clause in the CREATE TABLE statement
                // for the comparison to pass.
                _columnsTrade.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                _columnsTrade.put("lastModifiedTime", new TableInfo.Column("lastModifiedTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrade = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrade = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrade = new TableInfo("trade", _columnsTrade, _foreignKeysTrade, _indicesTrade);
                final TableInfo _existingTrade = TableInfo.read(_db, "trade");
                if (!_infoTrade.equals(_existingTrade)) {
                    return new RoomOpenHelper.ValidationResult(false, "trade(ir.zendelio.android.repository.DbRepository.Trade).\n"
                            + " Expected:\n" + _infoTrade + "\n"
                            + " Found:\n" + _existingTrade);
                }
                // The event check runs only after trade has passed; its map mirrors trade apart
                // from the key name.
                final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(5);
                _columnsEvent.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 1, null, 1));
                _columnsEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("object", new TableInfo.Column("object", "TEXT", false, 0, null, 1));
                _columnsEvent.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                _columnsEvent.put("lastModifiedTime", new TableInfo.Column("lastModifiedTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
                final TableInfo _existingEvent = TableInfo.read(_db, "event");
                if (!_infoEvent.equals(_existingEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "event(ir.zendelio.android.repository.DbRepository.Event).\n"
                            + " Expected:\n" + _infoEvent + "\n"
                            + " Found:\n" + _existingEvent);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2ea55c47bf953534aa2eafa354f884aa", "38b12f6f4f998b1afd749fa361fefdb6");
        // Builds the helper configuration from the Room config's context and file name, with the
        // RoomOpenHelper as callback so create, open and upgrade events reach the delegate above.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(_openHelper).build();
        // The factory supplied in the configuration decides which SQLite helper is used.
        final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps stay empty and only trade and event
        // are tracked for change notifications.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "trade","event");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls from the main thread, since the deletes and VACUUM below do disk work.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so an exception in either leaves both tables as
            // they were.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `trade`");
            _db.execSQL("DELETE FROM `event`");
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction even when a delete throws; without setTransactionSuccessful it
            // rolls back.
            super.endTransaction();
            // A full WAL checkpoint writes the log into the main file before VACUUM rebuilds it;
            // the cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction on this connection is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keyed by the DAO interface, with the converter class list taken from
        // TradeEventRepository.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(DbRepository.RepositoryDao.class, TradeEventRepository.getRequiredConverterClasses());
        return _typeConvertersMap;
    }

    @Override
    public DbRepository.RepositoryDao getRepositoryDao() {
        // Lock-free fast path once the DAO exists.
        if (repositoryDaoInstance != null) {
            return repositoryDaoInstance;
        } else {
            synchronized(this) {
                // Checked again under the lock so two threads that both saw null still create only
                // one instance.
                if(repositoryDaoInstance == null) {
                    repositoryDaoInstance = new TradeEventRepository(this);
                }
                return repositoryDaoInstance;
            }
        }
    }
}
