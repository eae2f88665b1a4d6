/*
 * Defines, creates, checks and opens the SQLite schema behind AnnotationDatabase: three tables
 * (annotation_session, annotation_object, exclusion_zone), each with an autoincrement id and
 * single-column ascending indexes. createOpenHelper wraps a RoomOpenHelper delegate that holds the
 * create, drop, open and validate steps for that schema, then has the configuration's factory
 * build the helper. The invalidation tracker watches the same three tables, and clearAllTables
 * empties them in one transaction. The three DAO getters each lazily build one shared
 * implementation bound to this database. The table definitions in createAllTables, the expected
 * TableInfo in onValidateSchema and the hash strings must change together.
 */
package com.torrazo.app.data.annotation;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.torrazo.app.data.annotation.dao.AnnotationObjectDao;
import com.torrazo.app.data.annotation.dao.AnnotationObjectDao_Impl;
import com.torrazo.app.data.annotation.dao.AnnotationSessionDao;
import com.torrazo.app.data.annotation.dao.AnnotationSessionDao_Impl;
import com.torrazo.app.data.annotation.dao.ExclusionZoneDao;
import com.torrazo.app.data.annotation.dao.ExclusionZoneDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class: the DAO fields below are its only instance state, and all table access
 * goes through the helper built in createOpenHelper.
 */
public final class AnnotationDatabase_Impl extends AnnotationDatabase {

