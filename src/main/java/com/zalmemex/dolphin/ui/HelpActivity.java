/*
 * Shows the help screen. onCreate inflates the layout, looks up the issue-details field and the
 * submit and view buttons, then gets the shared DatabaseAccess instance. Pressing back opens
 * HomeActivity.
 */
package com.zalmemex.dolphin.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity {
    private DatabaseAccess databaseAccess;
    Spinner helpType, helpAt;
    TableLayout helpViewDetails;
    Button submitIssue, viewHelp;
    EditText helpDetails;
    ProgressDialog progressDialog;
    ArrayList<String> sNo = new ArrayList<>();
    ArrayList<String> help = new ArrayList<>();
    ArrayList<String> helpDate = new ArrayList<>();
    ArrayList<String> reply = new ArrayList<>();
    ArrayList<String> replyDate = new ArrayList<>();
    public String userName = null;
    public String deviceID = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initializations();

        databaseAccess = DatabaseAccess.getInstance(this);


    }

    View.OnClickListener saveHelp =  new View.OnClickListener(){
        @Override
        public void onClick(final View v) {
        }
    };


    @Override
    public void onBackPressed() {
        // Skips the default back handling, so this activity is not finished here and HomeActivity
        // is started on top of it.
        Intent intent = new Intent(HelpActivity.this, HomeActivity.class);
        startActivity(intent);
    }

    /***
     * initialization and assigning values
     */

    private void initializations() {
        // Needs the views inflated by setContentView in onCreate, so it must run after that call.
        helpDetails = findViewById(R.id.et_issue_details);
        submitIssue = findViewById(R.id.btn_submit_help);
        viewHelp =findViewById(R.id.btn_view_help);
    }
}
