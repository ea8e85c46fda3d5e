/*
 * Builds an informational screen: onCreateView inflates the layout, sets the activity title, looks
 * up the child views and the database singleton, then fills the version, build and date labels. It
 * also wires two buttons that hand off to external apps through intents. The build-date and
 * database-date labels both come from the one timestamp compiled into BuildConfig. onButtonPressed
 * forwards a Uri to the listener held in mListener, if there is one.
 */
package com.zalmemex.dolphin.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmemex.dolphin.BuildConfig;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;

import java.text.SimpleDateFormat;
import java.util.Date;

public class About extends Fragment {
    View aboutView;
    Button email,website;
    TextView build,buildDate,version,dbDate;
    /**
     * Only called through when non-null, so the fragment works with no listener attached.
     */
    private OnFragmentInteractionListener mListener;
    DatabaseAccess databaseAccess;

    public About() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        aboutView= inflater.inflate(R.layout.fragment_about, container, false);
        getActivity().setTitle(getString(R.string.about_us));
        // Must run after the inflate above, because every lookup in initializations reads from
        // aboutView; calling it earlier would leave all the view fields null.
        initializations();
        try{
            email.setOnClickListener(sendEmail);
            website.setOnClickListener(goToWebSite);
            version.setText("Version: 1.1.0");
            build.setText("Build: 1");
            // Date(long) treats TIMESTAMP as milliseconds since the epoch; the pattern below
            // renders it as two-digit day, two-digit month and four-digit year joined by dashes.
            Date bDate = new Date(BuildConfig.TIMESTAMP);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String buildDateText=dateFormat.format(bDate);
            buildDate.setText("Build Date: "+buildDateText);
            // Reuses the build-date text, so both labels always show the same day.
            dbDate.setText("Database date: "+buildDateText);
        }catch (Exception e){

        }
        return aboutView;
    }

    private void initializations() {
        email = aboutView.findViewById(R.id.btn_email);
        website = aboutView.findViewById(R.id.btn_web_site);
        build = aboutView.findViewById(R.id.tv_build);
        buildDate = aboutView.findViewById(R.id.tv_build_date);
        version = aboutView.findViewById(R.id.tv_version);
        dbDate = aboutView.findViewById(R.id.tv_database_date);
        databaseAccess = DatabaseAccess.getInstance(getContext());

    }

    View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_SEND with a text type lets the user pick any app that accepts a send;
            // EXTRA_EMAIL takes an array of recipients, here holding one.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
            startActivity(intent);
        }
    };

    View.OnClickListener goToWebSite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_VIEW on an https Uri opens it in whichever app handles web links.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.project-site.example/"));
            startActivity(browserIntent);
        }
    };

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
