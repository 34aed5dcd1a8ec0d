// Stand-in for the store billing client, which is not to be had here: it answers unpaid.
package com.dalsavo.pomodorotechnique.googleplay.util;

import java.util.Arrays;
import java.util.List;

public class IabConstants {
    /** The upgrade page's plans: month, year and one-time. */
    public static final List<String> ITEM_SKUS = Arrays.asList("pomodoro.month", "pomodoro.year", "pomodoro.onetime");
}
