// Stand-in for the place picker library's PlacePickMap (not served here). No map can be drawn, so
// it is a plain form: the user enters or confirms the place (prefilled from the device's last GPS
// fix) and picks it. Views carry tags for finding them: the result extra names and "PICK".
package com.varshavikshith.commonplacepicker;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickMap extends Activity {
    private EditText address;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        address = field(layout, "Address", "PLACE_PICKER_ADDRESS", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = field(layout, "Latitude", "SELECT_LOCATION_LATITUDE", number);
        longitude = field(layout, "Longitude", "SELECT_LOCATION_LONGITUDE", number);
        Button pick = new Button(this);
        pick.setText("Pick");
        pick.setTag("PICK");
        pick.setOnClickListener(v -> pick());
        layout.addView(pick);
        setContentView(layout);

        Location last = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            latitude.setText(String.valueOf(last.getLatitude()));
            longitude.setText(String.valueOf(last.getLongitude()));
        }
    }

    private EditText field(LinearLayout layout, String hint, String tag, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setTag(tag);
        editText.setInputType(inputType);
        layout.addView(editText);
        return editText;
    }

    // back leaves the default RESULT_CANCELED
    private void pick() {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(latitude.getText().toString().trim());
            lng = Double.parseDouble(longitude.getText().toString().trim());
        } catch (NumberFormatException e) {
            latitude.setError("Enter the place's latitude and longitude");
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("SELECT_LOCATION_LATITUDE", lat)
                .putExtra("SELECT_LOCATION_LONGITUDE", lng)
                .putExtra("PLACE_PICKER_ADDRESS", address.getText().toString()));
        finish();
    }
}
