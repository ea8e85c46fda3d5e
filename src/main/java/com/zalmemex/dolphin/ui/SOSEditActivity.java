/*
 * Lets the user enter or change one emergency contact (a name and a phone number) and store it in
 * the "sos" table. onCreate calls initializations, which binds the views, reads the user id from
 * the default preferences and, when the launching intent's TYPE extra is "edit", switches to
 * update mode and prefills both fields from the NAME and PHONE extras. The save listener reads the
 * two fields, then either updates the row keyed by the SOSID extra or inserts a new row tagged
 * with the user id. It logs through MobileAccessLogs and closes the screen. The contact button
 * opens the device contact picker, and onActivityResult copies the chosen contact into the same
 * two fields, so a later save stores the picked values.
 */
package com.zalmemex.dolphin.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.utilities.DateUtils;

public class SOSEditActivity extends AppCompatActivity {
    Button saveDetails;
    EditText  name1, ph1;
    ImageButton contact1;
    int buttonPressed;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult to
     * recognise the picker's reply.
     */
    private static final int PICK_CONTACT = 1;
    DatabaseAccess databaseAccess;
    /**
     * Snapshots of the field text, taken at the moment save is pressed.
     */
    String ername1="", erph1="";
    String user_id;
    /**
     * 0 means save inserts a new row and 1 means it updates an existing one; only initializations
     * sets it to 1, in the edit case.
     */
    int insert_type=0;
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editsos);
        initializations();
        // Wiring is wrapped so that any exception is written to the mobile logs instead of
        // escaping onCreate.
        try {
            saveDetails.setOnClickListener(saveSOS);
            contact1.setOnClickListener(addContact1);
        }catch (Exception e)
        {
            mobileAccessLogs.insertMobileLogs(SOSEditActivity.class.getSimpleName(),"Exception caused due to"+e.getMessage(),getApplicationContext());
        }
    }

    private void initializations() {
        saveDetails = findViewById(R.id.btn_save_sos);
        contact1 = findViewById(R.id.imageButton1);
        name1 = findViewById(R.id.et_name1);
        ph1 = findViewById(R.id.et_ph1);
        // One DatabaseAccess instance is kept; every use below opens it before the call and closes
        // it right after.
        databaseAccess = DatabaseAccess.getInstance(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to an empty string when no "user_id" preference is stored; the value goes into
        // the uid column on insert.
        user_id = preferences.getString("user_id", "");
        // The comparison ignores case, so "Edit" also selects update mode; any other TYPE keeps
        // insert_type at 0 and leaves the fields empty.
        if(getIntent().getStringExtra("TYPE").equalsIgnoreCase("edit"))
        {
            insert_type=1;
            name1.setText(getIntent().getStringExtra("NAME"));
            ph1.setText(getIntent().getStringExtra("PHONE"));
        }

    }

    View.OnClickListener saveSOS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                ername1 = name1.getText().toString();

                erph1 = ph1.getText().toString();

                if(insert_type==1)
                {
                    // An update writes name, contact_no and updated_at only, so the stored uid and
                    // created_at stay as they were.
                    ContentValues cv = new ContentValues();
                    cv.put("name", ername1);
                    cv.put("contact_no", erph1);
                    cv.put("updated_at", DateUtils.getCurrentDateTime());
                    databaseAccess.open();
                    // The SOSID extra is parsed as the row key; a non-numeric value throws
                    // NumberFormatException, which the catch below logs, so nothing is saved and
                    // the screen stays open.
                    databaseAccess.updateSOS("sos", cv, Integer.valueOf(getIntent().getStringExtra("SOSID")));
                    databaseAccess.close();
                    mobileAccessLogs.insertMobileLogs(SOSEditActivity.class.getSimpleName(),"Updated SOS details",getApplicationContext());
                }
                else
                {
                    ContentValues cv = new ContentValues();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SOSEditActivity.this);
                    // An insert stamps created_at rather than updated_at and ties the row to the
                    // current user id.
                    cv.put("uid", user_id);
                    cv.put("name", ername1);
                    cv.put("contact_no", erph1);
                    cv.put("created_at", DateUtils.getCurrentDateTime());
                    databaseAccess.open();
                    databaseAccess.insertQuery("sos", cv);
                    databaseAccess.close();
                    mobileAccessLogs.insertMobileLogs(SOSEditActivity.class.getSimpleName(),"Successfully Inserted SOS details",getApplicationContext());
                }

                // The toast and finish are reached only when the branch above completes without an
                // exception.
                Toast.makeText(getApplicationContext(), getString(R.string.save_emergency), Toast.LENGTH_LONG).show();
                mobileAccessLogs.insertMobileLogs(SOSEditActivity.class.getSimpleName(),"Successfully Saved Emergency Details ",getApplicationContext());
                finish();
            }catch (Exception e)
            {
                // On any failure the message is logged and the activity stays open with the typed
                // text intact.
                mobileAccessLogs.insertMobileLogs(SOSEditActivity.class.getSimpleName(),"Exception caused due to"+e.getMessage(),getApplicationContext());
            }


        }
    };




    View.OnClickListener addContact1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                buttonPressed = 1;
                // ACTION_PICK on the Contacts content URI returns the URI of the single contact
                // the user chooses.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }catch (Exception e)
            {
                mobileAccessLogs.insertMobileLogs(SOSEditActivity.class.getSimpleName(),"Exception caused due to"+e.getMessage(),getApplicationContext());
            }


        }
    };


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled picker, or any result other than RESULT_OK, leaves both fields
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The cursor covers the chosen contact's row; only its first row is read.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    String id = null;
                    String name = null;
                    String number = null;
                    if (c.moveToFirst()) {
                        id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        // HAS_PHONE_NUMBER is read as a string, and "1" means the contact has at
                        // least one phone row to query.
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                        // Phone rows are selected by CONTACT_ID equal to the contact's _ID, bound
                        // as a selection argument.
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                           phones.moveToFirst();
                           // Only the first phone row of the contact is read.
                           number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                           phones.close();
                           System.out.println(number);
                        }
                        // The display name is read whether or not a phone number was found.
                        name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        System.out.println(name);
                    }
                    // When the contact has no phone, number stays null and the phone field is
                    // shown empty.
                    name1.setText(name);
                    ph1.setText(number);
                }
                break;

        }
    }



}
