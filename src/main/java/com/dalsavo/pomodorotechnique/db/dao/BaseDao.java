/*
 * Shares DbAsyncTask's single-thread executor, so every DAO's work runs one task at a time.
 */
package com.dalsavo.pomodorotechnique.db.dao;

import java.util.concurrent.Executor;

import com.dalsavo.pomodorotechnique.db.DbAsyncTask;

public abstract class BaseDao {
    public static Executor executor = DbAsyncTask.executor;
}
