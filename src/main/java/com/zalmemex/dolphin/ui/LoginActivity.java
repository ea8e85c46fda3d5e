/*
 * At launch, makes sure the photo folder exists, then decides between the home screen and the
 * sign-in form. Login() checks, in order, that the email is not empty, that it has a valid format,
 * that the password is not empty and that a network is available, and shows the first failing
 * message as a toast. Only when every check passes does it post the credentials through Retrofit.
 * The reply arrives on the main thread: a body is stored and logged, then HomeActivity opens. A
 * missing body or a network failure shows an error toast and writes a log entry.
 */
package com.zalmemex.dolphin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.logs.MobileAccessLogs;
import com.zalmemex.dolphin.models.LoginModel;
import com.zalmemex.dolphin.utilities.APIClient;
import com.zalmemex.dolphin.utilities.APIInterface;
import com.zalmemex.dolphin.utilities.AppConstants;
import com.zalmemex.dolphin.utilities.Networking;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. A stored user_id skips the form and opens HomeActivity; otherwise the user signs in
 * through the server and the answer's ids and tokens are kept in the default SharedPreferences.
 */
public class LoginActivity extends AppCompatActivity {
    TextInputEditText username;
    TextInputEditText password;
    Button signinButton;
    TextView forgotPass;
    /**
     * Created only on the form path of onCreate, which is also the only path that wires the
     * sign-in button.
     */
    APIInterface apiInterface;
    /**
     * Each insert through this logger passes this activity as the context.
     */
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera writes into the photo folder, so it must exist before any survey starts.
        new File(Environment.getExternalStorageDirectory(), AppConstants.PROJECTFOLDER).mkdirs();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Logout blanks user_id, so only a signed-in user skips the form.
        if (preferences.getString("user_id", "").length() > 0) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
            // return stops setContentView and the field setup from running on an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        signinButton = findViewById(R.id.signin_button);
        forgotPass = findViewById(R.id.tv_forgot_pass);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassActivity.class);
                startActivity(intent);
            }
        });
    }

    public void Login() {
        // The checks form an else-if chain, so each tap yields exactly one toast or one request.
        if (username.getText().length() == 0) {
            Toast.makeText(LoginActivity.this, getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(username.getText()).matches()) {
            Toast.makeText(LoginActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
        }
        else if (password.getText().length() == 0) {
            Toast.makeText(LoginActivity.this, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
        }
        else if (!Networking.isNetworkAvailable(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
        }
        else {
            String strEmail = username.getText().toString();
            String strPassword = password.getText().toString();
            LoginModel model = new LoginModel(strEmail, strPassword);
            // enqueue runs the request off the main thread and delivers the callback on it, which
            // allows the toasts and activity starts inside.
            Call<LoginModel> call1 = apiInterface.postLogin(model);
            call1.enqueue(new Callback<LoginModel>() {
                @Override
                public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                    try {
                        // A refused sign-in has no body, so the getters below throw and the catch
                        // shows the error.
                        LoginModel loginResponse = response.body();
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user_id", loginResponse.getUserId());
                        editor.putString("user_type", loginResponse.getUserType());
                        editor.putString("access_token", loginResponse.getAccessToken());
                        editor.putString("refresh_token", loginResponse.getRefreshToken());
                        // apply writes to disk in the background, but the values are visible in
                        // memory at once, so the HomeActivity started next can read them.
                        editor.apply();
                        mobileAccessLogs.insertMobileLogs(LoginActivity.class.getSimpleName(),"Login successful",LoginActivity.this);
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so Back from HomeActivity does not
                        // return to it.
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.login_err),Toast.LENGTH_LONG).show();
                        mobileAccessLogs.insertMobileLogs(LoginActivity.class.getSimpleName(),"Exception caused due to" + e.getMessage(),LoginActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<LoginModel> call, Throwable t) {
                    // Retrofit calls onFailure for transport errors, such as no connection or a
                    // body it cannot parse; HTTP error codes arrive in onResponse instead.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_occ),Toast.LENGTH_LONG).show();
                    call.cancel();
                    mobileAccessLogs.insertMobileLogs(LoginActivity.class.getSimpleName(),"An error occured",LoginActivity.this);
                }
            });
        }
    }
}
