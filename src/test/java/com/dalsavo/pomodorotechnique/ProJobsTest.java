/*
 * Drives the paid-account screens end to end under Robolectric: the upgrade page with a scripted
 * purchase, and the pro offer page that starts a trial. Helpers push a SetUpActivity into the
 * upgrade flow and poll until AppData holds an expiry date, while plus builds the expected
 * year-month-day string by calendar arithmetic. The expiry is shared global state, so each check
 * reads AppData after the page under test has done its work. The trial test swaps the offer page's
 * server URLs for local ones to decide whether server time or the device clock is used.
 */
package com.dalsavo.pomodorotechnique;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.googleplay.util.IabHelper;
import com.dalsavo.pomodorotechnique.googleplay.util.Purchase;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.ui.MainActivity;
import com.dalsavo.pomodorotechnique.ui.ProAdvActivity;
import com.dalsavo.pomodorotechnique.ui.SetUpActivity;
import com.dalsavo.pomodorotechnique.ui.UpgradeAccountActivity;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static com.dalsavo.pomodorotechnique.AppStart.open;
import static com.dalsavo.pomodorotechnique.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProJobsTest {

    /**
     * Adds amount units of a Calendar field in the default time zone and keeps only the day, so
     * adding one YEAR gives the same month and day a year on, in the form the tests compare with
     * AppData.getExpiryDate.
     */
    private static String plus(long millis, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.add(field, amount);
        return DateUtils.formatMillis(c.getTimeInMillis(), "yyyy-MM-dd");
    }

    /**
     * Opens the upgrade page from settings, queues the given purchase (a null sku queues none) and
     * presses pay. The overlay must be visible right after the click, before any idling, so the
     * result is handled later; the 100 ms of idle time lets it land before the caller asserts.
     */
    private static UpgradeAccountActivity pay(SetUpActivity s, String sku, long time) {
        s.findViewById(R.id.ly_setup_ipdateaccount).performClick();
        UpgradeAccountActivity u = open(UpgradeAccountActivity.class);
        IabHelper.setTestPurchase(sku == null ? null : new Purchase(sku, time));
        u.findViewById(R.id.tv_upgrade_pay).performClick();
        assertEquals(View.VISIBLE, u.findViewById(R.id.iv_shadow).getVisibility());
        AppStart.idle(100);
        return u;
    }

    /**
     * Polls up to 200 rounds of 50 ms, about ten seconds of idle time, until an expiry is stored;
     * it never fails itself, so a timeout shows up as the caller's assertion on the empty date.
     */
    private static void awaitExpiry() {
        for (int i = 0; i < 200 && AppData.getExpiryDate().isEmpty(); i++) {
            AppStart.idle(50);
        }
    }

    @Test
    public void upgradePlansAndPurchaseThroughBilling() {
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.ly_drawer_menu_set).performClick();
        SetUpActivity s = open(SetUpActivity.class);

        // With no purchase queued, the page must show its three prices, drop the overlay again,
        // stay open and leave the expiry unset.
        UpgradeAccountActivity u = pay(s, null, 0);
        assertEquals("$1.99", text(u, R.id.tv_upgrade_month));
        assertEquals("$15.99", text(u, R.id.tv_upgrade_year));
        assertEquals("$19.99", text(u, R.id.tv_upgrade_onetime));
        assertEquals(View.GONE, u.findViewById(R.id.iv_shadow).getVisibility());
        assertFalse(u.isFinishing());
        assertEquals("", AppData.getExpiryDate());
        assertFalse(AppData.isExpired());

        View year = u.findViewById(R.id.ly_upgrade_year);
        long t = SystemClock.uptimeMillis();
        // A raw ACTION_DOWN at (10, 10) selects the yearly plan; 400 ms of idle lets the selection
        // show before the year tick and the month price colour are checked.
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppStart.idle(400);
        assertEquals(View.VISIBLE, u.findViewById(R.id.iv_upgrade_year).getVisibility());
        assertEquals(u.getColor(ThemeUtils.getPlanColor(1)), ((TextView) u.findViewById(R.id.tv_upgrade_month)).getCurrentTextColor());
        long now = System.currentTimeMillis();
        IabHelper.setTestPurchase(new Purchase("pomodoro.year", now));
        u.findViewById(R.id.tv_upgrade_pay).performClick();
        AppStart.idle(100);
        assertTrue(u.isFinishing());
        assertEquals(u.getString(R.string.paycomplete), ShadowToast.getTextOfLatestToast());
        String afterYear = plus(now, Calendar.YEAR, 1);
        assertEquals(afterYear, AppData.getExpiryDate());
        // isExpired reports true here for an expiry date in the future, the same pairing
        // ProgramRulesTest checks with a far-future date.
        assertTrue(AppData.isExpired());

        // A monthly purchase stacks on the existing expiry rather than on now: the expected date
        // is the yearly expiry parsed back and moved one month on.
        pay(s, "pomodoro.month", now);
        assertEquals(plus(DateUtils.parseToMillis(afterYear, "yyyy-MM-dd"), Calendar.MONTH, 1), AppData.getExpiryDate());
    }

    @Test
    public void proOfferStartsTrialFromNetworkTimeElseDeviceClock() throws Exception {
        // Binding a ServerSocket to port 0 and closing it frees a local port with no listener, so
        // requests to it fail.
        int dead;
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        AtomicReference<String> served = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 204 with no body (length -1) and reads back the Date header after the headers
        // are sent, recording the server time the app was given.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(204, -1);
            served.set(ex.getResponseHeaders().getFirst("Date"));
            ex.close();
        });
        server.start();
        try {
            PrefsUtils.saveBoolean(RuntimeEnvironment.getApplication(), "008", true);
            AppStart.launch();
            ProAdvActivity offer = open(ProAdvActivity.class);
            assertEquals("14", text(offer, R.id.tv_proadv_top));
            // The dead URL goes first, so the trial start has to get past the failing server to
            // the live one.
            ReflectionHelpers.setField(offer, "serverUrls", new String[]{"http://127.0.0.1:" + dead + "/",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/"});
            offer.findViewById(R.id.tv_prodav_btn).performClick();
            assertTrue(offer.isFinishing());
            awaitExpiry();
            // HTTP Date headers use English day and month names, hence Locale.US; the 14 days are
            // added to the server's time, not the device's.
            long serverTime = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
                    .parse(served.get()).getTime();
            assertEquals(plus(serverTime, Calendar.DAY_OF_MONTH, 14), AppData.getExpiryDate());
            assertTrue(AppData.isExpired());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server bound for later
            // tests.
            server.stop(0);
        }

        // Clears the stored expiry and sets cache entry 030 to 0 before building a fresh offer
        // page whose only server is the dead one, so the trial falls back to the device clock.
        AppData.setExpiryDate("");
        AppData.getCache().put("030", 0);
        ProAdvActivity offline = Robolectric.buildActivity(ProAdvActivity.class).setup().get();
        ReflectionHelpers.setField(offline, "serverUrls", new String[]{"http://127.0.0.1:" + dead + "/"});
        offline.findViewById(R.id.tv_prodav_btn).performClick();
        awaitExpiry();
        assertEquals(plus(System.currentTimeMillis(), Calendar.DAY_OF_MONTH, 14), AppData.getExpiryDate());
    }

    @Test
    public void proOfferShowsExpiredAndExpiringViews() {
        PrefsUtils.saveBoolean(RuntimeEnvironment.getApplication(), "008", true);
        // A past expiry makes the offer show zero days, the expired text, a GO PRO button and a
        // hidden end line; pressing the button closes the page and opens the upgrade page.
        AppData.setExpiryDate("2000-01-01");
        AppStart.launch();
        ProAdvActivity expired = open(ProAdvActivity.class);
        assertEquals("0", text(expired, R.id.tv_proadv_top));
        assertEquals(expired.getString(R.string.expired), text(expired, R.id.tv_prodav_middle));
        assertEquals("GO PRO", text(expired, R.id.tv_prodav_btn));
        assertEquals(View.INVISIBLE, expired.findViewById(R.id.tv_prodav_end).getVisibility());
        expired.findViewById(R.id.tv_prodav_btn).performClick();
        assertTrue(expired.isFinishing());
        AppStart.awaitStarted(UpgradeAccountActivity.class);

        // An expiry one day ahead, with cache entry 030 set to 1, turns the same page into its
        // expiring form with one day and a CONTINUE button.
        AppData.setExpiryDate(plus(System.currentTimeMillis(), Calendar.DAY_OF_MONTH, 1));
        AppData.getCache().put("030", 1);
        ProAdvActivity expiring = Robolectric.buildActivity(ProAdvActivity.class).setup().get();
        assertEquals("1", text(expiring, R.id.tv_proadv_top));
        assertEquals(expiring.getString(R.string.expiring), text(expiring, R.id.tv_prodav_middle));
        assertEquals("CONTINUE", text(expiring, R.id.tv_prodav_btn));
    }
}
