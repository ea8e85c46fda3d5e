/*
 * Shows SOS contacts as list rows with a name, a phone number and edit and delete buttons. getView
 * inflates or reuses a row, stores the row's position in the tags of its clickable views and binds
 * the text. Each click handler reads the position back from its tag and looks up the item with
 * getItem. Edit opens SOSEditActivity with the contact's fields as extras. Delete asks for
 * confirmation, removes the record through DatabaseAccess and then calls SOSActivity.fetchData.
 */
package com.zalmemex.dolphin.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.models.SOSModel;
import com.zalmemex.dolphin.ui.SOSActivity;
import com.zalmemex.dolphin.ui.SOSEditActivity;

import java.util.ArrayList;

public class SOSCustomAdapter extends ArrayAdapter<SOSModel> {

    /**
     * Caches the row's child views in the row's tag, so a reused row needs no findViewById calls.
     */
    private static class ViewHolder {
        TextView tvName;
        TextView tvPhone;
        ImageButton btnEdit;
        ImageButton btnDel;
        LinearLayout lv_ll;
    }

    public SOSCustomAdapter(@NonNull Context context,
                            ArrayList<SOSModel> mSOSModel) {
        super(context, R.layout.sos_list_item, mSOSModel);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        SOSModel mSOS = getItem(position);
        ViewHolder mViewHolder;
        // A reused view without a tag is inflated again like a missing one, because the cast in
        // the else branch needs a ViewHolder tag.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
            // Passing parent with false gives the row its layout params without adding it to
            // parent; the list attaches the returned view itself.
            convertView = mLayoutInflater.inflate(R.layout.sos_list_item, parent, false);
            mViewHolder.tvName = convertView.findViewById(R.id.tvName);
            mViewHolder.tvPhone = convertView.findViewById(R.id.tvPhone);
            mViewHolder.btnEdit = convertView.findViewById(R.id.btn_edit);
            mViewHolder.btnDel = convertView.findViewById(R.id.btn_delete);
            mViewHolder.lv_ll = convertView.findViewById(R.id.lv_ll);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows must carry the current position
        mViewHolder.lv_ll.setTag(position);
        mViewHolder.btnEdit.setTag(position);
        mViewHolder.btnDel.setTag(position);

        // Each line is the localized label, a colon and a space, then the model's value.
        mViewHolder.tvName.setText(getContext().getString(R.string.prompt_name) + ": " + mSOS.getName());
        mViewHolder.tvPhone.setText(getContext().getString(R.string.prompt_phone) + ": " + mSOS.getContact_no());

        mViewHolder.lv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(Integer) v.getTag();
                SOSModel mSOSModel = getItem(position);
            }
        });


        mViewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(Integer)v.getTag();

                SOSModel mSOSModel = getItem(position);

                // The extras are keyed TYPE, SOSID, NAME and PHONE. The id is converted to a
                // String, so it has to be read back as a string extra.
                Intent intent = new Intent(getContext(), SOSEditActivity.class);
                intent.putExtra("TYPE", "edit");
                intent.putExtra("SOSID", String.valueOf(mSOSModel.getSos_id()));
                intent.putExtra("NAME", mSOSModel.getName());
                intent.putExtra("PHONE", mSOSModel.getContact_no());

                getContext().startActivity(intent);
            }
        });

        mViewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position=(Integer) view.getTag();
                // The model is captured here, so confirming deletes the tapped contact even if the
                // list changes while the dialog is open.
                SOSModel mSOSModel = getItem(position);

                // Nothing is deleted until Yes is pressed; No has a null listener, so it only
                // closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.del))
                        .setMessage(getContext().getString(R.string.del_sos_msg))
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The database is opened just for this delete, passing "sos" and
                                // the contact's id, and closed before fetchData runs.
                                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getContext());
                                databaseAccess.open();
                                databaseAccess.deleteSOS("sos", mSOSModel.getSos_id());
                                databaseAccess.close();
                                SOSActivity.fetchData();
                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.no), null)
                        .setIcon(R.drawable.ic_baseline_delete_24)
                        .show();
            }
        });

        return convertView;
    }


}
