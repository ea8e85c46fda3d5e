/*
 * Holds the old password, new password and refresh token given to the constructor, plus a data
 * string that Gson reads and writes under the JSON key data.
 */
package com.zalmemex.dolphin.models;

import com.google.gson.annotations.SerializedName;

public class ChangePassModel {

    private String oldPassword;
    private String newPassword;
    private String refreshToken;
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ChangePassModel(String oldPassword, String newPassword, String refreshToken) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.refreshToken = refreshToken;

    }
}
