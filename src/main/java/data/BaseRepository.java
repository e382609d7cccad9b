/*
 * Wraps a SQLite transaction around a subclass's writes. beginTransaction opens the helper's
 * writable database, starts a transaction and stores the database in the public field.
 * endTransaction marks the transaction successful when asked, ends it and clears the field.
 * isReady and isAvailable start a transaction just as beginTransaction does, and commitResult and
 * notifyFavoriteChanged end one, so each start must be paired with an end.
 */
package data;

import android.database.sqlite.SQLiteDatabase;

import app.garlevik.ContentDatabaseHelper;
import app.log.Logger;

/**
 * SQLiteのトランザクションをまとめる基底クラス<br>
 * beginTransaction で書き込み可能なデータベースを開いてトランザクションを始め、
 * endTransaction で成功なら確定して終了する。その間 database を使って書き込む。
 */
public abstract class BaseRepository {

    /**
     * トランザクション中のデータベース(トランザクション外はnull)
     */
    public SQLiteDatabase database = null;

    /**
     * データベースヘルパーを返す
     * @return ContentDatabaseHelper
     */
    public abstract ContentDatabaseHelper getDatabaseHelper();

    /**
     * トランザクションを開始する
     * @return true:開始できた
     */
    public final boolean beginTransaction() {
        ContentDatabaseHelper helper = getDatabaseHelper();
        if (helper == null) {
            Logger.error("helper is null");
            return false;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            // The field is assigned only after the transaction has started, so a failure leaves it
            // null and a later endTransaction does nothing.
            database = db;
            return true;
        } catch (Exception e) {
            Logger.exception("", e);
            database = null;
            return false;
        }
    }

    /**
     * トランザクションを終了する
     * @param success true:確定する、false:取り消す
     */
    public final void endTransaction(boolean success) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        try {
            if (success) {
                // Without setTransactionSuccessful, endTransaction rolls back, so success=false
                // discards the writes.
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } catch (Exception e) {
            Logger.exception("", e);
        } finally {
            // The field is cleared in finally, so it is reset even when ending the transaction
            // throws.
            database = null;
        }
    }

    /** beginTransaction と同じ */
    public final boolean isReady() {
        return beginTransaction();
    }

    /** beginTransaction と同じ */
    public final boolean isAvailable() {
        return beginTransaction();
    }

    /** endTransaction と同じ */
    public final void commitResult(boolean success) {
        endTransaction(success);
    }

    /** endTransaction と同じ */
    public final void notifyFavoriteChanged(boolean success) {
        endTransaction(success);
    }
}
