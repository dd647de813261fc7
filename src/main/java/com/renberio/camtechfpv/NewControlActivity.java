/*
 * Declares an activity with a single override, which passes configuration changes straight to the
 * base class and builds nothing of its own.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The control page that Start opens. Its flight controls are not part of this code.
 */
public class NewControlActivity extends Activity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
