/*
 * Builds a dimmed overlay in code that absorbs clicks, with a horizontal progress bar centred
 * across the screen and a percentage text above it. setProgress updates both together, and the
 * constructor starts them at 0%.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The firmware upgrade overlay: a progress bar and its percentage over a dimmed screen.
 */
public class lxUpgradeView extends FrameLayout {

    public final ProgressBar progressBar;
    public final TextView percentText;

    public lxUpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCC000000);
        // Keeps taps from reaching the settings below while the upgrade runs.
        setClickable(true);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // These margins are raw pixels, not dp, so the inset is 120 px at every screen density.
        barParams.leftMargin = barParams.rightMargin = 120;
        addView(progressBar, barParams);
        percentText = new TextView(context);
        percentText.setTextColor(Color.WHITE);
        percentText.setTextSize(24);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // With vertical centring, a bottom margin moves the text 100 px up from the centre, above
        // the bar.
        textParams.bottomMargin = 100;
        addView(percentText, textParams);
        setProgress(0);
    }

    public void setProgress(int percent) {
        // The bar's maximum is 100, so percent maps straight onto it. The text shows the number as
        // passed, so 42 gives 42%.
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }
}
