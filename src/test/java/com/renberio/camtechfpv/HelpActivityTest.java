/*
 * Starts HelpActivity through TestHost on a 960x540 landscape configuration and checks it from
 * outside. It covers the help images picked for a locale and the hand-flow setting, how the page
 * dots colour with the current page, that back finishes the activity, and that long presses on the
 * version text toggle a stored flag.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lcfld.idam3.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.LocaleUtils;
import unnamed.PrefUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HelpActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, handing cleanup to TestHost.reset.
        TestHost.reset();
    }

    private static int dotColour(HelpActivity activity, int index) {
        // The dot's background must be a ColorDrawable, and its colour marks which page is
        // current.
        return ((ColorDrawable) activity.indicatorViews.get(index).getBackground()).getColor();
    }

    @Test
    public void helpShowsTwoPagesForTheSavedLanguageWithDotsAndBackCloses() {
        LocaleUtils.saveLocale(RuntimeEnvironment.getApplication(), Locale.GERMAN);
        PrefUtils.put(RuntimeEnvironment.getApplication(), "eHandFlowVisbKey", false);
        HelpActivity activity = TestHost.start(HelpActivity.class, null);
        // With German saved and eHandFlowVisbKey false, the expected pages are help_fld_de and
        // then help_uav_de_nh.
        assertEquals(Arrays.asList(R.drawable.help_fld_de, R.drawable.help_uav_de_nh), activity.helpImageIds);
        assertEquals(2, activity.pager.getAdapter().getCount());
        assertEquals(Color.RED, dotColour(activity, 0));

        activity.pager.setCurrentItem(1);
        // Moving to page 1 turns the first dot grey, 0xFF999999, and the second dot red.
        assertEquals(0xFF999999, dotColour(activity, 0));
        assertEquals(Color.RED, dotColour(activity, 1));

        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpImagesFollowTheLocaleAndFallBackToEnglish() {
        HelpActivity activity = TestHost.start(HelpActivity.class, null);
        List<Integer> ids = new ArrayList<>();
        // The same list is passed each time and exactly two ids are expected after every call, so
        // fillHelpImages must replace the list's contents, not add to them.
        activity.fillHelpImages(ids, new Locale("zh", "HK"));
        assertEquals(Arrays.asList(R.drawable.help_fld_zhtw, R.drawable.help_uav_zhtw), ids);
        activity.fillHelpImages(ids, Locale.CHINA);
        assertEquals(Arrays.asList(R.drawable.help_fld_zh, R.drawable.help_uav_zh), ids);
        activity.fillHelpImages(ids, new Locale("es"));
        assertEquals(Arrays.asList(R.drawable.help_fld_es, R.drawable.help_uav_es), ids);
        activity.fillHelpImages(ids, new Locale("tr"));
        // Turkish falls back to the English pair.
        assertEquals(Arrays.asList(R.drawable.help_fld_en, R.drawable.help_uav_en), ids);
    }

    @Test
    public void longPressOnTheVersionFlipsTheFpsFlag() {
        HelpActivity activity = TestHost.start(HelpActivity.class, null);
        View version = activity.versionText;
        version.performLongClick();
        // The two reads use opposite defaults, which proves the flag is actually stored, first
        // true and then false, and not merely absent.
        assertEquals(true, PrefUtils.get(activity, "bShowFpsText", false));
        version.performLongClick();
        assertEquals(false, PrefUtils.get(activity, "bShowFpsText", true));
    }
}
