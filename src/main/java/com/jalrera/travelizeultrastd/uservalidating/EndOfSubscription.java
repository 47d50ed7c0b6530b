package com.jalrera.travelizeultrastd.uservalidating;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.varshavikshith.utilsfunctions.SupportEmailForm;

/**
 * Shown by the splash (and the notifications) when the subscription has no days left. The last
 * screen of the app: it makes no calls, it only offers the support form.
 */
public class EndOfSubscription extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_of_subscription);
        findViewById(R.id.activity_end_of_subscription_support_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // same subject code as the support item of the main menu
                Intent intent = new Intent(EndOfSubscription.this, SupportEmailForm.class);
                intent.putExtra("SUBJECT", "TRV_STD_" + CommonFunc.generateSixDigit(EndOfSubscription.this) + " Subscription ended");
                intent.putExtra("MESSAGE", "Travelize Standard App version Name:-" + CommonFunc.getTheCUrrentAppVersionOfTheDevice(EndOfSubscription.this) + " User Id:-" + PreferenceUtils.getUserIdFromThePreference(EndOfSubscription.this));
                startActivity(intent);
            }
        });
    }
}
