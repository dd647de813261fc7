package unnamed;

/**
 * The settings screen's name for LocaleUtils.
 */
public class LanguageHelper extends LocaleUtils {
}
