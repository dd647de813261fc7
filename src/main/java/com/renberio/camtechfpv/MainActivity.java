/*
 * Serves as the app's launch screen. It sizes the screen's controls from the display, gates the
 * start and Wi-Fi buttons behind a stored privacy agreement and runtime permissions, and passes
 * lifecycle calls to the shared UavController. onCreate finds the views and runs layoutButtons. It
 * then starts a RefreshThread that writes the current Wi-Fi SSID into wifiButton about once a
 * second. When the SDK is ready, it also starts a worker thread that copies a firmware asset once
 * storage is writable. onResume and onPause unpause and pause that refresh and set or clear this
 * activity as the controller's listener, and onDestroy stops both threads. Permission outcomes
 * live in locationPermissionState and storagePermissionState, which both the request calls and
 * onRequestPermissionsResult write.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.lcfld.idam3.R;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import unnamed.CommonUtils;
import unnamed.ControlBridge;
import unnamed.DeviceEvent;
import unnamed.FileUtils;
import unnamed.LocaleUtils;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.UavController;

/**
 * Listens for clicks on the main-screen controls and is installed as the UavController listener
 * while resumed; both controller callbacks are empty here.
 */
public class MainActivity extends Activity
        implements View.OnClickListener, UavController.Listener {

    /**
     * Border width of the Wi-Fi frame as a fraction of its height; used in layoutWifiViews.
     */
    private static final float STATUS_MESSAGE_BUTTON_MARGIN_RATIO = 0.04f;
    /**
     * Set to true by MyApplication.onCreate after the native SDK is created; onCreate starts the
     * firmware-copy thread only while it is true.
     */
    public static boolean sdkReady = false;
    private static final float ICON_SIZE_RATIO = 0.12f;           // 图标大小 占屏幕比例
    private static final float BUTTON_HEIGHT_RATIO = 0.1f;         // 按钮高度占屏幕比例
    private static final int RESET_BUTTON_COLOR = 0xFFF7F7F6;
    private static final int PRIVACY_TEXT_COLOR = 0xFF63C8E6;
    /**
     * Asked for together, under REQUEST_ALL_PERMISSIONS, whenever checkPrivacyAgreed finds the
     * agreement already stored.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * onRequestPermissionsResult maps codes 1 and 2 back to the storage and location state fields;
     * code 3 updates neither.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 2;
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_ALL_PERMISSIONS = 3;
    /**
     * Static pass-throughs, called from this class's anonymous callbacks; each forwards to the
     * instance member in its body.
     */
    public static boolean isRunning(MainActivity activity) {
        return activity.isRunning;
    }

    public static boolean setRunning(MainActivity activity, boolean running) {
        activity.isRunning = running;
        return running;
    }

    /**
     * Stores under "KLM-" plus the key; getIntPref reads the same prefix, so the two must change
     * together.
     */
    private void saveIntPref(String key, int value) {
        PrefUtils.put(this,
                "KLM-" + key, value
        );
    }

    public static boolean checkPermission(MainActivity activity, String permission) {
        return activity.hasPermission(permission);
    }

    public static boolean checkPrivacy(MainActivity activity, boolean openNext) {
        return activity.checkPrivacyAgreed(openNext);
    }

    public static void setPrivacyTip(MainActivity activity, TextView view) {
        activity.setPrivacyText(view);
    }

    public static void openNewControl(MainActivity activity) {
        activity.openNewControlPage();
    }

    public static void openPrivacyPolicy(MainActivity activity, boolean isService) {
        activity.openPrivacyPage(isService);
    }

    public static TextView getWifiText(MainActivity activity) {
        return activity.wifiButton;
    }

    /**
     * Process-wide controller shared by every MainActivity instance; attached in onCreate and
     * detached in onDestroy.
     */
    public static UavController uavController = UavController.getInstance();
    /**
     * When false, checkPrivacyAgreed returns true at once and layoutButtons hides privacyButton.
     */
    public static boolean privacyCheckEnabled = true;

    /**
     * Raw display pixels taken in onCreate in the current orientation, not sorted into long and
     * short sides.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public RefreshThread refreshThread = null;
    public Timer refreshTimer = null;
    /**
     * Loop flag of the firmware worker thread; onDestroy clears it.
     */
    public boolean isRunning = true;

    public Thread workerThread = null;
    public float wifiWidth = 0;
    public float wifiHeight = 0;
    public float topMargin = 0;

    public FrameLayout mainView;
    public FrameLayout bgImgView;
    public FrameLayout wifiView = null;
    public TextView wifiButton = null;
    public lxPromitView promptView = null;
    public ImageView helpImage;
    public TextView settingsButton;
    public TextView calibrateButton;
    public TextView startButton;
    public TextView privacyButton;
    /**
     * Uses requestPermission's codes: 1 granted, 0 not granted, -1 denied with no further system
     * prompt; both fields start at -1 before any check.
     */
    public int locationPermissionState = -1;
    /**
     * Written on the UI thread and polled every 20 ms by the worker thread started in onCreate;
     * volatile makes each write visible to that thread.
     */
    public volatile int storagePermissionState = -1;
    public float iconSize = 0;
    public float screenLongSide = 0;
    public float screenShortSide = 0;
    public float buttonHeight = 0;

    public boolean calibrateRequested = false;
    public long lastTickTime = 0;
    public long lastSyncTime = 0;

    /**
     * Time of the back press that showed the exit toast; handleBackPress compares against it.
     */
    public long lastBackPressTime = 0;
    public ControlBridge bridge = new ControlBridge();


    /**
     * Sizes everything from the display's long and short sides, so the layout is landscape in
     * either orientation. Example at 1920x1080: iconSize 129.6, Wi-Fi button 108 high and 540
     * wide, topMargin 86.4, buttonTextSize 140; settings and start are then 518 by 140 at y 800,
     * with 49px text.
     */
    public final void layoutButtons() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float longSide = Math.max(width, height);
        float shortSide = Math.min(width, height);
        screenLongSide = longSide;
        screenShortSide = shortSide;
        iconSize = Math.min(longSide, shortSide) * ICON_SIZE_RATIO;

        // The prompt overlay spans the whole landscape area.
        CommonUtils.setFrame(0, 0, longSide, shortSide, promptView);

        float wifiBtnHeight = shortSide * BUTTON_HEIGHT_RATIO;
        float wifiBtnWidth = wifiBtnHeight * 5;
        wifiWidth = wifiBtnWidth;
        wifiHeight = wifiBtnHeight;
        topMargin = 0.08f * shortSide;

        // 帮助图标
        CommonUtils.setFrame(longSide - iconSize * 2, topMargin, iconSize, iconSize, helpImage);

        // 按钮区域（底部）
        // 校准
        calibrateButton.setVisibility(View.GONE);
        float buttonGap = topMargin;

        float buttonTextSize = 140 * shortSide / 1080;
        float btnHeight = buttonTextSize;
        float settingBtnW = btnHeight * 3.7f;
        float settingBtnH = btnHeight;
        // Settings ends one gap left of the center (its right edge is at longSide/2 - buttonGap),
        // and start begins at longSide/2 + buttonGap, so the pair is symmetric about the middle.
        float centerX = longSide / 2 - (buttonGap + settingBtnW);
        buttonHeight = btnHeight;
        // Leaves one button height free below the pair, where privacyButton is placed.
        float btn1Y = shortSide - btnHeight * 2;
        CommonUtils.setFrame(centerX, btn1Y, settingBtnW, settingBtnH, settingsButton);

        float controlBtnW = settingBtnW;
        float controlBtnH = settingBtnH;
        float controlBtnX = centerX + buttonGap + settingBtnW + buttonGap;
        CommonUtils.setFrame(controlBtnX, btn1Y, controlBtnW, controlBtnH, startButton);

        float privacyH = buttonHeight;
        float privacyTextSize = privacyH * 0.3f;
        privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, privacyTextSize);

        // Width is the measured text width plus topMargin on each side, so the text size set just
        // above must come first.
        float privacyBtnWidth = topMargin * 2 + CommonUtils.getTextWidth(privacyButton);
        CommonUtils.setFrame((longSide - privacyBtnWidth) / 2, (shortSide - privacyH), privacyBtnWidth, privacyH, privacyButton);
        privacyButton.setVisibility(privacyCheckEnabled ? View.VISIBLE : View.GONE);

        // Button text sizes
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * 0.35f);
        calibrateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * 0.35f);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize * 0.35f);

