/*
 * Sets up state for the whole process. On creation it creates the native SDK, raises
 * MainActivity.sdkReady, keeps the application context and loads five sound effects into a shared
 * SoundPool. playSound later looks up a loaded id by its number, 1 to 5, and plays it at full
 * volume on both channels.
 */
package com.renberio.camtechfpv;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.sdk.UAVSDK;
import com.lcfld.idam3.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {

    public static int designWidth = 960;
    public static int designHeight = 540;

    public static String logFilePath;
    public static SimpleDateFormat fileNameTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static String currentLogName = null;

    public static SoundPool soundPool;
    public static HashMap soundIds = new HashMap();
    public static Context appContext = null;
    /**
     * Up to four sounds can play at once on the music stream. Each load returns an id for
     * SoundPool.play, stored under keys 1 to 5.
     */
    public void loadSounds(){
        SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
        //传入音频数量
        soundPoolBuilder.setMaxStreams(4);
        //AudioAttributes是一个封装音频各种属性的方法
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        //设置音频流的合适的属性
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        //加载一个AudioAttributes
        soundPoolBuilder.setAudioAttributes(attrBuilder.build());
        soundPool = soundPoolBuilder.build();
        //加载音频文件
        soundIds.put(1,soundPool.load(this, R.raw.takephoto,1));
        soundIds.put(2,soundPool.load(this, R.raw.button,1));
        soundIds.put(3,soundPool.load(this, R.raw.btn_middle,1));
        soundIds.put(4,soundPool.load(this, R.raw.recode_start,1));
        soundIds.put(5,soundPool.load(this, R.raw.recode_stop,1));
    }

    /**
     * sound must be a key from 1 to 5 filled by loadSounds. loop follows SoundPool.play (0 plays
     * once, -1 repeats endlessly). Returns the stream id, or 0 if playback failed.
     */
    public static int playSound(int sound, int loop) {
        //第一个参数为即将播放的音频资源的标识
        int streamId = soundPool.play((int)
                soundIds.get(sound), 1, 1, 0, loop, 1);
        return streamId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process, before any activity, so MainActivity sees
        // sdkReady set in its own onCreate.
        UAVSDK.getInstance().nativeCreate();
        MainActivity.sdkReady = true;
        appContext = this;
        loadSounds();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
