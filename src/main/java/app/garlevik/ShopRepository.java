/*
 * Gives the app one shared access point to favorite shops and shop search history in content.db.
 * Reads open a readable database through ShopDatabaseHelper's retrying getter. Writes and the
 * favorites reset use the database object held by the base repository. A null result from a read
 * means either the database could not be opened or the table is empty.
 */
package app.garlevik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import data.BaseRepository;

import app.model.Place;

import app.log.Logger;

public final class ShopRepository extends BaseRepository {
    public static ShopRepository instance;
    public ShopDatabaseHelper dbHelper = null;

    public ShopRepository(Context context) {
        ShopDatabaseHelper helper = new ShopDatabaseHelper(context.getApplicationContext());
        dbHelper = helper;
    }

    public static synchronized ShopRepository getInstance(Context context) {
        // The first context passed in builds the repository; later contexts are ignored.
        if (instance == null) {
            instance = new ShopRepository(context);
        }
        return instance;
    }

    public final Set<Long> loadFavoriteShopIds() {
        SQLiteDatabase dbR = dbHelper.getReadableDatabase();
        if (dbR == null) {
            Logger.log("getReadableDatabase error");
            return null;
        } else {
            return dbHelper.getFavoriteShopIds(dbR);
        }
    }

    public final ArrayList<Place> getShopSearchHistory() {
        SQLiteDatabase dbR = dbHelper.getReadableDatabase();
        if (dbR == null) {
            Logger.log("getReadableDatabase error");
            return null;
        }
        // Rows are read in ascending _id order, which under AUTOINCREMENT is the order they were
        // inserted.
        String sql = dbHelper.buildSelectQuery("ShopSearchHistoryTable", "_id");
        Cursor cursor = dbR.rawQuery(sql, null);
        // As with favorites, an empty history table yields null rather than an empty list.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (cursor == null) {
            return null;
        } else {
            ArrayList<Place> history = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Each row becomes one Place; some columns map to differently named fields, such
                // as other to street, date_start to modifiedAt and date_end to closeAt.
                Place place = new Place();
                place.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                place.shopId = cursor.getLong(cursor.getColumnIndex("shop_id"));
                place.code = cursor.getString(cursor.getColumnIndex("shop_code"));
                place.name = cursor.getString(cursor.getColumnIndex("shop_name"));
                place.postalCode = cursor.getString(cursor.getColumnIndex("zip"));
                place.prefecture = cursor.getString(cursor.getColumnIndex("prefecture"));
                place.city = cursor.getString(cursor.getColumnIndex("city"));
                place.street = cursor.getString(cursor.getColumnIndex("other"));
                place.tel = cursor.getString(cursor.getColumnIndex("tel_no"));
                place.introduction = cursor.getString(cursor.getColumnIndex("intro"));
                place.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                place.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                place.thumbUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
                place.modifiedAt = cursor.getLong(cursor.getColumnIndex("date_start"));
                place.closeAt = cursor.getLong(cursor.getColumnIndex("date_end"));
                history.add(place);
            }
            cursor.close();
            return history;
        }
    }

    // Inserts the ids not yet stored; stops at the first failed insert.
    public final boolean addFavoriteShops(Set<Long> shopIds) {
        ShopDatabaseHelper dbHelper = this.dbHelper;
        // Writes go through the base repository's database; if it is null, the method logs and
        // returns false without inserting anything.
        SQLiteDatabase db = (SQLiteDatabase) this.database;
        if (db != null) {
            // Stored ids are read once, and a null result from an empty table makes every id count
            // as new. For example, stored {3, 7} with input {3, 5} inserts only 5 and returns
            // true.
            Set<Long> current = dbHelper.getFavoriteShopIds(db);
            Iterator<Long> itr = shopIds.iterator();
            while (itr.hasNext()) {
                boolean alreadyAdded = false;
                Long id = itr.next();
                if (current != null) {
                    alreadyAdded = current.contains(id);
                }
                if (!alreadyAdded) {
                    ContentValues cv = new ContentValues();
                    cv.put("shop_id", id);
                    long rowId = -1;
                    try {
                        // insert reports failure as -1, and a caught exception leaves rowId at -1,
                        // so both end the call with false. Rows inserted before the failure are
                        // kept because no transaction wraps the loop.
                        rowId = db.insert("ShopFavoriteTable", null, cv);
                    } catch (Exception e) {}
                    if (rowId < 0) {
                        rowId = -1;
                    }
                    if (rowId == -1) {
                        return false;
                    }
                }
            }
            return true;
        }
        Logger.log("argument error");
        return false;
    }

    public final boolean resetFavoriteTable() {
        ShopDatabaseHelper dbHelper = this.dbHelper;
        SQLiteDatabase db = (SQLiteDatabase) this.database;
        boolean result = false;
        if (db == null) {
            Logger.log("db is null");
        } else {
            try {
                // Dropping and recreating the table removes every favorite and leaves an empty
                // table; an exception from either step is logged and the method returns false.
                dbHelper.dropTable(db, "ShopFavoriteTable");
                String sql = "create table if not exists ShopFavoriteTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT, shop_id INTEGER DEFAULT 0 )";
                db.execSQL(sql);
                result = true;
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns the same helper instance that the read methods use.
     */
    @Override
    public final ContentDatabaseHelper getDatabaseHelper() {
        return dbHelper;
    }
}
