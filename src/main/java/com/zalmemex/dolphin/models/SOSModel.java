package com.zalmemex.dolphin.models;

/**
 * One SOS contact of the sos table: sos_id is the row's own key, name and contact_no are the text
 * saved by SOSEditActivity.
 */
public class SOSModel {
    public int sos_id;
    public String name, contact_no;

    public int getSos_id() {
        return sos_id;
    }

    public String getName() {
        return name;
    }

    public String getContact_no() {
        return contact_no;
    }

    public SOSModel(int sos_id, String name, String contact_no) {
        this.sos_id = sos_id;
        this.name = name;
        this.contact_no = contact_no;
    }
}
