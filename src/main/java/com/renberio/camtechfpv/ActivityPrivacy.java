package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lcfld.idam3.R;

import unnamed.LocaleUtils;

/**
 * Shows the privacy policy, or the terms of service when the extra eIsTemsKey is true. Back closes
 * it.
 */
public class ActivityPrivacy extends Activity {

    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applyLocale(this);
        boolean isTerms = getIntent().getBooleanExtra("eIsTemsKey", false);
        titleText = new TextView(this);
        titleText.setText(isTerms ? R.string.privacyTermsServicesTxt : R.string.privacyPolicyTxt);
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setBackgroundColor(0xFF000000);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().heightPixels * 0.06f);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        setContentView(titleText);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