// 设置按钮
        int setBtnStroke = (int) (buttonTextSize * 0.04f);
        // Settings and start get the same fill, stroke and corner radius (half the text size).
        CommonUtils.setRoundBackground(RESET_BUTTON_COLOR,
                setBtnStroke,
                Color.WHITE,
                buttonTextSize / 2,
                settingsButton);

// 启动按钮
        int startBtnStroke = (int) (buttonTextSize * 0.04f);
        CommonUtils.setRoundBackground(RESET_BUTTON_COLOR,
                startBtnStroke,
                Color.WHITE,
                buttonTextSize / 2,
                startButton);

        // WiFi 按钮
        layoutWifiViews(false);
    }

    /**
     * Wakes every 10 ms and, when not paused and more than 1000 ms have passed since the last
     * update, posts the SSID to wifiButton through runOnUiThread. stopRefreshThread ends it by
     * clearing running and interrupting the sleep.
     */
    public class RefreshThread extends Thread {
        public boolean running = true;
        public boolean paused = false;
        public long lastUpdateTime = 0;

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    // An interrupt during the sleep ends the thread.
                    break;
                }
                long currentTime = System.currentTimeMillis();
                if (!paused && currentTime - lastUpdateTime > 1000) {
                    lastUpdateTime = currentTime;
                    runOnUiThread(() -> MainActivity.getWifiText(MainActivity.this).setText(CommonUtils.getWifiSsid(MainActivity.this)));
                }
            }
        }
    }


    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns 1 if already granted, and 0 if not granted (asking the system first when
     * alwaysRequest is set). Returns -1 when an earlier ask is recorded and the system no longer
     * gives a rationale, which is read as a permanent denial. Before the first ask, a missing
     * rationale only means "never asked", hence the stored count.
     */
    public final int requestPermission(String permission, int requestCode, boolean alwaysRequest) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {

            if (alwaysRequest) {
                int requestCount = getIntPref(permission);

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && requestCount != 0) {
                    // Permission is denied and shouldn't ask again
                    return -1;
                }
                // Permission hasn't been denied before, or it has been denied
                // Open permission dialog

                if (requestCount == 0) saveIntPref(permission, 1);

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }

            return 0;
        }
        return 1;
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one request when
     * rqShow is set. Returns true only when every listed one is already granted; null or empty
     * input returns false.
     */
    public final boolean requestPermissions(String[] list, int reqId, boolean rqShow) {
        if (null == list || list.length == 0) return false;
        List<String> reqlist = new ArrayList<>();
        for (String ps :
                list) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, ps);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                reqlist.add(ps);
            }
        }
        if (reqlist.size() == 0) return true;
        if (rqShow) {
            String[] str = new String[reqlist.size()];
            ActivityCompat.requestPermissions(this, reqlist.toArray(str), reqId);
        }
        return false;
    }

    @Override
    public void onDeviceEvent(DeviceEvent event, DeviceEvent.Type type) {
    }

    @Override
    public void onStatusChanged(UavController.Status status) {
    }

    /**
     * Records the first granted entry under the request's code and stops. A code-3 request, or a
     * result with nothing granted, leaves both state fields unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_STORAGE_PERMISSION:
                        storagePermissionState = 1;
                        break;
                    case REQUEST_LOCATION_PERMISSION:
                        locationPermissionState = 1;
                        break;
                }
                return;
            }
        }
    }

    /**
     * On -1, shows a dialog whose negative button (labelled with tip_YesBtn) opens the app's
     * settings page; the positive one only closes the dialog.
     */
    public int requestLocationPermission(boolean alwaysRequest) {
        locationPermissionState = requestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_PERMISSION, alwaysRequest);

        if (locationPermissionState == -1) {
            AlertDialog.Builder rqbuilder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.lcPermissionRqTip));
            rqbuilder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonUtils.openAppSettings(MainActivity.this);
                }
            });
            rqbuilder.setPositiveButton(getString(R.string.tip_NoBtn), null);
            AlertDialog rqDialog = rqbuilder.create();
            rqDialog.show();
        }
        return locationPermissionState;
    }

