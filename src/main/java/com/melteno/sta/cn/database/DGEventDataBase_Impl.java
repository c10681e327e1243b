/*
 * Implements the Room database for a single `event_data` table of recorded events and hands out
 * its one DAO. createOpenHelper builds a RoomOpenHelper whose delegate creates the table on first
 * use, drops it on destructive migration, checks the on-disk columns against the expected schema,
 * and on open records the connection and starts invalidation tracking before forwarding to any
 * registered callbacks. The invalidation tracker watches only `event_data`. clearAllTables empties
 * that table in a transaction and then compacts the file. dgEventDao lazily builds one DAO
 * instance that all callers share.
 */
package com.melteno.sta.cn.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DGEventDataBase_Impl extends DGEventDataBase {
    // Cached DAO; volatile so the unlocked read in dgEventDao sees an instance fully published by
    // the locked branch.
    private volatile DGEventDao _dGEventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 goes to the delegate; the two hash strings after it are what
        // RoomOpenHelper compares with the value stored in room_master_table on open to detect a
        // schema change.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Columns must mirror the expected map in onValidateSchema: only `id` and
                // `app_time_stamp` are NOT NULL, so an edit here that is not matched there makes
                // validation fail on open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `event_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT, `event_name` TEXT, `event_params` TEXT, `app_version` TEXT, `app_time_stamp` INTEGER NOT NULL, `country_code` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same identity string passed to RoomOpenHelper below in a fixed row,
                // so INSERT OR REPLACE keeps this table at one row even when tables are
                // re-created.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6be3be9837eae5706c4319ca460947b8')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `event_data`");
                // Callbacks run after the drop, so they see the emptied schema; mCallbacks is null
                // when none were registered.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is assigned before the tracker and callbacks start, so both work
                // against the connection just opened.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 7 matches the seven columns; the third Column argument is notNull and
                // the fourth is the primary-key position, 1 for `id` and 0 for the rest, matching
                // the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsEventData = new HashMap<String, TableInfo.Column>(7);
                _columnsEventData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventData.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventData.put("event_name", new TableInfo.Column("event_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventData.put("event_params", new TableInfo.Column("event_params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventData.put("app_version", new TableInfo.Column("app_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventData.put("app_time_stamp", new TableInfo.Column("app_time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventData.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEventData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEventData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEventData = new TableInfo("event_data", _columnsEventData, _foreignKeysEventData, _indicesEventData);
                // TableInfo.equals compares the live columns, foreign keys and indices with the
                // expected description, so a missing column or a changed type or nullability gives
                // an invalid result whose message prints both sides.
                final TableInfo _existingEventData = TableInfo.read(db, "event_data");
                if (!_infoEventData.equals(_existingEventData)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_data(com.melteno.sta.cn.database.DGEvent).\n"
                            + " Expected:\n" + _infoEventData + "\n"
                            + " Found:\n" + _existingEventData);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6be3be9837eae5706c4319ca460947b8", "b21f44f2769e4dd6be3aee238a8b3afa");
        // The database file name comes from the configuration, and the factory it carries picks
        // the SQLite implementation that opens it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables or views, so only writes to
        // `event_data` cause invalidation.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event_data");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls on the main thread, since the delete, checkpoint and VACUUM below block on
        // disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `event_data`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction has to end first because SQLite refuses VACUUM inside a transaction;
            // the inTransaction check skips VACUUM when an outer transaction is still open.
            super.endTransaction();
            // A full WAL checkpoint writes pending pages back to the main file before VACUUM
            // rebuilds it; the returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists the converters the DAO needs so Room can match them against those given to its
        // builder.
        _typeConvertersMap.put(DGEventDao.class, DGEventDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are needed, and getAutoMigrations returns an empty list.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public DGEventDao dgEventDao() {
        // Double-checked locking: the first null test skips the lock once the DAO exists, and the
        // second, inside the lock, stops two threads from each building one.
        if (_dGEventDao != null) {
            return _dGEventDao;
        } else {
            synchronized(this) {
                if(_dGEventDao == null) {
                    _dGEventDao = new DGEventDao_Impl(this);
                }
                return _dGEventDao;
            }
        }
    }
}
