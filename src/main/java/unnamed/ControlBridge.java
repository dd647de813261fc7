package unnamed;

/**
 * The launch screen's handle for the control page. The launch screen only holds one; nothing is
 * passed through it yet.
 */
public class ControlBridge {
}
