/*
 * Checks settings rules under Robolectric: how noise mixes compare, how the noise list adapter
 * picks the preset that matches the current volumes, and how ring, noise, expiry and theme choices
 * persist. Each persistence check writes through a setter, clears the static cache with forget,
 * and reads again, so the getter has to reload the stored value instead of returning the cached
 * one.
 */
package com.dalsavo.pomodorotechnique;

import com.dalsavo.pomodorotechnique.adapter.NoiseAdapter;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.ui.NoiseActivity;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.dalsavo.pomodorotechnique.AppStart.mix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsRulesTest {

    /**
     * Sets a static cache field back to its unset value (-1 or null, as the test application
     * does), so the next getter call must read what the setter stored.
     */
    private static void forget(Class<?> cls, String field, Object value) {
        ReflectionHelpers.setStaticField(cls, field, value);
    }

    @Test
    public void noiseEqualsValueComparesIdsAndValuesInAnyOrder() {
        // Pair order does not matter, but a changed value, a changed id, or one pair more or fewer
        // breaks equality; the last two lines check both directions so an extra pair on either
        // side is caught.
        assertTrue(mix(101, 70, 102, 30).equalsValue(mix(102, 30, 101, 70)));
        assertFalse(mix(101, 70, 102, 30).equalsValue(mix(101, 70, 102, 31)));
        assertFalse(mix(101, 70, 102, 30).equalsValue(mix(101, 70, 103, 30)));
        assertFalse(mix(101, 70).equalsValue(mix(101, 70, 102, 30)));
        assertFalse(mix(101, 70, 102, 30).equalsValue(mix(101, 70)));
    }

    @Test
    public void noiseAdapterSelectsThePresetMatchingTheValues() {
        // The values array fetched below is the adapter's own, so writing into it changes the
        // adapter's state directly.
        NoiseAdapter adapter = ReflectionHelpers.getField(
                Robolectric.buildActivity(NoiseActivity.class).setup().get(), "adapter");
        int[] values = ReflectionHelpers.getField(adapter, "values");
        Arrays.fill(values, 0);
        // Presets take positions 0 to size-1 (view type 1), position size is a single type-0 row,
        // and noise rows start at first (type 2); noise row first+k maps to values[k].
        int first = AppData.getDefaultNoises().size() + 1;
        assertEquals(0, adapter.getItemViewType(first - 1));
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(first));

        values[103 - 101] = 40;
        values[104 - 101] = 80;
        adapter.updateSelection();
        assertEquals(1, adapter.getSelectedPosition());

        // Toggling a noise that is at 40 turns it off (0), so no preset matches and the selection
        // becomes -1.
        adapter.toggleItem(first + 2);
        assertEquals(0, adapter.getNoiseValue(first + 2));
        adapter.updateSelection();
        assertEquals(-1, adapter.getSelectedPosition());

        // Toggling it back on gives 50, not the earlier 40, so the value must be set to 40 again
        // before preset 1 matches.
        adapter.toggleItem(first + 2);
        assertEquals(50, adapter.getNoiseValue(first + 2));
        adapter.setNoiseValue(first + 2, 40);
        adapter.updateSelection();
        assertEquals(1, adapter.getSelectedPosition());

        adapter.toggleItem(first);
        adapter.updateSelection();
        assertEquals(50, values[0]);
        assertEquals(-1, adapter.getSelectedPosition());

        adapter.toggleItem(first - 1);
        assertEquals(-1, adapter.getSelectedPosition());
    }

    @Test
    public void appDataRingNoiseAndExpiryDefaults() {
        assertEquals(0, AppData.getRingIndex());
        // Stores the ring count, one past the last valid index, then clears the cache;
        // getRingIndex is expected to give 0 for it.
        PrefsUtils.saveInt(RuntimeEnvironment.getApplication(), "005", AppData.getRings().size());
        forget(AppData.class, "ringIndex", -1);
        assertEquals(0, AppData.getRingIndex());
        AppData.setRingIndex(3);
        forget(AppData.class, "ringIndex", -1);
        assertEquals(3, AppData.getRingIndex());
        assertEquals(3, AppData.getRings().get(3).getId());

        Noise first = AppData.getNoise();
        assertTrue(first.equalsValue(AppData.getDefaultNoises().get(0)));
        assertEquals("", PrefsUtils.getString2(RuntimeEnvironment.getApplication(), "026"));
        AppData.setNoise(mix(105, 20));
        forget(AppData.class, "selectedNoise", null);
        assertTrue(AppData.getNoise().equalsValue(mix(105, 20)));

        assertEquals("", AppData.getExpiryDate());
        assertFalse(AppData.isExpired());
        AppData.setExpiryDate("2999-01-01");
        // The prefs string is not the plain date, yet after the cache is cleared the getter
        // returns the plain date, so setExpiryDate stores a transformed value and getExpiryDate
        // reverses it.
        assertNotEquals("2999-01-01", PrefsUtils.getString2(RuntimeEnvironment.getApplication(), "007"));
        forget(AppData.class, "expiryDate", null);
        assertEquals("2999-01-01", AppData.getExpiryDate());
        // isExpired is true for a far-future year-month-day date, and false for a past one and for
        // a date in another format.
        assertTrue(AppData.isExpired());
        AppData.setExpiryDate("2000-01-01");
        assertFalse(AppData.isExpired());
        AppData.setExpiryDate("01/01/2999");
        assertFalse(AppData.isExpired());
    }

    @Test
    public void themeIndexIsKeptInPrefs() {
        assertEquals(0, ThemeUtils.getCurrentThemeIndex());
        ThemeUtils.setCurrentThemeIndex(3);
        forget(ThemeUtils.class, "currentThemeIndex", -1);
        assertEquals(3, ThemeUtils.getCurrentThemeIndex());
        assertEquals(ThemeUtils.getThemes().get(3).getTitleColor(), ThemeUtils.getThemeTint());
        assertEquals(ThemeUtils.getThemes().get(3).getBackgroundColor(), ThemeUtils.getThemeColor());
        assertEquals(R.color.t3menu, ThemeUtils.getMenuBackgroundRes());
        assertEquals(R.color.t3menuselected, ThemeUtils.getMenuSelectedBackgroundRes());
    }
}
