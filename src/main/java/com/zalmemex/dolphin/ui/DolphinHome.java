/*
 * Inflates the home layout, sets the host activity's title to the app name and wires five buttons.
 * Three buttons open MapActivity with a survey type, through listeners built by startSurvey. One
 * opens ChangePassActivity, and one swaps the About fragment into content_frame.
 */
package com.zalmemex.dolphin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalmemex.dolphin.R;

/**
 * Start screen inside HomeActivity: the three surveys, change password and About.
 */
public class DolphinHome extends Fragment {
    View homeView;
    Button fieldSurvey, fishMarketSurvey, oilBait, changePass, about;

    /**
     * The system needs a public no-argument constructor so it can recreate the fragment, for
     * example after a configuration change.
     */
    public DolphinHome() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        homeView = inflater.inflate(R.layout.fragment_home, container, false);
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        getActivity().setTitle(getString(R.string.app_name));
        fieldSurvey = homeView.findViewById(R.id.btn_field_survey);
        fishMarketSurvey = homeView.findViewById(R.id.btn_fish_market_survey);
        oilBait = homeView.findViewById(R.id.btn_oil_bait);
        changePass = homeView.findViewById(R.id.btn_change_pass);
        about = homeView.findViewById(R.id.btn_about);

        // Each survey button gets its own listener that carries its action string.
        fieldSurvey.setOnClickListener(startSurvey("field_survey"));
        fishMarketSurvey.setOnClickListener(startSurvey("fish_market_survey"));
        oilBait.setOnClickListener(startSurvey("oil_bait"));
        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePassActivity.class);
                startActivity(intent);
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The transaction is not added to the back stack, so Back does not bring this
                // fragment back.
                fragmentTransaction.replace(R.id.content_frame, new About());
                // commit only schedules the change; it runs on the main thread shortly afterwards.
                fragmentTransaction.commit();
            }
        });
        return homeView;
    }

    /**
     * MapActivity reads ACTION for the survey type; ALERT "SHOW" lets it offer a pending trail.
     */
    private View.OnClickListener startSurvey(final String action) {
        // action is final so the anonymous listener can capture it; each call returns a new
        // listener.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("ACTION", action);
                intent.putExtra("ALERT", "SHOW");
                startActivity(intent);
            }
        };
    }
}
