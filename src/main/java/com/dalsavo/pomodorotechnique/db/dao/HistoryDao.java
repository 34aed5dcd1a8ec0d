/*
 * Creates the history_t table and runs its query and insert off the main thread. Each call builds
 * an anonymous DbAsyncTask and passes its arguments through the execute parameters. The SQL runs
 * in doInBackground on the shared single-thread executor, and onPostExecute delivers the result to
 * the callback on the main thread. Because tasks run in submission order, an insert queued before
 * a query is visible to that query.
 */
package com.dalsavo.pomodorotechnique.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsavo.pomodorotechnique.db.Callback;
import com.dalsavo.pomodorotechnique.db.DbAsyncTask;
import com.dalsavo.pomodorotechnique.db.DbHelper;
import com.dalsavo.pomodorotechnique.entity.History;

import java.util.ArrayList;

public class HistoryDao extends BaseDao {
    /**
     * Create TABLE
     */
    public void createTable(SQLiteDatabase db) {
        // Called from DbHelper.onCreate. Numeric defaults are written as quoted text, which SQLite
        // converts to integers for INTEGER columns.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE table history_t(");
        builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");//0
        builder.append("date TEXT,");//1
        builder.append("end_time INTEGER DEFAULT '0',");//2
        builder.append("start_time INTEGER DEFAULT '0',");//3
        builder.append("p_id INTEGER DEFAULT '0',");//4
        builder.append("p_name TEXT,");//5
        builder.append("p_level INTEGER,");//6
        builder.append("t_id INTEGER DEFAULT '0');");//7
        db.execSQL(builder.toString());
    }

    /**
     * Empty, so a raised schema version leaves history_t as it is.
     */
    public void upgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Delivers every row of history_t, with the most recent start_time first.
     */
    public void queryHistory(final int months, final Callback<ArrayList<History>> callback) {

        new DbAsyncTask() {

            @Override
            protected Object doInBackground(Object... objects) {
                // The task's callback field is set here from the execute parameters and read in
                // onPostExecute. AsyncTask makes fields set in doInBackground visible there.
                callback = (Callback<ArrayList<History>>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getWritable();
                ArrayList<History> list = new ArrayList<History>();
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT * FROM history_t");
                builder.append(" ORDER BY start_time DESC;");
                Cursor cursor = db.rawQuery(builder.toString(), new String[]{});
                while (cursor.moveToNext()) {
                    History item = new History();
                    // Columns are looked up by name, so this mapping does not depend on their
                    // order in the table.
                    item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    item.setEnd_time(cursor.getLong(cursor.getColumnIndex("end_time")));
                    item.setStart_time(cursor.getLong(cursor.getColumnIndex("start_time")));
                    item.setP_id(cursor.getLong(cursor.getColumnIndex("p_id")));
                    item.setP_name(cursor.getString(cursor.getColumnIndex("p_name")));
                    item.setP_level(cursor.getInt(cursor.getColumnIndex("p_level")));
                    item.setT_id(cursor.getLong(cursor.getColumnIndex("t_id")));
                    list.add(item);
                }
                cursor.close();
                // Closes the helper's connection. The next DbHelper.getWritable call opens it
                // again.
                db.close();
                return list;
            }

            @Override
            protected void onPostExecute(Object list) {
                // A null callback is allowed; the result is then dropped.
                if (null != callback) {
                    callback.onResult(0, (ArrayList<History>) list);
                }
            }
        }.executeOnExecutor(executor, months, callback);
    }

    /**
     * Inserts one row and returns the same History object, unchanged, to the callback.
     */
    public void insertHistory(History history, final Callback<History> callback) {
        new DbAsyncTask() {

            @Override
            protected Object doInBackground(Object... objects) {
                History history_ = (History) objects[0];
                callback = (Callback<History>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getWritable();
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO history_t(");
                builder.append("date,");
                builder.append("end_time,");
                builder.append("start_time,");
                builder.append("p_id,");
                builder.append("p_name,");
                builder.append("p_level,");
                // id is left out so AUTOINCREMENT assigns it. The seven placeholders bind in the
                // order of the array below.
                builder.append("t_id) VALUES (?,?,?,?,?,?,?);");
                // Numbers are bound as strings, for example an end_time of 1500 becomes "1500".
                // SQLite stores them as integers because the columns have INTEGER affinity.
                db.execSQL(builder.toString(), new String[]{
                        history_.getDate(),
                        history_.getEnd_time() + "",
                        history_.getStart_time() + "",
                        history_.getP_id() + "",
                        history_.getP_name(),
                        history_.getP_level() + "",
                        history_.getT_id() + ""
                });
                db.close();
                return history_;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (null != callback) {
                    callback.onResult(0, (History) result);
                }
            }
        }.executeOnExecutor(executor, history, callback);
    }
}
