/*
 * Reads and writes the MyPlaces table, whose rows pair a place id with a timeStump value, through
 * Room. Insert and delete go through entity adapters inside a transaction. The query methods
 * acquire a pooled statement, read a cursor, and release both in a finally block. getPlaces joins
 * MyPlaces with the Place table and decodes the text-encoded geo, actions and searchCategories
 * columns back into objects through PlaceCodec. Every call blocks and runs on the caller's thread,
 * and the methods share only the database, so no call order is required.
 */
package feature.db.history;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import feature.db.model.Place;
import feature.db.model.PlaceCodec;
import ru.albetro.data.ZoonCategory;
import ru.albetro.data.action.OrganizationActionImpl;

public final class MyPlacesDaoImpl implements MyPlacesDao {
  /**
   * Room database shared by every method here; the adapters below are bound to it and compile
   * their statements against it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MyPlaces> __insertionAdapterOfMyPlaces;

  private final EntityDeletionOrUpdateAdapter<MyPlaces> __deletionAdapterOfMyPlaces;

  public MyPlacesDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that when the new id conflicts with an existing row under a
    // uniqueness constraint, that row is replaced instead of the insert failing, so re-inserting a
    // place refreshes its timeStump.
    this.__insertionAdapterOfMyPlaces = new EntityInsertionAdapter<MyPlaces>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MyPlaces` (`id`,`timeStump`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyPlaces value) {
        if (value.getPlaceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaceId());
        }
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Deletion matches on id alone, so a MyPlaces value removes the stored row with that id
    // whatever its timestamp; a null id binds NULL, and since id = NULL is never true in SQL,
    // nothing is deleted.
    this.__deletionAdapterOfMyPlaces = new EntityDeletionOrUpdateAdapter<MyPlaces>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MyPlaces` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyPlaces value) {
        if (value.getPlaceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaceId());
        }
      }
    };
    // The update adapter is created but never kept.
    new EntityDeletionOrUpdateAdapter<MyPlaces>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MyPlaces` SET `id` = ?,`timeStump` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyPlaces value) {
        if (value.getPlaceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaceId());
        }
        stmt.bindLong(2, value.getTimeStamp());
        if (value.getPlaceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlaceId());
        }
      }
    };
  }

  @Override
  public void delete(MyPlaces state) {
    // Room's guard, repeated in every method, against running this blocking call inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The finally block runs endTransaction() even when the delete throws, so it always pairs with
      // the beginTransaction() call above.
      __deletionAdapterOfMyPlaces.handle(state);
      // Without this mark endTransaction() rolls the delete back; the line is reached only when
      // handle() returns normally.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(MyPlaces state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same pairing as in delete: endTransaction() runs on every path, including a throw from the
      // adapter.
      __insertionAdapterOfMyPlaces.insert(state);
      // Marks the insert for commit; an exception from insert() skips this line, so
      // endTransaction() rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getCount() {
    // count(id) skips rows whose id is NULL, so such rows are not included in the result.
    final String _sql = "SELECT count(id) FROM MyPlaces";
    // The second argument is the number of bind placeholders; the statement comes from Room's pool
    // and must be released, which the finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied, and null means no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query yields one row; the 0 branch only covers a cursor that has no row.
      if (_cursor.moveToFirst()) {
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
  public List<MyPlaces> getAll() {
    final String _sql = "SELECT `MyPlaces`.`id` AS `id`, `MyPlaces`.`timeStump` AS `timeStump` FROM MyPlaces";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once, before the loop; getColumnIndexOrThrow throws if an
      // aliased column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeStump = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStump");
      // The list is sized to the row count; an empty table yields an empty list, never null.
      final List<MyPlaces> _result = new ArrayList<MyPlaces>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyPlaces _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStump);
        _item = new MyPlaces(_tmpId,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Place> getPlaces() {
    // The inner join keeps only MyPlaces rows whose id also exists in Place, so saved ids with no
    // Place row are left out. Rows come out with the largest timeStump first.
    final String _sql = "SELECT place.id, place.name, place.address, place.mainPhoto, place.placeMark, place.geo, place.geo, place.workhours, place.myMark, place.actions, place.searchCategories, place.lastTimeUpdate FROM MyPlaces as source, Place as place WHERE source.id = place.id ORDER BY source.timeStump DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMainPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "mainPhoto");
      final int _cursorIndexOfPlaceMark = CursorUtil.getColumnIndexOrThrow(_cursor, "placeMark");
      final int _cursorIndexOfCoordinates = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfGeo = CursorUtil.getColumnIndexOrThrow(_cursor, "geo");
      final int _cursorIndexOfWorkhours = CursorUtil.getColumnIndexOrThrow(_cursor, "workhours");
      final int _cursorIndexOfMyMark = CursorUtil.getColumnIndexOrThrow(_cursor, "myMark");
      final int _cursorIndexOfActions = CursorUtil.getColumnIndexOrThrow(_cursor, "actions");
      final int _cursorIndexOfSearchCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "searchCategories");
      final int _cursorIndexOfLastTimeUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTimeUpdate");
      final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
        final LatLng _tmpCoordinates;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCoordinates);
        // The geo column holds text that PlaceCodec.parseGeo turns into a LatLng; actions and
        // searchCategories below are decoded the same way into lists.
        _tmpCoordinates = PlaceCodec.parseGeo(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfGeo);
        PlaceCodec.parseGeo(_tmp_1);
        final String _tmpWorkhours;
        _tmpWorkhours = _cursor.getString(_cursorIndexOfWorkhours);
        final int _tmpMyMark;
        _tmpMyMark = _cursor.getInt(_cursorIndexOfMyMark);
        final ArrayList<OrganizationActionImpl> _tmpActions;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfActions);
        _tmpActions = PlaceCodec.parseActions(_tmp_2);
        final ArrayList<ZoonCategory> _tmpSearchCategories;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfSearchCategories);
        _tmpSearchCategories = PlaceCodec.parseCategories(_tmp_3);
        final long _tmpLastTimeUpdate;
        _tmpLastTimeUpdate = _cursor.getLong(_cursorIndexOfLastTimeUpdate);
        _item = new Place(_tmpId,_tmpName,_tmpAddress,_tmpMainPhoto,_tmpPlaceMark,_tmpCoordinates,_tmpWorkhours,_tmpMyMark,_tmpActions,_tmpSearchCategories,_tmpLastTimeUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MyPlaces getById(String id) {
    final String _sql = "SELECT `MyPlaces`.`id` AS `id`, `MyPlaces`.`timeStump` AS `timeStump` FROM MyPlaces WHERE id = ?";
    // One placeholder, bound below; a null id is bound as NULL, and because id = NULL never
    // matches, that lookup returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeStump = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStump");
      final MyPlaces _result;
      // Only the first row is read; when there is none the method returns null, so callers must
      // handle an id that is not stored.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStump);
        _result = new MyPlaces(_tmpId,_tmpTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
