/*
 * Drives a two-step login on one screen. The send button checks the number's length, then
 * checkUserIsPresent asks the server about it. On success, sendOtp stores a six-digit code and
 * texts it, then reveals the code field. The verify button compares the typed code with the stored
 * one before loginAfterOtpHasVerified saves the user and restarts the splash. One spinner field is
 * shared by all three requests. Their Call fields let onStop cancel whichever is still pending.
 */
package com.jalrera.travelizeultrastd.uservalidating;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.SplashScreen;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login: the number is checked on the server, a six-digit code goes to it by SMS, and the code
 * typed back (compared with the stored one) logs the user in with a new app session. Error codes
 * 1-3 check user, 4-5 SMS, 6-8 login.
 */
public class ReqForMobileNo extends AppCompatActivity implements View.OnClickListener {

    /**
     * showProgressDialog assigns this and dismissProgressDialog sets it back to null, so the
     * spinner opened for the user check can stay up through sendOtp.
     */
    public Dialog dialog = null;
    /**
     * One field per request so onStop can cancel any still pending; each stays null until its
     * request is first made.
     */
    public Call<ResponseBody> callCheckUser = null;
    public Call<ResponseBody> callSendSms = null;
    public Call<ResponseBody> callLogin = null;
    // the number the code was sent to; the login is made for it
    public String otpMobileNo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_for_mobile_no);
        // Both buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.activity_req_for_mobile_no_send_id).setOnClickListener(this);
        findViewById(R.id.activity_req_for_mobile_no_verify_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_req_for_mobile_no_send_id) {
            AppCompatEditText mobileNo = findViewById(R.id.activity_req_for_mobile_no_mobile_no_id);
            String phone = mobileNo.getText().toString().trim();
            // Only a lower bound on the trimmed text: "98765" is rejected, while any entry of 10
            // or more characters is sent as typed.
            if (phone.length() < 10) {
                mobileNo.setError("Please enter a valid mobile no");
                return;
            }
            // Nothing is sent when NetworkUtils reports no connection; the country code is read
            // from its own field only at this point.
            if (NetworkUtils.checkInternetAndOpenDialog(this))
                checkUserIsPresent(phone, ((AppCompatEditText) findViewById(R.id.activity_req_for_mobile_no_country_code_id)).getText().toString().trim());
        } else if (v.getId() == R.id.activity_req_for_mobile_no_verify_id) {
            AppCompatEditText otp = findViewById(R.id.activity_req_for_mobile_no_otp_id);
            // no call unless the typed code is the one sent by SMS
            if (!otp.getText().toString().trim().equals(PreferenceUtils.getOTPvalueFromPreference(this))) {
                otp.setError("Invalid code");
                return;
            }
            // The login uses otpMobileNo, the number the code was sent to, not whatever the number
            // field holds now.
            if (NetworkUtils.checkInternetAndOpenDialog(this))
                loginAfterOtpHasVerified(otpMobileNo);
        }
    }

    /**
     * Asks the server whether the number belongs to a user; the spinner opened here is closed on
     * each error path, and handed on to sendOtp when Success is 1.
     */
    private void checkUserIsPresent(final String phone, String countryCode) {
        showProgressDialog();
        callCheckUser = ApiUtils.getAPIService("https://accounts.fieldapp.example/standard/api/user/PostCheckUser/").postReqToCheckUserIsPresentOrNot(phone, countryCode);
        callCheckUser.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // A body that cannot be read or parsed, or one missing the Success or Msg
                        // key, throws into the catch below and shows code 1.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Any other Success value shows the server's Msg text as an alert and
                        // stops the flow.
                        if (jsonObject.getInt("Success") == 1) {
                            // the progress dialog stays up until the SMS is sent
                            sendOtp(phone);
                        } else {
                            dismissProgressDialog();
                            CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.alert), jsonObject.getString("Msg"), false);
                        }
                    } catch (JSONException | IOException e) {
                        dismissProgressDialog();
                        CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 1", false);
                    }
                } else {
                    // A non-2xx status gives code 2 without reading the body.
                    dismissProgressDialog();
                    CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 2", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Retrofit reports a cancelled call here too; the cancel came from onStop, which
                // already closed the spinner, so no dialog is shown.
                if (call.isCanceled())
                    return;
                dismissProgressDialog();
                CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 3", false);
            }
        });
    }

    /**
     * Makes the code and stores it before the SMS request, so the verify button compares against
     * exactly what is texted.
     */
    private void sendOtp(final String phone) {
        // Always six digits: 100000 plus a random 0 to 899999, so from 100000 up to 999999.
        String otp = CommonFunc.generateSixDigit(this);
        PreferenceUtils.addOTPvalueToSharedPreference(this, otp);
        // the gateway account fields are not known here: null leaves them out of the request
        callSendSms = ApiUtils.getAPIService("https://sms.example/api/send/").getReqToSendSms(null, null, null, phone,
                otp + " is your " + getString(R.string.app_name) + " verification code", phone, null, null, null, null, null);
        callSendSms.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Closes the spinner opened in checkUserIsPresent on any HTTP answer.
                dismissProgressDialog();
                // Only the status counts here; the gateway's body is not read.
                if (response.isSuccessful()) {
                    // Set only after a successful send, so the login goes to the number that
                    // received the code.
                    otpMobileNo = phone;
                    // Shows the code entry layout only once a code is on its way.
                    findViewById(R.id.activity_req_for_mobile_no_otp_layout_id).setVisibility(View.VISIBLE);
                    Toast.makeText(ReqForMobileNo.this, "Code sent to " + phone, Toast.LENGTH_SHORT).show();
                } else {
                    CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 4", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled())
                    return;
                dismissProgressDialog();
                CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 5", false);
            }
        });
    }

    /**
     * Logs in with the verified number and a fresh session id; nothing is stored unless the server
     * answers Success 1 and a SIM is present.
     */
    private void loginAfterOtpHasVerified(final String phone) {
        showProgressDialog();
        // the splash compares the server's AppSession with this one on every start
        final String appSession = UUID.randomUUID().toString();
        // The stored Firebase token is sent as the registration id and saved again with the user
        // below.
        final String registrationId = PreferenceUtils.getFirebaseTokenFromTheSharedPreference(this);
        // Device maker, model and OS release come from Build and go with the app version in the
        // request.
        callLogin = ApiUtils.getAPIService("https://accounts.fieldapp.example/standard/api/user/PostLogin/").postToLoginAfterOtpHasVerified(phone,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, registrationId, CommonFunc.getTheCUrrentAppVersionOfTheDevice(this), appSession);
        callLogin.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinner closes before the answer is examined, so every branch below shows
                // its own dialog or moves on.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("Success") == 1) {
                            // Gives "NO_SIM_CARD" when the SIM is absent, otherwise a string built
                            // from operator, country and each active SIM's slot, subscription id
                            // and ICCID.
                            String simInfo = CommonFunc.formTheSimInfoString(ReqForMobileNo.this);
                            // the splash refuses a start without a SIM card, so no login is stored
                            if (simInfo.equals("NO_SIM_CARD")) {
                                CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.alert), "Without sim card you cant access travelize", false);
                                return;
                            }
                            // Every getString runs before addUserPreferences is called, so one
                            // missing key throws to code 6 and nothing is saved.
                            PreferenceUtils.addUserPreferences(ReqForMobileNo.this, jsonObject.getString("Mobile"), jsonObject.getString("Email"),
                                    jsonObject.getString("FullName"), jsonObject.getString("ProfilePic"), jsonObject.getString("UserId"),
                                    jsonObject.getString("DaysLeft"), jsonObject.getString("RoleId"), jsonObject.getString("RoleName"),
                                    registrationId, jsonObject.getString("SubscriptionID"), simInfo, appSession);
                            // The splash starts again with the new login, and finishing here keeps
                            // back from returning to this screen.
                            startActivity(new Intent(ReqForMobileNo.this, SplashScreen.class));
                            finish();
                        } else {
                            // The server's Msg is shown and the user stays here to try again.
                            CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.alert), jsonObject.getString("Msg"), false);
                        }
                    } catch (JSONException | IOException e) {
                        CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 6", false);
                    }
                } else {
                    CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 7", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled())
                    return;
                dismissProgressDialog();
                CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 8", false);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // pending calls and the spinner go with the screen
        if (callCheckUser != null)
            callCheckUser.cancel();
        if (callSendSms != null)
            callSendSms.cancel();
        if (callLogin != null)
            callLogin.cancel();
        // Does nothing when no spinner is open, since dismissProgressDialog checks for null.
        dismissProgressDialog();
    }

    /**
     * Any exception while building or showing the spinner is only logged, so the request still
     * goes ahead.
     */
    public void showProgressDialog() {
        try {
            dialog = new Dialog(ReqForMobileNo.this);
            // Not cancellable, so back or an outside tap cannot hide it while a request is
            // pending.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from every outcome and from onStop, so it must tolerate being called twice.
     */
    public void dismissProgressDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Cleared even when it was not showing, so the next call finds null and returns.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
