/*
 * Declares the server's POST endpoints for Retrofit, which builds the implementation from the
 * client that APIClient makes. Paths have no leading slash, so they resolve under BASE_URL and
 * keep any path it carries. Each method only returns a Call, and nothing is sent until that Call
 * is executed or enqueued. Sign-in models go out and come back as JSON through Gson.
 */
package com.zalmemex.dolphin.utilities;

import com.zalmemex.dolphin.models.ApiTokenRequest;
import com.zalmemex.dolphin.models.ChangePassModel;
import com.zalmemex.dolphin.models.ForgotPassModel;
import com.zalmemex.dolphin.models.LoginModel;
import com.zalmemex.dolphin.models.RefreshTokenModel;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The server calls. Sign-in calls send and read their models as JSON; the data calls send an
 * ApiTokenRequest (or a photo with its encrypted request and token) and read the reply as text.
 */
public interface APIInterface {

    @POST("api/login")
    Call<LoginModel> postLogin(@Body LoginModel model);

    @POST("api/refresh-token")
    Call<RefreshTokenModel> postRefreshToken(@Body RefreshTokenModel model);

    @POST("api/change-password")
    Call<ChangePassModel> postChangePassword(@Body ChangePassModel model);

    @POST("api/forgot-password")
    Call<ForgotPassModel> postForgotPassword(@Body ForgotPassModel model);

    @POST("api/tracks")
    Call<String> postSaveTrack(@Body ApiTokenRequest r);

    @POST("api/sightings")
    Call<String> postSaveSightings(@Body ApiTokenRequest r);

    @POST("api/oil-bait")
    Call<String> postSaveOilBait(@Body ApiTokenRequest r);

    @POST("api/fish-market")
    Call<String> postSaveFishmarket(@Body ApiTokenRequest r);

    /**
     * Each photo upload is a multipart form. The file part keeps the name and headers it was built
     * with. The request and token Strings become form parts named "request" and "token", sent as
     * plain text because the scalars converter is registered first.
     */
    @Multipart
    @POST("api/sightings/photo")
    Call<String> uploadFieldSurveyPhoto(@Part MultipartBody.Part files, @Part("request") String request, @Part("token") String token);

    @Multipart
    @POST("api/oil-bait/photo")
    Call<String> uploadOilBaitPhoto(@Part MultipartBody.Part files, @Part("request") String request, @Part("token") String token);

    @Multipart
    @POST("api/fish-market/photo")
    Call<String> uploadFishMarketPhoto(@Part MultipartBody.Part files, @Part("request") String request, @Part("token") String token);
}
