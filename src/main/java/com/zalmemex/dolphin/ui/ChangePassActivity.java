/*
 * Lets a signed-in user change their password: a tap on the change button runs ChangePassword,
 * which checks the three fields and connectivity in turn, then posts the old password, the new
 * password and the stored refresh token to the server through Retrofit. The asynchronous callback
 * shows the server's message and closes the screen on success, or shows an error toast otherwise,
 * and the outcome is written to MobileAccessLogs. onCreate must bind the views and build
 * apiInterface before any click, since ChangePassword uses both.
 */
package com.zalmemex.dolphin.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.zalmemex.dolphin.models.ChangePassModel;
import com.zalmemex.dolphin.utilities.APIClient;
import com.zalmemex.dolphin.utilities.APIInterface;
import com.zalmemex.dolphin.utilities.Networking;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassActivity extends AppCompatActivity {

    @BindView(R.id.oldpassword) TextInputEditText oldpassword;
    @BindView(R.id.newpassword) TextInputEditText newpassword;
    @BindView(R.id.confpassword) TextInputEditText confpassword;
    APIInterface apiInterface;
    MobileAccessLogs mobileAccessLogs = new MobileAccessLogs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        // Binding needs the layout already set, so it comes right after setContentView; the
        // annotated fields stay null until this runs.
        ButterKnife.bind(this);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content draw behind the status bar,
            // which changeStatusBarColor then makes transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        changeStatusBarColor();
    }

    @OnClick(R.id.change_pass_button) public void ChangePassword(){
        // Checks run in order and only the first failure is shown. Length counts raw characters,
        // so a field holding only spaces passes. The three empty-field cases share one message.
        if (oldpassword.getText().length() == 0) {
            Toast.makeText(ChangePassActivity.this, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
        }
        else if (newpassword.getText().length() == 0) {
            Toast.makeText(ChangePassActivity.this, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
        }
        else if (confpassword.getText().length() == 0) {
            Toast.makeText(ChangePassActivity.this, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
        }
        else if (!(newpassword.getText().toString().equals(confpassword.getText().toString()))) {
            Toast.makeText(ChangePassActivity.this, getString(R.string.confpass_err), Toast.LENGTH_SHORT).show();
        }
        else if (!Networking.isNetworkAvailable(ChangePassActivity.this)) {
            Toast.makeText(ChangePassActivity.this, getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
        }
        else {
            String stroldpassword = oldpassword.getText().toString();
            String strnewpassword = newpassword.getText().toString();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing refresh_token preference is sent as an empty string rather than stopping
            // the request.
            ChangePassModel model = new ChangePassModel(stroldpassword ,strnewpassword,preferences.getString("refresh_token",""));
            Call<ChangePassModel> call1 = apiInterface.postChangePassword(model);
            call1.enqueue(new Callback<ChangePassModel>() {
                @Override
                public void onResponse(Call<ChangePassModel> call, Response<ChangePassModel> response) {
                    try {
                        // Retrofit gives a null body for non-success HTTP codes, so getData then
                        // throws, and the catch below reports the change as failed instead of
                        // crashing.
                        ChangePassModel changePassResponse = response.body();
                        String message_to_show = changePassResponse.getData();
                        Toast.makeText(getApplicationContext(), message_to_show,Toast.LENGTH_LONG).show();
                        mobileAccessLogs.insertMobileLogs(ChangePassActivity.class.getSimpleName(),"Password changed successfully",ChangePassActivity.this);
                        finish();
                    } catch (Exception e) {
                        e.getMessage();
                        Toast.makeText(getApplicationContext(), getString(R.string.changepass_err),Toast.LENGTH_LONG).show();
                        mobileAccessLogs.insertMobileLogs(ChangePassActivity.class.getSimpleName(),"Exception caused due to" + e.getMessage(),ChangePassActivity.this);

                    }
                }

                @Override
                public void onFailure(Call<ChangePassModel> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_occ),Toast.LENGTH_LONG).show();
                    // Transport errors, such as no connection or a reply that cannot be converted,
                    // land here; the activity stays open so the user can retry.
                    call.cancel();
                    mobileAccessLogs.insertMobileLogs(ChangePassActivity.class.getSimpleName(),"An error occured",ChangePassActivity.this);
                }
            });
        }
     }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws its own system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
