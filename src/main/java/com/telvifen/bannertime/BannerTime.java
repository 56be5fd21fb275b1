package com.telvifen.bannertime;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Builds a plain untitled dialog around a view. The calls are static and run in order:
 * init(context), withView(view), then getDialog().
 */
public class BannerTime {

    private static Context context;
    private static View view;

    public static void init(Context context) {
        BannerTime.context = context;
    }

    public static void withView(View view) {
        BannerTime.view = view;
    }

    /**
     * Uses whatever init and withView last stored. Being static, these are shared by every caller,
     * and each call builds a new dialog.
     */
    public static Dialog getDialog() {
        Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so these two
        // calls must stay in this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
