package unnamed;

import android.view.View;

/**
 * The settings and help screens' name for CommonUtils.
 */
public class ViewUtils extends CommonUtils {

    public static void placeView(float x, float y, float w, float h, View view) {
        setFrame(x, y, w, h, view);
    }
}
