package com.calnotix.audiorecord.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's id and token and the personal data kept between runs.
 */
public class PreferencesUtil {
    /**
     * All values live in one private "user" file as strings, and every getter returns "" when the
     * key is unset.
     */
    private static final String NAME = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("userId", "");
    }

    public static void setUserId(Context context, String userId) {
        // apply() writes to disk in the background, but getters in this process see the new value
        // at once.
        prefs(context).edit().putString("userId", userId).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString("token", token).apply();
    }

    public static String getIDCard(Context context) {
        return prefs(context).getString("idCard", "");
    }

    public static void setIDCard(Context context, String idCard) {
        prefs(context).edit().putString("idCard", idCard).apply();
    }

    public static String getContactInfo(Context context) {
        return prefs(context).getString("contactInfo", "");
    }

    public static String getPicImg(Context context) {
        return prefs(context).getString("picImg", "");
    }
}
