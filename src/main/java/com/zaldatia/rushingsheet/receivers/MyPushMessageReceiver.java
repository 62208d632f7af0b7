/*
 * Reacts to Baidu push service callbacks. A successful bind sets the stored bind flag, and it
 * resubmits device info only when the channel id differs from the saved one; unbind clears the
 * flag. When a notification arrives, the sheet_number from its custom JSON is saved as a NotRead
 * sheet stamped with the current time, and its mission download is started. Clicking the
 * notification opens SheetListActivity with that number. The message and tag callbacks do nothing.
 */
package com.zaldatia.rushingsheet.receivers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.zaldatia.rushingsheet.RushingsheetApplication;
import com.zaldatia.rushingsheet.SheetListActivity;
import com.zaldatia.rushingsheet.Utils.RushingsheetRestClientUsage;
import com.zaldatia.rushingsheet.Utils.Utils;
import com.zaldatia.rushingsheet.domain.Sheet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // A failed bind (nonzero errorCode) records and submits nothing.
        if (errorCode != 0){
            return;
        }
        // This is set before the channel comparison, so the flag is recorded on each successful
        // bind whether or not anything is resubmitted.
        Utils.setBind(context, true);
        if (!Utils.getLastChannelId(context).equals(channelId)){
            //上次保存的channelId和这次的不一致，需要更新mobile到服务器。
            RushingsheetRestClientUsage.submitMobileInfo(context, userId, channelId);
        }

    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        // A payload without a usable sheet_number still opens the list, passing an empty-string
        // extra.
        goSheetsList(context, getSheetNumber(customContentString));
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Utils.setBind(context, false);
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        // 根据sheet_number生成Sheet并存入数据库，然后下载对应的任务单
        String sheet_number_value = getSheetNumber(customContentString);
        // The cast holds only while the application class is RushingsheetApplication; its
        // dbManager is the shared database handle.
        RushingsheetApplication app = (RushingsheetApplication) context.getApplicationContext();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Through addOrUpdateSheet, a new number is inserted with this receive time. An existing
        // number only has its state reset to NotRead: its receive time is kept, and the null
        // upload time writes nothing.
        Sheet sheet = new Sheet(sheet_number_value, "NotRead", sDateFormat.format(new Date()),null);
        // When the payload has no sheet_number, the stored number is the empty string.
        app.dbManager.addOrUpdateSheet(sheet);
        RushingsheetRestClientUsage.downloadMission(context, sheet_number_value, null);
    }

    private void goSheetsList(Context context, String sheet_number) {
        Intent intent = new Intent();
        // The key is a literal here, so any code reading this extra must use the identical string.
        intent.putExtra("com.sg-z.rushingsheet.sheet_number", sheet_number);
        intent.setClass(context.getApplicationContext(), SheetListActivity.class);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Returns "" for null or empty input, for malformed JSON (its stack trace is printed), for a
     * missing key and for a JSON null value. For example, {"sheet_number":"A7"} gives "A7".
     */
    private String getSheetNumber(String jonsonString){
        String sheet_number_value = "";
        if (!TextUtils.isEmpty(jonsonString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(jonsonString);
                if (!customJson.isNull("sheet_number")) {
                    sheet_number_value = customJson.getString("sheet_number");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sheet_number_value;
    }
}
