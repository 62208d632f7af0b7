/*
 * Stand-in for the push service SDK's constants (no registry serves that SDK): the login type that
 * the app passes to PushManager.startWork, and the actions of the intents by which this stand-in
 * service delivers its events to the app's PushMessageReceiver.
 */
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String ACTION_UNBIND = "com.baidu.android.pushservice.action.UNBIND";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.notification.CLICK";
}
