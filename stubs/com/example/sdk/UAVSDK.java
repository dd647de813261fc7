package com.example.sdk;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the drone's native SDK, which can't be had here; no drone is reached. It keeps the
 * state a drone on the link would have: not connected until a test's own call to setConnected
 * connects it; then it takes a firmware image and a Wi-Fi name and answers as the device would,
 * with a negative code for bad input.
 */
public class UAVSDK {

    public static final int ERR_NOT_CONNECTED = -1;
    public static final int ERR_BAD_PARAM = -2;
    public static final int ERR_BUSY = -3;
    public static final int ERR_NO_IMAGE = -4;
    public static final int ERR_INCOMPLETE = -5;

    /** A Wi-Fi name has at most 32 bytes. */
    private static final int MAX_SSID_BYTES = 32;
    /** How long the device takes to store each chunk of the image. */
    private static final long CHUNK_WRITE_MS = 10;

    public interface LinkListener {
        void onLinkChanged(int connectState);
    }

    private static final UAVSDK instance = new UAVSDK();

    public static UAVSDK getInstance() {
        return instance;
    }

    private boolean created;
    private boolean connected;
    private String wifiSsid = "";
    private int imageSize = -1;
    private int imageReceived;
    public LinkListener linkListener;

    public synchronized void nativeCreate() {
        created = true;
    }

    public synchronized void nativeDestroy() {
        created = false;
    }

    public synchronized boolean isCreated() {
        return created;
    }

    /** Plays the drone joining (true) or leaving (false) the link. */
    public void setConnected(boolean connected) {
        LinkListener listener;
        synchronized (this) {
            if (this.connected == connected) return;
            this.connected = connected;
            if (!connected) imageSize = -1;
            listener = linkListener;
        }
        if (listener != null) listener.onLinkChanged(getConnectState());
    }

    public synchronized boolean isConnected() {
        return created && connected;
    }

    /** 1 connected, 0 not. */
    public synchronized int getConnectState() {
        return isConnected() ? 1 : 0;
    }

    public synchronized int beginUpgrade(int size) {
        if (!isConnected()) return ERR_NOT_CONNECTED;
        if (size <= 0) return ERR_NO_IMAGE;
        if (imageSize >= 0) return ERR_BUSY;
        imageSize = size;
        imageReceived = 0;
        return 0;
    }

    /** Takes the next chunk of the image; returns the bytes received so far. */
    public int writeUpgrade(byte[] data, int length) throws InterruptedException {
        Thread.sleep(CHUNK_WRITE_MS);
        synchronized (this) {
            if (!isConnected()) return ERR_NOT_CONNECTED;
            if (imageSize < 0 || data == null || length <= 0 || imageReceived + length > imageSize) return ERR_BAD_PARAM;
            imageReceived += length;
            return imageReceived;
        }
    }

    /** 0 once the whole image came in, else ERR_INCOMPLETE; either way the upgrade is over. */
    public synchronized int endUpgrade() {
        if (!isConnected()) return ERR_NOT_CONNECTED;
        boolean complete = imageSize > 0 && imageReceived == imageSize;
        imageSize = -1;
        return complete ? 0 : ERR_INCOMPLETE;
    }

    public synchronized void abortUpgrade() {
        imageSize = -1;
    }

    public synchronized int setWifiSsid(String ssid) {
        if (!isConnected()) return ERR_NOT_CONNECTED;
        int bytes = ssid == null ? 0 : ssid.getBytes(StandardCharsets.UTF_8).length;
        if (bytes == 0 || bytes > MAX_SSID_BYTES) return ERR_BAD_PARAM;
        wifiSsid = ssid;
        return 0;
    }

    public synchronized String getWifiSsid() {
        return wifiSsid;
    }
}
