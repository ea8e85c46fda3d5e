package com.zalmemex.dolphin.models;

import com.google.gson.annotations.SerializedName;

/**
 * The constructor sets the two outgoing fields. userId, userType, accessToken, refreshToken and
 * data have no constructor argument and are filled only by Gson from the reply.
 */
public class LoginModel {

    private String email;
    private String password;
    private String userId;
    private String userType;
    private String accessToken;
    private String refreshToken;
    @SerializedName("data")
    private String data;

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getData() {
        return data;
    }

    public LoginModel(String email, String password) {
        this.email = email;
        this.password = password;

    }
}
