/*
 * Carries one link change; UavController builds a fresh instance for each listener it tells.
 */
package unnamed;

/**
 * A change on the drone link, as UavController reports it.
 */
public class DeviceEvent {

    public enum Type {
        Connected,
        Disconnected
    }

    public final Type type;

    public DeviceEvent(Type type) {
        this.type = type;
    }
}