// request Storage Permission
    public int requestStoragePermission(boolean alwaysRequest) {
        // Above API 28, storage counts as granted without asking, which also releases the worker
        // loop in onCreate.
        if (Build.VERSION.SDK_INT > 28) {
            storagePermissionState = 1;
            return storagePermissionState;
        }
        storagePermissionState = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION, alwaysRequest);

        if (storagePermissionState == -1) {
            AlertDialog.Builder rqbuilder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.rwPermissionRqTip));
            rqbuilder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonUtils.openAppSettings(MainActivity.this);
                }
            });
            rqbuilder.setPositiveButton(getString(R.string.tip_NoBtn), null);
            AlertDialog rqDialog = rqbuilder.create();
            rqDialog.show();
        }
        return storagePermissionState;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Ok button deletes the log at MyApplication.logFilePath; either button closes the
        // prompt.
        if (requestCode == 201) {
            promptView.show(
                    "提示",
                    "日志文件不删除删话，会越来越占用内存，可以在不需要时或者分享成功后删除日志！需要再次记录日志时重新启动APP才会新开始一个记录！",
                    "保留", "删除", -1,
                    new lxPromitView.Callback() {
                        @Override
                        public void onContentView(lxPromitView view, TextView content) {
                        }

                        @Override
                        public void onButtonClick(lxPromitView view, lxPromitView.Button btnType) {
                            if (btnType == lxPromitView.Button.Ok) {
                                FileUtils.deleteFile(MyApplication.logFilePath);
                                CommonUtils.showToast(MainActivity.this, "已删除");
                            }
                            view.dismiss();
                        }
                    }
            );

        } else if (requestCode == 202) {
            // Code 202 comes from openPrivacyPage; a RESULT_OK from the privacy screen closes
            // whatever prompt is showing, including the agreement prompt.
            if (null != promptView && resultCode == RESULT_OK) {
                promptView.dismiss();
            }
        }
    }

    /**
     * Views must be found and promptView added before layoutButtons and the listeners.
     * startRefreshThread must run here because onResume writes refreshThread.paused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applyLocale(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        mainView = findViewById(R.id.ActMainView);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        bgImgView = findViewById(R.id.bgimgView);
        bgImgView.removeAllViews();

        wifiView = findViewById(R.id.ActMainWiFiView);
        wifiButton = findViewById(R.id.ActMainWiFiBtn);
        helpImage = findViewById(R.id.mainHelp);
        helpImage.setVisibility(View.GONE);
        settingsButton = findViewById(R.id.mainSet);
        calibrateButton = findViewById(R.id.act_main_calibrate);
        startButton = findViewById(R.id.act_main_start);
        privacyButton = findViewById(R.id.act_main_Privacy);
        // The underline is a paint flag, so it applies to the whole label whatever text is set
        // later.
        privacyButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyButton.getPaint().setAntiAlias(true);

        // Added last to the FrameLayout so it draws above the screen's other children.
        promptView = new lxPromitView(this);
        mainView.addView(promptView);
        setupWifiButton();
        layoutButtons();

        // Set button click listeners
        calibrateButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

// 本地SDK 先创建
        uavController.attach(this);
        uavController.onCreate(savedInstanceState);
        uavController.listener = this;
        int connectStatus = uavController.getConnectState();

        // Waits, checking every 20 ms, until storage write is granted (or counts as granted above
        // API 28), then replaces JL_ACSFC_pk.bfu in the app's external files directory with the
        // bundled asset. Leaving the loop by any route (grant, isRunning cleared, or interrupt)
        // goes on to the copy.
        if (sdkReady) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    isRunning = true;
                    while (isRunning) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                        boolean storageAllowed = storagePermissionState == 1
                                || checkPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (storageAllowed) break;
                    }
                    String firmwareName = "JL_ACSFC_pk.bfu";
                    File filesDir = getExternalFilesDir(null);
                    // With no external files directory, the thread ends without copying.
                    if (filesDir == null) return;
                    String firmwarePath = filesDir.getAbsolutePath() + "/" + firmwareName;
                    FileUtils.deleteFile(firmwarePath);
                    FileUtils.copyAsset(MainActivity.this, firmwareName, firmwarePath);
                }
            });
            workerThread.start();
        }
        startRefreshThread();
        File flDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        new StringBuilder().append("onCreate  cnnect:").append(connectStatus).append("  ")
                .append(flDir == null ? null : flDir.getAbsolutePath());

//        如果第一次使用   需要先确认隐私协议
        // Check privacy and permissions
        checkPrivacyAgreed(false);
        // With alwaysRequest false, both calls only read the current state (1 or 0), so neither
        // opens a system prompt or the settings dialog.
        requestStoragePermission(false);
        requestLocationPermission(false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The locale is applied before super so the new configuration is handled with it in place.
        LocaleUtils.applyLocale(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainSet:
                CommonUtils.openActivity(this, SetActivity.class, null);
                break;
            case R.id.act_main_calibrate:
                // Stores three trim values of 32 only when the controller reports a connection.
                calibrateRequested = true;
                if (uavController.isConnected()) {
                    PrefUtils.put(
                            this, "UserDataELEVTun", 32f
                    );
                    PrefUtils.put(
                            this, "UserDataAILETun", 32f
                    );
                    PrefUtils.put(
                            this, "UserDataRUDDTun", 32f
                    );
                }
                break;
            case R.id.act_main_start:
                // Without a stored agreement this returns false and shows the prompt; because
                // openNext is true, agreeing opens the control screen from the prompt's callback.
                if (checkPrivacyAgreed(true)) {
                    openNewControlPage();
                }
                break;
            case R.id.act_main_Privacy:
                CommonUtils.openActivity(this, ActivityPrivacy.class, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        LocaleUtils.applyLocale(this);
        super.onStart();
        uavController.onStart();
    }

    @Override
    public void onStop() {
        uavController.onStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        uavController.onResume();
        uavController.listener = this;
        uavController.secondaryListener = null;
        // Resumes SSID polling on the thread created in onCreate.
        refreshThread.paused = false;
        updateLabels();
    }

    @Override
    public void onPause() {
        uavController.onPause();
        // Clears both controller listener fields and pauses SSID polling without ending the
        // thread; onResume restores them.
        uavController.listener = null;
        uavController.secondaryListener = null;
        refreshThread.paused = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stop worker thread
        isRunning = false;
        // isRunning is cleared first and the thread is then interrupted, so the worker loop leaves
        // whether it is checking or sleeping.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        uavController.detach();
        uavController.onDestroy();
        stopRefreshThread();
        // Pairs with nativeCreate in MyApplication.onCreate, which runs once per process, so only
        // a finishing screen destroys the SDK; one the system recreates keeps it.
        if (isFinishing()) UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    /**
     * The label starts blank and RefreshThread fills in the SSID. Taps first check the stored
     * agreement and then location.
     */
    public final void setupWifiButton() {
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false means agreeing only closes the prompt. Wi-Fi settings open only
                // when location is already granted. On 0 the system dialog is shown and the user
                // taps again.
                if (!checkPrivacy(MainActivity.this, false)) return;

                int locationState = requestLocationPermission(true);

                if (locationState == 1) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });
