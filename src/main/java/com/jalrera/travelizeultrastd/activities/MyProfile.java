/*
 * Shows the signed-in user's name, email and mobile number from the session preferences and loads
 * their profile picture into the floating action button. Each value is read separately from the
 * same private preferences file, and a missing text value shows as "NA".
 */
package com.jalrera.travelizeultrastd.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;

public class MyProfile extends SupportActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        // The profile layout is inflated into the content container that SupportActivity provides.
        getLayoutInflater().inflate(R.layout.activity_my_profile, relativeLayout);
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow goes back, the same as the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((AppCompatTextView) findViewById(R.id.activity_my_profile_user_name_id)).setText("" + getSharedPreferences("SESSION_PREFERENCE_NAME", MODE_PRIVATE).getString("SESSION_PREFERENCE_FULLNAME", "NA"));

        ((AppCompatTextView) findViewById(R.id.activity_my_profile_email_id)).setText("" + getSharedPreferences("SESSION_PREFERENCE_NAME", MODE_PRIVATE).getString("SESSION_PREFERENCE_EMAIL", "NA"));

        ((AppCompatTextView) findViewById(R.id.activity_my_profile_mobile_id)).setText("" + getSharedPreferences("SESSION_PREFERENCE_NAME", MODE_PRIVATE).getString("SESSION_PREFERENCE_MOBILE_NO", "NA"));

        // The stored picture file name is appended to the image path, falling back to
        // "no_img.png". Glide.with(this) ties the request to this activity's lifecycle. There is
        // no failure handler, so a failed load leaves the button's default icon.
        Glide.with(this)
                .asBitmap()
                .load("https://accounts.profile-host.example/standard/images/ProfileIcon/" + getSharedPreferences("SESSION_PREFERENCE_NAME", MODE_PRIVATE).getString("SESSION_PREFERENCE_PROFILE_PIC", "no_img.png"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Wrapping the bitmap with the activity's resources lets the drawable use
                        // the screen density when it is drawn on the button.
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                        ((FloatingActionButton) findViewById(R.id.activity_my_profile_floating_action_button_id)).setImageDrawable(bitmapDrawable);
                    }
                });


    }
}
