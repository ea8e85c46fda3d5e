/*
 * Starts a password reset by email: tapping the sign-in button runs Login, which checks that the
 * field holds a valid address and that the device is online, then posts the address to the server
 * through Retrofit. On a readable reply it shows the server's message and closes the screen after
 * handlerDelay milliseconds, leaving time to read it. On an error it shows a toast and the user
 * stays on the screen to retry. The views and apiInterface are set up in onCreate and must exist
 * before the first click.
 */
package com.zalmemex.dolphin.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.ForgotPassModel;
import com.zalmemex.dolphin.utilities.APIClient;
import com.zalmemex.dolphin.utilities.APIInterface;
import com.zalmemex.dolphin.utilities.Networking;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassActivity extends AppCompatActivity {
    @BindView(R.id.username) TextInputEditText username;
    APIInterface apiInterface;
    /**
     * Five seconds in milliseconds, the delay given to postDelayed before the screen closes.
     */
    int handlerDelay = 5000;
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        // Must follow setContentView so the username field can be found in the layout.
        ButterKnife.bind(this);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        changeStatusBarColor();
    }

    @OnClick(R.id.signin_button) public void Login(){
        // Empty is checked before format, so a blank field gets its own message.
        // Patterns.EMAIL_ADDRESS with matches() must cover the whole text, so leading or trailing
        // spaces fail it.
        if (username.getText().length() == 0) {
            Toast.makeText(ForgotPassActivity.this, getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(username.getText()).matches()) {
            Toast.makeText(ForgotPassActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
        }
        else if (!Networking.isNetworkAvailable(ForgotPassActivity.this)) {
            Toast.makeText(ForgotPassActivity.this, getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
        }
        else {
            String strEmail = username.getText().toString();
            ForgotPassModel model = new ForgotPassModel(strEmail);
            Call<ForgotPassModel> call1 = apiInterface.postForgotPassword(model);
            call1.enqueue(new Callback<ForgotPassModel>() {
                @Override
                public void onResponse(Call<ForgotPassModel> call, Response<ForgotPassModel> response) {
                    try {
                        // A null body from a non-success code makes getDataMsg throw, which the
                        // catch reports as an incorrect email and logs.
                        ForgotPassModel forgotPassResponse = response.body();
                        String message_to_show = forgotPassResponse.getDataMsg();
                        Toast.makeText(getApplicationContext(), message_to_show,Toast.LENGTH_LONG).show();
                        // new Handler() binds to the current thread's looper; Retrofit on Android
                        // delivers callbacks on the main thread, so finish runs there once the
                        // delay has passed.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ForgotPassActivity.this.finish();
                            }
                        }, handlerDelay);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.incorrect_email),Toast.LENGTH_LONG).show();
                        mobileAccessLogs.insertMobileLogs(ForgotPassActivity.class.getSimpleName(),"Exception caused due to" + e.getMessage(),ForgotPassActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<ForgotPassModel> call, Throwable t) {
                    // Transport failures, such as no connection, land here: only a toast is shown
                    // and the screen stays open.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_occ),Toast.LENGTH_LONG).show();
                    call.cancel();
                }
            });
        }
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect once the window draws its own system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
