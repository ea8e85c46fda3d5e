/*
 * Lists every stored track. onCreate binds the list view and the database and keeps them and the
 * context in static fields. onResume then calls fetchData each time the screen comes forward,
 * which reloads all tracks and attaches a new TrackCustomAdapter. fetchData is static, so it
 * depends on onCreate having set those fields first.
 */
package com.zalmemex.dolphin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.adapters.TrackCustomAdapter;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.TrackModel;

import java.util.ArrayList;

public class TrackActivity extends AppCompatActivity {
    private static ListView trackListView;
    private static DatabaseAccess databaseAccess;
    private static ArrayList<TrackModel> mTrackModel = new ArrayList<>();
    private static Context ctx;
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        trackListView = findViewById(R.id.trackListView);
        databaseAccess = DatabaseAccess.getInstance(this);
        ctx = this;
    }

    public static void fetchData() {
        SharedPreferences listpreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        databaseAccess.open();
        mTrackModel = databaseAccess.getAllTracks();
        // With no tracks the adapter is not replaced, so the list keeps whatever adapter it
        // already had.
        if (mTrackModel.size() > 0) {
            TrackCustomAdapter mTrackCustomAdapter = new TrackCustomAdapter(ctx, mTrackModel);
            trackListView.setAdapter(mTrackCustomAdapter);
        }
        databaseAccess.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchData();
    }
}
