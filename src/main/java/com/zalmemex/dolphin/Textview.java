/*
 * Activity that only performs the superclass setup and then shows the activity_textview layout.
 */
package com.zalmemex.dolphin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Textview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textview);
    }
}
