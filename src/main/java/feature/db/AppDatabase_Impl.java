/*
 * Room database implementation that defines the schema of six tables, creates and checks it, and
 * hands out one DAO per table group. createOpenHelper wires a RoomOpenHelper delegate into the
 * configured SQLite helper factory; that delegate creates tables on first open, validates them
 * against expected column lists on later opens, and drops them on destructive migration.
 * createInvalidationTracker lists the same six table names so changes to them can be observed. The
 * four DAO accessors each build their DAO lazily, at most once, passing this database in.
 * clearAllTables wipes rows but keeps the schema.
 */
package feature.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import feature.db.model.NotificationDao;
import feature.db.model.NotificationDaoImpl;
import feature.db.model.PlaceDao;
import feature.db.model.PlaceDaoImpl;
import feature.db.history.HistoryDao;
import feature.db.history.HistoryDaoImpl;
import feature.db.history.MyPlacesDao;
import feature.db.history.MyPlacesDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The four DAO fields start null and are filled on first use by their accessors through
 * double-checked locking, which relies on the fields being volatile.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so a thread that reads a non-null value outside the lock sees a fully constructed
   * DAO.
   */
  private volatile PlaceDao placeDao;

  /**
   * The field and its accessor are named organizationDao but hold a HistoryDao built from
   * HistoryDaoImpl.
   */
  private volatile HistoryDao organizationDao;

  private volatile MyPlacesDao actionDao;

  private volatile NotificationDao notificationDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no shadow tables and no views to expand, so the tracker
    // observes exactly the table names passed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created in createAllTables; a table left out here would
    // change without observers being notified.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Notification","Place","HistoryView","HistoryMark","HistoryComment","MyPlaces");
  }

  /**
   * Empties all six tables in one transaction; the schema and room_master_table stay.
   */
  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the configuration allows main-thread
    // queries, since deleting every row can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The six deletes form one transaction: if any execSQL throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Notification`");
      _db.execSQL("DELETE FROM `Place`");
      _db.execSQL("DELETE FROM `HistoryView`");
      _db.execSQL("DELETE FROM `HistoryMark`");
      _db.execSQL("DELETE FROM `HistoryComment`");
      _db.execSQL("DELETE FROM `MyPlaces`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even after a failed delete; the FULL checkpoint moves
      // write-ahead-log content into the main file, and the returned cursor is closed at once
      // because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so if the caller still holds an outer
      // transaction the file is not compacted and only the rows are gone.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built for schema version 1; a version change without a migration leads
    // RoomOpenHelper to dropAllTables and createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Runs only when the database file is new; IF NOT EXISTS keeps a repeated call from
        // failing on tables already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Notification` (`orgId` TEXT NOT NULL, `timeStumpEntry` INTEGER NOT NULL, `notifyFor` INTEGER NOT NULL, `serviceHint` TEXT, `comment` TEXT, `notificationId` INTEGER NOT NULL, PRIMARY KEY(`notificationId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Place` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT, `mainPhoto` TEXT, `placeMark` REAL NOT NULL, `geo` TEXT, `workhours` TEXT, `myMark` INTEGER NOT NULL, `actions` TEXT NOT NULL, `searchCategories` TEXT NOT NULL, `lastTimeUpdate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryView` (`id` TEXT NOT NULL, `timeStump` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryMark` (`id` TEXT NOT NULL, `timeStump` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryComment` (`commentId` TEXT NOT NULL, `placeId` TEXT NOT NULL, `comment` TEXT NOT NULL, `timeStump` INTEGER NOT NULL, PRIMARY KEY(`commentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyPlaces` (`id` TEXT NOT NULL, `timeStump` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds one row with id 42 whose identity_hash equals the first hash
        // string passed to RoomOpenHelper below, so later opens can detect a schema that no longer
        // matches.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d35101abeb6dfbc5477b01d50fb6a61')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Notification`");
        _db.execSQL("DROP TABLE IF EXISTS `Place`");
        _db.execSQL("DROP TABLE IF EXISTS `HistoryView`");
        _db.execSQL("DROP TABLE IF EXISTS `HistoryMark`");
        _db.execSQL("DROP TABLE IF EXISTS `HistoryComment`");
        _db.execSQL("DROP TABLE IF EXISTS `MyPlaces`");
        // mCallbacks is null when no callbacks were registered, so each loop over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The open connection is stored before the tracker is set up, so the tracker and later
        // queries use this same database.
        mDatabase = _db;
        // Prepares change tracking for the six tables listed in createInvalidationTracker on this
        // connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before a migration runs, so migration steps do not
        // fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Each table is checked the same way: build the expected TableInfo, read the real one with
        // TableInfo.read, and compare. Column arguments are name, type, not-null flag, primary key
        // position, default value and origin; for example notificationId has position 1 as the
        // sole key, while serviceHint and comment are nullable, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(6);
        _columnsNotification.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0, null, 1));
        _columnsNotification.put("timeStumpEntry", new TableInfo.Column("timeStumpEntry", "INTEGER", true, 0, null, 1));
        _columnsNotification.put("notifyFor", new TableInfo.Column("notifyFor", "INTEGER", true, 0, null, 1));
        _columnsNotification.put("serviceHint", new TableInfo.Column("serviceHint", "TEXT", false, 0, null, 1));
        _columnsNotification.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, 1));
        _columnsNotification.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("Notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "Notification");
        // The first mismatch returns a failure naming the entity with expected and found
        // descriptions; tables after it are not checked in that call.
        if (! _infoNotification.equals(_existingNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "Notification(feature.db.classes.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // Place has eleven columns and no indices; placeMark is REAL and not null, while address,
        // mainPhoto, geo and workhours may be null, all mirroring the CREATE TABLE text.
        final HashMap<String, TableInfo.Column> _columnsPlace = new HashMap<String, TableInfo.Column>(11);
        _columnsPlace.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsPlace.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPlace.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsPlace.put("mainPhoto", new TableInfo.Column("mainPhoto", "TEXT", false, 0, null, 1));
        _columnsPlace.put("placeMark", new TableInfo.Column("placeMark", "REAL", true, 0, null, 1));
        _columnsPlace.put("geo", new TableInfo.Column("geo", "TEXT", false, 0, null, 1));
        _columnsPlace.put("workhours", new TableInfo.Column("workhours", "TEXT", false, 0, null, 1));
        _columnsPlace.put("myMark", new TableInfo.Column("myMark", "INTEGER", true, 0, null, 1));
        _columnsPlace.put("actions", new TableInfo.Column("actions", "TEXT", true, 0, null, 1));
        _columnsPlace.put("searchCategories", new TableInfo.Column("searchCategories", "TEXT", true, 0, null, 1));
        _columnsPlace.put("lastTimeUpdate", new TableInfo.Column("lastTimeUpdate", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlace = new TableInfo("Place", _columnsPlace, _foreignKeysPlace, _indicesPlace);
        final TableInfo _existingPlace = TableInfo.read(_db, "Place");
        if (! _infoPlace.equals(_existingPlace)) {
          return new RoomOpenHelper.ValidationResult(false, "Place(feature.db.classes.Place).\n"
                  + " Expected:\n" + _infoPlace + "\n"
                  + " Found:\n" + _existingPlace);
        }
        // HistoryView, HistoryMark and MyPlaces share one shape: a text id as sole primary key
        // plus a non-null integer timeStump.
        final HashMap<String, TableInfo.Column> _columnsHistoryView = new HashMap<String, TableInfo.Column>(2);
        _columnsHistoryView.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsHistoryView.put("timeStump", new TableInfo.Column("timeStump", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryView = new TableInfo("HistoryView", _columnsHistoryView, _foreignKeysHistoryView, _indicesHistoryView);
        final TableInfo _existingHistoryView = TableInfo.read(_db, "HistoryView");
        if (! _infoHistoryView.equals(_existingHistoryView)) {
          return new RoomOpenHelper.ValidationResult(false, "HistoryView(feature.db.classes.index.HistoryView).\n"
                  + " Expected:\n" + _infoHistoryView + "\n"
                  + " Found:\n" + _existingHistoryView);
        }
        final HashMap<String, TableInfo.Column> _columnsHistoryMark = new HashMap<String, TableInfo.Column>(2);
        _columnsHistoryMark.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsHistoryMark.put("timeStump", new TableInfo.Column("timeStump", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryMark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryMark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryMark = new TableInfo("HistoryMark", _columnsHistoryMark, _foreignKeysHistoryMark, _indicesHistoryMark);
        final TableInfo _existingHistoryMark = TableInfo.read(_db, "HistoryMark");
        if (! _infoHistoryMark.equals(_existingHistoryMark)) {
          return new RoomOpenHelper.ValidationResult(false, "HistoryMark(feature.db.classes.index.HistoryMark).\n"
                  + " Expected:\n" + _infoHistoryMark + "\n"
                  + " Found:\n" + _existingHistoryMark);
        }
        // HistoryComment keys on commentId; placeId is a plain not-null column with no foreign
        // key, so nothing in SQLite ties it to Place.
        final HashMap<String, TableInfo.Column> _columnsHistoryComment = new HashMap<String, TableInfo.Column>(4);
        _columnsHistoryComment.put("commentId", new TableInfo.Column("commentId", "TEXT", true, 1, null, 1));
        _columnsHistoryComment.put("placeId", new TableInfo.Column("placeId", "TEXT", true, 0, null, 1));
        _columnsHistoryComment.put("comment", new TableInfo.Column("comment", "TEXT", true, 0, null, 1));
        _columnsHistoryComment.put("timeStump", new TableInfo.Column("timeStump", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryComment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryComment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryComment = new TableInfo("HistoryComment", _columnsHistoryComment, _foreignKeysHistoryComment, _indicesHistoryComment);
        final TableInfo _existingHistoryComment = TableInfo.read(_db, "HistoryComment");
        if (! _infoHistoryComment.equals(_existingHistoryComment)) {
          return new RoomOpenHelper.ValidationResult(false, "HistoryComment(feature.db.classes.index.HistoryComment).\n"
                  + " Expected:\n" + _infoHistoryComment + "\n"
                  + " Found:\n" + _existingHistoryComment);
        }
        final HashMap<String, TableInfo.Column> _columnsMyPlaces = new HashMap<String, TableInfo.Column>(2);
        _columnsMyPlaces.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMyPlaces.put("timeStump", new TableInfo.Column("timeStump", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyPlaces = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyPlaces = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyPlaces = new TableInfo("MyPlaces", _columnsMyPlaces, _foreignKeysMyPlaces, _indicesMyPlaces);
        final TableInfo _existingMyPlaces = TableInfo.read(_db, "MyPlaces");
        if (! _infoMyPlaces.equals(_existingMyPlaces)) {
          return new RoomOpenHelper.ValidationResult(false, "MyPlaces(feature.db.classes.index.MyPlaces).\n"
                  + " Expected:\n" + _infoMyPlaces + "\n"
                  + " Found:\n" + _existingMyPlaces);
        }
        // Reached only when all six tables matched, so the open continues with no error message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d35101abeb6dfbc5477b01d50fb6a61", "48d371130ed192a30101c084d884b1bd");
    // The low-level helper gets the context and file name from Room's configuration and the
    // callback above, so every create, open and upgrade event reaches the delegate.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory supplied in the configuration decides the concrete helper; this class depends
    // only on the SupportSQLiteOpenHelper interface.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public HistoryDao organizationDao() {
    // Fast path without locking once the DAO exists; the second null check inside the lock stops
    // two threads that both saw null from building two instances.
    if (organizationDao != null) {
      return organizationDao;
    } else {
      synchronized(this) {
        if(organizationDao == null) {
          // Each DAO receives this database, so all DAOs share its connection, transactions and
          // invalidation tracker.
          organizationDao = new HistoryDaoImpl(this);
        }
        return organizationDao;
      }
    }
  }

  @Override
  public MyPlacesDao actionDao() {
    // Same double-checked lazy creation as organizationDao, here for the MyPlacesDao stored in the
    // field named actionDao.
    if (actionDao != null) {
      return actionDao;
    } else {
      synchronized(this) {
        if(actionDao == null) {
          actionDao = new MyPlacesDaoImpl(this);
        }
        return actionDao;
      }
    }
  }

  @Override
  public NotificationDao notificationDao() {
    // Lazily builds the single NotificationDaoImpl; the lock is the database instance, which all
    // four accessors share.
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        if(notificationDao == null) {
          notificationDao = new NotificationDaoImpl(this);
        }
        return notificationDao;
      }
    }
  }

  @Override
  public PlaceDao placeDao() {
    // Lazily builds the single PlaceDaoImpl in the same way, so repeated calls return the same
    // object.
    if (placeDao != null) {
      return placeDao;
    } else {
      synchronized(this) {
        if(placeDao == null) {
          placeDao = new PlaceDaoImpl(this);
        }
        return placeDao;
      }
    }
  }
}
