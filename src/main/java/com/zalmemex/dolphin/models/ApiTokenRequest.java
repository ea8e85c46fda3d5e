package com.zalmemex.dolphin.models;

/**
 * Body of the data upload calls: the encrypted request text and the encrypted access token, sent
 * under the JSON keys request and token.
 */
public class ApiTokenRequest {
    private String request;
    private String token;

    public ApiTokenRequest(String request, String token) {
        this.request = request;
        this.token = token;

    }
}
