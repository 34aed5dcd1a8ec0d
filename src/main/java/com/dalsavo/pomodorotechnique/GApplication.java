/*
 * Keeps the running Application in the static instance, which ThemeUtils reads prefs through, and
 * sets up ToastUtils at start.
 */
package com.dalsavo.pomodorotechnique;

import android.app.Application;

import com.dalsavo.pomodorotechnique.util.ToastUtils;

public class GApplication extends Application {

    public static GApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtils.init(this);
    }
}
