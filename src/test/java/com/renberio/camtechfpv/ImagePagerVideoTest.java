/*
 * Drives the video viewer screen end to end. Each test encodes a real short MP4 into the app
 * cache, passes its path in the intent extra and starts the screen through TestHost. The long test
 * walks the player through loading, pause, a drag while paused, resume, the top and bottom bars
 * hiding on their own, a tap that brings them back, and the automatic close when the clip ends.
 * tearDown resets TestHost after every test, so each test starts from a fresh host.
 */
package com.renberio.camtechfpv;

import static com.renberio.camtechfpv.TestHost.idleFor;
import static com.renberio.camtechfpv.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lxProLib.lgAVPlayer;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class ImagePagerVideoTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /** A 3 s clip of 64x48 frames at 10 fps, each a shade lighter. */
    private static File makeClip() throws Exception {
        // The fixed name means each call overwrites the last clip. 30 frames at 10 fps give the
        // 3000 ms that the seek bar maximum and the "00:03" label are checked against.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(clip, 10);
        for (int i = 0; i < 30; i++) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            // Plane 0 gets one value per frame, rising by 8. Frame 0 is -128 and frame 29 is 29 ×
            // 8 − 128 = 104, so no two frames match and none wraps past the byte range.
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 8 - 128));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return clip;
    }

    private static void tap(View view) {
        // Down and up share one timestamp and one point (10, 10), so the view sees a plain tap
        // rather than a held press or a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void playsPausesSeeksHidesItsBarsAndClosesAtTheEnd() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerVideo.class)
                .putExtra(ImagePagerVideo.EXTRA_VIDEO_URL, makeClip().getPath());
        ImagePagerVideo activity = TestHost.start(ImagePagerVideo.class, intent);
        idleUntil(() -> activity.loadingText.getVisibility() == View.GONE);
        assertEquals("00:03", activity.totalTimeText.getText().toString());
        // Progress above zero shows playback is running before the play button is pressed, so that
        // click switches the player into Pause.
        idleUntil(() -> activity.seekBar.getProgress() > 0);
        assertEquals(3000, activity.seekBar.getMax());

        activity.playButton.performClick();
        idleFor(50);
        assertEquals(lgAVPlayer.Ste.Pause, activity.player.PlayState());
        // Reading the position twice, 300 ms apart, shows that the paused player does not move.
        long pausedAt = activity.player.GetCurTimeMs();
        idleFor(300);
        assertEquals(pausedAt, activity.player.GetCurTimeMs());
        // Dragged while paused, so the position holds still until play goes on: the first one
        // after that is the dragged time's, however late it is read.
        activity.seekBar.setProgress(2000);
        activity.seekBarListener.onStopTrackingTouch(activity.seekBar);
        activity.playButton.performClick();
        idleFor(50);
        assertEquals(lgAVPlayer.Ste.Start, activity.player.PlayState());
        assertTrue(activity.playing);
        // The one-element array lets the lambda keep the last value it read, for the assertion
        // message.
        long[] after = {pausedAt};
        idleUntil(() -> (after[0] = activity.player.GetCurTimeMs()) != pausedAt);
        assertTrue("seeked to " + after[0], after[0] >= 2000);

        // 4500 ms of main-looper time with no touch must leave both bars hidden. One tap on the
        // video view then shows them again at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.GONE, activity.topLayout.getVisibility());
        assertEquals(View.GONE, activity.bottomLayout.getVisibility());
        tap(activity.videoView);
        assertEquals(View.VISIBLE, activity.topLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());

        // With no further input the screen must finish by itself when the clip runs out, and it
        // leaves the player in Stop.
        idleUntil(activity::isFinishing);
        assertEquals(lgAVPlayer.Ste.Stop, activity.player.PlayState());
    }

    @Test
    public void backButtonCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerVideo.class)
                .putExtra(ImagePagerVideo.EXTRA_VIDEO_URL, makeClip().getPath());
        ImagePagerVideo activity = TestHost.start(ImagePagerVideo.class, intent);
        // Back closes the screen at once, without waiting for the clip to load.
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