    /**
     * Volatile so the unsynchronized null check in each getter sees a fully built DAO once another
     * thread has assigned it inside the synchronized block.
     */
    private volatile AnnotationSessionDao _annotationSessionDao;
    private volatile AnnotationObjectDao _annotationObjectDao;
    private volatile ExclusionZoneDao _exclusionZoneDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // Delegate(1) gives the schema version. The first hash passed after the delegate is the
        // same string that createAllTables stores in room_master_table, so a changed schema must
        // change both.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Every session column is NOT NULL. The three indexes serve lookups and ordering
                // by image_path, status and created_at.
                db.execSQL("CREATE TABLE IF NOT EXISTS `annotation_session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT NOT NULL, `image_width` INTEGER NOT NULL, `image_height` INTEGER NOT NULL, `seg_model` TEXT NOT NULL, `status` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_session_image_path` ON `annotation_session` (`image_path`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_session_status` ON `annotation_session` (`status`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_session_created_at` ON `annotation_session` (`created_at`)");
                // session_id ties an object to a session by value only. With no FOREIGN KEY
                // clause, SQLite neither rejects orphan rows nor cascades deletes, so objects of a
                // removed session stay until deleted by session_id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `annotation_object` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `confidence` REAL NOT NULL, `contour_points` TEXT NOT NULL, `is_selected` INTEGER NOT NULL, `color_index` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_object_session_id` ON `annotation_object` (`session_id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_object_label` ON `annotation_object` (`label`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotation_object_is_selected` ON `annotation_object` (`is_selected`)");
                // Exclusion zones are circles stored as center_x, center_y and radius in REAL
                // columns, linked to a session the same value-only way as annotation_object.
                db.execSQL("CREATE TABLE IF NOT EXISTS `exclusion_zone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` INTEGER NOT NULL, `center_x` REAL NOT NULL, `center_y` REAL NOT NULL, `radius` REAL NOT NULL, `created_at` INTEGER NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_exclusion_zone_session_id` ON `exclusion_zone` (`session_id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_exclusion_zone_created_at` ON `exclusion_zone` (`created_at`)");
                // room_master_table holds a single row with id 42. INSERT OR REPLACE overwrites
                // that row instead of adding a second one. On later opens, RoomOpenHelper compares
                // the stored identity_hash with the one passed at construction to detect a schema
                // change.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ede709b7a01ae1b0a2d1d790c2cf73ac')");
            }

            // Called when the helper rebuilds the schema destructively. Tables go first, then each
            // registered callback hears onDestructiveMigration with the now-empty database.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `annotation_session`");
                db.execSQL("DROP TABLE IF EXISTS `annotation_object`");
                db.execSQL("DROP TABLE IF EXISTS `exclusion_zone`");
                // The callback list is copied into a local and checked for null, because no
                // callbacks may have been registered.
                List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            // Runs only when the file is first created, after createAllTables, and forwards the
            // event to any registered callbacks.
            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            // mDatabase is set and the invalidation tracker is initialized before user callbacks
            // run, so a callback that queries or observes tables sees a ready database.
            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            // Before any migration runs, FTS sync triggers are dropped through DBUtil so that
            // migration SQL does not fire them.
            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            // Builds the expected shape of each table and compares it with what TableInfo.read
            // finds in the file. Column arguments are name, declared type, NOT NULL, primary-key
            // position (1 for id, 0 otherwise) and no default value. Tables are checked in order,
            // and the first mismatch returns at once.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> _columnsAnnotationSession = new HashMap<String, TableInfo.Column>(8);
                _columnsAnnotationSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationSession.put("image_path", new TableInfo.Column("image_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationSession.put("image_width", new TableInfo.Column("image_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationSession.put("image_height", new TableInfo.Column("image_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationSession.put("seg_model", new TableInfo.Column("seg_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationSession.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationSession.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationSession.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // An empty foreign-key set matches the CREATE statement, which declares no FOREIGN
                // KEY clause. Adding one there without adding it here fails validation.
                HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationSession = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesAnnotationSession = new HashSet<TableInfo.Index>(3);
                _indicesAnnotationSession.add(new TableInfo.Index("index_annotation_session_image_path", false, Arrays.asList("image_path"), Arrays.asList("ASC")));
                _indicesAnnotationSession.add(new TableInfo.Index("index_annotation_session_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
                _indicesAnnotationSession.add(new TableInfo.Index("index_annotation_session_created_at", false, Arrays.asList("created_at"), Arrays.asList("ASC")));
                final TableInfo _infoAnnotationSession = new TableInfo("annotation_session", _columnsAnnotationSession, _foreignKeysAnnotationSession, _indicesAnnotationSession);
                final TableInfo _existingAnnotationSession = TableInfo.read(db, "annotation_session");
                // equals compares columns, foreign keys and indexes. For example, a file whose
                // annotation_session lacks index_annotation_session_status fails here, and the
                // message lists both the Expected and Found descriptions.
                if (!_infoAnnotationSession.equals(_existingAnnotationSession)) {
                    return new RoomOpenHelper.ValidationResult(false, "annotation_session(com.torrazo.app.data.annotation.entity.AnnotationSession).\n"
                            + " Expected:\n" + _infoAnnotationSession + "\n"
                            + " Found:\n" + _existingAnnotationSession);
                }
                // annotation_object needs the same eight columns and three indexes as its CREATE
                // statement, in the same order and with the same settings.
                HashMap<String, TableInfo.Column> _columnsAnnotationObject = new HashMap<String, TableInfo.Column>(8);
                _columnsAnnotationObject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationObject.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationObject.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationObject.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationObject.put("contour_points", new TableInfo.Column("contour_points", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationObject.put("is_selected", new TableInfo.Column("is_selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationObject.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAnnotationObject.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationObject = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesAnnotationObject = new HashSet<TableInfo.Index>(3);
                _indicesAnnotationObject.add(new TableInfo.Index("index_annotation_object_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
                _indicesAnnotationObject.add(new TableInfo.Index("index_annotation_object_label", false, Arrays.asList("label"), Arrays.asList("ASC")));
                _indicesAnnotationObject.add(new TableInfo.Index("index_annotation_object_is_selected", false, Arrays.asList("is_selected"), Arrays.asList("ASC")));
                final TableInfo _infoAnnotationObject = new TableInfo("annotation_object", _columnsAnnotationObject, _foreignKeysAnnotationObject, _indicesAnnotationObject);
                final TableInfo _existingAnnotationObject = TableInfo.read(db, "annotation_object");
                if (!_infoAnnotationObject.equals(_existingAnnotationObject)) {
                    return new RoomOpenHelper.ValidationResult(false, "annotation_object(com.torrazo.app.data.annotation.entity.AnnotationObject).\n"
                            + " Expected:\n" + _infoAnnotationObject + "\n"
                            + " Found:\n" + _existingAnnotationObject);
                }
                // exclusion_zone has six columns and two indexes. The REAL types must stay in step
                // with its CREATE statement.
                HashMap<String, TableInfo.Column> _columnsExclusionZone = new HashMap<String, TableInfo.Column>(6);
                _columnsExclusionZone.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExclusionZone.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExclusionZone.put("center_x", new TableInfo.Column("center_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExclusionZone.put("center_y", new TableInfo.Column("center_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExclusionZone.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExclusionZone.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet<TableInfo.ForeignKey> _foreignKeysExclusionZone = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesExclusionZone = new HashSet<TableInfo.Index>(2);
                _indicesExclusionZone.add(new TableInfo.Index("index_exclusion_zone_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
                _indicesExclusionZone.add(new TableInfo.Index("index_exclusion_zone_created_at", false, Arrays.asList("created_at"), Arrays.asList("ASC")));
                final TableInfo _infoExclusionZone = new TableInfo("exclusion_zone", _columnsExclusionZone, _foreignKeysExclusionZone, _indicesExclusionZone);
                final TableInfo _existingExclusionZone = TableInfo.read(db, "exclusion_zone");
                if (!_infoExclusionZone.equals(_existingExclusionZone)) {
                    return new RoomOpenHelper.ValidationResult(false, "exclusion_zone(com.torrazo.app.data.annotation.entity.ExclusionZone).\n"
                            + " Expected:\n" + _infoExclusionZone + "\n"
                            + " Found:\n" + _existingExclusionZone);
                }
                // Reached only when all three tables match. A null message goes with a valid
                // result.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ede709b7a01ae1b0a2d1d790c2cf73ac", "459e42a782a4835b164bc80a7339ec5d");
        // The configuration's context, file name and the callback above are combined. The factory
        // from the configuration chooses the concrete SQLite helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * No shadow tables and no views are mapped, so change notifications cover only these three
     * base tables by name.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "annotation_session", "annotation_object", "exclusion_zone");
    }

    /**
     * Deletes every row from all three tables in one transaction. Order does not matter, because
     * no table declares a foreign key.
     */
    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the deletes, checkpoint and VACUUM all
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `annotation_session`");
            _db.execSQL("DELETE FROM `annotation_object`");
            _db.execSQL("DELETE FROM `exclusion_zone`");
            super.setTransactionSuccessful();
        } finally {
            // These steps sit in finally so the transaction is always closed, even when a DELETE
            // throws. The checkpoint and VACUUM then run on a best-effort basis.
            super.endTransaction();
            // A full WAL checkpoint writes the deleted pages back into the main database file
            // before VACUUM compacts it. The cursor is closed at once, because only the side
            // effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction
            // open, the rows are deleted but compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Each DAO interface is mapped to the converter classes its implementation declares, so
     * RoomDatabase can check at build time that those converters were supplied.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AnnotationSessionDao.class, AnnotationSessionDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AnnotationObjectDao.class, AnnotationObjectDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ExclusionZoneDao.class, ExclusionZoneDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * A new empty set is returned, so no auto-migration spec classes must be provided when the
     * database is built.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * No automatic migrations are produced. A version change therefore relies on migrations added
     * when building the database, or on destructive rebuild through dropAllTables.
     */
    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    // Lazily created DAOs, double-checked under the database lock
    @Override
    public AnnotationSessionDao annotationSessionDao() {
        // Fast path: after the first call, the volatile field is read without taking the lock.
        if (_annotationSessionDao != null) {
            return _annotationSessionDao;
        } else {
            synchronized(this) {
                // Checked again under the lock, because another thread may have created the DAO
                // between the first check and entering the block. Without this check, two
                // instances could be built.
                if(_annotationSessionDao == null) {
                    _annotationSessionDao = new AnnotationSessionDao_Impl(this);
                }
                return _annotationSessionDao;
            }
        }
    }

    @Override
    public AnnotationObjectDao annotationObjectDao() {
        if (_annotationObjectDao != null) {
            return _annotationObjectDao;
        } else {
            synchronized(this) {
                // Same double check as annotationSessionDao: one AnnotationObjectDao_Impl per
                // database instance.
                if(_annotationObjectDao == null) {
                    _annotationObjectDao = new AnnotationObjectDao_Impl(this);
                }
                return _annotationObjectDao;
            }
        }
    }

    @Override
    public ExclusionZoneDao exclusionZoneDao() {
        if (_exclusionZoneDao != null) {
            return _exclusionZoneDao;
        } else {
            synchronized(this) {
                // Same double check again: one ExclusionZoneDao_Impl per database instance.
                if(_exclusionZoneDao == null) {
                    _exclusionZoneDao = new ExclusionZoneDao_Impl(this);
                }
                return _exclusionZoneDao;
            }
        }
    }
}
