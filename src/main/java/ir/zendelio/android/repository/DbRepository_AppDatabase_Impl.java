package ir.zendelio.android.repository;

import app.repository.sql.TradeEventRepository;

import c.d0.f1;
import c.d0.h3.h_2;
import c.d0.r2;
import c.d0.y1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DbRepository_AppDatabase_Impl extends DbRepository.AppDatabase {
    /**
     * volatile lets the unsynchronized first read in getRepositoryDao see a fully built instance.
     */
    private volatile DbRepository.RepositoryDao repositoryDaoInstance;

    @Override
    public c.g0.a.d_2 h(f1 config) {
        final r2 _openHelper;
        _openHelper = new r2(config, new r2.a(1) {
            @Override
            public void a(c.g0.a.c_2 _db) {
                // These definitions must match the expected column maps in g. Any difference makes
                // that check fail with an Expected/Found message.
                _db.D("CREATE TABLE IF NOT EXISTS `trade` (`trade_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `object` TEXT, `createdTime` INTEGER DEFAULT CURRENT_TIMESTAMP, `lastModifiedTime` INTEGER DEFAULT CURRENT_TIMESTAMP)");
                _db.D("CREATE TABLE IF NOT EXISTS `event` (`event_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `object` TEXT, `createdTime` INTEGER DEFAULT CURRENT_TIMESTAMP, `lastModifiedTime` INTEGER DEFAULT CURRENT_TIMESTAMP)");
                _db.D("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The value written here is the same string passed as the first hash argument to
                // r2 below, so keep the two identical.
                _db.D("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ea55c47bf953534aa2eafa354f884aa')");
            }

            @Override
            public void b(c.g0.a.c_2 _db) {
                // Both tables are dropped, so every stored trade and event is lost on this path.
                _db.D("DROP TABLE IF EXISTS `trade`");
                _db.D("DROP TABLE IF EXISTS `event`");
                if (j != null) {
                    for (int _i = 0, _size = j.size(); _i < _size; _i++) {
                        j.get(_i).b(_db);
                    }
                }
            }

            @Override
            public void c(c.g0.a.c_2 _db) {
                if (j != null) {
                    for (int _i = 0, _size = j.size(); _i < _size; _i++) {
                        j.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(c.g0.a.c_2 _db) {
                c_4 = _db;
                w(_db);
                if (j != null) {
                    for (int _i = 0, _size = j.size(); _i < _size; _i++) {
                        j.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void e(c.g0.a.c_2 _db) {
            }

            @Override
            public void f(c.g0.a.c_2 _db) {
                c.d0.h3.c_2.b(_db);
            }

            @Override
            public r2.b_2 g(c.g0.a.c_2 _db) {
                final HashMap<String, h_2.a> _columnsTrade = new HashMap<String, h_2.a>(5);
                _columnsTrade.put("trade_id", new h_2.a("trade_id", "INTEGER", true, 1, null, 1));
                _columnsTrade.put("id", new h_2.a("id", "INTEGER", true, 0, null, 1));
                _columnsTrade.put("object", new h_2.a("object", "TEXT", false, 0, null, 1));
                _columnsTrade.put("createdTime", new h_2.a("createdTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                _columnsTrade.put("lastModifiedTime", new h_2.a("lastModifiedTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                final HashSet<h_2.b_2> _foreignKeysTrade = new HashSet<h_2.b_2>(0);
                final HashSet<h_2.d_2> _indicesTrade = new HashSet<h_2.d_2>(0);
                final h_2 _infoTrade = new h_2("trade", _columnsTrade, _foreignKeysTrade, _indicesTrade);
                final h_2 _existingTrade = h_2.a(_db, "trade");
                // Tables are checked in turn and the first mismatch returns at once, so event is
                // only compared after trade matches.
                if (!_infoTrade.equals(_existingTrade)) {
                    return new r2.b_2(false, "trade(ir.zendelio.android.repository.DbRepository.Trade).\n"
                            + " Expected:\n" + _infoTrade + "\n"
                            + " Found:\n" + _existingTrade);
                }
                final HashMap<String, h_2.a> _columnsEvent = new HashMap<String, h_2.a>(5);
                _columnsEvent.put("event_id", new h_2.a("event_id", "INTEGER", true, 1, null, 1));
                _columnsEvent.put("id", new h_2.a("id", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("object", new h_2.a("object", "TEXT", false, 0, null, 1));
                _columnsEvent.put("createdTime", new h_2.a("createdTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                _columnsEvent.put("lastModifiedTime", new h_2.a("lastModifiedTime", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                final HashSet<h_2.b_2> _foreignKeysEvent = new HashSet<h_2.b_2>(0);
                final HashSet<h_2.d_2> _indicesEvent = new HashSet<h_2.d_2>(0);
                final h_2 _infoEvent = new h_2("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
                final h_2 _existingEvent = h_2.a(_db, "event");
                if (!_infoEvent.equals(_existingEvent)) {
                    return new r2.b_2(false, "event(ir.zendelio.android.repository.DbRepository.Event).\n"
                            + " Expected:\n" + _infoEvent + "\n"
                            + " Found:\n" + _existingEvent);
                }
                return new r2.b_2(true, null);
            }
        }, "2ea55c47bf953534aa2eafa354f884aa", "38b12f6f4f998b1afd749fa361fefdb6");
        final c.g0.a.d_2.b_2 _sqliteConfig = c.g0.a.d_2.b_2.a(config.b).c(config.c)
                .b(_openHelper).a();
        final c.g0.a.d_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public y1 g() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These names must match the tables created above.
        return new y1(this, _shadowTablesMap, _viewTables, "trade","event");
    }

    @Override
    public void d() {
        super.a();
        final c.g0.a.c_2 _db = super.m().W0();
        try {
            super.c();
            // DELETE keeps SQLite's AUTOINCREMENT counters, so new trade_id and event_id values
            // continue past the largest ever used.
            _db.D("DELETE FROM `trade`");
            _db.D("DELETE FROM `event`");
            super.I();
        } finally {
            super.i();
            // A FULL checkpoint moves write-ahead log content into the main file before
            // compaction. Closing releases the query result.
            _db.a1("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside an open transaction, so it runs last and only when this
            // check passes.
            if (!_db.g0()) {
                _db.D("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> o() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(DbRepository.RepositoryDao.class, TradeEventRepository.emptyClassList());
        return _typeConvertersMap;
    }

    @Override
    public DbRepository.RepositoryDao getRepositoryDao() {
        if (repositoryDaoInstance != null) {
            return repositoryDaoInstance;
        } else {
            // Double-checked locking: the second null test stops two threads from each building a
            // DAO.
            synchronized(this) {
                if(repositoryDaoInstance == null) {
                    repositoryDaoInstance = new TradeEventRepository(this);
                }
                return repositoryDaoInstance;
            }
        }
    }
}
