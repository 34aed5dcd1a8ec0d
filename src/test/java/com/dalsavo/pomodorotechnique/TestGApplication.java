package com.dalsavo.pomodorotechnique;

import android.widget.Toast;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.DbHelper;
import com.dalsavo.pomodorotechnique.googleplay.util.IabHelper;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.util.ToastUtils;
import com.dalsavo.pomodorotechnique.widget.timeview.TimeTicker;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Host set-up, in one place: Robolectric uses this class in place of GApplication for every run
 * (tests and the README's start). Its ShadowMediaPlayer plays a data source only once it is told
 * about it, so every raw sound is reported as a one-second clip. Its ShadowToast refuses the null
 * text that ToastUtils.init starts its shared Toast with, so that Toast is made here with "".
 * Each test gets a new application and database but keeps the app's static caches, so those are
 * put back to their first-start values here (the billing stand-in back to
 * unpaid too), and the last test's timer thread is stopped.
 */
public class TestGApplication extends GApplication {
    @Override
    public void onCreate() {
        TimeTicker ticker = ReflectionHelpers.getStaticField(TimeTicker.class, "instance");
        if (ticker != null) {
            ReflectionHelpers.setField(ticker, "running", false);
        }
        for (Class<?> cls : new Class<?>[]{AppData.class, ThemeUtils.class, DbHelper.class, SoundPlayer.class, TimeTicker.class,
                IabHelper.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    ReflectionHelpers.setStaticField(cls, field.getName(), field.getType() == int.class ? -1 : null);
                }
            }
        }
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", Toast.makeText(this, "", Toast.LENGTH_SHORT));
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
