/*
 * Wraps an EditText that fills the frame and is limited to one line, with white text and a grey
 * hint on a dark background. setup fills it and getText reads it back as a plain String.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A one-line text input.
 */
public class lgInputView extends FrameLayout {

    public enum Type {
        TEXT
    }

    public final EditText editText;

    public lgInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(0xFF999999);
        editText.setBackgroundColor(0xFF2B2B2B);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setup(Type type, String text, String hint) {
        // Only TEXT changes the input type, and a null type leaves the EditText's default. Text
        // and hint are always replaced.
        if (type == Type.TEXT) editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(text);
        editText.setHint(hint);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
