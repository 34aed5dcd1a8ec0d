package com.dalsavo.pomodorotechnique.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.db.dao.HistoryDao;
import com.dalsavo.pomodorotechnique.db.dao.ProgramDao;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Created on first getInstance call. Calling init again replaces it.
     */
    private static DbHelper instance = null;

    /**
     * The schema version is always 6, whatever version is passed. Raise this literal to make onUpgrade run.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failure in either table's
        // creation rolls back both.
        new ProgramDao().createTable(db);
        new HistoryDao().createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new ProgramDao().upgradeTable(db, oldVersion, newVersion);
        new HistoryDao().upgradeTable(db, oldVersion, newVersion);
    }

    public static void init() {
        instance = new DbHelper(GApplication.instance, "todo.db", null, 6);
    }

    public static DbHelper getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Returns the helper's connection, reopening it if a DAO closed it after an earlier call.
     */
    public SQLiteDatabase getWritable() {
        return getWritableDatabase();
    }
}
