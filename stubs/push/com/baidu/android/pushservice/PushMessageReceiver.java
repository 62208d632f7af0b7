/*
 * Stand-in for the push service SDK's PushMessageReceiver (no registry serves that SDK): the app
 * extends it, and onReceive hands each intent of the stand-in service (see PushConstants) to the
 * matching callback.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        String customContent = intent.getStringExtra("custom_content");
        // No intent of this stub reaches onSetTags, onDelTags or onListTags, while the SDK reports
        // the results of its tag calls through them.
        switch (action) {
            case PushConstants.ACTION_BIND:
                onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), requestId);
                break;
            case PushConstants.ACTION_UNBIND:
                onUnbind(context, errorCode, requestId);
                break;
            case PushConstants.ACTION_MESSAGE:
                onMessage(context, intent.getStringExtra("message"), customContent);
                break;
            case PushConstants.ACTION_NOTIFICATION_ARRIVED:
                onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), customContent);
                break;
            case PushConstants.ACTION_NOTIFICATION_CLICKED:
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), customContent);
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
