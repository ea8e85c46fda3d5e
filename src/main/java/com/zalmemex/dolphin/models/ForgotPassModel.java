/*
 * Carries one email address set at construction; Gson reads and writes dataMsg under the JSON key
 * data, not under its field name.
 */
package com.zalmemex.dolphin.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPassModel {
    private String email;
    @SerializedName("data")
    private String dataMsg;

    public String getDataMsg() {
        return dataMsg;
    }

    public void setDataMsg(String dataMsg) {
        this.dataMsg = dataMsg;
    }

    public ForgotPassModel(String email) {
        this.email = email;

    }
}
