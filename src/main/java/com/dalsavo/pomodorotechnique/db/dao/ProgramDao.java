/*
 * Owns the program_t table. It creates the table with three seeded programs, then reads, inserts
 * and updates rows on the shared single-thread executor, with callbacks run on the main thread.
 * The query returns only rows with state 0 or 1, sorted by mainOrder, and updateOrder rewrites
 * mainOrder from list positions. An insert broadcasts the program with its new row id. An update
 * stamps lastUpdateTime before writing. All writes bind the same thirteen columns as strings in
 * one fixed order, so adding a column means editing createTable, its seed inserts, insertProgram,
 * updateProgram and queryPrograms together.
 */
package com.dalsavo.pomodorotechnique.db.dao;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.db.Callback;
import com.dalsavo.pomodorotechnique.db.DbAsyncTask;
import com.dalsavo.pomodorotechnique.db.DbHelper;
import com.dalsavo.pomodorotechnique.entity.Program;

import java.util.ArrayList;

public class ProgramDao extends BaseDao {
    /**
     * Called from DbHelper.onCreate inside its transaction. The seeds omit mainOrder and so all
     * start at 0.
     */
    public void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE table program_t(");
        builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("name TEXT,");
        builder.append("type INTEGER DEFAULT '0',");
        builder.append("state INTEGER DEFAULT '0',");
        builder.append("level INTEGER DEFAULT '0',");
        builder.append("completeNum INTEGER DEFAULT '0',");
        builder.append("completeUnitNum INTEGER DEFAULT '0',");
        builder.append("useTime INTEGER DEFAULT '0',");
        builder.append("useTimeWork INTEGER DEFAULT '0',");
        builder.append("useTimeRest INTEGER DEFAULT '0',");
        builder.append("downTime INTEGER DEFAULT '0',");
        builder.append("todoNum INTEGER DEFAULT '0',");
        builder.append("tagId INTEGER DEFAULT '10',");
        builder.append("lastUpdateTime INTEGER DEFAULT '0',");
        builder.append("mainOrder INTEGER DEFAULT '0');");
        db.execSQL(builder.toString());

        //As the default
        Program item = new Program();
        // Seed names are read from string resources once, when the table is created, so they stay
        // in the language active at that moment.
        item.setName(GApplication.instance.getString(R.string.tag_work));
        item.setLastUpdateTime(System.currentTimeMillis());
        item.setType(Program.TYPE_POMODORO);
        // The three seeds use tagIds 8, 9 and 10 and levels 0, 1 and 2.
        item.setTagId(8L);
        item.setLevel(0);
        // useTimeRest comes before useTimeWork in this column list, and the bound values must
        // follow that same order.
        db.execSQL("INSERT INTO program_t(" +
                        "name,type,state,level,completeNum,completeUnitNum,useTime,useTimeRest,useTimeWork,downTime,todoNum,tagId,lastUpdateTime)"
                        + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);",
                new String[]{
                        item.getName(),
                        item.getType() + "",
                        item.getState() + "",
                        item.getLevel() + "",
                        item.getCompleteNum() + "",
                        item.getCompleteUnitNum() + "",
                        item.getUseTime() + "",
                        item.getUseTimeRest() + "",
                        item.getUseTimeWork() + "",
                        item.getDownTime() + "",
                        item.getTodoNum() + "",
                        item.getTagId() + "",
                        item.getLastUpdateTime()+""
                });

