/*
 * Process-wide state that the screens share through public fields. onCreate builds the DBManager
 * and starts the push service with the api_key string resource. Each setter reloads one field from
 * the database by sheet number, so a field is only as fresh as the last call to its setter.
 */
package com.zaldatia.rushingsheet;

import android.app.Activity;
import android.app.Application;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.zaldatia.rushingsheet.domain.Mission;
import com.zaldatia.rushingsheet.domain.Picture;
import com.zaldatia.rushingsheet.domain.Report;
import com.zaldatia.rushingsheet.domain.Sheet;
import com.zaldatia.rushingsheet.service.DBManager;

import java.util.List;

/**
 * Holds the database and the sheet, mission, report and pictures that the screens share.
 */
public class RushingsheetApplication extends Application {

    public DBManager dbManager;
    /**
     * Loaded by setCurrentSheets; the sheet list adapter wraps this same list.
     */
    public List<Sheet> currentSheets;
    /**
     * The sheet the detail screen and the gallery act on; it must be set before either one opens.
     */
    public Sheet selectedSheet;
    public Mission currentMission;
    public Report currentReport;
    /**
     * Replaced by setCurentPictures; the detail fragment is handed this same list.
     */
    public List<Picture> currentPictures;
    public boolean uploadResult;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        dbManager = new DBManager(this);
        // The push service is started on every process start, with the key read from resources.
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getString(R.string.api_key));
    }

    public void setCurrentSheets() {
        currentSheets = dbManager.getUndeleteedSheets();
    }

    public void setCurrentMission(String sheet_number) {
        currentMission = dbManager.getMission(sheet_number);
    }

    public void setCurrentReport(String sheet_number) {
        currentReport = dbManager.getReport(sheet_number);
    }

    public void setCurentPictures(String sheet_number) {
        currentPictures = dbManager.getPictures(sheet_number);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
