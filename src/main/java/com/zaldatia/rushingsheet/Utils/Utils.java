/*
 * Static helpers over the app's default shared preferences and one private log file. The bind flag
 * and the last channel id are stored under the keys "bind_flag" and "channel_id". writeLog appends
 * raw bytes to rushingsheet.log.
 */
package com.zaldatia.rushingsheet.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The push binding's flag and channel id, kept in the app's shared preferences, and the app's log
 * file.
 */
public class Utils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setBind(Context context, boolean flag) {
        // commit writes to disk before it returns, so a read right after sees the new flag.
        getPreferences(context).edit().putBoolean("bind_flag", flag).commit();
    }

    public static String getLastChannelId(Context context) {
        // Returns the empty string when no channel id has been saved yet.
        return getPreferences(context).getString("channel_id", "");
    }

    public static void saveChannelId(Context context, String channelId) {
        getPreferences(context).edit().putString("channel_id", channelId).commit();
    }

    public static void writeLog(Context context, byte[] bytes) {
        try {
            // MODE_APPEND adds each call's bytes to the end of the app-private file and creates
            // the file if it is missing.
            FileOutputStream out = context.openFileOutput("rushingsheet.log", Context.MODE_APPEND);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            // An I/O failure is printed and swallowed, so callers never see it.
            e.printStackTrace();
        }
    }
}
