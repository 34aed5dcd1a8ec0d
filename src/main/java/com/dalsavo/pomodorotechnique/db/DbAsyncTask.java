/*
 * Gives the DAO tasks one shared single-thread executor, which runs them in order, and a callback
 * field.
 */
package com.dalsavo.pomodorotechnique.db;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class DbAsyncTask extends AsyncTask<Object, Void, Object> {
    public static Executor executor = Executors.newSingleThreadExecutor();
    public Callback callback;
}
