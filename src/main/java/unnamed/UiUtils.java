/*
 * Thin layout and formatting helpers. setViewFrame only narrows doubles to float, so -1 still
 * means MATCH_PARENT.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Locale;

/**
 * Helpers of the help and video screens.
 */
public class UiUtils {

    public static void setViewFrame(double x, double y, double w, double h, View view) {
        CommonUtils.setFrame((float) x, (float) y, (float) w, (float) h, view);
    }

    /** 125000 ms gives "02:05"; minutes do not roll into hours. */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        // Only whole seconds count, so 999 ms gives 00:00 and 3,725,000 ms gives 62:05.
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A phone-sized screen, whose shorter side is under 600 dp. */
    public static boolean isCompactScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
