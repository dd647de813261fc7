/*
 * Gathers stateless static helpers that screens call directly. The two activity starters share
 * newIntent, so both attach extras the same way.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * View, screen and app helpers shared by the screens.
 */
public class CommonUtils {

    /**
     * Places view at (x, y) with size w x h inside its FrameLayout parent; a width or height of -1
     * stays MATCH_PARENT.
     */
    public static void setFrame(float x, float y, float w, float h, View view) {
        // An exact -1 keeps MATCH_PARENT, and other sizes round to whole pixels. LEFT|TOP gravity
        // makes the margins act as the view's position, so x 10.6 and y 20.4 give margins of 11
        // and 20.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                w == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(w),
                h == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(h),
                Gravity.LEFT | Gravity.TOP);
        lp.leftMargin = Math.round(x);
        lp.topMargin = Math.round(y);
        view.setLayoutParams(lp);
    }

    public static void setRoundBackground(int fillColor, int strokeWidth, int strokeColor, float radius, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        // Each call makes a new drawable, replacing whatever background the view had.
        view.setBackground(drawable);
    }

    public static float getTextWidth(TextView textView) {
        // Measures the whole current text as one run with the view's paint, in pixels, ignoring
        // padding and line wrapping.
        return textView.getPaint().measureText(textView.getText().toString());
    }

    /** The connected network's name without its quotes, empty when there is none. */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        String ssid = info.getSSID();
        // The system quotes names it can decode as UTF-8, so "Drone_1" in quotes becomes Drone_1.
        // The length check keeps a lone quote character from being cut to an invalid range.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static void openActivity(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(newIntent(activity, cls, bundle));
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(newIntent(activity, cls, bundle), requestCode);
    }

    private static Intent newIntent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle leaves the intent without extras.
        if (bundle != null) intent.putExtras(bundle);
        return intent;
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Activity activity) {
        // The data URI is package: followed by this app's package name, which the settings action
        // uses to pick the app.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Ends the app's process the Android way. */
    public static void exitApp() {
        // Killing its own process ends the app at once, and activities receive no further
        // lifecycle callbacks.
        Process.killProcess(Process.myPid());
    }
}
