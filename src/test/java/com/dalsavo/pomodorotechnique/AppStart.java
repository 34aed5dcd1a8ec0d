package com.dalsavo.pomodorotechnique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.db.dao.HistoryDao;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.ui.MainActivity;
import com.dalsavo.pomodorotechnique.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: opens the app as the launcher would, runs the main looper until
 * MainActivity is started, prints the texts on its screen and writes target/start.png.
 * Its static helpers drive the app for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":\n" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Starts SplashActivity from the launcher and returns the MainActivity it opens. */
    public static MainActivity launch() {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
    }

    /** Runs the main looper (and lets background tasks finish) until cls is started. */
    public static Intent awaitStarted(Class<?> cls) {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
            idle(50);
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Advances the main looper's clock by millis, giving background tasks time to post back. */
    public static void idle(long millis) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds cls from the intent that started it (see awaitStarted) and takes it through setup. */
    public static <T extends Activity> ActivityController<T> openController(Class<T> cls) {
        return Robolectric.buildActivity(cls, awaitStarted(cls)).setup();
    }

    /** The started activity of cls, built and set up as openController does. */
    public static <T extends Activity> T open(Class<T> cls) {
        return openController(cls).get();
    }

    /** The text of the TextView with that id on a's screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles the main looper 50 ms at a time (at most 100 steps) until done holds; fails if it never does. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sleeps 10 ms at a time (at most 300 steps), running the main looper's due tasks without moving
     * its clock, until condition holds; fails if it never does.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Inserts one history row through HistoryDao and idles until it is stored. */
    public static void seedHistory(String date, long start, long end, long pid, String name, long tid) {
        History h = new History();
        h.setDate(date);
        h.setStart_time(start);
        h.setEnd_time(end);
        h.setP_id(pid);
        h.setP_name(name);
        h.setT_id(tid);
        final boolean[] done = {false};
        new HistoryDao().insertHistory(h, (code, r) -> done[0] = true);
        idleUntil(() -> done[0]);
    }

    /** Every stored history row as HistoryDao reads it (newest first), waiting with waitFor. */
    public static List<History> histories() {
        List<History> out = new ArrayList<>();
        boolean[] done = {false};
        new HistoryDao().queryHistory(0, (code, list) -> {
            out.addAll(list);
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return out;
    }

    /** Drags a finger across v at y 100 from x from to x to, then idles a second. */
    public static void swipe(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 100, 0));
        idle(1000);
    }

    /** A custom noise mix from pairs of ring id and volume. */
    public static Noise mix(int... ridValues) {
        Noise n = new Noise(-1);
        for (int i = 0; i < ridValues.length; i += 2) {
            n.addRing(ridValues[i], ridValues[i + 1]);
        }
        return n;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
