package com.dalsavo.pomodorotechnique;

import android.widget.Toast;

import com.dalsavo.pomodorotechnique.util.ToastUtils;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up, in one place: Robolectric uses this class in place of GApplication for every run
 * (tests and the README's start). Its ShadowMediaPlayer plays a data source only once it is told
 * about it, so every raw sound is reported as a one-second clip. Its ShadowToast refuses the null
 * text that ToastUtils.init starts its shared Toast with, so that Toast is made here with "".
 */
public class TestGApplication extends GApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", Toast.makeText(this, "", Toast.LENGTH_SHORT));
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
