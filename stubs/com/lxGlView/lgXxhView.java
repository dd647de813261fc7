package com.lxGlView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's GL video view, which can't be had here. It keeps the last frame and
 * redraws; no GL renderer is rebuilt, so it shows the frame's luma plane in grey.
 */
public class lgXxhView extends View {

    private Bitmap frame;
    private final Rect dst = new Rect();

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    /** yuv is an I420 frame of width x height. */
    public void renderFrame(byte[] yuv, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = yuv[i] & 0xFF;
            pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) return;
        // Fits the frame into the view, keeping its shape.
        float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
        int w = Math.round(frame.getWidth() * scale), h = Math.round(frame.getHeight() * scale);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(frame, null, dst, null);
    }
}