//      默认显示为空
        wifiButton.setText("");
    }
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public final void handleBackPress() {
        // Two presses within 2000 ms exit. Example: presses at t=0 and t=1500 exit the app; at t=0
        // and t=2500, the second press only shows the toast again and restarts the window.
        boolean firstPress = System.currentTimeMillis() - lastBackPressTime > 2000;
        if (firstPress) {
            lastBackPressTime = System.currentTimeMillis();
            CommonUtils.showToast(this, getString(R.string.ShowMsg_DClickExit));
            return;
        }
        CommonUtils.exitApp();
        finish();

    }


    /**
     * 检查是否同意隐私协议
     */
    public final boolean checkPrivacyAgreed(boolean openNext) {
        // Returns true when the check is off, or when the stored flag is true (also asking for any
        // missing required permissions). Otherwise it shows the prompt and returns false at once,
        // before the user answers. A stored value that is not a Boolean counts as not agreed.
        if (!privacyCheckEnabled) {
            return true;
        }
        Object obj = PrefUtils.get(this, "PrivacyKey", false);
        boolean agreed = obj instanceof Boolean ? (Boolean) obj : false;
        if (agreed) {
            requestPermissions(REQUIRED_PERMISSIONS, REQUEST_ALL_PERMISSIONS, true);
            return true;
        }
        promptView.show(getString(R.string.lossFollowTips), null,
                getString(R.string.privacyDisagree), getString(R.string.privacyAgree),
                0, new lxPromitView.Callback() {
                    @Override
                    public void onContentView(lxPromitView promptView, TextView view) {
                        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        setPrivacyTip(MainActivity.this, view);
                    }

                    @Override
                    public void onButtonClick(lxPromitView promptView,
                                              lxPromitView.Button btnType) {
                        // The prompt closes on either button; only Ok stores the flag and, when
                        // openNext was set, opens the control screen.
                        promptView.dismiss();
                        if (btnType == lxPromitView.Button.Ok) {
                            PrefUtils.put(MainActivity.this,
                                    "PrivacyKey", true
                            );
                            if (openNext) {
                                openNewControl(MainActivity.this);
                            }
                        }
                    }
                }
        );
        return false;
    }


    public final void openNewControlPage() {
        CommonUtils.openActivity(this, NewControlActivity.class, null);
    }

    /**
     * The policy link passes false and the terms link passes true. Request code 202 lets
     * onActivityResult close the prompt when the screen returns RESULT_OK.
     */
    public final void openPrivacyPage(boolean isTerms) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(
                "eIsTemsKey", isTerms
        );
        CommonUtils.openActivityForResult(this, ActivityPrivacy.class, bundle, 202);
    }

    /**
     * 设置隐私协议提示
     */
    public final void setPrivacyText(TextView privacyTextView) {
        String policy = getString(R.string.privacyPolicyTxt);
        String termsOfService = getString(R.string.privacyTermsServicesTxt);
        String format = getString(R.string.privacyContent);
        format = String.format(Locale.ENGLISH, format, policy, termsOfService);

        int policyStart = format.indexOf(policy);
        int policyEnd = policyStart + policy.length();
        int termsStart = format.indexOf(termsOfService);
        int termsEnd = termsStart + termsOfService.length();

        SpannableStringBuilder sbText = new SpannableStringBuilder();
        sbText.append(format);

        LogUtils.d(
                "MainActivity", "onSetPrivacyTipView: pyst:%d, pyen:%d", policyStart, policyEnd
        );

        sbText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openPrivacyPolicy(MainActivity.this, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sbText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openPrivacyPolicy(MainActivity.this, true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sbText.setSpan(new ForegroundColorSpan(PRIVACY_TEXT_COLOR),
                policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbText.setSpan(new ForegroundColorSpan(PRIVACY_TEXT_COLOR),
                termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyTextView.setText(sbText);
        // A transparent highlight hides the tap flash; LinkMovementMethod is what makes the
        // clickable spans react to touches.
        privacyTextView.setHighlightColor(Color.TRANSPARENT);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wi-Fi按钮左上角显示
     */
    public final void layoutWifiViews(boolean alignCenter) {
        float margin = wifiHeight * 0.05f;
        float totalMargin = margin * 2;
        int paddingHorizontal = (int) (wifiHeight * 0.1f);
        float x = topMargin;
        float y = topMargin + (iconSize - wifiHeight) / 2;

        CommonUtils.setFrame(x, y, wifiWidth, wifiHeight, wifiView);
        CommonUtils.setFrame(margin, margin, wifiWidth - totalMargin, wifiHeight - totalMargin, wifiButton);

        // 显示区域设置
        wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, wifiHeight / 2.5f);
        CommonUtils.setRoundBackground(Color.TRANSPARENT, 0, 0x50FFFFFF, wifiHeight / 2, wifiButton);
        CommonUtils.setRoundBackground(Color.TRANSPARENT, (int) (wifiHeight * STATUS_MESSAGE_BUTTON_MARGIN_RATIO),
                Color.WHITE, wifiHeight / 2, wifiView);
        wifiButton.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
    }

    /**
     * 更新界面标签
     */
    public final void updateLabels() {
        // Update button labels
        startButton.setText(getString(R.string.start_btn));
        settingsButton.setText(getString(R.string.act_setting_title));
        privacyButton.setText(getString(R.string.act_setting_Privacy));
        // Reloads the labels from resources on every resume, then re-centers privacyButton because
        // its width follows the text. The guard skips this until layoutButtons has stored sizes.
        if (0 < screenLongSide
                && 0 < screenShortSide
                && 0 < buttonHeight) {
            float margin = topMargin * 2 + CommonUtils.getTextWidth(privacyButton);
            CommonUtils.setFrame((screenLongSide - margin) / 2,
                    screenShortSide - buttonHeight,
                    margin, buttonHeight, privacyButton);
        }
    }

    public final void startRefreshThread() {
        // Stopping first leaves at most one refresh thread started by this method.
        stopRefreshThread();
        if (refreshThread == null) {
            refreshThread = new RefreshThread();
            refreshThread.start();
        }
    }

    public final void stopRefreshThread() {
        if (refreshThread != null) {
            refreshThread.running = false;
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    /**
     * Reads the count written by saveIntPref; returns 0 when nothing is stored.
     */
    private int getIntPref(String key) {
        return (int) PrefUtils.get(this,
                "KLM-" + key, 0
        );
    }
}
