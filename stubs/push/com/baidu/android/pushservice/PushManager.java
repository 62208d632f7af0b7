/*
 * Stand-in for the push service SDK's PushManager (no registry serves that SDK). startWork binds
 * this install: it keeps a user id and a channel id for it, made once and saved, and delivers the
 * bind to the app's PushMessageReceiver as the push service would, by a broadcast.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        if (!prefs.contains("user_id")) {
            prefs.edit().putString("user_id", String.valueOf(UUID.randomUUID().getMostSignificantBits() >>> 1))
                    .putString("channel_id", String.valueOf(UUID.randomUUID().getLeastSignificantBits() >>> 1))
                    .commit();
        }
        // Ids are made locally and the bind never fails, unlike the real service.
        Intent intent = new Intent(PushConstants.ACTION_BIND).setPackage(context.getPackageName())
                .putExtra("error_code", 0)
                .putExtra("app_id", apiKey)
                .putExtra("user_id", prefs.getString("user_id", null))
                .putExtra("channel_id", prefs.getString("channel_id", null))
                .putExtra("request_id", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}
