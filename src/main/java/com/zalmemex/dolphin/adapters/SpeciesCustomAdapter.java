/*
 * Spinner adapter that shows an image, a common name and a scientific name for each position,
 * taken from three parallel arrays given to the constructor. getView inflates a custom_spinner_row
 * or reuses one through a ViewHolder in its tag. The drop-down list uses the same rows.
 */
package com.zalmemex.dolphin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmemex.dolphin.R;

public class SpeciesCustomAdapter extends ArrayAdapter<String> {

    String[] spinnerCommonNames;
    String[] spinnerScientificNames;
    int[] spinnerSpecies;
    Context mContext;

    public SpeciesCustomAdapter(@NonNull Context context, String[] commonNames, int[] images, String[] scientificNames) {
        // No item list is passed to the superclass, so getCount below supplies the size from the
        // common-names array.
        super(context, R.layout.custom_spinner_row);
        this.spinnerCommonNames = commonNames;
        this.spinnerSpecies = images;
        this.spinnerScientificNames = scientificNames;
        this.mContext = context;
    }

    /**
     * Drop-down entries are built by getView, so they match the selected view's layout.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // The image and scientific-name arrays must be at least this long, because getView indexes
        // all three arrays with the same position.
        return spinnerCommonNames.length;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // This new holder is used only when a row is inflated; for a reused row it is replaced by
        // the row's tag.
        ViewHolder mViewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(R.layout.custom_spinner_row, parent, false);

            mViewHolder.mSpecies = convertView.findViewById(R.id.ivSpecies);
            mViewHolder.mCommonNames = convertView.findViewById(R.id.tvCommonName);
            mViewHolder.mScientificNames = convertView.findViewById(R.id.tvScientificName);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.mSpecies.setImageResource(spinnerSpecies[position]);
        mViewHolder.mCommonNames.setText(spinnerCommonNames[position]);
        mViewHolder.mScientificNames.setText(spinnerScientificNames[position]);
        return convertView;
    }

    private static class ViewHolder {
        ImageView mSpecies;
        TextView mCommonNames;
        TextView mScientificNames;
    }
}
