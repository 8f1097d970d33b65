package app.najva.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.core.PreferenceHelper;
import app.najva.network.ConfigKey;

/**
 * The push token kept on the device, and facts about the device for the service.
 */
public class NetworkUtil {

    /**
     * The push token saved by the last subscription, or null when none was saved.
     */
    public static String getSavedToken(Context context) {
        String token = PreferenceHelper.readFile(context, ConfigKey.FIREBASE_TOKEN_FILE_NAME.value);
        return token == null || token.isEmpty() ? null : token;
    }

    public static boolean hasSavedToken(Context context) {
        return getSavedToken(context) != null;
    }

    public static boolean isFirebaseTokenChanged(Context context, String token) {
        return !token.equals(getSavedToken(context));
    }

    public static void saveFirebaseToken(Context context, String token) {
        PreferenceHelper.writeFile2(context, ConfigKey.FIREBASE_TOKEN_FILE_NAME.value, token);
    }

    public static String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Package names of the apps the user installed, comma separated.
     */
    public static String getInstalledUserApps(Context context) {
        StringBuilder apps = new StringBuilder();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (apps.length() > 0) {
                    apps.append(',');
                }
                apps.append(info.packageName);
            }
        }
        return apps.toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
