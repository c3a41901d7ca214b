/*
 * Room access for Place rows through three calls: insert writes a whole row inside a transaction,
 * updateMyMark rewrites one column through a reusable statement, and getById reads one row back
 * into a Place. Writing and reading stay symmetric, because insert encodes with PlaceCodec and
 * getById decodes with it. Insert and update run inside transactions and the read does not, and
 * statements, cursors and transactions are always released in finally blocks.
 */
package feature.db.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import ru.albetro.data.ZoonCategory;
import ru.albetro.data.action.OrganizationActionImpl;

/**
 * Room data access for the Place table. geo, actions and searchCategories are stored as text
 * through PlaceCodec.
 */
public final class PlaceDaoImpl implements PlaceDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert.
   */
  private final EntityInsertionAdapter<Place> __insertionAdapterOfPlace;

  /**
   * One compiled UPDATE shared across calls; each use must acquire it and release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMyMark;

  public PlaceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlace = new EntityInsertionAdapter<Place>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row that conflicts on a unique key is deleted and the new one inserted, so
        // every column, myMark included, takes the inserted values.
        return "INSERT OR REPLACE INTO `Place` (`id`,`name`,`address`,`mainPhoto`,`placeMark`,`geo`,`workhours`,`myMark`,`actions`,`searchCategories`,`lastTimeUpdate`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Place value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        // Primitive values cannot be null and are bound directly.
        stmt.bindDouble(5, value.getRating());
        // A null location is stored as NULL without calling the codec.
        final String _tmp = value.getLocation() == null ? null : PlaceCodec.geoToString(value.getLocation());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        stmt.bindLong(8, value.getReviewCount());
        stmt.bindString(9, PlaceCodec.actionsToString(value.getActions()));
        stmt.bindString(10, PlaceCodec.categoriesToString(value.getSearchCategories()));
        stmt.bindLong(11, value.getLastTimeUpdate());
      }
    };
    this.__preparedStmtOfUpdateMyMark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Place SET myMark = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Place org) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlace.insert(org);
      __db.setTransactionSuccessful();
    } finally {
      // Ending without setTransactionSuccessful rolls the insert back, so a failed bind leaves no
      // partial row.
      __db.endTransaction();
    }
  }

  @Override
  public void updateMyMark(final String id, final int myMark) {
    // Only myMark changes; an id with no stored row updates nothing.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMyMark.acquire();
    _stmt.bindLong(1, myMark);
    // A null id binds NULL, and id = NULL is never true in SQL, so nothing is updated.
    if (id == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is handed back for reuse even when the update throws.
      __preparedStmtOfUpdateMyMark.release(_stmt);
    }
  }

  @Override
  public Place getById(final String id) {
    final String _sql = "SELECT * FROM Place WHERE id = ?";
    // Taken from Room's query pool, sized for one argument; released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // As in updateMyMark, a null id matches no row, so the result is null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    // false: the cursor is not copied into memory; null: no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column is looked up by name once; a missing column throws before any row is read.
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
      final Place _result;
      // Null when no row has this id.
      if (_cursor.moveToFirst()) {
        final String _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpMainPhoto = _cursor.getString(_cursorIndexOfMainPhoto);
        final float _tmpPlaceMark = _cursor.getFloat(_cursorIndexOfPlaceMark);
        // PlaceCodec rebuilds the LatLng and the two lists from their stored text.
        final LatLng _tmpGeo = PlaceCodec.parseGeo(_cursor.getString(_cursorIndexOfGeo));
        final String _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
        final int _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
        final ArrayList<OrganizationActionImpl> _tmpActions = PlaceCodec.parseActions(_cursor.getString(_cursorIndexOfActions));
        final ArrayList<ZoonCategory> _tmpSearchCategories = PlaceCodec.parseCategories(_cursor.getString(_cursorIndexOfSearchCategories));
        final long _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
        // Arguments follow the order of the column reads above.
        _result = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpGeo,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
