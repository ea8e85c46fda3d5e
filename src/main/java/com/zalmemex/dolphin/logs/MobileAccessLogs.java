/*
 * Writes one row into the local mobile_access_logs table per call: it gets the shared
 * DatabaseAccess, opens it, inserts a filled ContentValues row and closes it again.
 */
package com.zalmemex.dolphin.logs;

import android.content.ContentValues;
import android.content.Context;

import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.utilities.DateUtils;
import com.zalmemex.dolphin.utilities.DeviceUtils;

public class MobileAccessLogs {
    DatabaseAccess databaseAccess;

    /**
     * Stores the caller's message as log_type and log_details as log_message. open() must come
     * before insertQuery and close() after it, so each call holds the connection only for this one
     * insert.
     */
    public void insertMobileLogs(String  message, String log_details, Context context) {
        databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", "");
        contentValues.put("phone_id", DeviceUtils.getDeviceId(context.getApplicationContext()));
        contentValues.put("log_type", message);
        contentValues.put("log_message", log_details);
        contentValues.put("currentdate", DateUtils.getDate());
        contentValues.put("flag", 0);
        contentValues.put("app_version", "1.1.0");
        databaseAccess.insertQuery("mobile_access_logs", contentValues);
        databaseAccess.close();

    }
}
