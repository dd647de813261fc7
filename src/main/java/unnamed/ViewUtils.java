package unnamed;

/**
 * The settings and help screens' name for CommonUtils.
 */
public class ViewUtils extends CommonUtils {
}
