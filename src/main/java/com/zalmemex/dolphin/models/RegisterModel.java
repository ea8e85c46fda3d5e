/*
 * Holds the username, user type, email, password and admin flag passed to its constructor, plus a
 * dataMsg field that Gson maps to the JSON key data.
 */
package com.zalmemex.dolphin.models;

import com.google.gson.annotations.SerializedName;

public class RegisterModel {
    private String username;
    private String usertype;
    private String email;
    private String password;
    /**
     * The only constructor always overwrites this initializer with its registerAsAdmin argument.
     */
    private boolean registerAsAdmin = false; //default is false

    @SerializedName("data")
    private String dataMsg;

    public String getDataMsg() {
        return dataMsg;
    }

    public void setDataMsg(String dataMsg) {
        this.dataMsg = dataMsg;
    }

    public RegisterModel(String username, String usertype, String email, String password, boolean registerAsAdmin) {
        this.username = username;
        this.usertype = usertype;
        this.email = email;
        this.password = password;
        this.registerAsAdmin = registerAsAdmin;

    }
}
