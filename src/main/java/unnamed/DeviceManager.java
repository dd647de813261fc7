/*
 * One shared instance checks the SDK before a firmware upgrade, reads the image file into memory
 * and sends it from its own thread in 256-byte chunks. It reports to progressListener after each
 * chunk. Reports come from that thread, not the main thread, so a listener must move any UI work
 * over itself. stopUpgrade and a later startUpgrade both replace upgradeThread, and a sender that
 * finds it is no longer current stops without reporting.
 */
package unnamed;

import com.example.sdk.UAVSDK;
import com.lxProLib.lxPro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Drone settings reached from the settings screen: the firmware upgrade and the drone's Wi-Fi
 * name.
 */
public class DeviceManager {

    public interface OnProgressListener {
        /** state 1 while sending with fraction 0..1, 2 when done, negative on a drone error. */
        void onProgress(BufferManager bufferManager, int state, float fraction);
    }

    public static final int STATE_SENDING = 1;
    public static final int STATE_DONE = 2;
    private static final int CHUNK_SIZE = 256;

    private static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    public volatile OnProgressListener progressListener;
    private volatile Thread upgradeThread;

    public boolean isConnected() {
        return UAVSDK.getInstance().isConnected();
    }

    /** The upgrade goes through the native SDK, so it needs the SDK created. */
    public boolean isUpgradeSupported() {
        return UAVSDK.getInstance().isCreated();
    }

    /** A negative error code when the upgrade can't start, else 0 and the image is sent. */
    public int startUpgrade(String imagePath) {
        File image = imagePath == null ? null : new File(imagePath);
        if (image == null || !image.isFile()) return UAVSDK.ERR_NO_IMAGE;
        byte[] data;
        try {
            data = Files.readAllBytes(image.toPath());
        } catch (IOException e) {
            return UAVSDK.ERR_NO_IMAGE;
        }
        // The SDK is told the full length before any chunk is sent. A negative answer is returned
        // as it is, and no thread starts.
        int ret = UAVSDK.getInstance().beginUpgrade(data.length);
        if (ret < 0) return ret;
        BufferManager buffer = new BufferManager(data);
        Thread thread = new Thread(() -> send(buffer), "upgrade");
        upgradeThread = thread;
        thread.start();
        return 0;
    }

    private void send(BufferManager buffer) {
        UAVSDK sdk = UAVSDK.getInstance();
        byte[] chunk = new byte[CHUNK_SIZE];
        try {
            int n;
            while ((n = buffer.read(chunk)) > 0) {
                int ret = sdk.writeUpgrade(chunk, n);
                // Checked after every write, so a stopped or replaced upgrade ends quietly without
                // an abort or report of its own.
                if (upgradeThread != Thread.currentThread()) return;
                if (ret < 0) {
                    sdk.abortUpgrade();
                    report(buffer, ret);
                    return;
                }
                report(buffer, STATE_SENDING);
            }
        } catch (InterruptedException e) {
            return;
        }
        int ret = sdk.endUpgrade();
        // The final report goes out only if this is still the current upgrade, and a negative code
        // from endUpgrade replaces STATE_DONE.
        if (upgradeThread == Thread.currentThread()) report(buffer, ret < 0 ? ret : STATE_DONE);
    }

    private void report(BufferManager buffer, int state) {
        OnProgressListener listener = progressListener;
        // The listener is read once, so it cannot turn null between the check and the call.
        // fraction is bytes sent over size, so 512 of 1000 gives 0.512.
        if (listener != null) listener.onProgress(buffer, state, (float) buffer.position() / buffer.size());
    }

    public void stopUpgrade() {
        Thread thread = upgradeThread;
        upgradeThread = null;
        if (thread != null) {
            thread.interrupt();
            UAVSDK.getInstance().abortUpgrade();
        }
    }

    /** The drone's answer: 0 or more when it took the name, negative on an error. */
    public int setWifiSsid(String ssid) {
        return UAVSDK.getInstance().setWifiSsid(ssid);
    }

    public String getErrorText(int code) {
        return lxPro.GetEidInFo(code);
    }
}
