/*
 * Builds the privacy or terms page in code when the activity is created, sizing all text and
 * padding from the screen height in pixels so the page scales with the display. The saved language
 * is applied first. The title and content texts are then chosen from the intent extra, stacked in
 * a vertical layout and wrapped in a black scroll view. Back returns RESULT_OK to a screen that
 * started it for a result.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcfld.idam3.R;

import unnamed.LocaleUtils;

/**
 * Shows the privacy policy, or the terms of service when the extra eIsTemsKey is true: the title,
 * then the document's text, scrolling when it is longer than the screen. Back closes it with
 * RESULT_OK.
 */
public class ActivityPrivacy extends Activity {

    public TextView titleText;
    public TextView contentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any string is set, so the resource texts below come out in the language
        // saved in settings.
        LocaleUtils.applyLocale(this);
        boolean isTerms = getIntent().getBooleanExtra("eIsTemsKey", false);
        float height = getResources().getDisplayMetrics().heightPixels;
        titleText = new TextView(this);
        titleText.setText(isTerms ? R.string.privacyTermsServicesTxt : R.string.privacyPolicyTxt);
        titleText.setTextColor(Color.WHITE);
        // The title is 6% of the screen height in pixels, so a 540 px tall screen gives 32.4 px.
        // The content below uses 4%, which is 21.6 px, and its padding truncates that to 21 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.06f);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        contentText = new TextView(this);
        contentText.setText(isTerms ? R.string.privacyTermsServicesContent : R.string.privacyPolicyContent);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.04f);
        int padding = (int) (height * 0.04f);
        contentText.setPadding(padding, padding, padding, padding);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(titleText);
        page.addView(contentText);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.BLACK);
        scrollView.addView(page);
        setContentView(scrollView);
    }

    @Override
    public void onBackPressed() {
        // The prompt that a link opened this page from closes on RESULT_OK (request 202).
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sizes computed in onCreate are not recomputed here.
        super.onConfigurationChanged(newConfig);
    }
}
