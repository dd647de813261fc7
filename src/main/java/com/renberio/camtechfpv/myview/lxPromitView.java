/*
 * Builds a dimmed full-screen overlay in code, with a centred panel holding the title, the content
 * and a row of two equal buttons. show stores the callback, fills the texts and lets the callback
 * adjust the content view, and only then makes the overlay visible. Each button tap goes to the
 * callback with its Button value, and the overlay stays up until dismiss is called. A later show
 * replaces the earlier callback.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A full-screen prompt: a title, a content text and two buttons on a dimmed backdrop. Hidden until
 * show(); the callback decides when to dismiss it.
 */
public class lxPromitView extends FrameLayout {

    public enum Button {
        Cancel,
        Ok
    }

    public interface Callback {
        void onContentView(lxPromitView view, TextView contentView);

        void onButtonClick(lxPromitView view, Button button);
    }

    private final LinearLayout panel;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelButton;
    private final TextView okButton;
    private Callback callback;

    public lxPromitView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        // Taps outside the panel stop here instead of reaching the screen behind.
        setClickable(true);
        setVisibility(GONE);

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFF7F7F6);
        int pad = dp(16);
        panel.setPadding(pad, pad, pad, pad);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleView = newText(context, 20, Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        panel.addView(titleView);
        contentView = newText(context, 16, 0xFF333333);
        contentView.setPadding(0, pad, 0, pad);
        panel.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        panel.addView(buttons);
        cancelButton = newButton(context, Button.Cancel, Color.GRAY);
        okButton = newButton(context, Button.Ok, 0xFF2E7D32);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, dp(44), 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, dp(44), 1));
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates, so 16 dp gives 32 px at density 2.0 and 24 px at
        // density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static TextView newText(Context context, float sizeSp, int color) {
        TextView text = new TextView(context);
        // One-argument setTextSize takes scaled pixels, so these sizes follow the user's font
        // scale.
        text.setTextSize(sizeSp);
        text.setTextColor(color);
        return text;
    }

    private TextView newButton(Context context, Button type, int color) {
        TextView button = newText(context, 18, Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(color);
        // The lambda captures the Button value, so both buttons share this code and the callback
        // can tell them apart. A tap with no callback set does nothing.
        button.setOnClickListener(v -> {
            if (callback != null) callback.onButtonClick(this, type);
        });
        return button;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The panel takes the middle three fifths of the width.
        LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        // At 960 px wide each margin is 192 px, which leaves the panel 576 px.
        lp.leftMargin = lp.rightMargin = w / 5;
        // Posted so the changed margins are laid out in a later pass, not during the layout that
        // reported this size.
        post(panel::requestLayout);
    }

    /** content may be null: the callback fills contentView in onContentView. */
    public void show(String title, String content, String cancelText, String okText, int style, Callback callback) {
        this.callback = callback;
        titleView.setText(title);
        contentView.setText(content == null ? "" : content);
        cancelButton.setText(cancelText);
        okButton.setText(okText);
        // Called before the overlay becomes visible, so whatever the callback sets on contentView
        // is already in place when it appears.
        if (callback != null) callback.onContentView(this, contentView);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
