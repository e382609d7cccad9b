/*
 * Base SQLite helper for the app's content.db at schema version 11, leaving table creation and
 * upgrades to subclasses. It adds a SELECT builder and a transactional table drop. Both database
 * getters are synchronized and tolerate failure: each makes up to five open attempts with a 10 ms
 * pause after every failure and returns null if none succeed. Otherwise it blocks until no other
 * thread holds the database lock.
 */
package app.garlevik;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public abstract class ContentDatabaseHelper extends SQLiteOpenHelper {

    public ContentDatabaseHelper(Context context) {
        super(context, "content.db", null, 11);
    }

    /**
     * Builds a full-table select with an optional ascending sort; a null or empty orderColumn
     * leaves out the order clause. For example, ("ShopFavoriteTable", "shop_id") gives " select *
     * from ShopFavoriteTable order by shop_id asc ". Both names are inserted as given.
     */
    public final String buildSelectQuery(String table, String orderColumn) {
        StringBuilder sb = new StringBuilder();
        sb.append(" select * ");
        sb.append(" from ");
        sb.append(table);
        if (!TextUtils.isEmpty(orderColumn)) {
            sb.append(" order by ");
            sb.append(orderColumn);
            sb.append(" asc ");
        }
        return sb.toString();
    }

    public final void dropTable(SQLiteDatabase dbW, String tableName) {
        // The drop runs in its own transaction. If execSQL throws, endTransaction runs without the
        // success mark, so the drop is rolled back and the exception reaches the caller.
        dbW.beginTransaction();
        try {
            dbW.execSQL("drop table if exists " + tableName);
            dbW.setTransactionSuccessful();
        } finally {
            dbW.endTransaction();
        }
    }

    // Retries opening the database a few times, then waits while it is locked by another thread.
    @Override
    public final synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writable = null;
        // retry counts 1 through 5, giving at most five open attempts; an SQLiteException from an
        // attempt is swallowed and counted as a failure.
        int retry = 1;
        int retryLimit = 5;
        while (retry <= retryLimit) {
            try {
                writable = super.getWritableDatabase();
            } catch (SQLiteException e) {}
            if (null != writable) {
                break;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ie) {}
            retry += 1;
        }
        // After five failures the caller gets null, about 50 ms later, because the pause also
        // follows the last attempt.
        if (null == writable) {
            return null;
        } else {
            // This wait has no limit; the method returns only once isDbLockedByOtherThreads
            // reports false.
            while (writable.isDbLockedByOtherThreads()) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ie) {}
            }
            return writable;
        }
    }

    @Override
    public final synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase readable = null;
        // Counts 0 through 4: the same five attempts and null result as the writable getter.
        int retry = 0;
        int retryLimit = 5;
        while (retry < retryLimit) {
            try {
                readable = super.getReadableDatabase();
            } catch (SQLiteException ignore) {}
            if (null != readable) {
                break;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ie) {}
            retry++;
        }
        if (null == readable) {
            return null;
        } else {
            while (readable.isDbLockedByOtherThreads()) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ie) {}
            }
            return readable;
        }
    }

}
