/*
 * Stacks an image above a text in a vertical layout whose heights are split by weight. A tap only
 * calls selectListener and does not change the button's own state. The listener decides which
 * button is checked by calling setChecked, which swaps between the two images and the two text
 * colours given to setup.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button with an image over its text, shown plain or selected.
 */
public class lxVTextBtn extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(lxVTextBtn button);
    }

    public OnSelectListener selectListener;
    public final ImageView imageView;
    public final TextView textView;
    private int imageRes;
    private int selectedImageRes;
    private int textColor;
    private int selectedColor;
    private boolean checked;

    public lxVTextBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // A height of 0 with a weight of 0 gives the text no space until setImgSel sets its
        // weight.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0));
        setOnClickListener(v -> {
            if (selectListener != null) selectListener.onSelect(this);
        });
    }

    public void setup(int imageRes, int selectedImageRes, String text, int textColor, int selectedColor) {
        this.imageRes = imageRes;
        this.selectedImageRes = selectedImageRes;
        this.textColor = textColor;
        this.selectedColor = selectedColor;
        textView.setText(text);
        // Reapplies the current checked state so the new images and colours show at once, without
        // waiting for the next setChecked.
        setChecked(checked);
    }

    /** The image takes this fraction of the height, the text the rest. */
    public void setImgSel(float scale) {
        ((LayoutParams) imageView.getLayoutParams()).weight = scale;
        ((LayoutParams) textView.getLayoutParams()).weight = 1 - scale;
        // Editing the weights in place does not start a layout by itself, so requestLayout is
        // called here. A scale of 0.7 gives the image 70% of the height and the text 30%.
        requestLayout();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        imageView.setImageResource(checked ? selectedImageRes : imageRes);
        textView.setTextColor(checked ? selectedColor : textColor);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
