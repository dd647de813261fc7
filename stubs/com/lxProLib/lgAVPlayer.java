package com.lxProLib;

import android.content.Context;
import android.os.Handler;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;

import java.io.File;

/**
 * Stand-in for the maker's video player library, which can't be had here. It plays a video file
 * through JCodec: it opens the file, decodes the frames at their own pace on a worker thread and
 * hands each one to Interface as I420 bytes. Every callback arrives on the main thread.
 */
public class lgAVPlayer {

    public enum Ste {
        Open,
        Start,
        Pause,
        Stop
    }

    public interface AVPlayerInterface {
        void lgAVPlayerSateCallback(lgAVPlayer player, Ste ste);

        void lgAVPlayerStreamCallback(lgAVPlayer player, long pts, byte[] yuvData, int codecID, int width, int height);

        void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] data);
    }

    public volatile AVPlayerInterface Interface;
    private final Handler mainHandler;
    private volatile Ste state = Ste.Stop;
    private volatile long curTimeMs;
    private volatile long durTimeMs;
    /** A seek the worker has not done yet, in ms; -1 for none. */
    private volatile long seekToMs = -1;
    private Thread worker;

    public lgAVPlayer(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /** type is the stream kind of the maker's library; a file plays whatever it is. */
    public synchronized void StartPlay(int type, String path) {
        StopPlay();
        state = Ste.Open;
        curTimeMs = 0;
        seekToMs = -1;
        Thread thread = new Thread(() -> play(path), "lgAVPlayer");
        worker = thread;
        thread.start();
    }

    private void play(String path) {
        try (SeekableByteChannel channel = NIOUtils.readableChannel(new File(path))) {
            FrameGrab grab = FrameGrab.createFrameGrab(channel);
            durTimeMs = (long) (grab.getVideoTrack().getMeta().getTotalDuration() * 1000);
            if (!isCurrent()) return;
            postState(Ste.Open);
            synchronized (this) {
                if (state == Ste.Open) state = Ste.Start;
            }
            postState(Ste.Start);
            long clockBase = System.currentTimeMillis();
            long ptsBase = 0;
            while (isCurrent()) {
                long seek = seekToMs;
                if (seek >= 0) {
                    seekToMs = -1;
                    grab.seekToSecondPrecise(seek / 1000.0);
                    clockBase = System.currentTimeMillis();
                    ptsBase = seek;
                }
                PictureWithMetadata frame = grab.getNativeFrameWithMetadata();
                if (frame == null) break;
                long pts = (long) (frame.getTimestamp() * 1000);
                // Waits for the frame's time; while paused the frame is held and the clock restarts.
                while (isCurrent() && seekToMs < 0) {
                    if (state == Ste.Pause) {
                        clockBase = System.currentTimeMillis();
                        ptsBase = curTimeMs;
                    } else if (pts - ptsBase <= System.currentTimeMillis() - clockBase) {
                        break;
                    }
                    Thread.sleep(5);
                }
                if (!isCurrent() || seekToMs >= 0) continue;
                curTimeMs = pts;
                Picture picture = frame.getPicture().cropped();
                byte[] yuv = toI420(picture);
                mainHandler.post(() -> {
                    AVPlayerInterface callback = Interface;
                    if (callback != null) {
                        callback.lgAVPlayerStreamCallback(this, pts, yuv, 0, picture.getWidth(), picture.getHeight());
                    }
                });
            }
        } catch (InterruptedException e) {
            return;
        } catch (Exception e) {
            // A file that can't be read or decoded ends playback like its end does.
        }
        synchronized (this) {
            if (!isCurrent()) return;
            worker = null;
            state = Ste.Stop;
        }
        postState(Ste.Stop);
    }

    private synchronized boolean isCurrent() {
        return worker == Thread.currentThread();
    }

    /** JCodec keeps samples as signed bytes, 128 below their value. */
    private static byte[] toI420(Picture picture) {
        byte[] yuv = new byte[picture.getWidth() * picture.getHeight() * 3 / 2];
        int offset = 0;
        for (int plane = 0; plane < 3; plane++) {
            byte[] data = picture.getPlaneData(plane);
            int n = Math.min(data.length, yuv.length - offset);
            for (int i = 0; i < n; i++) yuv[offset + i] = (byte) (data[i] + 128);
            offset += n;
        }
        return yuv;
    }

    private void postState(Ste ste) {
        mainHandler.post(() -> {
            AVPlayerInterface callback = Interface;
            if (callback != null) callback.lgAVPlayerSateCallback(this, ste);
        });
    }

    public synchronized void PausePlay() {
        if (state != Ste.Start) return;
        state = Ste.Pause;
        postState(Ste.Pause);
    }

    public synchronized void ContinuePlay() {
        if (state != Ste.Pause) return;
        state = Ste.Start;
        postState(Ste.Start);
    }

    /** Seeks to ms from the start. */
    public void SetTimeMs(long ms) {
        seekToMs = Math.max(0, Math.min(ms, durTimeMs));
    }

    public long GetCurTimeMs() {
        return curTimeMs;
    }

    public long GetDurTimeMs() {
        return durTimeMs;
    }

    public Ste PlayState() {
        return state;
    }

    /** Stops playback; Stop is reported once, here or at the end of the file. */
    public synchronized void StopPlay() {
        Thread thread = worker;
        if (thread == null) return;
        worker = null;
        thread.interrupt();
        state = Ste.Stop;
        postState(Ste.Stop);
    }

    public void lgAvRelease() {
        StopPlay();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
