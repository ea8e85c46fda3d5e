/*
 * Binds TrackModel items into track_list_item rows and makes each row open the detail screen for
 * its track. getView reuses a recycled row when it carries a ViewHolder tag; otherwise it inflates
 * a new row and caches its three TextViews in the tag. It then fills the texts from the item at
 * that position and sets a click listener that passes the track's id as the TRACK_ID extra.
 */
package com.zalmemex.dolphin.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.models.TrackModel;
import com.zalmemex.dolphin.ui.TrackDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists saved tracks; tapping a row opens TrackDetailsActivity for that track.
 */
public class TrackCustomAdapter extends ArrayAdapter<TrackModel> {

    /**
     * Holds the three text views of one row so that a recycled row can skip the findViewById
     * lookups; it is stored as the row's tag.
     */
    private static class ViewHolder {
        TextView tvStartTime;
        TextView tvEndTime;
        TextView tvDistance;
    }

    public TrackCustomAdapter(@NonNull Context context,
                              ArrayList<TrackModel> mTrackModel) {
        // The layout id passed here is only the ArrayAdapter default; getView inflates
        // track_list_item itself.
        super(context, R.layout.track_list_item, mTrackModel);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TrackModel mTrack = getItem(position);
        ViewHolder mViewHolder;
        // A recycled view without a tag is treated as new, so the cast in the else branch only
        // sees views that this method inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the ListView adds the row itself; the parent is passed
            // only so the root's layout params are resolved.
            convertView = mLayoutInflater.inflate(R.layout.track_list_item, parent, false);
            mViewHolder.tvStartTime = convertView.findViewById(R.id.tvStartTime);
            mViewHolder.tvEndTime = convertView.findViewById(R.id.tvEndTime);
            mViewHolder.tvDistance = convertView.findViewById(R.id.tvDistance);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Each line shows the resource label, then ": ", then the field. The distance is stored in
        // meters and shown with two decimals, as TrackDetailsActivity shows it.
        mViewHolder.tvStartTime.setText(getContext().getString(R.string.track_start_time) + ": " + mTrack.getStart_time());
        mViewHolder.tvEndTime.setText(getContext().getString(R.string.track_end_time) + ": " + mTrack.getEnd_time());
        // "##.00" always prints two decimals, so a distance of 1234.567 shows as 1234.57 meters.
        mViewHolder.tvDistance.setText(getContext().getString(R.string.distance) + ": " + new DecimalFormat("##.00").format(mTrack.getDistance()) + " meters");

        // The listener is replaced on every bind, so a recycled row opens the track it now shows
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TrackDetailsActivity.class);
                intent.putExtra("TRACK_ID", mTrack.getTrack_id());
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }
}
