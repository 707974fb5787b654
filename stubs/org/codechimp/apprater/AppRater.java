/*
 * Stand-in for the AppRater library (org.codechimp.apprater), which no registry here serves.
 * Only the members Trimmer calls: it counts launches and days since the first launch, then a
 * dialog asks the user to rate the app on its store page.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Static setters keep flags that app_launched and showRateDialog read, so they only take effect
 * when called before the launch call. Launch count, first-launch time and version code persist in
 * a private preferences file; with the version check on, a new version code restarts both counts.
 * Rate or No, thanks stops prompting for good, while Later clears the counts.
 */
public class AppRater {
    private static final String PREFS = "apprater";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static boolean lightTheme;
    private static boolean versionCodeCheck;
    private static boolean dontRemindButtonVisible;

    public static void setLightTheme() {
        lightTheme = true;
    }

    public static void setVersionCodeCheckEnabled(boolean enabled) {
        versionCodeCheck = enabled;
    }

    public static void setDontRemindButtonVisible(boolean visible) {
        dontRemindButtonVisible = visible;
    }

    /**
     * Counts this launch; once both thresholds are met, asks the user to rate the app.
     */
    public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show_again", false)) return;
        long now = System.currentTimeMillis();
        int launches = prefs.getInt("launches", 0) + 1;
        long firstLaunch = prefs.getLong("first_launch", now);
        int versionCode = versionCode(context);
        if (versionCodeCheck && prefs.getInt("version_code", versionCode) != versionCode) {
            launches = 1;
            firstLaunch = now;
        }
        prefs.edit().putInt("launches", launches).putLong("first_launch", firstLaunch)
            .putInt("version_code", versionCode).apply();
        if (launches >= launchesUntilPrompt && now - firstLaunch >= daysUntilPrompt * DAY) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * Opens the app's page in the store.
     */
    public static void rateNow(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + context.getPackageName())));
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
            lightTheme ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK)
            .setTitle("Rate " + name)
            .setMessage("If you like " + name + ", please take a moment to rate it. Thank you!")
            .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("dont_show_again", true).apply();
                    rateNow(context);
                }
            })
            .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().remove("launches").remove("first_launch").apply();
                }
            });
        if (dontRemindButtonVisible) {
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("dont_show_again", true).apply();
                }
            });
        }
        builder.show();
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
