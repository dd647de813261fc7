/*
 * Exercises the launch screen: SDK start-up and sound loading, the layout at a given screen size,
 * the Wi-Fi label, the Wi-Fi button and its location-permission paths, the privacy prompt and its
 * links, moving on to the settings and control pages, exit on a double back, the firmware copy
 * into app storage, the log-deletion prompt, trim calibration, the drone-link listeners and sound
 * playback. Most tests start the screen through launch, or through launchAgreed, which stores
 * consent first so the privacy prompt stays out of the way. nextStarted skips the
 * permission-request intents that the host records. promptButton and promptContent find views
 * inside the prompt by their visible text.
 */
package com.renberio.camtechfpv;

import static com.renberio.camtechfpv.TestHost.idleFor;
import static com.renberio.camtechfpv.TestHost.idleUntil;
import static com.renberio.camtechfpv.TestHost.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.lcfld.idam3.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceEvent;
import unnamed.PrefUtils;
import unnamed.UavController;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private static MainActivity launch() {
        // No extras are passed, so whatever PrivacyKey is already stored decides whether the
        // privacy prompt shows at launch.
        return start(MainActivity.class, null);
    }

    private static MainActivity launchAgreed() {
        // Storing consent before launch keeps the privacy prompt from covering the screen, so
        // clicks go straight to the buttons.
        PrefUtils.put(RuntimeEnvironment.getApplication(), "PrivacyKey", true);
        return launch();
    }

    /** The next screen the activity started, past the host's permission requests. */
    private static Intent nextStarted(Activity activity) {
        Intent next;
        // A permission request is also recorded as a started activity, with an action ending in
        // REQUEST_PERMISSIONS, so those are skipped. The method returns null when nothing else was
        // started.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        return next;
    }

    private static TextView promptButton(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.promptView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any label that contains the text, ignoring case, so the exact
        // comparison picks the button whose whole label is text. If none matches, the
        // AssertionError carries the missing label.
        for (View view : found) if (((TextView) view).getText().toString().equals(text)) return (TextView) view;
        throw new AssertionError(text);
    }

    private static TextView promptContent(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        // The content view is found by its own string and the first match is taken. The link tests
        // cast its text to Spanned.
        activity.promptView.findViewsWithText(found, activity.getString(R.string.privacyPolicyTxt), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void appStartCreatesSdkLoadsSoundsAndLaysOutTheMainScreen() throws Exception {
        MainActivity activity = launch();
        assertTrue(MainActivity.sdkReady);
        assertTrue(UAVSDK.getInstance().isCreated());
        // Each of the sound keys 1 to 5 must have a loaded pool id once launch is done.
        for (int key = 1; key <= 5; key++) assertNotNull(MyApplication.soundIds.get(key));
        assertEquals("Settings", activity.settingsButton.getText().toString());
        assertEquals("Start", activity.startButton.getText().toString());
        assertEquals(View.VISIBLE, activity.wifiButton.getVisibility());
        assertEquals(View.VISIBLE, activity.privacyButton.getVisibility());
        assertEquals(View.GONE, activity.calibrateButton.getVisibility());

        // Created once per process, the SDK outlives a screen that the system recreates.
        Thread worker = activity.workerThread;
        // The worker from the first instance is joined before the check, so the assertion sees the
        // state that thread left behind after the screen was recreated.
        TestHost.controller(activity).recreate();
        worker.join();
        assertTrue(UAVSDK.getInstance().isCreated());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land")
    public void layoutFollowsTheScreenAsItsCommentsSay() {
        MainActivity activity = launch();
        assertEquals(129.6f, activity.iconSize, 0.01f);
        FrameLayout.LayoutParams set = (FrameLayout.LayoutParams) activity.settingsButton.getLayoutParams();
        FrameLayout.LayoutParams go = (FrameLayout.LayoutParams) activity.startButton.getLayoutParams();
        FrameLayout.LayoutParams wifi = (FrameLayout.LayoutParams) activity.wifiView.getLayoutParams();
        // The two buttons mirror each other. Settings starts 356 from the left, and Start ends
        // 1920 − 1046 − 518 = 356 from the right, with 1046 − (356 + 518) = 172 between them. Both
        // end at 800 + 140 = 940, which leaves 140 below on the 1080 height.
        assertArrayEquals(new int[]{356, 800, 518, 140}, new int[]{set.leftMargin, set.topMargin, set.width, set.height});
        assertArrayEquals(new int[]{1046, 800, 518, 140}, new int[]{go.leftMargin, go.topMargin, go.width, go.height});
        assertArrayEquals(new int[]{86, 97, 540, 108}, new int[]{wifi.leftMargin, wifi.topMargin, wifi.width, wifi.height});
        // The prompt spans the full 1920 width.
        assertEquals(1920, activity.promptView.getLayoutParams().width);
    }

    @Test
    public void wifiLabelShowsTheSsidOnlyWhileInFront() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Drone-A");
        shadowOf(wifi).setConnectionInfo(info);
        MainActivity activity = launchAgreed();
        // The SSID reaches the label some time after launch, so the test waits for it instead of
        // reading it at once.
        idleUntil(() -> "Drone-A".equals(activity.wifiButton.getText().toString()));

        // While paused, the label keeps the old name even after 1500 ms of looper time, so the
        // refresh runs only while the screen is resumed. After resume it picks up Drone-B.
        TestHost.controller(activity).pause();
        shadowOf(info).setSSID("Drone-B");
        idleFor(1500);
        assertEquals("Drone-A", activity.wifiButton.getText().toString());
        TestHost.controller(activity).resume();
        idleUntil(() -> "Drone-B".equals(activity.wifiButton.getText().toString()));
    }

    @Test
    public void wifiButtonAsksLocationThenOpensWifiSettings() {
        MainActivity activity = launchAgreed();
        activity.wifiButton.performClick();
        // Without the grant, the first click only asks for fine location and starts no other
        // screen.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(nextStarted(activity));

        // Once granted, the same click goes straight to the system Wi-Fi settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.wifiButton.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(activity).getAction());
    }

    @Test
    public void wifiButtonRefusedForGoodOffersTheAppSettings() {
        MainActivity activity = launchAgreed();
        activity.wifiButton.performClick();
        // Asked once already, and the system gives no rationale: don't ask again.
        activity.wifiButton.performClick();
        // A second click with no rationale sets locationPermissionState to -1 and shows a dialog.
        // Its negative button leads to the app details page.
        assertEquals(-1, activity.locationPermissionState);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any work posted by the dialog click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI makes the settings page open on this app's own entry.
        assertEquals("package:com.lcfld.idam3", settings.getDataString());
    }

    @Test
    public void wifiButtonBehindThePrivacyGateOnlyClosesThePromptOnAgree() {
        MainActivity activity = launch();
        // Agree closes the first-launch prompt. Setting PrivacyKey back to false afterwards closes
        // the gate again without showing the prompt.
        promptButton(activity, "Agree").performClick();
        PrefUtils.put(activity, "PrivacyKey", false);

        // With the gate closed, Wi-Fi shows the prompt instead of asking for location. Agreeing
        // then only hides the prompt: no permission request and no Wi-Fi settings follow.
        activity.wifiButton.performClick();
        assertEquals(View.VISIBLE, activity.promptView.getVisibility());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        promptButton(activity, "Agree").performClick();
        assertEquals(View.GONE, activity.promptView.getVisibility());
        assertNull(nextStarted(activity));
    }

    @Test
    public void firstLaunchAsksForThePrivacyAgreementWithBothNamesLinked() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.promptView.getVisibility());
        Spanned text = (Spanned) promptContent(activity).getText();
        // The prompt text carries exactly two clickable spans: Privacy Policy first, then Terms of
        // Service.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Terms of Service", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Disagree hides the prompt, stores no consent and opens nothing.
        promptButton(activity, "Disagree").performClick();
        assertEquals(View.GONE, activity.promptView.getVisibility());
        assertFalse((Boolean) PrefUtils.get(activity, "PrivacyKey", false));
        assertNull(nextStarted(activity));
    }

    @Test
    public void startOpensTheControlPageOnceAgreed() {
        MainActivity activity = launch();
        promptButton(activity, "Disagree").performClick();
        // After Disagree, Start brings the prompt back instead of opening the control page. Agree
        // in that prompt stores PrivacyKey and goes on to NewControlActivity.
        activity.startButton.performClick();
        assertEquals(View.VISIBLE, activity.promptView.getVisibility());
        assertNull(nextStarted(activity));
        promptButton(activity, "Agree").performClick();
        assertEquals(true, PrefUtils.get(activity, "PrivacyKey", false));
        assertEquals(NewControlActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Once consent is stored, Start opens the control page directly. Starting that page checks
        // that it launches with no extras.
        activity.startButton.performClick();
        assertEquals(NewControlActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertNotNull(start(NewControlActivity.class, null));
    }

    @Test
    public void privacyLinksOpenTheirPagesAndAnOkResultClosesThePrompt() {
        MainActivity activity = launch();
        Spanned text = (Spanned) promptContent(activity).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second span is Terms of Service. It is started for result with request code 202 and
        // eIsTemsKey true, and ActivityPrivacy shows the terms title and text.
        links[1].onClick(promptContent(activity));
        ShadowActivity.IntentForResult terms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, terms.requestCode);
        assertTrue(terms.intent.getBooleanExtra("eIsTemsKey", false));
        ActivityPrivacy termsPage = start(ActivityPrivacy.class, terms.intent);
        assertEquals("Terms of Service", termsPage.titleText.getText().toString());
        assertEquals(activity.getString(R.string.privacyTermsServicesContent), termsPage.contentText.getText().toString());

        links[0].onClick(promptContent(activity));
        ShadowActivity.IntentForResult policy = shadowOf(activity).getNextStartedActivityForResult();
        // The default of true makes this check meaningful: false can only come from the extra
        // itself, so the policy link sends eIsTemsKey false.
        assertFalse(policy.intent.getBooleanExtra("eIsTemsKey", true));
        ActivityPrivacy policyPage = start(ActivityPrivacy.class, policy.intent);
        assertEquals("Privacy Policy", policyPage.titleText.getText().toString());
        assertEquals(activity.getString(R.string.privacyPolicyContent), policyPage.contentText.getText().toString());

        assertEquals(View.VISIBLE, activity.promptView.getVisibility());
        // Back on the policy page finishes it. receiveResult hands that page's result code and
        // intent back to the main screen, and the result closes the prompt.
        policyPage.onBackPressed();
        assertTrue(policyPage.isFinishing());
        shadowOf(activity).receiveResult(policy.intent, shadowOf(policyPage).getResultCode(), shadowOf(policyPage).getResultIntent());
        assertEquals(View.GONE, activity.promptView.getVisibility());
        // Only Agree stores the agreement.
        assertFalse((Boolean) PrefUtils.get(activity, "PrivacyKey", false));

        // The privacy button opens ActivityPrivacy on the policy text.
        activity.privacyButton.performClick();
        Intent page = nextStarted(activity);
        assertEquals(ActivityPrivacy.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.privacyPolicyContent), start(ActivityPrivacy.class, page).contentText.getText().toString());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = launchAgreed();
        activity.settingsButton.performClick();
        assertEquals(SetActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = launchAgreed();
        // The first back only shows the toast and keeps the screen.
        activity.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Moving lastBackPressTime 2500 ms into the past puts the earlier press outside the
        // two-second window, so this press counts as a new first one. The press right after it
        // exits and kills the process.
        activity.lastBackPressTime = System.currentTimeMillis() - 2500;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void permissionsAreReadAtLaunch() throws Exception {
        // With no grant, locationPermissionState is 0 at launch. Granting before a fresh launch
        // makes it 1.
        assertEquals(0, launchAgreed().locationPermissionState);
        TestHost.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without shared storage the screen still starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        MainActivity activity = launchAgreed();
        assertEquals(1, activity.locationPermissionState);
        // Storage counts as granted above API 28.
        assertEquals(1, activity.storagePermissionState);
    }

    @Test
    public void firmwareIsCopiedOnceStorageWriteIsAllowed() throws Exception {
        byte[] expected;
        // The asset is read up front so the copy can be compared with it byte for byte.
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("JL_ACSFC_pk.bfu")) {
            expected = asset.readAllBytes();
        }
        // Above API 28 storage counts as granted without asking.
        File copy = new File(launchAgreed().getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        // The copy is written in the background, so the test waits until the lengths match before
        // comparing contents.
        idleUntil(() -> copy.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));
        // The host is reset before the copy is deleted, so the next launch has to write the copy
        // again.
        TestHost.reset();
        assertTrue(copy.delete());

        // Up to API 28 the copy waits for the grant.
        MainActivity.sdkReady = true;
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 only around the launch. The finally block restores it even if
        // the launch throws, so the rest of the run sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            launchAgreed();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // 200 ms without the grant leaves no copy. Granting WRITE_EXTERNAL_STORAGE afterwards
        // makes the copy appear without a relaunch.
        idleFor(200);
        assertFalse(copy.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idleUntil(() -> copy.length() == expected.length);
    }

    @Test
    public void deleteLogPromptDeletesOnlyOnDeleteAndClosesEitherWay() throws Exception {
        MainActivity activity = launch();
        File log = new File(MyApplication.logFilePath);
        // The file at MyApplication.logFilePath already holds a line written while the privacy
        // prompt was being set up.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("MainActivity: onSetPrivacyTipView: pyst:"));
        promptButton(activity, "Agree").performClick();

        // Request code 201 with RESULT_OK opens the delete-log prompt. The 保留 button closes it and
        // keeps the file. The 删除 button closes it, deletes the file and shows the 已删除 toast.
        activity.onActivityResult(201, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.promptView.getVisibility());
        promptButton(activity, "保留").performClick();
        assertEquals(View.GONE, activity.promptView.getVisibility());
        assertTrue(log.exists());

        activity.onActivityResult(201, Activity.RESULT_OK, null);
        promptButton(activity, "删除").performClick();
        assertEquals(View.GONE, activity.promptView.getVisibility());
        assertFalse(log.exists());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calibrateResetsTheTrimsOnlyWhileConnected() {
        MainActivity activity = launchAgreed();
        // Only UserDataELEVTun is preset. UserDataRUDDTun staying null proves that the click wrote
        // nothing while disconnected.
        PrefUtils.put(activity, "UserDataELEVTun", 40f);
        activity.calibrateButton.performClick();
        assertEquals(40f, PrefUtils.get(activity, "UserDataELEVTun", 0f));
        assertNull(PrefUtils.get(activity, "UserDataRUDDTun", null));

        // Once connected, the click writes 32 to all three trims, overwriting the preset 40.
        UAVSDK.getInstance().setConnected(true);
        activity.calibrateButton.performClick();
        for (String trim : new String[]{"UserDataELEVTun", "UserDataAILETun", "UserDataRUDDTun"}) {
            assertEquals(32f, PrefUtils.get(activity, trim, 0f));
        }
    }

    @Test
    public void droneLinkTellsTheListenersSetWhileInFront() throws Exception {
        MainActivity activity = launchAgreed();
        // The screen registers itself as the controller's listener at launch. The test adds a
        // secondary listener that records each event type it hears.
        assertEquals(activity, MainActivity.uavController.listener);
        List<DeviceEvent.Type> heard = new ArrayList<>();
        MainActivity.uavController.secondaryListener = new UavController.Listener() {
            @Override
            public void onDeviceEvent(DeviceEvent event, DeviceEvent.Type type) {
                heard.add(type);
            }

            @Override
            public void onStatusChanged(UavController.Status status) {
            }
        };
        assertFalse(MainActivity.uavController.isConnected());
        // Connecting yields exactly one Connected event, and the connect state becomes 1.
        UAVSDK.getInstance().setConnected(true);
        idleUntil(() -> heard.size() == 1);
        assertEquals(DeviceEvent.Type.Connected, heard.get(0));
        assertTrue(MainActivity.uavController.isConnected());
        assertEquals(1, MainActivity.uavController.getConnectState());

        // Pausing clears both listeners, so the later disconnect is not heard. getConnectState
        // still follows the SDK down to 0.
        TestHost.controller(activity).pause();
        assertNull(MainActivity.uavController.listener);
        assertNull(MainActivity.uavController.secondaryListener);
        UAVSDK.getInstance().setConnected(false);
        idleFor(50);
        assertEquals(1, heard.size());
        assertEquals(0, MainActivity.uavController.getConnectState());
    }

    @Test
    public void soundsPlayTheirLoadedResource() {
        launchAgreed();
        // raws is ordered by key, so key k must have played raws[k - 1].
        int[] raws = {R.raw.takephoto, R.raw.button, R.raw.btn_middle, R.raw.recode_start, R.raw.recode_stop};
        for (int key = 1; key <= 5; key++) {
            MyApplication.playSound(key, 0);
            assertTrue(shadowOf(MyApplication.soundPool).wasResourcePlayed(raws[key - 1]));
        }
    }
}
