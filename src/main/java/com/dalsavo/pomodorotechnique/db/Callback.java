/*
 * Hands an asynchronous database result to its caller with a status code; every DAO here passes 0.
 */
package com.dalsavo.pomodorotechnique.db;

public interface Callback<T> {
    void onResult(int code, T result);

}
