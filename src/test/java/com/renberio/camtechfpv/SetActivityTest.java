/*
 * Checks the settings screen: hand mode, wireframe mode, language choice, firmware upgrade, the
 * hidden drone Wi-Fi block and sending a Wi-Fi name. A button counts as selected when its text
 * colour equals LIT exactly. Most tests reopen the screen with open() to show that a choice was
 * saved and comes back. The upgrade tests first launch MainActivity with the storage grant and
 * stored consent, so the firmware image is copied into app storage, and then mark the SDK as
 * connected.
 */
package com.renberio.camtechfpv;

import static com.renberio.camtechfpv.TestHost.idleFor;
import static com.renberio.camtechfpv.TestHost.idleUntil;
import static com.renberio.camtechfpv.TestHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.sdk.UAVSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import unnamed.LocaleUtils;
import unnamed.PrefUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SetActivityTest {

    /**
     * This is the exact colour that lit() compares against; any other text colour counts as not
     * selected.
     */
    private static final int LIT = 0xFFFF6B6B;

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private static SetActivity open() {
        return start(SetActivity.class, null);
    }

    private static boolean lit(TextView button) {
        return button.getCurrentTextColor() == LIT;
    }

    @Test
    public void handModeIsSavedAndLit() {
        // A stored true for UserDataRLHand lights the right-hand button. Clicking left stores
        // false, and a freshly opened screen then lights left.
        PrefUtils.put(RuntimeEnvironment.getApplication(), "UserDataRLHand", true);
        SetActivity activity = open();
        assertTrue(lit(activity.ctrlModeRight));
        assertFalse(lit(activity.ctrlModeLeft));

        activity.ctrlModeLeft.performClick();
        assertEquals(false, PrefUtils.get(activity, "UserDataRLHand", true));
        assertTrue(lit(open().ctrlModeLeft));
    }

    @Test
    public void wireframeModeIsSavedAndChecked() {
        SetActivity activity = open();
        // With nothing stored, the show button is selected. The hidden button stores true for
        // UserDataUdrlMode and moves the selection to itself.
        assertTrue(lit(activity.udrlShowButton.textView));
        activity.udrlHiddenButton.performClick();
        assertEquals(true, PrefUtils.get(activity, "UserDataUdrlMode", false));
        assertTrue(lit(activity.udrlHiddenButton.textView));
        assertFalse(lit(activity.udrlShowButton.textView));
        assertTrue(lit(open().udrlHiddenButton.textView));
    }

    @Test
    public void languageIsSavedAppliedAndItsTextsShow() {
        SetActivity activity = open();
        assertEquals("Settings", activity.titleText.getText().toString());
        assertTrue(lit(activity.languageEnButton));

        // Choosing German stores the locale and redraws this screen's texts at once. A freshly
        // started MainActivity uses it too.
        activity.languageDeButton.performClick();
        assertEquals(Locale.GERMAN, LocaleUtils.getLocale(activity));
        assertEquals("Einstellungen", activity.titleText.getText().toString());
        assertEquals("Linkshänder", activity.ctrlModeLeft.getText().toString());
        assertTrue(lit(activity.languageDeButton));
        assertFalse(lit(activity.languageEnButton));
        assertEquals("Einstellungen", start(MainActivity.class, null).settingsButton.getText().toString());

        activity.languageZhTwButton.performClick();
        assertEquals("設定", open().titleText.getText().toString());
    }

    @Test
    public void languageColoursLightExactlyTheMatchingButton() {
        SetActivity activity = open();
        // zh-HK lights the same button as zh-TW, and zh-CN lights the other Chinese button; never
        // both at once.
        activity.updateLanguageColors(new Locale("zh", "HK"));
        assertTrue(lit(activity.languageZhTwButton));
        assertFalse(lit(activity.languageZhButton));
        activity.updateLanguageColors(Locale.CHINA);
        assertTrue(lit(activity.languageZhButton));
        assertFalse(lit(activity.languageZhTwButton));
        // Turkish has no visible button, so English is lit.
        activity.updateLanguageColors(new Locale("tr"));
        assertTrue(lit(activity.languageEnButton));
        assertFalse(lit(activity.languageTrButton));
    }

    @Test
    public void upgradeRefusesWhenNotReadyOrNotConnected() {
        SetActivity activity = open();
        // The checks go in order: SDK not ready, then not connected, then the upgrade itself. Each
        // failure only shows a toast.
        MainActivity.sdkReady = false;
        activity.upgradeButton.performClick();
        assertEquals("Firmware upgrade is not available", ShadowToast.getTextOfLatestToast());

        MainActivity.sdkReady = true;
        activity.upgradeButton.performClick();
        assertEquals("Please connect to the drone's Wi-Fi first", ShadowToast.getTextOfLatestToast());

        // Connected, but no image was copied.
        UAVSDK.getInstance().setConnected(true);
        activity.upgradeButton.performClick();
        // With no copied image, the upgrade view stays hidden and the toast shows ERR_NO_IMAGE as
        // eight hex digits.
        assertEquals(View.GONE, activity.upgradeView.getVisibility());
        assertEquals(String.format("error:0x%08x", UAVSDK.ERR_NO_IMAGE), ShadowToast.getTextOfLatestToast());
    }

    private static SetActivity openWithCopiedFirmware() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefUtils.put(RuntimeEnvironment.getApplication(), "PrivacyKey", true);
        MainActivity main = start(MainActivity.class, null);
        File image = new File(main.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        // Waiting for all 8192 bytes makes sure the copy is complete before the upgrade reads it.
        idleUntil(() -> image.length() == 8192);
        UAVSDK.getInstance().setConnected(true);
        return open();
    }

    @Test
    public void upgradeSendsTheCopiedImageWithProgress() throws Exception {
        SetActivity activity = openWithCopiedFirmware();
        activity.upgradeButton.performClick();
        assertEquals(View.VISIBLE, activity.upgradeView.getVisibility());
        // Each report is a task of its own on the main thread: run one at a time, the first shows
        // its own value however many chunks the drone has taken by then.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop stops at the first nonzero progress or after ten seconds. It sleeps briefly
        // whenever the looper has nothing queued.
        long end = System.currentTimeMillis() + 10_000;
        while (activity.upgradeView.progressBar.getProgress() == 0 && System.currentTimeMillis() < end) {
            if (looper.isIdle()) Thread.sleep(1);
            else looper.runOneTask();
        }
        int first = activity.upgradeView.progressBar.getProgress();
        // The first value must fall strictly between 0 and 100. That shows progress arrives in
        // steps and not only at the end.
        assertTrue("first progress " + first, first > 0 && first < 100);
        // The view hides when the upgrade ends, with the bar at 100 and the finished toast shown.
        idleUntil(() -> activity.upgradeView.getVisibility() == View.GONE);
        assertEquals(100, activity.upgradeView.progressBar.getProgress());
        assertEquals("Upgrade finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backDuringTheUpgradeStopsIt() throws Exception {
        SetActivity activity = openWithCopiedFirmware();
        activity.upgradeButton.performClick();
        // Back during the upgrade hides the view and keeps the screen open. 600 ms later, no
        // finished toast has appeared.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.upgradeView.getVisibility());
        assertFalse(activity.isFinishing());
        idleFor(600);
        assertFalse("Upgrade finished".equals(ShadowToast.getTextOfLatestToast()));
        // The drone is free for the next upgrade.
        activity.upgradeButton.performClick();
        assertEquals(View.VISIBLE, activity.upgradeView.getVisibility());
    }

    private static void tapTitle(SetActivity activity, int times) {
        for (int i = 0; i < times; i++) activity.titleText.performClick();
        // Each run of taps ends with a long press, and that is the point where the tap count is
        // checked.
        activity.titleText.performLongClick();
    }

    @Test
    public void tenTitleTapsAndALongPressToggleTheWifiBlock() {
        SetActivity activity = open();
        assertEquals(View.GONE, activity.wifiView.getVisibility());
        // Nine taps and a long press leave the block hidden and set titleClickCount back to 0, so
        // taps do not carry over into the next run.
        tapTitle(activity, 9);
        assertEquals(View.GONE, activity.wifiView.getVisibility());
        assertEquals(0, activity.titleClickCount);

        // Ten taps and a long press toggle the block. The state is saved, since a newly opened
        // screen shows it too, and another ten taps hide it again.
        tapTitle(activity, 10);
        assertEquals(View.VISIBLE, activity.wifiView.getVisibility());
        assertEquals(View.VISIBLE, open().wifiView.getVisibility());
        tapTitle(activity, 10);
        assertEquals(View.GONE, activity.wifiView.getVisibility());
    }

    @Test
    public void droneWifiNameIsSentOnlyWhenGivenAndConnected() {
        SetActivity activity = open();
        // Empty input only shows the 请输入WiFi SSID. toast. A name typed while disconnected gets the
        // connect-first toast instead.
        activity.wifiButton.performClick();
        assertEquals("请输入WiFi SSID.", ShadowToast.getTextOfLatestToast());

        activity.wifiInput.editText.setText("MyDrone");
        activity.wifiButton.performClick();
        assertEquals("Please connect to the drone's Wi-Fi first", ShadowToast.getTextOfLatestToast());

        UAVSDK.getInstance().setConnected(true);
        // Once connected, the name is sent, shows the 设置:成功 toast and can be read back from the
        // SDK.
        activity.wifiButton.performClick();
        assertEquals("设置:成功", ShadowToast.getTextOfLatestToast());
        assertEquals("MyDrone", UAVSDK.getInstance().getWifiSsid());

        // This 39-byte name is refused with invalid parameter, and the stored SSID stays MyDrone.
        activity.wifiInput.editText.setText("A-name-far-longer-than-thirty-two-bytes");
        activity.wifiButton.performClick();
        assertEquals("设置:invalid parameter (0xfffffffe)", ShadowToast.getTextOfLatestToast());
        assertEquals("MyDrone", UAVSDK.getInstance().getWifiSsid());
    }
}
