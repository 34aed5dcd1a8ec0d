/*
 * Supplies colours for the app. Four themes are built lazily in a fixed order, each with a status
 * bar colour, a title colour and five level colours. Fixed tables hold tag, ring, plan and menu
 * colours. The current theme index is read from prefs through GApplication.instance only on first
 * use and then cached in a static field. setCurrentThemeIndex updates both the cache and prefs.
 * The menu tables are indexed by that same theme index, so they must keep one entry per theme in
 * the order getThemes builds them.
 */
package com.dalsavo.pomodorotechnique.theme;

import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;

import java.util.ArrayList;

/**
 * Themes and fixed colour sets. Every getter returns a colour resource id. The current theme index
 * is kept in prefs under "020".
 */
public class ThemeUtils {

    /**
     * Null until getThemes first runs. The order in which themes are added there defines what each
     * theme index means.
     */
    private static ArrayList<Theme> themes = null;
    /**
     * -1 marks the index as not yet read from prefs.
     */
    private static int currentThemeIndex = -1;

    /**
     * One entry per theme, in getThemes order, so valid indexes are 0 to 3.
     */
    private static final int[] MENU_BACKGROUNDS = {R.color.t0menu, R.color.t1menu, R.color.t2menu, R.color.t3menu};
    private static final int[] MENU_SELECTED_BACKGROUNDS = {R.color.t0menuselected, R.color.t1menuselected,
            R.color.t2menuselected, R.color.t3menuselected};
    private static final int[] TAG_COLORS = {R.color.tag0, R.color.tag1, R.color.tag2, R.color.tag3, R.color.tag4,
            R.color.tag5, R.color.tag6, R.color.tag7, R.color.tag8, R.color.tag9};
    private static final int[] RING_COLORS = {R.color.ring0, R.color.ring1, R.color.ring2, R.color.ring3};
    private static final int[] PLAN_COLORS = {R.color.plan1, R.color.plan2, R.color.plan3};

    public static ArrayList<Theme> getThemes() {
        if (themes == null) {
            themes = new ArrayList<>();
            themes.add(new Theme(R.color.t0statusbar, R.color.t0title, R.color.t0level0, R.color.t0level1,
                    R.color.t0level2, R.color.t0level3, R.color.t0level4));
            themes.add(new Theme(R.color.t1statusbar, R.color.t1title, R.color.t1level0, R.color.t1level1,
                    R.color.t1level2, R.color.t1level3, R.color.t1level4));
            themes.add(new Theme(R.color.t2statusbar, R.color.t2title, R.color.t2level0, R.color.t2level1,
                    R.color.t2level2, R.color.t2level3, R.color.t2level4));
            themes.add(new Theme(R.color.t3statusbar, R.color.t3title, R.color.t3level0, R.color.t3level1,
                    R.color.t3level2, R.color.t3level3, R.color.t3level4));
        }
        return themes;
    }

    public static int getCurrentThemeIndex() {
        if (currentThemeIndex == -1) {
            // Falls back to 0, the first theme, when nothing is saved. A stored value must lie in
            // 0 to 3, the range both the theme list and the menu tables accept.
            currentThemeIndex = PrefsUtils.getInt2(GApplication.instance, "020", 0);
        }
        return currentThemeIndex;
    }

    public static void setCurrentThemeIndex(int index) {
        // The cache is set first so later reads skip prefs. There is no range check here, so
        // callers must pass 0 to 3.
        currentThemeIndex = index;
        PrefsUtils.saveInt(GApplication.instance, "020", index);
    }

    private static Theme getCurrentTheme() {
        // Every theme-based getter goes through here, so each call reflects the latest
        // setCurrentThemeIndex.
        return getThemes().get(getCurrentThemeIndex());
    }

    /**
     * Status bar colour of the current theme.
     */
    public static int getThemeColor() {
        return getCurrentTheme().getBackgroundColor();
    }

    /**
     * Title bar colour of the current theme.
     */
    public static int getThemeTint() {
        return getCurrentTheme().getTitleColor();
    }

    public static int getLevelColor(int level) {
        // level must be 0 to 4. For example, level 2 with theme index 1 gives t1level2.
        return getCurrentTheme().getLevelColor(level);
    }

    /**
     * Index 0 to 9, the tag id minus one.
     */
    public static int getTagColor(int index) {
        // An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        return TAG_COLORS[index];
    }

    /**
     * Index 0 to 3, one per slice of the statistics circle.
     */
    public static int getRingColor(int index) {
        return RING_COLORS[index];
    }

    /**
     * Plan 1 to 3: month, year, one-time.
     */
    public static int getPlanColor(int plan) {
        // The table is zero-based while plans start at 1. For example, plan 1 gives plan1 at index
        // 0, and plan 0 or 4 falls outside the table.
        return PLAN_COLORS[plan - 1];
    }

    public static int getMenuBackgroundRes() {
        return MENU_BACKGROUNDS[getCurrentThemeIndex()];
    }

    public static int getMenuSelectedBackgroundRes() {
        return MENU_SELECTED_BACKGROUNDS[getCurrentThemeIndex()];
    }

    public static int getMenuSelectedColorRes() {
        // The selected menu entry uses the title bar colour of the current theme.
        return getThemeTint();
    }
}
