/*
 * Shows the support layout and installs its toolbar as the action bar.
 */
package com.jalrera.travelizeultrastd.basicactivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalrera.travelizeultrastd.R;

public class SupportActivity extends AppCompatActivity {

    public Toolbar toolbar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // The toolbar is looked up in the layout, so setContentView must run first.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
