package unnamed;

/**
 * The settings screen's name for PrefUtils.
 */
public class Prefs extends PrefUtils {
}
