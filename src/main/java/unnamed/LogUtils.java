/*
 * Formats each message once, sends it to the Android log and then appends it with a timestamp to a
 * file. The file's path is worked out on first use and kept in MyApplication's static fields.
 */
package unnamed;

import android.util.Log;

import com.renberio.camtechfpv.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to the Android log and appends the same line to this session's log file.
 */
public class LogUtils {

    /**
     * Synchronized so the path is set up only once and lines from different threads never
     * interleave in the file.
     */
    public static synchronized void d(String tag, String format, Object... args) {
        String message = String.format(Locale.ENGLISH, format, args);
        Log.d(tag, message);
        if (MyApplication.logFilePath == null) {
            File dir = MyApplication.appContext == null ? null : MyApplication.appContext.getExternalFilesDir(null);
            // Without a context or external storage, only the Android log gets the line.
            if (dir == null) return;
            if (MyApplication.currentLogName == null) {
                MyApplication.currentLogName = MyApplication.fileNameTimeFormat.format(new Date()) + ".log";
            }
            MyApplication.logFilePath = new File(dir, MyApplication.currentLogName).getAbsolutePath();
        }
        try (FileWriter writer = new FileWriter(MyApplication.logFilePath, true)) {
            writer.write(MyApplication.logTimeFormat.format(new Date()) + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e(tag, "log file: " + e);
        }
    }
}
