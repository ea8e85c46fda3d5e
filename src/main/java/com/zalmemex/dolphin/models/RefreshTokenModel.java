package com.zalmemex.dolphin.models;

/**
 * The constructor sets the outgoing refreshToken. accessToken is filled only by Gson from the
 * reply, which also carries the new refreshToken.
 */
public class RefreshTokenModel {

    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public RefreshTokenModel(String refreshToken) {
        this.refreshToken = refreshToken;

    }
}
