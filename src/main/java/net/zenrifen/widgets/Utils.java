package net.zenrifen.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;

public class Utils {
    /**
     * Uses the system display density, so it needs no context and works in static initialisers.
     */
    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel. At density 1.5, 3 dp is 4.5 and gives 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // At density 2, 5 px is 2.5 and gives 3 dp, so a round trip through the two methods can
        // change the value.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Adds amount to each of red, green and blue, kept within 0..255; a negative amount darkens.
     * Alpha is kept.
     */
    public static int getHighlightColor(int color, int amount) {
        // Each channel is clamped on its own. Red 200, green 100, blue 30 with amount 80 gives
        // 255, 180, 110.
        return Color.argb(Color.alpha(color),
                Math.max(0, Math.min(255, Color.red(color) + amount)),
                Math.max(0, Math.min(255, Color.green(color) + amount)),
                Math.max(0, Math.min(255, Color.blue(color) + amount)));
    }

    public static void showLongToasts(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns an empty string if the package info cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; that case counts as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens this app's page in the store.
     */
    public static void goToStore(Context context) {
        goToStore(context, context.getPackageName());
    }

    /**
     * Opens the package's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void goToStore(Context context, String packageName) {
        // The market scheme is handled only by a store app, which the resolveActivity check below
        // detects.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (store.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(store);
        } else {
            goToUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void goToUrl(Context context, String url) {
        // startActivity throws when no installed app can open the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Offers the mail apps in a chooser, with the subject filled in.
     */
    public static void emailFeedback(String subject, String chooserTitle, Context context) {
        // ACTION_SENDTO with a bare mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Returns the shared external storage directory, or null when it is not mounted.
     */
    public static File getExternalSDPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Replaces the Typeface default named by staticFieldName (e.g. "SERIF") with typeface; if the
     * field cannot be set, nothing changes.
     */
    public static void overrideFont(Context context, String staticFieldName, Typeface typeface) {
        try {
            // The name must match a static field of Typeface exactly; a wrong name ends in the
            // catch below.
            Field field = Typeface.class.getDeclaredField(staticFieldName);
            // The Typeface defaults are not public, so access has to be forced.
            field.setAccessible(true);
            // The receiver is null because the field is static.
            field.set(null, typeface);
        } catch (Exception e) {
            // the default typeface stays as it was
        }
    }
}
