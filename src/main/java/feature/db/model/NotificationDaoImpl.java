/*
 * Stores notification rows in the `Notification` table of a RoomDatabase and reads them back,
 * alone or joined with `Place` rows. Writes go through an insertion adapter, a delete adapter and
 * a shared prepared comment update, each wrapped in a transaction. The service-hint update instead
 * runs `execSQL` directly on the writable database. Reads acquire a RoomSQLiteQuery, bind
 * parameters from index 1, run it through DBUtil.query, and map each cursor row into Notification
 * or NotificationRecord objects; the cursor is closed and the statement released in `finally`.
 * Every DAO method first calls assertNotSuspendingTransaction, so none may run inside a suspending
 * transaction.
 */
package feature.db.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import ru.albetro.data.ZoonCategory;
import ru.albetro.data.action.OrganizationActionImpl;

/**
 * Each instance is tied to one RoomDatabase, and every read and write below goes through that
 * database's open helper.
 */
public final class NotificationDaoImpl implements NotificationDao {
  /**
   * Database whose transactions wrap the writes and whose connection runs the queries.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the insert-or-replace statement that insert uses.
   */
  private final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;

  /**
   * Binds only the notificationId of the given object, so delete removes rows by id alone.
   */
  private final EntityDeletionOrUpdateAdapter<Notification> __deletionAdapterOfNotification;

