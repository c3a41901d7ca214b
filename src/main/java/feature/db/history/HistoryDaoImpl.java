/*
 * Implements HistoryDao over a Room database that has three history tables, HistoryView,
 * HistoryMark and HistoryComment, each row stamped with a timeStump value. Writes go through
 * insertion adapters or shared delete statements, and each write runs in its own transaction on
 * the one __db handle, so a write that throws leaves its table unchanged. Reads run a SQL query
 * and look up column indexes by name once. They then walk the cursor and rebuild Place,
 * HistoryItem, HistoryComment, HistoryMark or HistoryView objects, decoding text columns through
 * PlaceCodec and CommentJson. Every read closes its cursor and releases its pooled query in a
 * finally block.
 */
package feature.db.history;

import android.database.Cursor;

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

import feature.db.model.Place;
import feature.db.model.PlaceCodec;
import ru.albetro.data.ZoonCategory;
import ru.albetro.data.action.OrganizationActionImpl;
import ru.albetro.data.comment.ZoonComment;

/**
 * Holds no state beyond the database handle and the reusable write objects built once in the
 * constructor; no method depends on another having run first, so they can be called in any order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl implements HistoryDao {
  // Database handle used by every method for transactions and queries; all adapters and shared
  // statements below are bound to it in the constructor.
  private final RoomDatabase __db;

  // Writes HistoryView rows; built once and reused by every insertView call.
  private final EntityInsertionAdapter<HistoryView> __insertionAdapterOfHistoryView;

  // Writes HistoryMark rows; reused by every insertMark call.
  private final EntityInsertionAdapter<HistoryMark> __insertionAdapterOfHistoryMark;

  // Writes HistoryComment rows, encoding the comment object to text on each bind; reused by every
  // insertComment call.
  private final EntityInsertionAdapter<HistoryComment> __insertionAdapterOfHistoryComment;

  // Reusable compiled statement that empties HistoryView; clearViews acquires it and releases it
  // around each run.
  private final SharedSQLiteStatement __preparedStmtOfClearViews;

  // Reusable statement run by clearAll; its SQL is set in the constructor below.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Reusable statement that empties HistoryComment; used by clearComments.
  private final SharedSQLiteStatement __preparedStmtOfClearComments;

  // Deletes the comments of one place; its single placeholder is bound on each call in
  // deleteByPlaceId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaceId;

  // Only builds the SQL holders; the database is not touched until a method runs and a statement
  // is first acquired.
  public HistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryView = new EntityInsertionAdapter<HistoryView>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: a new row that conflicts with an existing row on a unique or primary
        // key replaces that row instead of raising an error, so a repeated insert with the same
        // key overwrites the stored timeStump.
        return "INSERT OR REPLACE INTO `HistoryView` (`id`,`timeStump`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryView value) {
        // Bind positions are 1-based and follow the column list, with 1 for id and 2 for
        // timeStump. A null id is bound as SQL NULL rather than passed to bindString, which
        // rejects null.
        if (value.getViewId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getViewId());
        }
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    this.__insertionAdapterOfHistoryMark = new EntityInsertionAdapter<HistoryMark>(__db) {
      @Override
      public String createQuery() {
        // Same replace-on-conflict rule as the view adapter, applied to HistoryMark.
        return "INSERT OR REPLACE INTO `HistoryMark` (`id`,`timeStump`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryMark value) {
        // Position 1 takes the mark id, or NULL when it is null; position 2 takes the timestamp.
        if (value.getMarkId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMarkId());
        }
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    this.__insertionAdapterOfHistoryComment = new EntityInsertionAdapter<HistoryComment>(__db) {
      @Override
      public String createQuery() {
        // Four positions, in order: commentId, placeId, the comment encoded as text, and
        // timeStump.
        return "INSERT OR REPLACE INTO `HistoryComment` (`commentId`,`placeId`,`comment`,`timeStump`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryComment value) {
        if (value.getCommentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCommentId());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaceId());
        }
        // The comment object is stored as a JSON string, which getHistoryItems and getComments
        // turn back into an object with CommentJson.fromJson. If toJson yields null, the column is
        // written as NULL.
        final String _tmp = CommentJson.toJson(value.getComment());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getTimeStamp());
      }
    };
    // Of the four delete statements, only the last has a WHERE clause, so each of the first three
    // removes every row of its table.
    this.__preparedStmtOfClearViews = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HistoryView";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HistoryMark";
        return _query;
      }
    };
    this.__preparedStmtOfClearComments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HistoryComment";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPlaceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound per call in deleteByPlaceId and left empty here.
        final String _query = "DELETE FROM HistoryComment WHERE placeId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertView(final HistoryView view) {
    // Refuses to run inside a suspending transaction, then wraps the insert in a transaction.
    // setTransactionSuccessful is reached only if insert returns normally, so an exception lets
    // endTransaction roll the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryView.insert(view);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Place> getRecentViews() {
    // A comma join filtered by WHERE acts as an inner join, so only views whose id matches a Place
    // row are returned and a view whose place is not stored in Place is dropped. Rows come newest
    // timeStump first.
    final String _sql = "SELECT place.id, place.name, place.address, place.mainPhoto, place.placeMark, place.geo, place.geo, place.workhours, place.myMark, place.actions, place.searchCategories, place.lastTimeUpdate FROM HistoryView as history, Place as place WHERE history.id = place.id ORDER BY history.timeStump DESC";
    // Pooled query object with zero bind arguments; it must be handed back with release, which is
    // done in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no in-memory copy of the cursor and null passes no cancellation signal, so
    // the live cursor is read directly and must be closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once by column name before the loop. getColumnIndexOrThrow throws if
      // the query stops returning one of these names, so a renamed column fails here instead of
      // filling the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMainPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPhoto");
      final int _cursorIndexOfPlaceMark = CursorUtil.getColumnIndexOrThrow(_cursor, "placeMark");
      final int _cursorIndexOfGeo = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfGeo_ = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfWorkhours = CursorUtil.getColumnIndexOrThrow(_cursor, "workhours");
      final int _cursorIndexOfMyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "myMark");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfSearchCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "searchCategories");
      final int _cursorIndexOfLastTimeUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimeUpdate");
      // Presized to the row count; an empty join gives an empty list, never null.
      final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Place _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpMainPhoto;
        _tmpMainPhoto = _cursor.getString(_cursorIndexOfMainPhoto);
        final float _tmpPlaceMark;
        // placeMark, myMark and lastTimeUpdate are read into primitives, so the Place always gets
        // a number for them.
        _tmpPlaceMark = _cursor.getFloat(_cursorIndexOfPlaceMark);
        final LatLng _tmpGeo;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGeo);
        // The text columns geo, actions and searchCategories are decoded by PlaceCodec into a
        // LatLng and lists before the Place is built.
        _tmpGeo = PlaceCodec.parseGeo(_tmp);
        // the duplicate geo column is parsed but its value is not used
        final String _tmp_;
        _tmp_ = _cursor.getString(_cursorIndexOfGeo_);
        PlaceCodec.parseGeo(_tmp_);
        final String _tmpWorkhours;
        _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
        final int _tmpMyMark;
        _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
        final ArrayList<OrganizationActionImpl> _tmpActions;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfActions);
        _tmpActions = PlaceCodec.parseActions(_tmp_1);
        final ArrayList<ZoonCategory> _tmpSearchCategories;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSearchCategories);
        _tmpSearchCategories = PlaceCodec.parseCategories(_tmp_2);
        final long _tmpLastTimeUpdate;
        _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
        // The argument order must match Place's constructor; the SELECT order does not matter
        // because each value is fetched by the index looked up by name.
        _item = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpGeo,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before the query is returned to the pool, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryItem> getHistoryItems() {
    // Joins HistoryComment to Place on placeId, so each comment yields one item that pairs the
    // place with the comment, newest comment first. A comment whose place row is missing is left
    // out, and a place with three comments appears three times.
    final String _sql = "SELECT place.id, place.name, place.address, place.mainPhoto, place.placeMark, place.geo, place.geo, place.workhours, place.myMark, place.actions, place.searchCategories, place.lastTimeUpdate, history.commentId, history.placeId, history.comment, history.timeStump FROM HistoryComment as history, Place as place WHERE history.placeId = place.id ORDER BY history.timeStump DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The comment columns have names distinct from the place columns, so the lookups by name do
      // not collide: id is place.id and placeId is history.placeId.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMainPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPhoto");
      final int _cursorIndexOfPlaceMark = CursorUtil.getColumnIndexOrThrow(_cursor, "placeMark");
      final int _cursorIndexOfGeo = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfGeo_ = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfWorkhours = CursorUtil.getColumnIndexOrThrow(_cursor, "workhours");
      final int _cursorIndexOfMyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "myMark");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfSearchCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "searchCategories");
      final int _cursorIndexOfLastTimeUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimeUpdate");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStump");
      // Presized to the joined row count; an empty join gives an empty list.
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryItem _item;
        final Place _tmpView;
        // A Place is built unless all twelve place columns are NULL. If even one column is
        // non-null, the Place is built from whatever the columns hold; a row with only id set
        // still yields a Place.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfMainPhoto) && _cursor.isNull(_cursorIndexOfPlaceMark) && _cursor.isNull(_cursorIndexOfGeo) && _cursor.isNull(_cursorIndexOfGeo_) && _cursor.isNull(_cursorIndexOfWorkhours) && _cursor.isNull(_cursorIndexOfMyMark) && _cursor.isNull(_cursorIndexOfActions) && _cursor.isNull(_cursorIndexOfSearchCategories) && _cursor.isNull(_cursorIndexOfLastTimeUpdate))) {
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
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfGeo);
          _tmpGeo = PlaceCodec.parseGeo(_tmp);
          // the duplicate geo column is parsed but its value is not used
          final String _tmp_;
          _tmp_ = _cursor.getString(_cursorIndexOfGeo_);
          PlaceCodec.parseGeo(_tmp_);
          final String _tmpWorkhours;
          _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
          final int _tmpMyMark;
          _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
          final ArrayList<OrganizationActionImpl> _tmpActions;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfActions);
          _tmpActions = PlaceCodec.parseActions(_tmp_1);
          final ArrayList<ZoonCategory> _tmpSearchCategories;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfSearchCategories);
          _tmpSearchCategories = PlaceCodec.parseCategories(_tmp_2);
          final long _tmpLastTimeUpdate;
          _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
          _tmpView = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpGeo,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
        }  else  {
          _tmpView = null;
        }
        final HistoryComment _tmpComment;
        // Same rule for the comment: it is null only when commentId, placeId, comment and
        // timeStump are all NULL.
        if (! (_cursor.isNull(_cursorIndexOfCommentId) && _cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfComment) && _cursor.isNull(_cursorIndexOfTimeStamp))) {
          final String _tmpCommentId;
          _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
          final String _tmpPlaceId;
          _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
          final ZoonComment _tmpComment_1;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfComment);
          // The comment column holds the JSON written by CommentJson.toJson in the insert adapter.
          _tmpComment_1 = CommentJson.fromJson(_tmp_3);
          final long _tmpTimeStamp;
          _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
          _tmpComment = new HistoryComment(_tmpCommentId,_tmpPlaceId,_tmpComment_1,_tmpTimeStamp);
        }  else  {
          _tmpComment = null;
        }
        // HistoryItem is filled through setters, and either part may be null according to the
        // checks above.
        _item = new HistoryItem();
        _item.setView(_tmpView);
        _item.setComment(_tmpComment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryComment> getComments() {
    // Reads every HistoryComment row with no join and no ORDER BY. Comments whose place is absent
    // from Place are included, and the row order is whatever SQLite returns.
    final String _sql = "SELECT `HistoryComment`.`commentId` AS `commentId`, `HistoryComment`.`placeId` AS `placeId`, `HistoryComment`.`comment` AS `comment`, `HistoryComment`.`timeStump` AS `timeStump` FROM HistoryComment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStump");
      final List<HistoryComment> _result = new ArrayList<HistoryComment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryComment _item;
        final String _tmpCommentId;
        _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
        final String _tmpPlaceId;
        _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
        final ZoonComment _tmpComment;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfComment);
        // Reverses the JSON encoding done by the insertion adapter's bind.
        _tmpComment = CommentJson.fromJson(_tmp);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new HistoryComment(_tmpCommentId,_tmpPlaceId,_tmpComment,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getItemCount() {
    // count(commentId) counts only rows whose commentId is not NULL, so it can be lower than the
    // table's row count. An aggregate without GROUP BY yields exactly one row, which holds 0 for
    // an empty table.
    final String _sql = "SELECT count(commentId) FROM HistoryComment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The value sits in column 0 of the first row; if the cursor has no first row, the result
      // falls back to 0.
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

  @Override
  public List<Place> getExpiredViews() {
    // Joins HistoryMark rather than HistoryView and keeps only places whose myMark is greater than
    // 0. A myMark of 0, a negative value or NULL drops the place. Newest mark first.
    final String _sql = "SELECT place.id, place.name, place.address, place.mainPhoto, place.placeMark, place.geo, place.geo, place.workhours, place.myMark, place.actions, place.searchCategories, place.lastTimeUpdate FROM HistoryMark as history, Place as place WHERE history.id = place.id AND place.myMark > 0 ORDER BY history.timeStump DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMainPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPhoto");
      final int _cursorIndexOfPlaceMark = CursorUtil.getColumnIndexOrThrow(_cursor, "placeMark");
      final int _cursorIndexOfGeo = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfGeo_ = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfWorkhours = CursorUtil.getColumnIndexOrThrow(_cursor, "workhours");
      final int _cursorIndexOfMyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "myMark");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfSearchCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "searchCategories");
      final int _cursorIndexOfLastTimeUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimeUpdate");
      final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Place _item;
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
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGeo);
        _tmpGeo = PlaceCodec.parseGeo(_tmp);
        // the duplicate geo column is parsed but its value is not used
        final String _tmp_;
        _tmp_ = _cursor.getString(_cursorIndexOfGeo_);
        PlaceCodec.parseGeo(_tmp_);
        final String _tmpWorkhours;
        _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
        final int _tmpMyMark;
        _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
        final ArrayList<OrganizationActionImpl> _tmpActions;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfActions);
        _tmpActions = PlaceCodec.parseActions(_tmp_1);
        final ArrayList<ZoonCategory> _tmpSearchCategories;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSearchCategories);
        _tmpSearchCategories = PlaceCodec.parseCategories(_tmp_2);
        final long _tmpLastTimeUpdate;
        _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
        _item = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpGeo,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearViews() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even if the delete throws. A delete that throws is
    // rolled back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearViews.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of HistoryView; rows in HistoryMark, HistoryComment and Place are not
      // affected.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearViews.release(_stmt);
    }
  }

  @Override
  public void clearComments() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction and release sequence as clearViews, emptying HistoryComment only.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearComments.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearComments.release(_stmt);
    }
  }

  @Override
  public List<HistoryMark> getMarks() {
    // Returns HistoryMark rows as stored, with no join to Place and no ordering, so marks of
    // places absent from Place are included.
    final String _sql = "SELECT `HistoryMark`.`id` AS `id`, `HistoryMark`.`timeStump` AS `timeStump` FROM HistoryMark";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStump");
      final List<HistoryMark> _result = new ArrayList<HistoryMark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryMark _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new HistoryMark(_tmpId,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction and release sequence as clearViews, running the statement built
    // for __preparedStmtOfClearAll.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void insertMark(final HistoryMark mark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Replaces on conflict, as insertView does, and rolls back if the insert throws.
      __insertionAdapterOfHistoryMark.insert(mark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertComment(final HistoryComment comment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter encodes the comment to JSON during bind, so an exception from
      // CommentJson.toJson aborts the insert and rolls it back.
      __insertionAdapterOfHistoryComment.insert(comment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlaceId(final String placeId) {
    __db.assertNotSuspendingTransaction();
    // The placeholder is bound before the transaction begins. A null placeId is bound as NULL, and
    // since placeId = NULL is never true in SQL, that call deletes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaceId.acquire();
    if (placeId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, placeId);
    }
    __db.beginTransaction();
    try {
      // Deletes every comment of the given place, whether that is none, one or many.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPlaceId.release(_stmt);
    }
  }

  @Override
  public List<HistoryView> getViews() {
    // Returns HistoryView rows as stored, with no join to Place and no ordering.
    final String _sql = "SELECT `HistoryView`.`id` AS `id`, `HistoryView`.`timeStump` AS `timeStump` FROM HistoryView";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStump");
      final List<HistoryView> _result = new ArrayList<HistoryView>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryView _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new HistoryView(_tmpId,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns viewed places that have a Place row and whose id is not among ids, newest view first,
  // so the arguments name places to exclude.
  @Override
  public List<Place> getViewsByIds(final String... ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT place.id, place.name, place.address, place.mainPhoto, place.placeMark, place.geo, place.geo, place.workhours, place.myMark, place.actions, place.searchCategories, place.lastTimeUpdate FROM HistoryView as history, Place as place WHERE history.id = place.id AND place.id NOT IN(");
    final int _inputSize = ids.length;
    // Appends one placeholder per element, so three ids give NOT IN(?,?,?). With no ids the list
    // is empty, which SQLite accepts and which excludes nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY history.timeStump DESC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, one per id, and sizes the pooled
    // query's bind slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the ids in order to positions 1 through n, with a null element bound as NULL. Under
    // SQL rules, NOT IN against a list that holds NULL is never true, so any null id makes the
    // query return no rows.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMainPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPhoto");
      final int _cursorIndexOfPlaceMark = CursorUtil.getColumnIndexOrThrow(_cursor, "placeMark");
      final int _cursorIndexOfGeo = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfGeo_ = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfWorkhours = CursorUtil.getColumnIndexOrThrow(_cursor, "workhours");
      final int _cursorIndexOfMyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "myMark");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfSearchCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "searchCategories");
      final int _cursorIndexOfLastTimeUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimeUpdate");
      // Presized to the row count; the same per-row Place mapping as getRecentViews follows.
      final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Place _item_1;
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
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGeo);
        _tmpGeo = PlaceCodec.parseGeo(_tmp);
        // the duplicate geo column is parsed but its value is not used
        final String _tmp_;
        _tmp_ = _cursor.getString(_cursorIndexOfGeo_);
        PlaceCodec.parseGeo(_tmp_);
        final String _tmpWorkhours;
        _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
        final int _tmpMyMark;
        _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
        final ArrayList<OrganizationActionImpl> _tmpActions;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfActions);
        _tmpActions = PlaceCodec.parseActions(_tmp_1);
        final ArrayList<ZoonCategory> _tmpSearchCategories;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSearchCategories);
        _tmpSearchCategories = PlaceCodec.parseCategories(_tmp_2);
        final long _tmpLastTimeUpdate;
        _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
        _item_1 = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpGeo,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
