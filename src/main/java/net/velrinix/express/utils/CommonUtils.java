/*
 * Reads the app's version name and manifest channel from the package manager, and counts free
 * tries in the private "data" preferences. Every method goes through BaseApplication.context,
 * which is set in BaseApplication.onCreate, so none of them may run before the application is
 * created.
 */
package net.velrinix.express.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import net.velrinix.express.BaseApplication;

public class CommonUtils {

    /** The app's versionName. */
    public static String getVersion() {
        Context context = BaseApplication.context;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot find itself, the caller gets an empty version instead of an
            // exception.
            return "";
        }
    }

    /** The channel named by the manifest's UMENG_CHANNEL meta-data. */
    public static String getChannelName() {
        Context context = BaseApplication.context;
        try {
            // metaData holds the manifest's application meta-data entries, and the UMENG_CHANNEL
            // entry is read from it as a string.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The number of free tries used before this one; each call counts a try. */
    public static int getFreeCount() {
        SharedPreferences sp = BaseApplication.context.getSharedPreferences("data", Context.MODE_PRIVATE);
        int count = sp.getInt("free_count", 0);
        // apply() writes to disk later but updates the in-memory value at once. A second call
        // therefore returns 1 right after a first call returned 0.
        sp.edit().putInt("free_count", count + 1).apply();
        return count;
    }
}
