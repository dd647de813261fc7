/*
 * One shared instance registers as the SDK's link listener in onCreate and clears that in
 * onDestroy. Each link change becomes a DeviceEvent and a Status, given first to listener and then
 * to secondaryListener. Each listener gets onDeviceEvent before onStatusChanged. attach and detach
 * decide whether delivery runs on an activity's main thread or directly on the SDK's calling
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.example.sdk.UAVSDK;

/**
 * The shared drone link. The screen in front forwards its lifecycle here and sets listener while
 * it is in front; link changes reported by the SDK reach the listeners set at that moment, on the
 * attached activity's main thread.
 */
public class UavController implements UAVSDK.LinkListener {

    public enum Status {
        Connected,
        Disconnected
    }

    public interface Listener {
        void onDeviceEvent(DeviceEvent event, DeviceEvent.Type type);

        void onStatusChanged(Status status);
    }

    private static final UavController instance = new UavController();

    public static UavController getInstance() {
        return instance;
    }

    public Listener listener;
    public Listener secondaryListener;
    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        UAVSDK.getInstance().linkListener = this;
    }

    /** The link runs in the SDK whatever the screen does, so these have nothing to do. */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Cleared only while this instance still holds the slot, so a listener registered by
        // something else stays.
        if (UAVSDK.getInstance().linkListener == this) UAVSDK.getInstance().linkListener = null;
    }

    public boolean isConnected() {
        return UAVSDK.getInstance().isConnected();
    }

    /** 1 connected, 0 not. */
    public int getConnectState() {
        return UAVSDK.getInstance().getConnectState();
    }

    @Override
    public void onLinkChanged(int connectState) {
        // Listeners are read before posting, so the ones set when the change arrives are told even
        // if a screen swaps them before the post runs.
        final Listener first = listener;
        final Listener second = secondaryListener;
        // State 1 means connected, and every other value counts as disconnected.
        final DeviceEvent.Type type = connectState == 1 ? DeviceEvent.Type.Connected : DeviceEvent.Type.Disconnected;
        final Status status = connectState == 1 ? Status.Connected : Status.Disconnected;
        Runnable tell = () -> {
            for (Listener l : new Listener[]{first, second}) {
                if (l == null) continue;
                l.onDeviceEvent(new DeviceEvent(type), type);
                l.onStatusChanged(status);
            }
        };
        Activity target = activity;
        if (target != null) {
            target.runOnUiThread(tell);
        } else {
            tell.run();
        }
    }
}