        item = new Program();
        item.setName(GApplication.instance.getString(R.string.tag_Learn));
        item.setLastUpdateTime(System.currentTimeMillis());
        item.setType(Program.TYPE_ADD);
        item.setTagId(9L);
        item.setLevel(1);
        db.execSQL("INSERT INTO program_t(" +
                        "name,type,state,level,completeNum,completeUnitNum,useTime,useTimeRest,useTimeWork,downTime,todoNum,tagId,lastUpdateTime)"
                        + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);",
                new String[]{
                        item.getName(),
                        item.getType() + "",
                        item.getState() + "",
                        item.getLevel() + "",
                        item.getCompleteNum() + "",
                        item.getCompleteUnitNum() + "",
                        item.getUseTime() + "",
                        item.getUseTimeRest() + "",
                        item.getUseTimeWork() + "",
                        item.getDownTime() + "",
                        item.getTodoNum() + "",
                        item.getTagId() + "",
                        item.getLastUpdateTime()+""
                });

        item = new Program();
        item.setName(GApplication.instance.getString(R.string.tag_sports));
        item.setLastUpdateTime(System.currentTimeMillis());
        item.setType(Program.TYPE_BYO);
        item.setTagId(10L);
        item.setLevel(2);
        // 120 * 60 = 7200 for the third seed only. The other two keep Program's own downTime.
        item.setDownTime(120 * 60L);
        db.execSQL("INSERT INTO program_t(" +
                        "name,type,state,level,completeNum,completeUnitNum,useTime,useTimeRest,useTimeWork,downTime,todoNum,tagId,lastUpdateTime)"
                        + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);",
                new String[]{
                        item.getName(),
                        item.getType() + "",
                        item.getState() + "",
                        item.getLevel() + "",
                        item.getCompleteNum() + "",
                        item.getCompleteUnitNum() + "",
                        item.getUseTime() + "",
                        item.getUseTimeRest() + "",
                        item.getUseTimeWork() + "",
                        item.getDownTime() + "",
                        item.getTodoNum() + "",
                        item.getTagId() + "",
                        item.getLastUpdateTime()+""
                });
    }

    /**
     * Empty, so a raised schema version leaves program_t as it is.
     */
    public void upgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public void queryPrograms(final Callback<ArrayList<Program>> callback) {
        new DbAsyncTask() {

            @Override
            protected Object doInBackground(Object... objects) {
                // The callback is the only execute parameter here, so it sits at index 0.
                callback = (Callback<ArrayList<Program>>) objects[0];
                SQLiteDatabase db = DbHelper.getInstance().getWritable();
                ArrayList<Program> list = new ArrayList<Program>();
                // Rows whose state is neither 0 nor 1 are left out. Rows with equal mainOrder,
                // such as the three seeds at 0, come back in no guaranteed order.
                String sql = "SELECT * FROM program_t WHERE state=0 OR state=1 ORDER BY mainOrder ASC;";
                Cursor cursor = db.rawQuery(sql, new String[]{});
                while (cursor.moveToNext()) {
                    Program item = new Program();
                    item.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    item.setName(cursor.getString(cursor.getColumnIndex("name")));
                    item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    item.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    item.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                    item.setCompleteNum(cursor.getInt(cursor.getColumnIndex("completeNum")));
                    item.setCompleteUnitNum(cursor.getInt(cursor.getColumnIndex("completeUnitNum")));
                    item.setUseTime(cursor.getLong(cursor.getColumnIndex("useTime")));
                    item.setUseTimeRest(cursor.getLong(cursor.getColumnIndex("useTimeRest")));
                    item.setUseTimeWork(cursor.getLong(cursor.getColumnIndex("useTimeWork")));
                    item.setDownTime(cursor.getLong(cursor.getColumnIndex("downTime")));
                    item.setTodoNum(cursor.getInt(cursor.getColumnIndex("todoNum")));
                    item.setTagId(cursor.getLong(cursor.getColumnIndex("tagId")));
                    item.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));
                    list.add(item);
                }
                cursor.close();
                // Closes the connection. The next getWritable call reopens it.
                db.close();
                return list;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (null != callback) {
                    callback.onResult(0, (ArrayList<Program>) result);
                }
            }
        }.executeOnExecutor(executor, callback);
    }

    /**
     * Inserts a program. It then broadcasts the program's id from before the insert together with
     * the program carrying its new row id, and gives the callback 0.
     */
    public void insertProgram(Program program, final Callback<Integer> callback) {
        new DbAsyncTask() {

            @Override
            protected Object doInBackground(Object... objects) {
                Program item_ = (Program) objects[0];
                callback = (Callback<Integer>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getWritable();
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO program_t(");
                builder.append("name,");//0
                builder.append("type,");//1
                builder.append("state,");//2
                builder.append("level,");//3
                builder.append("completeNum,");//4
                builder.append("completeUnitNum,");//5
                builder.append("useTime,");//6
                builder.append("useTimeRest,");//7
                builder.append("useTimeWork,");//8
                builder.append("downTime,");//9
                builder.append("todoNum,");//10
                builder.append("tagId,");//11
                // id and mainOrder are omitted, so the row gets an AUTOINCREMENT id and a
                // mainOrder of 0 until updateOrder runs.
                builder.append("lastUpdateTime) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);");//12
                db.execSQL(builder.toString(), new String[]{
                        item_.getName(),
                        item_.getType() + "",
                        item_.getState() + "",
                        item_.getLevel() + "",
                        item_.getCompleteNum() + "",
                        item_.getCompleteUnitNum() + "",
                        item_.getUseTime() + "",
                        item_.getUseTimeRest() + "",
                        item_.getUseTimeWork() + "",
                        item_.getDownTime() + "",
                        item_.getTodoNum() + "",
                        item_.getTagId() + "",
                        item_.getLastUpdateTime() + ""
                });
                // last_insert_rowid() on the same connection returns the id just assigned by the
                // INSERT above.
                Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", new String[]{});
                if (cursor.moveToNext()) {
                    long pId = cursor.getLong(0);
                    // Broadcast the old id together with the program carrying its new row id
                    Intent intent = new Intent("com.dalsavo.pomodorotechnique.reciever.RefreshProgramReceiver");
                    intent.putExtra("016", item_.getId());
                    // Changes the caller's Program object from the background thread, so it
                    // carries the database id after this point.
                    item_.setId(pId);
                    intent.putExtra("003", item_);
                    GApplication.instance.sendBroadcast(intent);
                }
                cursor.close();
                // The callback gets 0 whether or not a row id was read.
                return 0;
            }

            @Override
            protected void onPostExecute(Object integer) {
                if (null != callback) {
                    callback.onResult(0, (Integer) integer);
                }
            }
        }.executeOnExecutor(executor, program, callback);
    }

    /**
     * Overwrites all thirteen columns of the row matching the program's id. An id that matches no
     * row changes nothing, and the callback still gets 0.
     */
    public void updateProgram(Program program, final Callback<Integer> callback) {
        new DbAsyncTask() {

            @Override
            protected Object doInBackground(Object... objects) {
                Program program_ = (Program) objects[0];
                callback = (Callback<Integer>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getWritable();
                StringBuilder builder = new StringBuilder();
                builder.append("UPDATE program_t SET ");
                builder.append("name=?,");//0
                builder.append("type=?,");//1
                builder.append("state=?,");//2
                builder.append("level=?,");//3
                builder.append("completeNum=?,");//4
                builder.append("completeUnitNum=?,");//5
                builder.append("useTime=?,");//6
                builder.append("useTimeRest=?,");//7
                builder.append("useTimeWork=?,");//8
                builder.append("downTime=?,");//9
                builder.append("todoNum=?,");//10
                builder.append("tagId=?,");//11
                builder.append("lastUpdateTime=? ");//12
                builder.append("WHERE id=?");//13
                // Stamped on the caller's object as well, so it holds the same time as the stored
                // row.
                program_.setLastUpdateTime(System.currentTimeMillis());
                db.execSQL(builder.toString(), new String[]{
                        program_.getName(),
                        program_.getType() + "",
                        program_.getState() + "",
                        program_.getLevel() + "",
                        program_.getCompleteNum() + "",
                        program_.getCompleteUnitNum() + "",
                        program_.getUseTime() + "",
                        program_.getUseTimeRest() + "",
                        program_.getUseTimeWork() + "",
                        program_.getDownTime() + "",
                        program_.getTodoNum() + "",
                        program_.getTagId() + "",
                        program_.getLastUpdateTime() + "",
                        program_.getId() + ""
                });
                return 0;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (null != callback) {
                    callback.onResult(0, 0);
                }
            }
        }.executeOnExecutor(executor, program, callback);
    }

    /**
     * Saves each program's list position as its mainOrder. For a list [B, A, C], B gets 0, A gets
     * 1 and C gets 2. Each UPDATE runs on its own, and an empty list writes nothing but still
     * calls back with 0.
     */
    public void updateOrder(ArrayList<Program> list, final Callback<Integer> callback) {
        new DbAsyncTask() {

            @Override
            protected Object doInBackground(Object... objects) {
                // This local shadows the method parameter but holds the same list, passed through
                // the execute parameters.
                ArrayList<Program> list = (ArrayList<Program>) objects[0];
                callback = (Callback<Integer>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getWritable();
                for (int i = 0; i < list.size(); i++) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("UPDATE program_t SET mainOrder=? WHERE id=?;");
                    db.execSQL(builder.toString(), new String[]{i + "", list.get(i).getId() + ""});
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Object object) {
                if (null != callback) {
                    callback.onResult(0, 0);
                }
            }
        }.executeOnExecutor(executor, list, callback);
    }
}
