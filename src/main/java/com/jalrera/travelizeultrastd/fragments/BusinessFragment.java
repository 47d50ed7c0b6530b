/*
 * Records one business activity against a known client: the user picks a client from a
 * server-loaded suggestion list, chooses a purpose whose sales, orders or collection section is
 * inflated from a ViewStub on first use, may attach up to three images and a follow-up date and
 * time, and submits it all in one request through ServerConnectionUtils.performPostCall.
 * onCreateView wires the listeners, sets up the add-image placeholder and starts the client-list
 * request. On submit, validate gates the form and postDataToTheServer starts one of two AsyncTasks
 * that read the views in onPreExecute and post in the background. An add-client dialog can fill
 * its address from the device through a Play services connection, a location-settings check, one
 * fused location update and a geocoding GET. The dialogProgress field is shared by these flows,
 * and the location flow starts only while it is null.
 */
package com.jalrera.travelizeultrastd.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.activitysforresults.BusinessAddProducts;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.model.CustomerDataModel;
import com.jalrera.travelizeultrastd.model.CustomerModel;
import com.jalrera.travelizeultrastd.model.TravelImageModel;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.ConstantUtils;
import com.jalrera.travelizeultrastd.utils.ImageUtility;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.jalrera.travelizeultrastd.utils.ServerConnectionUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,LabelledSpinner.OnItemChosenListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Root view inflated in onCreateView. Nearly every method reads and writes the form through
     * viewFragment.findViewById, so they all need onCreateView to have run first. Views inside a
     * ViewStub resolve only after that stub is inflated.
     */
    public View viewFragment=null;
    /**
     * The one progress dialog this fragment tracks. showProgressDialog assigns a fresh Dialog on
     * each call and dismissProgressDialog sets the field back to null.
     * connectToGoogleApiClientAndGetTheAddress reads null as "no blocking work running" before it
     * starts the location lookup.
     */
    public Dialog dialogProgress=null;

    /**
     * Request codes passed to startActivityForResult by openGalary and openCamera and matched in
     * onActivityResult. They must stay distinct from each other and from the product-picker codes
     * 10 and 11.
     */
    public final int SELECT_FILE=20;
    public final int REQUEST_CAMERA=21;
    /**
     * File URI created by openCamera and handed to the camera app as EXTRA_OUTPUT.
     * onCaptureImageResult reads the photo back from this URI rather than from the returned
     * Intent, so the URI must survive until the result arrives.
     */
    public Uri uriCachedBuffer=null;
    /**
     * Backing list for BusinessImageAdapter. The placeholder entry, whose isAddImageButton is
     * true, sits at the end and picked images are inserted at the front, so size() always counts
     * the placeholder too. With two images the list is [newest, older, placeholder] and size() is
     * 3.
     */
    public LinkedList<TravelImageModel> businessImageModels=new LinkedList<>();
    /**
     * Replaced by setTheInitialPlaceholderImage each time the image strip is rebuilt;
     * addattachmentImageToLinkedList notifies whichever instance is current.
     */
    public BusinessImageAdapter businessImageAdapter=null;

    /**
     * Null until the add-client dialog is first opened. After that it keeps the last dialog even
     * once dismissed, which is why AsyncTaskToGetTheAddress also checks isShowing before writing
     * the address into it.
     */
    public Dialog dialogAddClient=null;
    /**
     * Clients from the last successful client-list response, replaced wholesale on each reload.
     * getTheClientId, checkCustomerNameIsCurrect and onItemClick match names by exact,
     * case-sensitive string equality, and with duplicate names the first entry in list order wins.
     */
    public ArrayList<CustomerDataModel> customerDataModels=new ArrayList<>();

    /**
     * Request codes for the two BusinessAddProducts launches; onActivityResult uses them to decide
     * whether the sales stub or the orders stub receives the chosen product.
     */
    public int SALES_ON_ACTIVITY_FOR_RESULTS=10;
    public int ORDERS_ON_ACTIVITY_FOR_RESULTS=11;

    /**
     * Product ids returned by the product picker for the sales and orders sections.
     * PostOrdersAndSalesTask sends one of them depending on the selected purpose. Each is empty
     * before any pick and keeps its last value until the next pick.
     */
    public String productIdSalesTemp="";
    public String productIdOrdersTemp="";

    /**
     * Location lookup state: the client connected in connectGoogleApiClient, the high-accuracy
     * request built in checkForLocationSettings, the fused client created in getLastLocation and
     * the geocoding task started by decodeAddress. locationRequest must be set before
     * getLastLocation runs.
     */
    public GoogleApiClient googleApiClient;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient mFusedLocationClient=null;
    public AsyncTaskToGetTheAddress asyncTaskToGetTheAddress=null;

    //for location request

    public void showProgressDialog() {
        // Builds a non-cancelable dialog over a transparent window so that only the loading layout
        // shows. Because the back key cannot close it, every flow that calls this relies on a
        // matching dismissProgressDialog on its result paths.
        dialogProgress = new Dialog(getActivity());
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        dialogProgress.show();
    }

    /**
     * Does nothing while the fragment is detached. Otherwise it closes the dialog if it is visible
     * and clears the field, so repeated calls are harmless and the location flow in
     * connectToGoogleApiClientAndGetTheAddress may start again.
     */
    public void dismissProgressDialog() {
        if (getActivity()!=null && dialogProgress != null) {
            if (dialogProgress.isShowing()) {
                dialogProgress.dismiss();
            }
            dialogProgress = null;
        }
    }

    /**
     * Blocking HTTP GET with 15-second connect and read timeouts that returns the whole response
     * body. It returns an empty string when the status is not 200 or any exception occurs, and
     * callers treat empty as a failed lookup. It must run off the main thread, which is why only
     * AsyncTaskToGetTheAddress.doInBackground calls it.
     */
    public String makeserverConnection(String urlToPass) {
        String strRes = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlToPass);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                // Lines are joined with no separator, so line breaks are dropped; for a JSON body
                // this is harmless because newlines between tokens are only whitespace.
                while ((line = br.readLine()) != null) {
                    strRes += line;
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return strRes;
    }

    /**
     * Builds a geocoding request URL from the latitude, the longitude and the maps key resource,
     * and fetches it in the background. A new AsyncTask is created for each lookup because an
     * AsyncTask instance can execute only once. While the previous task is still RUNNING, the new
     * coordinates are dropped rather than queued.
     */
    private void decodeAddress(LatLng latLng){
        String urlToPass="https://maps.googleapis.com/maps/api/geocode/json?latlng="
                +latLng.latitude+","+latLng.longitude+"&key="+getString(R.string.google_maps_key)+"";

        if (asyncTaskToGetTheAddress!=null){
            // Both PENDING and FINISHED allow a new task. execute sets the status to RUNNING
            // before it returns, so a second call made in the same loop already sees RUNNING.
            if (asyncTaskToGetTheAddress.getStatus()!= AsyncTask.Status.RUNNING){
                asyncTaskToGetTheAddress=new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(new String[]{urlToPass});
            }
        }else {
            asyncTaskToGetTheAddress=new AsyncTaskToGetTheAddress();
            asyncTaskToGetTheAddress.execute(new String[]{urlToPass});
        }
    }

    /**
     * Ends the location session after one fix: it unregisters locationCallback from the fused
     * client and disconnects the Play services client if connected. Either field may still be null
     * here if setup failed.
     */
    private void stopLocationUpdates(){
        if (mFusedLocationClient!=null){
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (googleApiClient!=null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
    }

    /**
     * Receives fused location batches. The first location starts a geocoding lookup and
     * stopLocationUpdates ends the session. If one batch holds several locations, the later
     * decodeAddress calls find the first task RUNNING and do nothing, so only one address is
     * fetched.
     */
    public LocationCallback locationCallback=new LocationCallback(){
        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            for (Location location : locationResult.getLocations())
            {
                decodeAddress(new LatLng( location.getLatitude(),location.getLongitude()));
                stopLocationUpdates();
            }
        }
    };

    /**
     * Requests updates rather than reading a cached fix, using the locationRequest built in
     * checkForLocationSettings, so that method must have run first. A null looper delivers
     * callbacks on the calling thread's looper, here the main thread. The lint suppression relies
     * on the permission check made in openAddCustomerDialog before this flow starts.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation(){
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mFusedLocationClient.requestLocationUpdates(locationRequest,locationCallback,null);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled gallery, camera or product pick leaves
     * the form unchanged. The four request codes are checked by independent ifs. The product
     * branches write into stub views that exist because the picker is launched only from listeners
     * attached after those stubs were inflated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE){
                // This progress dialog is closed in addattachmentImageToLinkedList, once Glide
                // has delivered the bitmap, or when the image fails to load.
                showProgressDialog();
                onSelectFromGalleryResult(data);
            }
            if (requestCode==REQUEST_CAMERA){
                // The returned Intent may carry no data when EXTRA_OUTPUT was used, so
                // onCaptureImageResult ignores it and reads uriCachedBuffer instead. This progress
                // dialog is closed the same way as the gallery one.
                showProgressDialog();
                onCaptureImageResult(data);
            }
            if (requestCode==SALES_ON_ACTIVITY_FOR_RESULTS){
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_product_name_edittext_id)).setError(null);
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_product_name_edittext_id)).setText(data.getStringExtra("PRODUCT_NAME"));
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_qty_edittext_id)).setText(data.getStringExtra("QTY"));
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_price_edittext_id)).setText(data.getStringExtra("PRICE"));
                // Stored so that PostOrdersAndSalesTask can send the id; the product name field
                // shows only the name.
                productIdSalesTemp=data.getStringExtra("PRODUCT_ID");
            }
            if (requestCode==ORDERS_ON_ACTIVITY_FOR_RESULTS){
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_product_name_edittext_id)).setError(null);
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_product_name_edittext_id)).setText(data.getStringExtra("PRODUCT_NAME"));
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_qty_edittext_id)).setText(data.getStringExtra("QTY"));
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_price_edittext_id)).setText(data.getStringExtra("PRICE"));
                productIdOrdersTemp=data.getStringExtra("PRODUCT_ID");
            }
        }
    }

    /**
     * Converts the bitmap once here so the submit tasks only need to join stored strings. addFirst
     * puts the image before older ones so the placeholder stays last. It runs on the main thread
     * from the Glide callback and closes the progress dialog opened in onActivityResult.
     */
    private void addattachmentImageToLinkedList(Bitmap bitmap){
        String b64String= ImageUtility.convertImageToBase64(bitmap,getActivity());
        businessImageModels.addFirst(new TravelImageModel(b64String,bitmap,false));
        businessImageAdapter.notifyDataSetChanged();
        dismissProgressDialog();
    }

    /**
     * The Intent is unused; the photo is read from the cache URI given to the camera.
     */
    private void onCaptureImageResult(Intent data){
        loadImageFromUri(uriCachedBuffer);
    }

    /**
     * Decodes the URI into a Bitmap through Glide, whose SimpleTarget callbacks arrive on the main
     * thread, so the list and the adapter can be changed directly. A successful load is resized
     * and added as a new image. A failed load only closes the progress dialog, with no message.
     */
    private void loadImageFromUri(Uri selectedImageUri){
        Glide.with(getActivity()).asBitmap().load(selectedImageUri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource!=null){
                    resource=ImageUtility.getResizedBitmap(resource,400);//resizing the image to 400
                    addattachmentImageToLinkedList(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * The gallery chooser returns the picked content URI in getData, and Glide reads the image
     * from that URI.
     */
    private void onSelectFromGalleryResult(Intent data){
        Uri selectedImageUri = data.getData();
        loadImageFromUri(selectedImageUri);
    }

    /**
     * Asks for the image source, with the positive button as Gallery and the negative button as
     * Camera. Permissions are checked at tap time. When one is missing, a permission dialog is
     * shown and the pick is not retried afterwards, so the user must tap the placeholder again.
     */
    private void selectUploadImage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Pictures Option");
        builder.setMessage("How do you want to set your picture?");
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkStoragePermission(getActivity())){
                    openGalary();
                }else {
                    PermissionUtils.openPermissionDialog(getActivity(),"Please grant Storage Permission");
                }
            }
        });

        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkCameraPermissionAndStoragePermission(getActivity())){
                    openCamera();
                }else {
                    PermissionUtils.openPermissionDialog(getActivity(),"Please grant Camera and Storage Permission");
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openGalary(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
    }

    /**
     * Creates the target file first so the camera can write the full-size photo there. The name is
     * the current time in whole seconds, so 1,700,000,000,123 ms becomes "1700000000", and two
     * captures in the same second get the same name. The grant flags let the camera app read and
     * write that URI.
     */
    private void openCamera(){
        uriCachedBuffer=null;
        uriCachedBuffer = ImageUtility.saveImageInCachaFolder("" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),getActivity());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uriCachedBuffer);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Returns the id of the first client whose name equals the typed text exactly, as a string, or
     * "" when none matches. validate checks the same match before submit, so a submitted form
     * normally carries a non-empty id.
     */
    private String getTheClientId(){
        String clientId="";
        for (int i=0;i<customerDataModels.size();i++){
            if (((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).getText().toString().equals(customerDataModels.get(i).getCustomerName())){
                clientId=String.valueOf(customerDataModels.get(i).getCustomerID());
                break;
            }
        }
        return clientId;
    }

    /**
     * Opens a date picker that starts at today with past days blocked, and writes the choice as
     * dd/MM/yyyy into the field whose id is passed in. The picker's month is zero-based, so day 5
     * with monthOfYear 2 is written as "05/03/" followed by the year.
     */
    private void selectDate(final int dateId) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-mm-dd");
        Date date = new Date();
        String currentDate = simpleDateFormat.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int pickedYear, int monthOfYear, int dayOfMonth) {
                String dobMon = String.valueOf(dayOfMonth);
                String mon = String.valueOf(monthOfYear + 1);

                // Single-digit days and months get a leading zero so the text always keeps the
                // two-digit dd/MM layout.
                if (dayOfMonth < 10)
                    dobMon = "0" + dayOfMonth;
                if ((monthOfYear + 1) < 10)
                    mon = "0" + (monthOfYear + 1);

                ((AppCompatEditText)viewFragment.findViewById(dateId)).setText(dobMon + "/" + mon + "/" + pickedYear);
                ((AppCompatEditText)viewFragment.findViewById(dateId)).setError(null);
                ((AppCompatEditText)viewFragment.findViewById(dateId)).clearFocus();
            }

        }, year, month, day);

        // Cancelling does nothing, so the field keeps its earlier value or stays empty, and
        // validate then reports an empty date.
        dialg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialg.show();
        // The minimum is the current instant, which the picker applies by day, so today stays
        // selectable and earlier days are disabled.
        dialg.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    /**
     * Opens a 12-hour time picker at the current time and writes the choice as h:mm plus the AM/PM
     * marker in upper case. The value is rebuilt through HH:mm parsing so that minutes gain a
     * leading zero: hourOfDay 14 and minute 5 give "14:5", which parses to 14:05 and is written as
     * "2:05PM".
     */
    private void selectTime() {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

       TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minuteOfHour) {
                        ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setText(hourOfDay + " HH " + minuteOfHour + " MM");
                        String dateStr = hourOfDay + ":" + minuteOfHour;

                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        Date dt = null;
                        try {
                            dt = sdf.parse(dateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The AM/PM marker comes from the default locale, so its exact text
                        // depends on the device language.
                        sdf = new SimpleDateFormat("h:mma");
                        sdf.format(dt).toLowerCase();
                        ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setText(sdf.format(dt).toUpperCase());
                        ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setError(null);
                        ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).clearFocus();
                    }
                }, hour, minute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }


    /**
     * Clears the mobile and location fields before every change to the client name, so those
     * fields only hold values that onItemClick or a client reload writes after the change. When a
     * suggestion is picked, AutoCompleteTextView replaces the text first, which clears both
     * fields, and then calls onItemClick, which refills them.
     */
    public TextWatcher clientNameWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_mobile_no_edittext_id)).setText("");
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_location_edittext_id)).setText("");
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Chooses the request by purpose: position 3 is collection, and any other position that
     * reaches here (1 sales or 2 orders, after validate) goes to the orders-and-sales request. The
     * progress dialog shown here is closed in the chosen task's onPostExecute.
     */
    private void postDataToTheServer(){
        showProgressDialog();
        if (((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==3){//for collection
            new PostCollectionTask().execute(new String[0]);
        }else {//for orders and sales
            new PostOrdersAndSalesTask().execute(new String[0]);
        }
    }
    /**
     * Raw AsyncTask that reads all form values on the main thread in onPreExecute, because views
     * must not be touched from the background thread. It posts them in doInBackground and handles
     * the JSON reply in onPostExecute. Fields start as empty strings, so anything not set is sent
     * as "".
     */
    public class PostCollectionTask extends AsyncTask{
        public String userId="";
        public String clientId="";
        public String purpose="";
        public String modeOfPayment="";
        public String amount="";
        public String remarks="";
        public String attachment="";
        public String onDate="";
        public String onTime="";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            userId=PreferenceUtils.getUserIdFromThePreference(getActivity());
            clientId=getTheClientId();
            purpose=String.valueOf(((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItem());

            modeOfPayment=String.valueOf(((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).getSpinner().getSelectedItem());

            // Payment-mode position 3 sends an empty amount. This matches onItemChosen, which
            // disables and clears the amount field for that position, and validate, which does not
            // require an amount there.
            amount=((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).getSpinner().getSelectedItemPosition()==3?"":((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).getText().toString();

            remarks=((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_notes_edittext_id)).getText().toString();

            // Joins the stored base64 strings of the real images, skipping the placeholder, with
            // commas in list order, newest first. Images added in order A then B give the list [B,
            // A, placeholder] and an attachment of B's string, a comma, then A's string. With no
            // images the attachment stays "".
            if (businessImageModels.size()>1){//1 for attachment filter out
                ArrayList<TravelImageModel> travelImageModels=new ArrayList<>();
                for (int i=0;i<businessImageModels.size();i++) {
                    if (!businessImageModels.get(i).isAddImageButton()){
                        travelImageModels.add(businessImageModels.get(i));
                    }
                }
                for (int i=0;i<travelImageModels.size();i++){
                    attachment=travelImageModels.size()==1 || attachment.isEmpty()?travelImageModels.get(i).get_b64String():(attachment +","+travelImageModels.get(i).get_b64String());
                }
            }

            // Follow-up date and time are read only while the checkbox is ticked. Otherwise OnDate
            // and OnTime go out as empty strings, even if the hidden fields still hold text.
            if (((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).isChecked()){
                onDate=((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).getText().toString();
                onTime=((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).getText().toString();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // The reply is parsed as JSON with a Msg string and an integer Success flag. The
            // server message is always shown as a toast before the flag is checked.
            String xmlResult = (String) result;
            super.onPostExecute(xmlResult);
            dismissProgressDialog();
            // A response that is not a JSON object with Msg and Success ends in the catch, which
            // shows the error; the progress dialog is already closed.
            try {
                JSONObject root = null;
                root = new JSONObject(xmlResult);
                Toast.makeText(getActivity(),""+root.getString("Msg"),Toast.LENGTH_SHORT).show();
                // On success every activity in this task's affinity is finished and
                // NavigationActivity is started fresh, so the form and its state are discarded.
                // Any other flag leaves the form filled for another attempt.
                if (root.getInt("Success")==1){//means success
                    getActivity().finishAffinity();
                    Intent intent=new Intent(getActivity(), NavigationActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),"Error: "+e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sends the collection fields under the server's key names as a POST to the add-business
         * endpoint and returns the reply text from ServerConnectionUtils.performPostCall. The
         * printed map includes the full base64 attachment strings, so it can be long.
         */
        public String postCollectionData(){
            String urlString = "https://accounts.vendor.example/standard/api/user/PostAddBusiness/";
            HashMap<String,String> hashMap=new HashMap<String,String>();
            hashMap.put("UserId",userId);
            hashMap.put("ClientID",clientId);
            hashMap.put("Purpose",purpose);
            hashMap.put("MOP",modeOfPayment);
            hashMap.put("Amount",amount);
            hashMap.put("Remarks",remarks);
            hashMap.put("Attachment",attachment);
            hashMap.put("OnDate",onDate);
            hashMap.put("OnTime",onTime);
            System.out.println("mmmmmmmmmmmmmmmmmm---PostCollectionTask-----------"+hashMap.toString());
            return ServerConnectionUtils.performPostCall(urlString,hashMap);
        }

        /**
         * Ignores its arguments; all input was captured in onPreExecute.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            return postCollectionData();
        }
    }
    /**
     * Same flow as PostCollectionTask for the sales and orders purposes, sending ProductID and Qty
     * instead of MOP. The two tasks share the endpoint and differ only in the fields they read and
     * send.
     */
    public class PostOrdersAndSalesTask extends AsyncTask{//orders amd sales
        public String userId="";
        public String clientId="";
        public String purpose="";
        public String productId="";
        public String quantity="";
        public String amount="";
        public String remarks="";
        public String attachment="";
        public String onDate="";
        public String onTime="";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            userId=PreferenceUtils.getUserIdFromThePreference(getActivity());
            clientId=getTheClientId();
            purpose=String.valueOf(((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItem());
            // Position 1 reads the sales stub and its product id; any other position reads the
            // orders stub. Only positions 1 and 2 reach this task, and validate has already
            // checked the chosen section's product name, so that stub has been inflated and these
            // lookups find their views.
            productId=((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==1?productIdSalesTemp:productIdOrdersTemp;
            quantity=((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==1?((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_qty_edittext_id)).getText().toString():((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_qty_edittext_id)).getText().toString();
            amount=((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==1?((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_price_edittext_id)).getText().toString():((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_price_edittext_id)).getText().toString();

            remarks=((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_notes_edittext_id)).getText().toString();

            // Same attachment join as in PostCollectionTask: the placeholder is skipped and images
            // are comma-joined, newest first.
            if (businessImageModels.size()>1){//1 for attachment filter out
                ArrayList<TravelImageModel> travelImageModels=new ArrayList<>();
                for (int i=0;i<businessImageModels.size();i++) {
                    if (!businessImageModels.get(i).isAddImageButton()){
                        travelImageModels.add(businessImageModels.get(i));
                    }
                }
                for (int i=0;i<travelImageModels.size();i++){
                    attachment=travelImageModels.size()==1 || attachment.isEmpty()?travelImageModels.get(i).get_b64String():(attachment +","+travelImageModels.get(i).get_b64String());
                }
            }

            if (((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).isChecked()){
                onDate=((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).getText().toString();
                onTime=((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).getText().toString();
            }
        }

        @Override
        public void onPostExecute(Object result) {
            String xmlResult = (String) result;
            super.onPostExecute(xmlResult);
            dismissProgressDialog();
            try {
                JSONObject root = null;
                root = new JSONObject(xmlResult);
                Toast.makeText(getActivity(),""+root.getString("Msg"),Toast.LENGTH_SHORT).show();
                // Same success handling as the collection task: NavigationActivity is restarted on
                // flag 1, and otherwise the form is kept.
                if (root.getInt("Success")==1){//means success
                    getActivity().finishAffinity();
                    Intent intent=new Intent(getActivity(), NavigationActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),"Error: "+e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Same endpoint and request helper as postCollectionData, with the sales and orders key
         * set.
         */
        public String postOrdersAndSalesData(){//for orders and sales
            String urlString = "https://accounts.vendor.example/standard/api/user/PostAddBusiness/";
            HashMap<String,String> hashMap=new HashMap<String,String>();
            hashMap.put("UserId",userId);
            hashMap.put("ClientID",clientId);
            hashMap.put("Purpose",purpose);
            hashMap.put("ProductID",productId);
            hashMap.put("Qty",quantity);
            hashMap.put("Amount",amount);
            hashMap.put("Remarks",remarks);
            hashMap.put("Attachment",attachment);
            hashMap.put("OnDate",onDate);
            hashMap.put("OnTime",onTime);
            System.out.println("mmmmmmmmmmmmmmmmmm---PostOrdersAndSalesTask-----------"+hashMap.toString());
            return ServerConnectionUtils.performPostCall(urlString,hashMap);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return postOrdersAndSalesData();
        }
    }

    /**
     * Posts the add-client dialog's values through Retrofit, whose callbacks run on the main
     * thread. Name, mobile and location are held in finals so that, once the server accepts the
     * client, the reloaded list can fill the main form with them.
     */
    private void postNewClientTOServer(){
        showProgressDialog();
        // This dialog has no place picker and its auto-location fills only the address text, so
        // the coordinates go as "0.0", the untagged value.
        final String name=((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString();
        final String mobileNo=((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString();
        final String location=((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString();
        ApiUtils.getAPIService("https://accounts.vendor.example/standard/api/user/PostAddClients/").postAddTheNewClient(name, mobileNo, ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).getText().toString(), location, "1", PreferenceUtils.getUserIdFromThePreference(getActivity()), ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).getText().toString(), "0.0", "0.0").enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                dismissProgressDialog();
                // There are three outcomes. An accepted client (Success 1) closes the dialog and
                // reloads the list; a rejection shows the server message; a non-2xx status shows a
                // generic error. In the last two cases, and on network failure, the add-client
                // dialog stays open so the user can correct the values and send again.
                if (response.isSuccessful()){
                    if (response.body().getSuccess()==1){
                        Toast.makeText(getActivity(),""+response.body().getMsg(),Toast.LENGTH_SHORT).show();
                        dialogAddClient.dismiss();
                        // The reloaded list holds the new client, whose details then fill the form.
                        getTheCustomerListFromTheServer(true,name,mobileNo,location);
                    }else {
                        CommonFunc.commonDialog(getActivity(),getString(R.string.alert),response.body().getMsg(),false);
                    }
                }else {
                    CommonFunc.commonDialog(getActivity(),getString(R.string.internalError),getString(R.string.justErrorCode)+" 85+",false);
                }
            }
            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                dismissProgressDialog();
                CommonFunc.commonDialog(getActivity(),getString(R.string.noInternetAlert),getString(R.string.noInternetMessage)+" 84",true);
            }
        });
    }

    /**
     * Returns the form to its starting state. Stub fields are cleared only when their ViewStub can
     * no longer be found, which means it has been inflated and replaced by its layout. Finally the
     * image strip is rebuilt, which drops every attached image.
     */
    private void resetTheFields(){
        ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setText("");
        ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_mobile_no_edittext_id)).setText("");
        ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_location_edittext_id)).setText("");
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).setSelection(0);
        if (viewFragment.findViewById(R.id.fragment_business_sales_viewstub)==null){//sales stub already inflated
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_product_name_edittext_id)).setText("");
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_qty_edittext_id)).setText("");
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_sales_stub_price_edittext_id)).setText("");
        }
        if (viewFragment.findViewById(R.id.fragment_business_orders_viewstub)==null){//orders stub already inflated
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_product_name_edittext_id)).setText("");
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_qty_edittext_id)).setText("");
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_orders_stub_price_edittext_id)).setText("");
        }
        if (viewFragment.findViewById(R.id.fragment_business_collection_viewstub)==null){//collection stub already inflated
            ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).setSelection(0);
            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).setText("");
        }
        ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_notes_edittext_id)).setText("");
        ((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).setChecked(false);
        if (viewFragment.findViewById(R.id.fragment_business_followup_viewstub)==null){//follow up stub already inflated
            ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).setText("");
            ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setText("");
        }
        setTheInitialPlaceholderImage();
    }

    /**
     * Background geocoding fetch. doInBackground runs the blocking GET with the URL passed to
     * execute. onPostExecute, on the main thread, takes the formatted_address of the first result
     * and writes it into a location field. An empty reply, an empty results array and an empty
     * address all get the same alert.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask{
        @Override
        public Object doInBackground(Object[] objects) {
            String[] prameter=(String[])objects;
            return makeserverConnection(prameter[0]);
        }

        @Override
        public void onPostExecute(Object result) {
            dismissProgressDialog();
            String resultFromTheServer=(String)result;
            // an empty reply is a failed lookup, which gets the same alert as no reply
            if (resultFromTheServer!=null && !resultFromTheServer.isEmpty()){
                try{
                    JSONObject mainObject=new JSONObject(resultFromTheServer);
                    JSONArray jsonArray=mainObject.getJSONArray("results");
                    // Only the first entry is used as the address; later results are ignored.
                    if (jsonArray.length()>0){
                        JSONObject jsonDetail=jsonArray.getJSONObject(0);
                        String addressDetected=jsonDetail.getString("formatted_address");
                        if (addressDetected==null || addressDetected.isEmpty()){
                            CommonFunc.commonDialog(getActivity(),"Alert!","Unable to detect your location",false);
                        }else {
                            // If no add-client dialog was ever opened, the address goes to the
                            // main form's location field. Otherwise it goes to the dialog only
                            // while the dialog is showing, and it is dropped if the dialog has
                            // been closed.
                            if (dialogAddClient==null){
                                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_location_edittext_id)).setText(addressDetected);
                            }else {
                                if (dialogAddClient.isShowing()){
                                    ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(addressDetected);
                                }
                            }
                        }
                    }else {
                        CommonFunc.commonDialog(getActivity(),"Alert!","Unable to detect your location",false);
                    }
                }catch (JSONException je){
                    je.printStackTrace();
                }
            }else {
                CommonFunc.commonDialog(getActivity(),"Alert!","Unable to detect your location",false);
            }
        }
    }

    /**
     * Horizontal image strip drawn straight from businessImageModels without a copy, so every
     * change to that list must be followed by a notify on this adapter.
     */
    public class BusinessImageAdapter extends RecyclerView.Adapter<BusinessImageAdapter.TravelImageHolder> {
        @NonNull
        @Override
        public BusinessImageAdapter.TravelImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_travel_image_row,viewGroup,false);
            return new BusinessImageAdapter.TravelImageHolder(view);
        }

        /**
         * The placeholder shows the add icon with its delete button hidden; real images show their
         * bitmap with delete visible. Hiding delete on the placeholder is what keeps it in the
         * list, since removal is reachable only through that button.
         */
        @Override
        public void onBindViewHolder(@NonNull final BusinessImageAdapter.TravelImageHolder holder, int position) {
            if (businessImageModels.get(holder.getAdapterPosition()).isAddImageButton()){
                holder.deleteView.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ic_add_image));
            }else {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(businessImageModels.get(holder.getAdapterPosition()).getBitmap());
            }

            // The listeners read getAdapterPosition at click time instead of the bound position.
            // After deletions and notifyDataSetChanged they therefore still index the entry that
            // the tapped row shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (businessImageModels.get(holder.getAdapterPosition()).isAddImageButton()){
                        // The size includes the placeholder, so three images plus the placeholder
                        // give 4 and the picker is refused. With two images the size is 3 and a
                        // third may be added.
                        if (businessImageModels.size()<4){//max upload limit 3 images
                            selectUploadImage();
                        }else {
                            Toast.makeText(getActivity(),"Maximum image upload limit is 3.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the tapped image. notifyDataSetChanged rebinds every row so the
                    // remaining rows pick up their new positions.
                    businessImageModels.remove(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return businessImageModels.size();
        }

        public class TravelImageHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView=null;
            public AppCompatImageView deleteView=null;

            public TravelImageHolder(@NonNull View itemView) {
                super(itemView);
                imageView=itemView.findViewById(R.id.fragment_travel_image_row_imageview_id);
                deleteView=itemView.findViewById(R.id.fragment_travel_image_row_delete_imageview);
            }
        }
    }

    /**
     * Rebuilds the strip from scratch: clears the list, adds the single placeholder, and installs
     * a new adapter with a horizontal layout manager on the RecyclerView. Any images already
     * attached are discarded.
     */
    private void setTheInitialPlaceholderImage(){
        businessImageModels.clear();
        businessImageModels.add(new TravelImageModel(null,null,true));
        businessImageAdapter=new BusinessImageAdapter();
        ((RecyclerView)viewFragment.findViewById(R.id.fragment_business_recycleview_id)).setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        ((RecyclerView)viewFragment.findViewById(R.id.fragment_business_recycleview_id)).setAdapter(businessImageAdapter);
    }

    /**
     * Loads the user's clients through Retrofit, then refills customerDataModels and the name
     * suggestions. When shouldSetTheClientDetails is true, it writes the given name, mobile and
     * location into the form. The name is written first because the text watcher clears mobile and
     * location on every name change; writing them afterwards keeps them.
     */
    private void getTheCustomerListFromTheServer(final boolean shouldSetTheClientDetails , final String userName, final String mobileNo,final String location){
        showProgressDialog();
        ApiUtils.getAPIService("https://accounts.vendor.example/standard/api/user/PostClientDetails/")
                .postToGetTheListOfClientList(PreferenceUtils.getsubscriptionIdFromThePreference(getActivity()),PreferenceUtils.getUserIdFromThePreference(getActivity()),"2").enqueue(new Callback<CustomerModel>() {
            @Override
            public void onResponse(Call<CustomerModel> call, Response<CustomerModel> response) {
                dismissProgressDialog();
                // The screen may have closed while the list loaded.
                if (!isAdded()) return;
                if (response.isSuccessful()){
                    // Success is compared as the string "1" here, while the add-client reply
                    // compares an integer.
                    if (response.body().getSuccess().equals("1")){//Success
                        customerDataModels.clear();
                        customerDataModels.addAll(response.body().getData());

                        // Suggestion names are taken in list order. Positions in the adapter's
                        // filtered list differ from list indices, so onItemClick looks the client
                        // up again by name.
                        String[] customerNamesString=new String[customerDataModels.size()];

                        for (int i=0;i<customerNamesString.length;i++){
                            customerNamesString[i]=customerDataModels.get(i).getCustomerName();
                        }

                        ArrayAdapter adapter = new ArrayAdapter (getActivity(),android.R.layout.simple_list_item_1, customerNamesString);
                        ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setAdapter(adapter); //feeding adapter to AutoCompleteTextView
                        ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setOnItemClickListener(BusinessFragment.this);

                        // Used after a new client is added, so the form is filled with the values
                        // just sent rather than values read back from the list.
                        if (shouldSetTheClientDetails==true){
                            ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setText(userName);
                            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_mobile_no_edittext_id)).setText(mobileNo);
                            ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_location_edittext_id)).setText(location);
                        }
                    }else {
                        CommonFunc.commonDialog(getActivity(),getString(R.string.alert),response.body().getErrorMsg(),false);
                    }
                }else {
                    CommonFunc.commonDialog(getActivity(),getString(R.string.internalError),getString(R.string.justErrorCode)+" 87+",false);
                }
            }
            @Override
            public void onFailure(Call<CustomerModel> call, Throwable t) {
                dismissProgressDialog();
                if (!isAdded()) return;
                CommonFunc.commonDialog(getActivity(),getString(R.string.noInternetAlert),getString(R.string.noInternetMessage)+" 86",true);
            }
        });
    }

    /**
     * Fills the purpose spinner from the resource array. The rest of the fragment treats position
     * 0 as nothing chosen, 1 as sales, 2 as orders and 3 as collection, so the array's order must
     * match those positions.
     */
    private void setTheInitialSpinner(){
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).setItemsArray(R.array.business_purpose_array);
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).setDefaultErrorEnabled(false);
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).setDefaultErrorText("Select purpose");
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).setOnItemChosenListener(this);
    }

    /**
     * Configures the payment-mode spinner right after the collection stub is inflated, because its
     * view exists only from then on. Position 0 means nothing chosen, and position 3 means no
     * amount is needed.
     */
    private void setThePaymentModeSpinner(){
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).setItemsArray(R.array.business_purpose_payment_spinner);
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).setDefaultErrorEnabled(false);
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).setDefaultErrorText("Select payment mode");
        ((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).setOnItemChosenListener(this);
    }

    /**
     * One click handler for every view that registers the fragment. The mobile and location fields
     * only show a hint, since client selection fills them. Submit runs validate and then the
     * network check, in that order, before posting.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.fragment_business_location_edittext_id:
                Toast.makeText(getActivity(),"Location will get auto-filled based on client name selected",Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_business_mobile_no_edittext_id:
                Toast.makeText(getActivity(),"Mobile no will get auto-filled based on client name selected",Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_business_submit_button_id:
                if (validate()){//validating all the parameter
                    if (NetworkUtils.checkInternetAndOpenDialog(getActivity())){
                       postDataToTheServer();
                    }
                }
                break;
            case R.id.fragment_business_add_client_imageview_id:
                openAddCustomerDialog();
                break;
            case R.id.fragment_sales_stub_product_name_edittext_id:
                // The two product fields open the same picker under different request codes so
                // that onActivityResult can route the result to the right stub.
                Intent intent = new Intent(getActivity(), BusinessAddProducts.class);
                startActivityForResult(intent, SALES_ON_ACTIVITY_FOR_RESULTS);
                break;
            case R.id.fragment_orders_stub_product_name_edittext_id:
                intent = new Intent(getActivity(), BusinessAddProducts.class);
                startActivityForResult(intent, ORDERS_ON_ACTIVITY_FOR_RESULTS);
                break;
            // The date and time fields exist only after the follow-up stub is inflated, which is
            // where showFollowUp attaches these listeners.
            case R.id.business_add_follow_up_stub_date_id:
                selectDate(R.id.business_add_follow_up_stub_date_id);
                break;
            case R.id.business_add_follow_up_stub_time_id:
                selectTime();
                break;
        }
    }

    /**
     * True when the typed name equals some loaded client name exactly. It is false for any other
     * text, including when the client list is empty because it has not loaded or the load failed.
     */
    private boolean checkCustomerNameIsCurrect(){
        boolean isCurrect=false;
        for (int i=0;i<customerDataModels.size();i++){
            if (((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).getText().toString().equals(customerDataModels.get(i).getCustomerName())){
                isCurrect=true;
                break;
            }
        }
        return isCurrect;
    }

    /**
     * Checks in order and stops at the first problem, marking that field or showing a dialog and
     * returning false. The order is: a non-empty name, a known client, a chosen purpose, the
     * chosen section's fields, then follow-up date and time when the checkbox is ticked. Sales and
     * orders need only a product name; collection needs a payment mode and, for modes 1 and 2, an
     * amount.
     */
    private boolean validate() {
        if (((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).getText().toString().isEmpty()) {
            ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setError("Enter client name!");
            ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).requestFocus();
            return false;
        }else if (!checkCustomerNameIsCurrect()){
            ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).setError("Enter valid client name!");
            ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).requestFocus();
            return false;
        }else if (((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==0){
            CommonFunc.commonDialog(getActivity(),getString(R.string.alert),"Please select business purpose!",false);
            CommonFunc.scroolTo(((ScrollView)viewFragment.findViewById(R.id.fragment_business_scrollview_id)),viewFragment.findViewById(R.id.fragment_business_spinner_id));
            return false;
        }else if (((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==1){//sales
            if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_sales_stub_product_name_edittext_id)).getText().toString().isEmpty()) {
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_sales_stub_product_name_edittext_id)).setError("Please select product name!");
                CommonFunc.scroolTo(((ScrollView)viewFragment.findViewById(R.id.fragment_business_scrollview_id)),viewFragment.findViewById(R.id.fragment_sales_stub_product_name_edittext_id));
                return false;
            }else if (((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).isChecked()){//add follow up
                if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).getText().toString().isEmpty()){//selecting date
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).setError("Please enter follow up date!");
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).requestFocus();
                    return false;
                }else if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).getText().toString().isEmpty()){//selecting time
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setError("Please enter follow up time!");
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).requestFocus();
                    return false;
                }
            }
            return true;
        }else if (((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==2){//orders
            if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_orders_stub_product_name_edittext_id)).getText().toString().isEmpty()) {
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_orders_stub_product_name_edittext_id)).setError("Please select product name!");
                CommonFunc.scroolTo(((ScrollView)viewFragment.findViewById(R.id.fragment_business_scrollview_id)),viewFragment.findViewById(R.id.fragment_orders_stub_product_name_edittext_id));
                return false;
            }else if (((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).isChecked()){//add follow up
                if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).getText().toString().isEmpty()){//selecting date
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).setError("Please enter follow up date!");
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).requestFocus();
                    return false;
                }else if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).getText().toString().isEmpty()){//selecting time
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setError("Please enter follow up time!");
                    ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).requestFocus();
                    return false;
                }
            }
            return true;
        }else if (((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_spinner_id)).getSpinner().getSelectedItemPosition()==3){//collection
                if (((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).getSpinner().getSelectedItemPosition()==0){
                    CommonFunc.commonDialog(getActivity(),getString(R.string.alert),"Please select payment mode",false);
                    CommonFunc.scroolTo(((ScrollView)viewFragment.findViewById(R.id.fragment_business_scrollview_id)),viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id));
                    return false;
                }else if(((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).getSpinner().getSelectedItemPosition()==1){
                    if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).getText().toString().isEmpty()){
                        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).setError("Enter collection amount!");
                        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).requestFocus();
                        return false;
                    }else if (((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).isChecked()){//add follow up
                        if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).getText().toString().isEmpty()){//selecting date
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).setError("Please enter follow up date!");
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).requestFocus();
                            return false;
                        }else if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).getText().toString().isEmpty()){//selecting time
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setError("Please enter follow up time!");
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).requestFocus();
                            return false;
                        }
                    }
                    return true;
                }else if(((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).getSpinner().getSelectedItemPosition()==2){
                    if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).getText().toString().isEmpty()){
                        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).setError("Enter collection amount!");
                        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).requestFocus();
                        return false;
                    }else if (((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).isChecked()){//add follow up
                        if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).getText().toString().isEmpty()){//selecting date
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).setError("Please enter follow up date!");
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).requestFocus();
                            return false;
                        }else if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).getText().toString().isEmpty()){//selecting time
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setError("Please enter follow up time!");
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).requestFocus();
                            return false;
                        }
                    }
                    return true;
                }else if(((LabelledSpinner)viewFragment.findViewById(R.id.fragment_business_collection_stub_payment_mode_spinner_id)).getSpinner().getSelectedItemPosition()==3){
                    if (((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).isChecked()){//add follow up
                        if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).getText().toString().isEmpty()){//selecting date
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).setError("Please enter follow up date!");
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).requestFocus();
                            return false;
                        }else if (((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).getText().toString().isEmpty()){//selecting time
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setError("Please enter follow up time!");
                            ((AppCompatEditText) viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).requestFocus();
                            return false;
                        }
                    }
                    return true;
                }
            }
        // Reached only when the purpose, or the collection payment mode, is at a position outside
        // 0 to 3, which the form treats as invalid.
        return false;
    }

    /**
     * Fills mobile and location for the picked suggestion by matching the field's current text
     * against the list rather than using position, because position counts rows in the filtered
     * suggestions, not indices in customerDataModels. The text already holds the picked name when
     * this runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i=0;i<customerDataModels.size();i++){
            if (((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).getText().toString().equals(customerDataModels.get(i).getCustomerName())){
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_mobile_no_edittext_id)).setText(customerDataModels.get(i).getMobile());
                ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_location_edittext_id)).setText(customerDataModels.get(i).getLocation());
                break;
            }
        }
    }

    /**
     * Builds a Play services client for the location API and connects asynchronously; once
     * connected, the flow moves on to the location settings check. A connection failure shows a
     * toast, clears googleApiClient and closes the progress dialog so the flow can be started
     * again. A suspension is ignored.
     */
    @SuppressLint("MissingPermission")
    private void connectGoogleApiClient(){
        googleApiClient=new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        checkForLocationSettings();
                    }
                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(getActivity(),"Google play service not responding... please refresh your mobile",Toast.LENGTH_LONG).show();
                        googleApiClient=null;
                        dismissProgressDialog();
                    }
                })
                .build();
        googleApiClient.connect();
    }

    /**
     * Starts the address lookup only when internet and Play services are available and no progress
     * dialog is tracked, so repeated taps during a lookup are ignored. The dialog shown here stays
     * up until the settings check fails or the geocoding task finishes.
     */
    private void connectToGoogleApiClientAndGetTheAddress(){
        if (NetworkUtils.checkInternetAndOpenDialog(getActivity()) && CommonFunc.isGooglePlayServicesAvailable(getActivity())) {
            if (dialogProgress==null){
                showProgressDialog();
                connectGoogleApiClient();
            }
        }
    }

    /**
     * Public entry that acts on an Activity result code. RESULT_OK requests the location,
     * RESULT_CANCELED runs the settings check again so the prompt can reappear, and any other code
     * shows a toast.
     */
    public void OnGpsStatusChangeForBusiness(int status){
        if (status==Activity.RESULT_OK){//device is responding
            getLastLocation();
        }else if (status==Activity.RESULT_CANCELED){
            checkForLocationSettings();
            Toast.makeText(getActivity(),"Please grant Gps access by clicking OK in the shown dialog",Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getActivity(),"Device gps is not responding.. Please refresh your device.. Error code 96",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a fresh add-client dialog each time and replaces the field. Auto-location needs the
     * location permission. The add button checks, in order, a non-empty name, a non-empty mobile
     * of at least 10 characters and a non-empty location, and marks only the first failing field.
     * The dialog closes only when the server accepts the client.
     */
    private void openAddCustomerDialog(){
        dialogAddClient=new Dialog(getActivity(),R.style.CustomDialog);
        dialogAddClient.setTitle("Add Client");
        dialogAddClient.setCancelable(true);
        dialogAddClient.setContentView(R.layout.add_client_dialog);
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_auto_loc_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtils.checkLoactionPermission(getActivity())){
                    connectToGoogleApiClientAndGetTheAddress();
                }else {
                    PermissionUtils.openPermissionDialog(getActivity(),"Please grant location permission");
                }
            }
        });
        dialogAddClient.findViewById(R.id.add_client_dialog_add_customer_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString().isEmpty()) {//customer name is empty
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).setError("Please enter client name!");
                } else if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().isEmpty()) {//customer mobile no is empty
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setError("Please enter mobile no!");
                } else if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().length() < 10) {//customer mobile no is invalid
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setError("Please enter valid mobile no!");
                } else if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString().isEmpty()) {//customer location is empty
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setError("Please enter location");
                } else {
                    // Nothing is sent without a connection; the dialog stays open with its values.
                    if (NetworkUtils.checkInternetAndOpenDialog(getActivity())) {
                        postNewClientTOServer();
                    }
                }
            }
        });
        dialogAddClient.show();
    }
    /**
     * Builds the high-accuracy locationRequest that getLastLocation later uses and asks Play
     * services whether the device settings allow it. If the settings already fit, updates start at
     * once. Otherwise the progress dialog is closed and what happens next depends on the status
     * code.
     */
    private void checkForLocationSettings(){
        locationRequest=new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task=LocationServices.getSettingsClient(getActivity()).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult with ApiException.class throws that exception when the settings
                    // check failed, which sends control to the catch below.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    getLastLocation();
                } catch (ApiException exception) {
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                                // The resolution is started on the host activity, so its result
                                // goes to the activity's onActivityResult under this request code,
                                // not to this fragment's onActivityResult.
                                resolvableApiException.startResolutionForResult(getActivity(), ConstantUtils.REQUEST_CHECK_SETTINGS_BUSINESS_FRAGMENT);//opening the gps on dialog
                            } catch (IntentSender.SendIntentException ex) {
                                CommonFunc.commonDialog(getActivity(),"GPS not working.. Please refresh your device",getString(R.string.justErrorCode)+" 100",false);
                            } catch (ClassCastException e) {
                                CommonFunc.commonDialog(getActivity(),"GPS not working.. Please refresh your device",getString(R.string.justErrorCode)+" 100",false);
                            }
                            break;
                        // The settings cannot be changed from the app. Any other status code ends
                        // the flow with only the progress dialog closed.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            CommonFunc.commonDialog(getActivity(),"GPS not working.. Please refresh your device",getString(R.string.justErrorCode)+" 87",false);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shared handler for both LabelledSpinners, told apart by view id. For the purpose spinner, a
     * ViewStub still found by id has never been inflated. The first choice of a section inflates
     * it and wires its views; later choices just make the inflated layout visible. The other two
     * sections are hidden only if already inflated, and hidden sections keep their values.
     */
    @Override
    public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
        switch (labelledSpinner.getId()){
            case R.id.fragment_business_spinner_id:
                switch (position){
                    case 1://sales
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_sales_viewstub)!=null){
                            ((ViewStub)viewFragment.findViewById(R.id.fragment_business_sales_viewstub)).inflate();
                            viewFragment.findViewById(R.id.fragment_sales_stub_product_name_edittext_id).setOnClickListener(this);
                        }else {
                            // After inflation the stub's id is gone, so the layout is found by its
                            // inflated id instead.
                            viewFragment.findViewById(R.id.fragment_business_sales_inflateId).setVisibility(View.VISIBLE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_orders_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_orders_inflateId).setVisibility(View.GONE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_collection_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_collection_inflateId).setVisibility(View.GONE);
                        }
                        break;
                    case 2://orders
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_orders_viewstub)!=null){
                            ((ViewStub)viewFragment.findViewById(R.id.fragment_business_orders_viewstub)).inflate();
                            viewFragment.findViewById(R.id.fragment_orders_stub_product_name_edittext_id).setOnClickListener(this);
                        }else {
                            viewFragment.findViewById(R.id.fragment_business_orders_inflateId).setVisibility(View.VISIBLE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_sales_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_sales_inflateId).setVisibility(View.GONE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_collection_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_collection_inflateId).setVisibility(View.GONE);
                        }
                        break;
                    case 3://collection
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_collection_viewstub)!=null){
                            ((ViewStub)viewFragment.findViewById(R.id.fragment_business_collection_viewstub)).inflate();
                            // Runs only on the first inflation, so returning to collection later
                            // keeps the payment mode already chosen.
                            setThePaymentModeSpinner();
                        }else {
                            viewFragment.findViewById(R.id.fragment_business_collection_inflateId).setVisibility(View.VISIBLE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_sales_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_sales_inflateId).setVisibility(View.GONE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_orders_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_orders_inflateId).setVisibility(View.GONE);
                        }
                        break;
                    // Nothing chosen: every inflated section is hidden, and stubs not yet inflated
                    // take no space.
                    case 0:
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_sales_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_sales_inflateId).setVisibility(View.GONE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_orders_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_orders_inflateId).setVisibility(View.GONE);
                        }
                        if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_collection_viewstub)==null){
                            viewFragment.findViewById(R.id.fragment_business_collection_inflateId).setVisibility(View.GONE);
                        }
                }
                break;
            case R.id.fragment_business_collection_stub_payment_mode_spinner_id:
                // Position 3 needs no amount, so the field is disabled and emptied; this matches
                // PostCollectionTask sending an empty amount for that mode. Other modes enable the
                // field again, and it stays empty after a switch away from mode 3.
                if (position==3){
                    ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).setEnabled(false);
                    ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).setText("");
                }else {
                    ((AppCompatEditText)viewFragment.findViewById(R.id.fragment_business_collection_stub_amount_edittext_id)).setEnabled(true);
                }
                break;
        }
    }

    /**
     * A missing selection is handled by validate, which rejects position 0.
     */
    @Override
    public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

    }

    /**
     * Shows or hides the follow-up section. The first show inflates the stub and attaches the date
     * and time click handlers. Later shows make it visible again and clear both fields, so a date
     * picked before unchecking is not reused. Hiding keeps the text, but the tasks and validate
     * read it only while the checkbox is ticked.
     */
    private void showFollowUp(boolean condition){
        if (condition==true){//show
            if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_followup_viewstub)!=null){
                ((ViewStub)viewFragment.findViewById(R.id.fragment_business_followup_viewstub)).inflate();
                viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id).setOnClickListener(BusinessFragment.this);
                viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id).setOnClickListener(BusinessFragment.this);
            }else {
                viewFragment.findViewById(R.id.fragment_business_followup_inflateId).setVisibility(View.VISIBLE);
                ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_date_id)).setText("");
                ((AppCompatEditText)viewFragment.findViewById(R.id.business_add_follow_up_stub_time_id)).setText("");
            }
        }else {//hide
            if ((ViewStub)viewFragment.findViewById(R.id.fragment_business_followup_viewstub)==null){
                viewFragment.findViewById(R.id.fragment_business_followup_inflateId).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Here the follow-up checkbox only controls the section's visibility; the submit path reads
     * isChecked directly.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        showFollowUp(isChecked);
    }

    /**
     * Inflates the form and wires its click, text and check listeners. The follow-up checkbox is
     * reset before its listener is attached, so the reset does not call showFollowUp. The image
     * strip then gets its placeholder, the client-list request starts and fills suggestions when
     * it returns, and the purpose spinner is set up last.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFragment=inflater.inflate(R.layout.fragment_business,container,false);
        viewFragment.findViewById(R.id.fragment_business_submit_button_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_business_add_client_imageview_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_business_mobile_no_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_business_location_edittext_id).setOnClickListener(this);

        ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_business_client_name_edittext_id)).addTextChangedListener(clientNameWatcher);

        ((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).setChecked(false);
        ((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_business_add_follow_up_checkbox_id)).setOnCheckedChangeListener(this);

        setTheInitialPlaceholderImage();

        // false: there is nothing to prefill on first load, so the other arguments go unused.
        getTheCustomerListFromTheServer(false,null,null,null);

        setTheInitialSpinner();
        return viewFragment;
    }
}
