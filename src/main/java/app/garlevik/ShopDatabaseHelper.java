/*
 * Defines the shop tables in content.db: a favorites table of shop ids and a search history table
 * of shop details with start and end dates. onCreate builds both on a fresh install, onUpgrade
 * adds the favorites table when coming from version 10, and getFavoriteShopIds reads the stored
 * ids for the repository.
 */
package app.garlevik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ShopDatabaseHelper extends ContentDatabaseHelper {
    public ShopDatabaseHelper(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(SQLiteDatabase dbW) {
        String sql = "create table if not exists ShopFavoriteTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT, shop_id INTEGER DEFAULT 0 )";
        dbW.execSQL(sql);
        sql = "create table if not exists ShopSearchHistoryTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT, shop_id INTEGER DEFAULT 0, shop_code TEXT, shop_name TEXT, zip TEXT, prefecture TEXT, city TEXT, other TEXT, tel_no TEXT, intro TEXT, latitude TEXT, longitude TEXT, thumbnail_url TEXT, date_start INTEGER DEFAULT 0, date_end INTEGER DEFAULT 0 )";
        dbW.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase dbW, int oldVersion, int newVersion) {
        // Only an old version of 10 changes anything; any other old version leaves the schema as
        // it is.
        switch (oldVersion) {
            // Version 10 had no favorite table yet.
            case 10: {
                String sql = "create table if not exists ShopFavoriteTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT, shop_id INTEGER DEFAULT 0 )";
                dbW.execSQL(sql);
                return;
            }
            default:
        }
    }

    public final Set<Long> getFavoriteShopIds(SQLiteDatabase dbR) {
        String sql = buildSelectQuery("ShopFavoriteTable", "shop_id");
        Cursor cursor = dbR.rawQuery(sql, null);
        // An empty table is closed and reported as null rather than as an empty set, so callers
        // must check for null.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (cursor == null) {
            return null;
        } else {
            // Rows arrive sorted by shop_id, and the LinkedHashSet keeps that order while merging
            // repeated ids; for example, stored ids 7, 3, 7 give [3, 7].
            Set<Long> set = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("shop_id"));
                set.add(id);
            }
            cursor.close();
            return set;
        }
    }
}
