/*
 * Exercises the settings page and its ring, noise, theme and privacy sub-pages under Robolectric,
 * mostly checking what a free account is refused and what a pro account keeps. Pro is switched on
 * by storing the far-future expiry FUTURE; a refusal shows up as a message left under cache key
 * 031 plus a DialogActivity start. Helpers open settings through the main drawer, fetch
 * RecyclerView rows after a short idle, and cycle the settings page through pause and resume, then
 * wait for its noise label so values written to AppData elsewhere appear there.
 */
package com.dalsavo.pomodorotechnique;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.ui.DialogActivity;
import com.dalsavo.pomodorotechnique.ui.MainActivity;
import com.dalsavo.pomodorotechnique.ui.NoiseActivity;
import com.dalsavo.pomodorotechnique.ui.PrivacvyStatementActivity;
import com.dalsavo.pomodorotechnique.ui.RingActivity;
import com.dalsavo.pomodorotechnique.ui.SetUpActivity;
import com.dalsavo.pomodorotechnique.ui.ThemeActivity;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

import static com.dalsavo.pomodorotechnique.AppStart.mix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {
    /**
     * A date far enough ahead that isExpired reports true, which these tests use to unlock
     * pro-only choices.
     */
    private static final String FUTURE = "2999-01-01";

    /**
     * Returns the controller rather than the activity so refresh can pause and resume the same
     * settings page later.
     */
    private static ActivityController<SetUpActivity> settings() {
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.ly_drawer_menu_set).performClick();
        return AppStart.openController(SetUpActivity.class);
    }

    /**
     * The 10 ms idle lets the list lay out; a position with no bound view holder makes this throw.
     */
    private static View row(Activity a, int list, int position) {
        AppStart.idle(10);
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a TextView inside a list row, unlike AppStart.text, which reads from an activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 100 rounds of 50 ms, about five seconds of idle time, then asserts, so a label
     * that never matches fails with the last value seen.
     */
    private static void await(String expected, Supplier<String> actual) {
        for (int i = 0; i < 100 && !expected.equals(actual.get()); i++) {
            AppStart.idle(50);
        }
        assertEquals(expected, actual.get());
    }

    private static void refresh(ActivityController<SetUpActivity> c, String noiseLabel) {
        c.pause().resume();
        await(noiseLabel, () -> AppStart.text(c.get(), R.id.tv_setup_noise));
    }

    @Test
    public void settingsPageSwitchesLabelsAndIntents() {
        ActivityController<SetUpActivity> c = settings();
        SetUpActivity s = c.get();
        // A free account hides the pro badge and shows the Default ring and Off noise.
        assertEquals(View.GONE, s.findViewById(R.id.tv_setup_ispro).getVisibility());
        assertEquals("Default", AppStart.text(s, R.id.tv_setup_ring));
        assertEquals("Off", AppStart.text(s, R.id.tv_setup_noise));

        // Lock is clicked once and last-minute twice, so 015 ends true and 021 false, and a newly
        // built page reads both back into its check boxes.
        s.findViewById(R.id.cb_setup_lock).performClick();
        s.findViewById(R.id.cb_setup_lastminite).performClick();
        s.findViewById(R.id.cb_setup_lastminite).performClick();
        assertTrue(PrefsUtils.getBoolean2(s, "015"));
        assertFalse(PrefsUtils.getBoolean2(s, "021"));
        SetUpActivity again = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_setup_lock)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_setup_lastminite)).isChecked());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Feedback and contact each start a mail intent, feedback with a subject naming the
        // platform; rating opens a store-details view for this package.
        s.findViewById(R.id.ly_setup_feedback).performClick();
        Intent feedback = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:support@app.example", feedback.getDataString());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Pomodoro feedback[android,"));
        s.findViewById(R.id.ly_setup_contactus).performClick();
        Intent contact = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:support@app.example", contact.getDataString());
        s.findViewById(R.id.ly_setup_toscore).performClick();
        Intent rate = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dalsavo.pomodorotechnique", rate.getDataString());
        // checkActivities(true) makes Robolectric throw when no activity can handle an intent;
        // clicking all three entries again must not crash the page.
        app.checkActivities(true);
        for (int entry : new int[]{R.id.ly_setup_feedback, R.id.ly_setup_contactus, R.id.ly_setup_toscore}) {
            s.findViewById(entry).performClick();
        }

        s.findViewById(R.id.ly_setup_privacy).performClick();
        PrivacvyStatementActivity privacy = AppStart.open(PrivacvyStatementActivity.class);
        // The privacy page closes from its cancel button.
        privacy.findViewById(R.id.iv_ring_cancel).performClick();
        assertTrue(privacy.isFinishing());

        // With pro, ring 2, 027 on and the 104/103 mix, the resumed page shows the badge, Harp and
        // Rainy pond; sound 105 alone shows Water drops, and 101 with 102 at 10 each shows Custom.
        AppData.setExpiryDate(FUTURE);
        AppData.setRingIndex(2);
        PrefsUtils.saveBoolean(s, "027", true);
        AppData.setNoise(mix(104, 80, 103, 40));
        refresh(c, "Rainy pond");
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_setup_ispro).getVisibility());
        assertEquals("Harp", AppStart.text(s, R.id.tv_setup_ring));
        AppData.setNoise(mix(105, 20));
        refresh(c, "Water drops");
        AppData.setNoise(mix(101, 10, 102, 10));
        refresh(c, "Custom");
    }

    @Test
    public void ringChoiceNeedsPro() {
        ActivityController<SetUpActivity> c = settings();
        c.get().findViewById(R.id.ly_setup_ring).performClick();
        RingActivity ring = AppStart.open(RingActivity.class);

        // A free account tapping ring 2 gets the notselectring message and a dialog; the saved
        // index stays 0 and the radio stays on row 0.
        row(ring, R.id.rcv_ring, 2).performClick();
        assertEquals(ring.getString(R.string.notselectring), AppData.getCache().remove("031"));
        AppStart.awaitStarted(DialogActivity.class);
        assertEquals(0, AppData.getRingIndex());
        assertTrue(((RadioButton) row(ring, R.id.rcv_ring, 0).findViewById(R.id.rb_item_ring)).isChecked());
        assertFalse(((RadioButton) row(ring, R.id.rcv_ring, 2).findViewById(R.id.rb_item_ring)).isChecked());

        // With pro the same tap is kept, and the menu closes the page after writing 2 under 005,
        // which settings then shows as Harp.
        AppData.setExpiryDate(FUTURE);
        row(ring, R.id.rcv_ring, 2).performClick();
        ring.findViewById(R.id.ly_ring_menu).performClick();
        assertTrue(ring.isFinishing());
        assertEquals(2, PrefsUtils.getInt2(ring, "005", 0));
        refresh(c, "Off");
        assertEquals("Harp", AppStart.text(c.get(), R.id.tv_setup_ring));
    }

    @Test
    public void noiseMixWithProLimitsIsSavedOnLeaving() {
        ActivityController<SetUpActivity> c = settings();
        c.get().findViewById(R.id.ly_setup_noise).performClick();
        ActivityController<NoiseActivity> nc = AppStart.openController(NoiseActivity.class);
        NoiseActivity n = nc.get();
        // One more than the number of default mixes; this is the row whose level is edited below.
        int first = AppData.getDefaultNoises().size() + 1;

        // With 027 off, tapping row 1 leaves no message; once the switch sets 027, the same tap
        // gets the youneedproaccount message and a dialog.
        row(n, R.id.rcv_noise, 1).performClick();
        assertFalse(AppData.getCache().containsKey("031"));
        n.findViewById(R.id.sw_noise).performClick();
        assertTrue(PrefsUtils.getBoolean2(n, "027"));

        row(n, R.id.rcv_noise, 1).performClick();
        assertEquals(n.getString(R.string.youneedproaccount), AppData.getCache().remove("031"));
        AppStart.awaitStarted(DialogActivity.class);
        nc.pause().resume();
        // Tapping that row opens the level overlay at 50; setting 30, saving and idling 500 ms
        // hides the overlay and the row shows 30%.
        row(n, R.id.rcv_noise, first).performClick();
        assertEquals(View.VISIBLE, n.findViewById(R.id.ly_noise_shadow).getVisibility());
        assertEquals(50, ((SeekBar) n.findViewById(R.id.sb_noise)).getProgress());
        ((SeekBar) n.findViewById(R.id.sb_noise)).setProgress(30);
        n.findViewById(R.id.tv_noise_save).performClick();
        AppStart.idle(500);
        assertEquals(View.GONE, n.findViewById(R.id.ly_noise_shadow).getVisibility());
        assertEquals("30%", text(row(n, R.id.rcv_noise, first), R.id.tv_item_noise_value));
        // Leaving by back saves the mix to AppData and to preference 026 as 101 at 30 with 102 at
        // 50, and settings then names it Custom.
        n.onBackPressed();
        assertTrue(n.isFinishing());
        assertTrue(AppData.getNoise().toString(), AppData.getNoise().equalsValue(mix(101, 30, 102, 50)));
        assertTrue(((Noise) PrefsUtils.loadObject(n, "026")).equalsValue(mix(101, 30, 102, 50)));
        refresh(c, "Custom");

        // With pro, tapping row 1 and leaving gives no message and stores default mix 1, shown as
        // Rainy pond.
        AppData.setExpiryDate(FUTURE);
        c.get().findViewById(R.id.ly_setup_noise).performClick();
        NoiseActivity pro = AppStart.open(NoiseActivity.class);
        row(pro, R.id.rcv_noise, 1).performClick();
        pro.onBackPressed();
        assertFalse(AppData.getCache().containsKey("031"));
        assertTrue(AppData.getNoise().equalsValue(AppData.getDefaultNoises().get(1)));
        refresh(c, "Rainy pond");
    }

    @Test
    public void themeChoiceNeedsProAndStaysWithPro() {
        ActivityController<SetUpActivity> c = settings();
        c.get().findViewById(R.id.ly_setup_theme).performClick();
        ThemeActivity theme = AppStart.open(ThemeActivity.class);
        // A free tap followed at once by back leaves theme 0; the page is reopened after 1000 ms
        // of idle time.
        row(theme, R.id.rcv_theme, 2).performClick();
        theme.onBackPressed();
        assertEquals(0, ThemeUtils.getCurrentThemeIndex());
        AppStart.idle(1000);
        c.get().findViewById(R.id.ly_setup_theme).performClick();
        theme = AppStart.open(ThemeActivity.class);

        // While free, the tap applies theme 2 at once, then the dialog and notselecttheme message
        // follow, the index returns to 0 and 0 is saved under 020.
        row(theme, R.id.rcv_theme, 2).performClick();
        assertEquals(2, ThemeUtils.getCurrentThemeIndex());
        AppStart.awaitStarted(DialogActivity.class);
        assertEquals(theme.getString(R.string.notselecttheme), AppData.getCache().remove("031"));
        assertEquals(0, ThemeUtils.getCurrentThemeIndex());
        assertEquals(0, PrefsUtils.getInt2(theme, "020", -1));

        AppData.setExpiryDate(FUTURE);
        // With pro the tap stands with no message, and the menu closes the page.
        row(theme, R.id.rcv_theme, 2).performClick();
        AppStart.idle(1000);
        assertFalse(AppData.getCache().containsKey("031"));
        theme.findViewById(R.id.ly_theme_menu).performClick();
        assertTrue(theme.isFinishing());
        // Setting the cached currentThemeIndex to -1 makes the getter reload, and it gives back 2,
        // so the choice was stored.
        ReflectionHelpers.setStaticField(ThemeUtils.class, "currentThemeIndex", -1);
        assertEquals(2, ThemeUtils.getCurrentThemeIndex());
    }
}
