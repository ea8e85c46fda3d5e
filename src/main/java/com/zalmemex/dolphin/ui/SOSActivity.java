package com.zalmemex.dolphin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.adapters.SOSCustomAdapter;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.models.SOSModel;

import java.util.ArrayList;

/**
 * Lists the signed-in user's SOS contacts. The fields are static so fetchData can run without an
 * instance (SOSCustomAdapter calls it after a delete). They always refer to the most recently
 * created SOSActivity.
 */
public class SOSActivity extends AppCompatActivity {
    private static ListView sosListView;
    private static DatabaseAccess databaseAccess;
    private static ArrayList<SOSModel> mSOSModel = new ArrayList<>();
    private static Context ctx;
    Button addSOS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        sosListView = findViewById(R.id.sosListView);
        addSOS = findViewById(R.id.btn_add_sos);
        databaseAccess = DatabaseAccess.getInstance(this);
        ctx = this;
        addSOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SOSActivity.this, SOSEditActivity.class);
                intent.putExtra("TYPE", "add");
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the list from the database. The adapter is set even for an empty result, so a
     * deleted last contact leaves the list.
     */
    public static void fetchData() {
        SharedPreferences listpreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        databaseAccess.open();
        mSOSModel = databaseAccess.getSOS(listpreferences.getString("user_id", ""));
        SOSCustomAdapter mSOSCustomAdapter = new SOSCustomAdapter(ctx, mSOSModel);
        sosListView.setAdapter(mSOSCustomAdapter);
        databaseAccess.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchData();
    }
}
