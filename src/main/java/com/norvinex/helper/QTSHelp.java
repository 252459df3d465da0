/*
 * Static helpers shared by the screens: a few small values kept in one private SharedPreferences
 * file, plus shortcuts for fonts, toasts and view sizes. Each setter writes one key with apply(),
 * so the disk write finishes in the background while getters in the same process already see the
 * new value. Each getter falls back to false or 0 when its key was never written, so callers
 * cannot tell "never saved" from a saved 0.
 */
package com.norvinex.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Saved login and screen size (kept in SharedPreferences), fonts, toasts and view sizes.
 */
public class QTSHelp {
    /**
     * Every getter and setter goes through this one file, so each key below must stay distinct
     * within it.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("norvinex", Context.MODE_PRIVATE);
    }

    public static boolean getIsFLogin(Context context) {
        return prefs(context).getBoolean("isFLogin", false);
    }

    public static void setIsFLogin(Context context, boolean isFLogin) {
        prefs(context).edit().putBoolean("isFLogin", isFLogin).apply();
    }

    public static int getStoreID(Context context) {
        // Stored as a plain int: a null club id cannot be kept, and 0 comes back until setStoreID
        // has run.
        return prefs(context).getInt("storeID", 0);
    }

    public static void setStoreID(Context context, int storeID) {
        prefs(context).edit().putInt("storeID", storeID).apply();
    }

    public static int getUserID(Context context) {
        return prefs(context).getInt("userID", 0);
    }

    public static void setUserID(Context context, int userID) {
        prefs(context).edit().putInt("userID", userID).apply();
    }

    public static int GetHeightDevice(Context context) {
        return prefs(context).getInt("heightDevice", 0);
    }

    public static void SetHeightDevice(Context context, int height) {
        prefs(context).edit().putInt("heightDevice", height).apply();
    }

    /**
     * The calendar grid lays its cells out by this width; ClassesTest sets 700 before building
     * one.
     */
    public static int GetWidthDevice(Context context) {
        return prefs(context).getInt("widthDevice", 0);
    }

    public static void SetWidthDevice(Context context, int width) {
        prefs(context).edit().putInt("widthDevice", width).apply();
    }

    public static void setFontTV(Context context, TextView textView, String font) {
        // Builds a new Typeface from the assets on each call; font is an asset path such as
        // QTSConstrains.ProximaNova_Regular.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
    }

    public static void setFontEDT(Context context, EditText editText, String font) {
        // EditText is a TextView, so the same typeface code serves both.
        setFontTV(context, editText, font);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setLayoutView(View view, int width, int height) {
        // Reuses the view's existing LayoutParams, so the view must already have params. The
        // values are pixels or the MATCH_PARENT and WRAP_CONTENT constants.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