  /**
   * Reusable prepared statement for updateComment, acquired and released around each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateComment;

  /**
   * Creates the helper statements once per DAO, so they are reused across calls rather than
   * rebuilt per operation.
   */
  public NotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // `OR REPLACE` means an insert that conflicts with an existing row's unique key replaces
        // that row instead of failing. Inserting the same notificationId twice keeps only the
        // second version.
        return "INSERT OR REPLACE INTO `Notification` (`orgId`,`timeStumpEntry`,`notifyFor`,`serviceHint`,`comment`,`notificationId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        if (value.getOrgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrgId());
        }
        // Long fields are primitives and can never be null, so they are bound directly with no
        // null check.
        stmt.bindLong(2, value.getTimeStumpEntry());
        stmt.bindLong(3, value.getNotifyFor());
        if (value.getServiceHint() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getServiceHint());
        }
        if (value.getComment() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getComment());
        }
        // notificationId is bound last because it is the sixth column in the INSERT list.
        stmt.bindLong(6, value.getNotificationId());
      }
    };
    this.__deletionAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // Only the id matters here. A Notification with id 7 and any other field values deletes
        // the row whose notificationId is 7.
        return "DELETE FROM `Notification` WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        stmt.bindLong(1, value.getNotificationId());
      }
    };
    new EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Notification` SET `orgId` = ?,`timeStumpEntry` = ?,`notifyFor` = ?,`serviceHint` = ?,`comment` = ?,`notificationId` = ? WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        if (value.getOrgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrgId());
        }
        stmt.bindLong(2, value.getTimeStumpEntry());
        stmt.bindLong(3, value.getNotifyFor());
        if (value.getServiceHint() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getServiceHint());
        }
        if (value.getComment() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getComment());
        }
        stmt.bindLong(6, value.getNotificationId());
        stmt.bindLong(7, value.getNotificationId());
      }
    };
    this.__preparedStmtOfUpdateComment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binding null as the comment stores SQL NULL, which clears any comment already on the
        // row.
        final String _query = "UPDATE Notification SET comment = ? WHERE notificationId = ?";
        return _query;
      }
    };
  }

  /**
   * Runs inside a transaction. If the adapter throws before setTransactionSuccessful,
   * endTransaction in `finally` rolls the insert back.
   */
  @Override
  public void insert(final Notification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotification.insert(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deleting an id that has no row changes nothing and raises no error, because the adapter's
   * affected-row count is not checked.
   */
  @Override
  public void delete(final Notification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns notifications whose timeStumpEntry is at or before `to`, each joined with its Place,
   * newest first. For entries at 100, 200 and 300 with to = 200, the result holds 200, then 100.
   */
  @Override
  public List<NotificationRecord> allDisabled(long to) {
    // The comma join with `a.orgId = b.id` acts as an inner join. A notification whose orgId
    // matches no Place row is left out of the result.
    final String _sql = "SELECT `a`.`orgId` AS `orgId`, `a`.`timeStumpEntry` AS `timeStumpEntry`, `a`.`notifyFor` AS `notifyFor`, `a`.`serviceHint` AS `serviceHint`, `a`.`comment` AS `comment`, `a`.`notificationId` AS `notificationId`, `b`.`id` AS `id`, `b`.`name` AS `name`, `b`.`address` AS `address`, `b`.`mainPhoto` AS `mainPhoto`, `b`.`placeMark` AS `placeMark`, `b`.`geo` AS `geo`, `b`.`workhours` AS `workhours`, `b`.`myMark` AS `myMark`, `b`.`actions` AS `actions`, `b`.`searchCategories` AS `searchCategories`, `b`.`lastTimeUpdate` AS `lastTimeUpdate` FROM Notification as a, Place as b WHERE a.timeStumpEntry <= ? AND a.orgId = b.id ORDER BY a.timeStumpEntry DESC";
    // The 1 is the number of bound arguments. The pooled statement must be released in `finally`
    // so it can return to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, to);
    __db.assertNotSuspendingTransaction();
    // False asks for no copy of the cursor, and null passes no cancellation signal, so the query
    // cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by alias before the loop. A missing alias throws
      // immediately rather than returning wrong data.
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfTimeStumpEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStumpEntry");
      final int _cursorIndexOfNotifyFor = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyFor");
      final int _cursorIndexOfServiceHint = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceHint");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMainPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPhoto");
      final int _cursorIndexOfPlaceMark = CursorUtil.getColumnIndexOrThrow(_cursor, "placeMark");
      final int _cursorIndexOfGeo = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfWorkhours = CursorUtil.getColumnIndexOrThrow(_cursor, "workhours");
      final int _cursorIndexOfMyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "myMark");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfSearchCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "searchCategories");
      final int _cursorIndexOfLastTimeUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimeUpdate");
      // The list is pre-sized to the row count, so each matched row adds exactly one record.
      final List<NotificationRecord> _result = new ArrayList<NotificationRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationRecord _item;
        final Notification _tmpNote;
        final boolean _tmp;
        // The Notification half is null only when all six of its columns are NULL. A single
        // non-null column is enough to build the object.
        _tmp = _cursor.isNull(_cursorIndexOfOrgId) && _cursor.isNull(_cursorIndexOfTimeStumpEntry) && _cursor.isNull(_cursorIndexOfNotifyFor) && _cursor.isNull(_cursorIndexOfServiceHint) && _cursor.isNull(_cursorIndexOfComment) && _cursor.isNull(_cursorIndexOfNotificationId);
        if (_tmp) {
          _tmpNote = null;
        } else {
          final String _tmpOrgId;
          _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
          final long _tmpTimeStumpEntry;
          _tmpTimeStumpEntry = _cursor.getLong(_cursorIndexOfTimeStumpEntry);
          final long _tmpNotifyFor;
          _tmpNotifyFor = _cursor.getLong(_cursorIndexOfNotifyFor);
          final String _tmpServiceHint;
          _tmpServiceHint = _cursor.getString(_cursorIndexOfServiceHint);
          final String _tmpComment;
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
          final long _tmpNotificationId;
          _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
          // Constructor arguments follow the SELECT column order: orgId, timeStumpEntry,
          // notifyFor, serviceHint, comment, notificationId.
          _tmpNote = new Notification(_tmpOrgId,_tmpTimeStumpEntry,_tmpNotifyFor,_tmpServiceHint,_tmpComment,_tmpNotificationId);
        }
        final Place _tmpOrg;
        final boolean _tmp_1;
        // The Place half follows the same rule: it becomes null only if every one of its eleven
        // columns is NULL.
        _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfMainPhoto) && _cursor.isNull(_cursorIndexOfPlaceMark) && _cursor.isNull(_cursorIndexOfGeo) && _cursor.isNull(_cursorIndexOfWorkhours) && _cursor.isNull(_cursorIndexOfMyMark) && _cursor.isNull(_cursorIndexOfActions) && _cursor.isNull(_cursorIndexOfSearchCategories) && _cursor.isNull(_cursorIndexOfLastTimeUpdate);
        if (_tmp_1) {
          _tmpOrg = null;
        } else {
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpAddress;
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
          final String _tmpMainPhoto;
          _tmpMainPhoto = _cursor.getString(_cursorIndexOfMainPhoto);
          final float _tmpPlaceMark;
          // placeMark is read as a float, while myMark below is read as an int.
          _tmpPlaceMark = _cursor.getFloat(_cursorIndexOfPlaceMark);
          final LatLng _tmpGeo;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfGeo);
          // geo, actions and searchCategories are stored as text. PlaceCodec turns them back into
          // a LatLng and typed lists before the Place is built.
          _tmpGeo = PlaceCodec.parseGeo(_tmp_2);
          final String _tmpWorkhours;
          _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
          final int _tmpMyMark;
          _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
          final ArrayList<OrganizationActionImpl> _tmpActions;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfActions);
          _tmpActions = PlaceCodec.parseActions(_tmp_3);
          final ArrayList<ZoonCategory> _tmpSearchCategories;
          final String _tmp_4;
          _tmp_4 = _cursor.getString(_cursorIndexOfSearchCategories);
          _tmpSearchCategories = PlaceCodec.parseCategories(_tmp_4);
          final long _tmpLastTimeUpdate;
          _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
          _tmpOrg = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpGeo,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
        }
        // Each row becomes a new NotificationRecord holding both halves, either of which may be
        // null under the rules above.
        _item = new NotificationRecord();
        _item.setNotification(_tmpNote);
        _item.setPlace(_tmpOrg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    // count(notificationId) counts only rows with a non-null notificationId.
    final String _sql = "SELECT count(notificationId) FROM Notification";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query returns one row even on an empty table, giving 0. The else branch
      // covers a cursor that has no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Executes directly on the writable database without a transaction of its own. Arguments fill
   * the placeholders in array order: serviceHint first, then id. An id with no row updates
   * nothing.
   */
  @Override
  public void updateServiceHint(final long id, final String serviceHint) {
    __db.assertNotSuspendingTransaction();
    __db.getOpenHelper().getWritableDatabase().execSQL("UPDATE Notification SET serviceHint = ? WHERE notificationId = ?", new Object[] {serviceHint, id});
  }

  /**
   * Binds the arguments before opening the transaction. The shared statement is released in
   * `finally`, so later callers can acquire it again even after a failure.
   */
  @Override
  public void updateComment(final long id, final String comment) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateComment.acquire();
    int _argIndex = 1;
    // A null comment is bound as SQL NULL, which clears the stored comment.
    if (comment == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, comment);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The number of affected rows is ignored, so an unknown id passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateComment.release(_stmt);
    }
  }

  /**
   * Looks up one notification by id. Returns null when no row matches, and only the first row is
   * read.
   */
  @Override
  public Notification getById(long id) {
    final String _sql = "SELECT `Notification`.`orgId` AS `orgId`, `Notification`.`timeStumpEntry` AS `timeStumpEntry`, `Notification`.`notifyFor` AS `notifyFor`, `Notification`.`serviceHint` AS `serviceHint`, `Notification`.`comment` AS `comment`, `Notification`.`notificationId` AS `notificationId` FROM Notification WHERE notificationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfTimeStumpEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStumpEntry");
      final int _cursorIndexOfNotifyFor = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyFor");
      final int _cursorIndexOfServiceHint = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceHint");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final Notification _result;
      // If moveToFirst fails, no row matched and the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        final long _tmpTimeStumpEntry;
        _tmpTimeStumpEntry = _cursor.getLong(_cursorIndexOfTimeStumpEntry);
        final long _tmpNotifyFor;
        _tmpNotifyFor = _cursor.getLong(_cursorIndexOfNotifyFor);
        final String _tmpServiceHint;
        _tmpServiceHint = _cursor.getString(_cursorIndexOfServiceHint);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        final long _tmpNotificationId;
        _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
        _result = new Notification(_tmpOrgId,_tmpTimeStumpEntry,_tmpNotifyFor,_tmpServiceHint,_tmpComment,_tmpNotificationId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The mirror of allDisabled: it keeps rows strictly after `from`, oldest first. For entries at
   * 100, 200 and 300 with from = 200, only 300 is returned. Passing the same value to both methods
   * splits the joined rows between them with no overlap.
   */
  @Override
  public List<NotificationRecord> allActive(long from) {
    // Uses the same inner join on orgId as allDisabled, so notifications with no matching Place
    // are excluded here too.
    final String _sql = "SELECT `a`.`orgId` AS `orgId`, `a`.`timeStumpEntry` AS `timeStumpEntry`, `a`.`notifyFor` AS `notifyFor`, `a`.`serviceHint` AS `serviceHint`, `a`.`comment` AS `comment`, `a`.`notificationId` AS `notificationId`, `b`.`id` AS `id`, `b`.`name` AS `name`, `b`.`address` AS `address`, `b`.`mainPhoto` AS `mainPhoto`, `b`.`placeMark` AS `placeMark`, `b`.`geo` AS `geo`, `b`.`workhours` AS `workhours`, `b`.`myMark` AS `myMark`, `b`.`actions` AS `actions`, `b`.`searchCategories` AS `searchCategories`, `b`.`lastTimeUpdate` AS `lastTimeUpdate` FROM Notification as a, Place as b WHERE a.timeStumpEntry > ? AND a.orgId = b.id ORDER BY a.timeStumpEntry ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, from);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfTimeStumpEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStumpEntry");
      final int _cursorIndexOfNotifyFor = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyFor");
      final int _cursorIndexOfServiceHint = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceHint");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMainPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPhoto");
      final int _cursorIndexOfPlaceMark = CursorUtil.getColumnIndexOrThrow(_cursor, "placeMark");
      final int _cursorIndexOfGeo = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfWorkhours = CursorUtil.getColumnIndexOrThrow(_cursor, "workhours");
      final int _cursorIndexOfMyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "myMark");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfSearchCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "searchCategories");
      final int _cursorIndexOfLastTimeUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimeUpdate");
      // Same row mapping as allDisabled. Each half is null only when all of its columns are NULL.
      final List<NotificationRecord> _result = new ArrayList<NotificationRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationRecord _item;
        final Notification _tmpNote;
        final boolean _tmp;
        _tmp = _cursor.isNull(_cursorIndexOfOrgId) && _cursor.isNull(_cursorIndexOfTimeStumpEntry) && _cursor.isNull(_cursorIndexOfNotifyFor) && _cursor.isNull(_cursorIndexOfServiceHint) && _cursor.isNull(_cursorIndexOfComment) && _cursor.isNull(_cursorIndexOfNotificationId);
        if (_tmp) {
          _tmpNote = null;
        } else {
          final String _tmpOrgId;
          _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
          final long _tmpTimeStumpEntry;
          _tmpTimeStumpEntry = _cursor.getLong(_cursorIndexOfTimeStumpEntry);
          final long _tmpNotifyFor;
          _tmpNotifyFor = _cursor.getLong(_cursorIndexOfNotifyFor);
          final String _tmpServiceHint;
          _tmpServiceHint = _cursor.getString(_cursorIndexOfServiceHint);
          final String _tmpComment;
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
          final long _tmpNotificationId;
          _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
          _tmpNote = new Notification(_tmpOrgId,_tmpTimeStumpEntry,_tmpNotifyFor,_tmpServiceHint,_tmpComment,_tmpNotificationId);
        }
        final Place _tmpOrg;
        final boolean _tmp_1;
        _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfMainPhoto) && _cursor.isNull(_cursorIndexOfPlaceMark) && _cursor.isNull(_cursorIndexOfGeo) && _cursor.isNull(_cursorIndexOfWorkhours) && _cursor.isNull(_cursorIndexOfMyMark) && _cursor.isNull(_cursorIndexOfActions) && _cursor.isNull(_cursorIndexOfSearchCategories) && _cursor.isNull(_cursorIndexOfLastTimeUpdate);
        if (_tmp_1) {
          _tmpOrg = null;
        } else {
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpAddress;
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
          final String _tmpMainPhoto;
          _tmpMainPhoto = _cursor.getString(_cursorIndexOfMainPhoto);
          final float _tmpPlaceMark;
          _tmpPlaceMark = _cursor.getFloat(_cursorIndexOfPlaceMark);
          final LatLng _tmpGeo;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfGeo);
          // Stored text is converted through PlaceCodec, exactly as in allDisabled.
          _tmpGeo = PlaceCodec.parseGeo(_tmp_2);
          final String _tmpWorkhours;
          _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
          final int _tmpMyMark;
          _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
          final ArrayList<OrganizationActionImpl> _tmpActions;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfActions);
          _tmpActions = PlaceCodec.parseActions(_tmp_3);
          final ArrayList<ZoonCategory> _tmpSearchCategories;
          final String _tmp_4;
          _tmp_4 = _cursor.getString(_cursorIndexOfSearchCategories);
          _tmpSearchCategories = PlaceCodec.parseCategories(_tmp_4);
          final long _tmpLastTimeUpdate;
          _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
          _tmpOrg = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpGeo,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
        }
        _item = new NotificationRecord();
        _item.setNotification(_tmpNote);
        _item.setPlace(_tmpOrg);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a plain Notification list, with no Place join, for one orgId with timeStumpEntry
   * strictly after `from`. With no ORDER BY, SQL does not fix the row order.
   */
  @Override
  public List<Notification> activeNotificationFor(String orgId, long from) {
    final String _sql = "SELECT `Notification`.`orgId` AS `orgId`, `Notification`.`timeStumpEntry` AS `timeStumpEntry`, `Notification`.`notifyFor` AS `notifyFor`, `Notification`.`serviceHint` AS `serviceHint`, `Notification`.`comment` AS `comment`, `Notification`.`notificationId` AS `notificationId` FROM Notification WHERE timeStumpEntry > ? AND orgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // `from` is bound first and orgId second, matching the placeholder order in the WHERE clause.
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    // A null orgId is bound as NULL. In SQL `orgId = NULL` is never true, so that call returns an
    // empty list.
    if (orgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfTimeStumpEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStumpEntry");
      final int _cursorIndexOfNotifyFor = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyFor");
      final int _cursorIndexOfServiceHint = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceHint");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      // Each row becomes exactly one Notification. No all-NULL check is done here because no join
      // can add empty columns.
      final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notification _item;
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        final long _tmpTimeStumpEntry;
        _tmpTimeStumpEntry = _cursor.getLong(_cursorIndexOfTimeStumpEntry);
        final long _tmpNotifyFor;
        _tmpNotifyFor = _cursor.getLong(_cursorIndexOfNotifyFor);
        final String _tmpServiceHint;
        _tmpServiceHint = _cursor.getString(_cursorIndexOfServiceHint);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        final long _tmpNotificationId;
        _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
        _item = new Notification(_tmpOrgId,_tmpTimeStumpEntry,_tmpNotifyFor,_tmpServiceHint,_tmpComment,_tmpNotificationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Among the given ids, returns the single notification with the smallest timeStumpEntry -
   * notifyFor, or null if none match. For rows (1000, 300) and (900, 100), the differences are 700
   * and 800, so the first row is returned.
   */
  @Override
  public Notification getByIds(long[] ids) {
    // The SQL is built at call time because the IN list needs one placeholder per id.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM Notification WHERE notificationId IN (");
    final int _inputSize = ids.length;
    // appendPlaceholders writes one `?` per id, comma-separated. Three ids give `?,?,?`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // LIMIT 1 keeps only the lowest difference. When differences tie, SQL does not fix which of
    // the tied rows is chosen.
    _stringBuilder.append(") ORDER BY (timeStumpEntry - notifyFor) ASC LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, since the IN list holds the only placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order starting at index 1, one per placeholder. A repeated id just
    // fills two placeholders with the same value.
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // With `SELECT *`, columns are found by name rather than by position, so the table's column
      // order does not matter here.
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfTimeStumpEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStumpEntry");
      final int _cursorIndexOfNotifyFor = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyFor");
      final int _cursorIndexOfServiceHint = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceHint");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final Notification _result;
      if(_cursor.moveToFirst()) {
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        final long _tmpTimeStumpEntry;
        _tmpTimeStumpEntry = _cursor.getLong(_cursorIndexOfTimeStumpEntry);
        final long _tmpNotifyFor;
        _tmpNotifyFor = _cursor.getLong(_cursorIndexOfNotifyFor);
        final String _tmpServiceHint;
        _tmpServiceHint = _cursor.getString(_cursorIndexOfServiceHint);
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        final long _tmpNotificationId;
        _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
        _result = new Notification(_tmpOrgId,_tmpTimeStumpEntry,_tmpNotifyFor,_tmpServiceHint,_tmpComment,_tmpNotificationId);
      } else {
        _result = null;
      }
      // Returns null when no id matched. The cursor and statement are still closed and released in
      // `finally`.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
