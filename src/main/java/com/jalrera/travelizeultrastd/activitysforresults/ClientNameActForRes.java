/*
 * Shows a searchable list of clients; tapping a name returns that client to the calling screen as
 * the result, and a tag button lets the user record a location for a client through a map picker.
 * On create, if the local database already holds clients they are read on a worker thread by
 * AddClientsToViewAsync; otherwise the list is fetched from the server, written over the database
 * contents and then shown. Two shared lists drive the view: customerDataModelsGlobel keeps the
 * full set and customerDataModelsInAdapter keeps the filtered subset the adapter reads. Tagging
 * runs openPlacePicker, then onActivityResult, then tagTheClient, which posts the picked
 * coordinates and on success updates the model, the database row and the list.
 */
package com.jalrera.travelizeultrastd.activitysforresults;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;
import com.jalrera.travelizeultrastd.database.OfflineDatabase;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.model.CustomerDataModel;
import com.jalrera.travelizeultrastd.model.CustomerModel;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientNameActForRes extends SupportActivity implements SearchView.OnQueryTextListener,SwipeRefreshLayout.OnRefreshListener {
    //flow: check client count from db
    //      if there are clients, load them from db in the background and add them to view
    //      if not, get the client list from server, save it into db and add it to view


    public AddClientsToViewAsync addClientsTask;
    /**
     * Assigned in settingTheSearchView; this activity receives its text changes as the query
     * listener.
     */
    public SearchView searchView = null;
    public Call<CustomerModel> CallpostToGetTheListOfClientList = null;
    public Dialog dialogProgress = null;
    /**
     * The subset the adapter draws from. onQueryTextChange rebuilds it, and getItemCount and
     * onBindViewHolder read it directly.
     */
    public ArrayList<CustomerDataModel> customerDataModelsInAdapter = new ArrayList<>();
    /**
     * The full client list from the last load. Filtering reads from it and never writes to it, so
     * clearing the search restores every entry.
     */
    public ArrayList<CustomerDataModel> customerDataModelsGlobel = new ArrayList<>();
    /**
     * Stays null until addClientsDataToView or onQueryTextChange creates it, which is why both
     * check or replace it.
     */
    public CustomerAdapter customerAdapter = null;
    /**
     * This is set just before the place picker opens and read in onActivityResult. It points at
     * the list entry itself, not a copy, unless it was restored after the screen was recreated.
     */
    public CustomerDataModel tempCustomerDataModelForTag = null;
    /**
     * onActivityResult matches this code to tell the place picker's result apart from others.
     */
    public int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
    public Call<CommRespModel> CallToTagTheUser = null;
    public OfflineDatabase database = null;


    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the main thread around the
     * worker-thread database read.
     */
    public class AddClientsToViewAsync extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            // onCreate and onRestart both set the database before executing, so this only fills it
            // in if it is still null.
            if (database == null)
                database = new OfflineDatabase(ClientNameActForRes.this);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Runs on the worker thread, so the database read stays off the main thread. The
            // returned list becomes result in onPostExecute.
            return loadClientsFromDb();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The cast is unchecked. result is the list returned by doInBackground.
            addClientsDataToView((ArrayList<CustomerDataModel>) result);
            dismissProgressDialog();
        }

        public ArrayList<CustomerDataModel> loadClientsFromDb() {
            return database.getClientsFromDb();
        }
    }

    /**
     * Shared by the database path and the server path. Each call replaces both lists, builds a new
     * adapter and sets a new layout manager, so any text already in the search box is not
     * reapplied.
     */
    private void addClientsDataToView(List<CustomerDataModel> customerDataModelList) {
        // Clearing first keeps a reload such as a swipe refresh from appending duplicates to the
        // earlier entries.
        customerDataModelsGlobel.clear();
        customerDataModelsInAdapter.clear();
        customerDataModelsGlobel.addAll(customerDataModelList);
        // The adapter list is filled from the global list, so both hold the same model objects,
        // and a change made through one, such as a tag or the "NA" email, shows in the other.
        customerDataModelsInAdapter.addAll(customerDataModelsGlobel);
        ((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setLayoutManager(new LinearLayoutManager(ClientNameActForRes.this, RecyclerView.VERTICAL, false));
        customerAdapter = new CustomerAdapter();
        ((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setAdapter(customerAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        // The screen layout is inflated into the content_support container from SupportActivity
        // instead of being set with setContentView.
        getLayoutInflater().inflate(R.layout.activity_business_add_products, relativeLayout);
        getSupportActionBar().setTitle("Select client name");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        settingTheSearchView();
        // Puts back the client whose tag was in progress, so a picker result that reaches a
        // recreated screen still has a model to update.
        if (savedInstanceState != null)
            tempCustomerDataModelForTag = savedInstanceState.getParcelable("TAG_CLIENT");
        // Created before the count check, which needs it. The AsyncTask also reads this instance.
        database = new OfflineDatabase(ClientNameActForRes.this);
        ((SwipeRefreshLayout) findViewById(R.id.activity_business_add_products_swipe_refresh_id)).setOnRefreshListener(this);
        // Any stored client means the database is the source. With zero rows the server is asked,
        // and a swipe refresh is the only other way to reach the server.
        if (database.getClientsCount() > 0) {
            addClientsTask = new AddClientsToViewAsync();
            addClientsTask.execute();
        } else
            getTheCustomerListFromTheServer();
    }


    private void getTheCustomerListFromTheServer() {
        showProgressDialog();
        Call<CustomerModel> call;
        // The subscription id and user id come from preferences. The call is also kept in
        // CallpostToGetTheListOfClientList.
        call = ApiUtils.getAPIService("https://accounts.example/standard/api/user/PostClientDetails/").postToGetTheListOfClientList(PreferenceUtils.getsubscriptionIdFromThePreference(ClientNameActForRes.this), PreferenceUtils.getUserIdFromThePreference(ClientNameActForRes.this), "2");
        CallpostToGetTheListOfClientList = call;
        call.enqueue(new Callback<CustomerModel>() {
            @Override
            public void onResponse(Call<CustomerModel> call, Response<CustomerModel> response) {
                if (response.isSuccessful()) {
                    // Success is compared as the string "1" here, while the tag response compares
                    // an int.
                    if (response.body().getSuccess().equals("1")) {
                        System.out.println("-----------email---qqqqqqqqqq------" + new Gson().toJson(response.body()));
                        // Deleting every row and then inserting each returned client makes the
                        // database mirror the server list exactly.
                        database.deleteAllClientsFromDb();
                        for (CustomerDataModel customerDataModel : response.body().getData())
                            database.addClientToDb(customerDataModel);
                        // The dialog closes before the list is built. On the two error paths it
                        // closes before the alert is shown.
                        dismissProgressDialog();
                        addClientsDataToView(response.body().getData());
                    } else {
                        dismissProgressDialog();
                        CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.alert), response.body().getErrorMsg(), false);
                    }
                } else {
                    dismissProgressDialog();
                    CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.internalError), getString(R.string.ServerNotresponding), false);
                }
            }

            @Override
            public void onFailure(Call<CustomerModel> call, Throwable t) {
                dismissProgressDialog();
                CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 86", true);
            }
        });
    }

    /**
     * Holds no list of its own and reads customerDataModelsInAdapter, so whoever changes that list
     * must call notifyDataSetChanged afterwards.
     */
    public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.SelectionHolder> {

        public CustomerAdapter() {

        }

        @NonNull
        @Override
        public SelectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClientNameActForRes.this).inflate(R.layout.selection_row, parent, false);
            return new SelectionHolder(view);
        }

        public class SelectionHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView textView = null;
            public AppCompatTextView appCompatTextViewTag = null;
            public LinearLayoutCompat linearLayoutCompatTag = null;

            public SelectionHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.selection_row_textview_id);
                linearLayoutCompatTag = itemView.findViewById(R.id.selection_row_tag_loc_button);
                appCompatTextViewTag = itemView.findViewById(R.id.selection_row_tag_textview);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SelectionHolder holder, int position) {
            // Reads by getAdapterPosition rather than the position parameter, and the click
            // listeners below read it again when the click happens.
            holder.textView.setText("" + customerDataModelsInAdapter.get(holder.getAdapterPosition()).getCustomerName());
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Tapping the name returns this client under "cust_model" with RESULT_OK and
                    // closes the screen. A null or empty email is first set to "NA" on the list
                    // entry itself.
                    CustomerDataModel customer = customerDataModelsInAdapter.get(holder.getAdapterPosition());
                    if (customer.getEmail() == null || customer.getEmail().isEmpty())
                        customer.setEmail("NA");
                    intent.putExtra("cust_model", customer);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // && binds tighter than ||, so the label is "Tag" when both coordinates are empty or
            // when either equals "0.0". For example, lat "12.9" with lng "0.0" gives "Tag", and
            // lat "" with lng "77.5" gives "Re-tag".
            if (customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLatitude().isEmpty() && customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLongitude().isEmpty()
                    || customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLatitude().equals("0.0") || customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLongitude().equals("0.0"))
                holder.appCompatTextViewTag.setText("Tag");
            else holder.appCompatTextViewTag.setText("Re-tag");
            holder.linearLayoutCompatTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's current position so openPlacePicker can take the entry from
                    // the filtered list.
                    openPlacePicker(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return customerDataModelsInAdapter.size();
        }
    }

    /**
     * Needs the user to be checked in and to have location permission. If either check fails a
     * dialog is shown and the picker does not open.
     */
    private void openPlacePicker(int position) {
        if (!PreferenceUtils.getIsUserCheckedIn(ClientNameActForRes.this)) {
            CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.alert), "Please check-in first.. .", false);
            return;
        }
        if (!PermissionUtils.checkLoactionPermission(ClientNameActForRes.this)) {
            PermissionUtils.openPermissionDialog(ClientNameActForRes.this, "Please grant location permission");
            return;
        } else {
            try {
                // Stored before launching because the picker's result carries only coordinates and
                // an address, not the client.
                tempCustomerDataModelForTag = customerDataModelsInAdapter.get(position);
                Intent intent = new Intent(ClientNameActForRes.this, PlacePickMap.class);
                intent.putExtra("GOOGLE_MAPS_KEY", getString(R.string.google_maps_key));
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            } catch (Exception e) {
                CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.alert), "Google play service is not available", false);
            }
        }


    }

    private void settingTheSearchView() {
        searchView = findViewById(R.id.activity_business_add_products_searchview_id);
        // From API 24 (N) the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used; earlier
        // versions only have the one-argument form.
        searchView.setQueryHint(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml("<font color = #0000>" + "Search by client name or mobile" + "</font>", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("<font color = #0000>" + "Search by client name or mobile" + "</font>"));
        // The SearchView's inner text field is found by its framework id name so that the typed
        // text can be coloured black.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(Color.BLACK);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returns false so SearchView keeps its default submit handling. All filtering happens in
        // onQueryTextChange.
        return false;
    }

    /**
     * Rebuilds the shown list on every keystroke. Names match case-insensitively, and the trimmed
     * mobile is checked against the lowercased query. "Ra" finds "Rahul", and an empty query
     * matches every entry because contains("") is true.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        customerDataModelsInAdapter.clear();
        for (int i = 0; i < customerDataModelsGlobel.size(); i++) {
            if (customerDataModelsGlobel.get(i).getCustomerName().toLowerCase().contains(s.toLowerCase()) || customerDataModelsGlobel.get(i).getMobile().trim().contains(s.toLowerCase())) {
                customerDataModelsInAdapter.add(customerDataModelsGlobel.get(i));
            }
        }
        // The adapter is still null if the user types before any load has finished, so it is
        // created here.
        if (customerAdapter != null)
            customerAdapter.notifyDataSetChanged();
        else {
            customerAdapter = new CustomerAdapter();
            ((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setLayoutManager(new LinearLayoutManager(ClientNameActForRes.this, RecyclerView.VERTICAL, false));
            ((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setAdapter(customerAdapter);
        }
        return false;
    }

    /**
     * Posts the address, longitude, latitude and customer id in that order. The model that is
     * passed in is the one updated when the server replies.
     */
    private void tagTheClient(String address, String latitude, String longitude, CustomerDataModel tempCustomerDataModelForTag) {
        showProgressDialog();
        Call<CommRespModel> call = ApiUtils.getAPIService("https://accounts.example/standard/api/user/PostTagClient/").postToTagTheClient(address, longitude, latitude, String.valueOf(tempCustomerDataModelForTag.getCustomerID()));
        this.CallToTagTheUser = call;
        call.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                // The dialog is dismissed on every response before the branches run.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().getSuccess() == 1) {
                        // The same object sits in the lists, so after the database update
                        // notifyDataSetChanged redraws the row and its label becomes "Re-tag".
                        tempCustomerDataModelForTag.setLatitude(latitude);
                        tempCustomerDataModelForTag.setLongitude(longitude);
                        tempCustomerDataModelForTag.setLocation(address);
                        database.updateClientsLatLngAndLoc(tempCustomerDataModelForTag);
                        customerAdapter.notifyDataSetChanged();
                    } else
                        CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.alert), response.body().getMsg(), false);
                } else {
                    CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.internalError), getString(R.string.ServerNotresponding), false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                dismissProgressDialog();
                CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage), true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are left to the super call.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra defaults to 0.0, which String.valueOf turns into "0.0", so that
                // row still shows "Tag" after a successful save.
                String latitude = String.valueOf(data.getDoubleExtra("SELECT_LOCATION_LATITUDE", 0.0));
                String longitude = String.valueOf(data.getDoubleExtra("SELECT_LOCATION_LONGITUDE", 0.0));
                String address = data.getStringExtra("PLACE_PICKER_ADDRESS");
                tagTheClient(address, latitude, longitude, tempCustomerDataModelForTag);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    @Override
    public void onRefresh() {
        ((SwipeRefreshLayout) findViewById(R.id.activity_business_add_products_swipe_refresh_id)).setRefreshing(false);
        getTheCustomerListFromTheServer();
    }

    /**
     * Creates a new dialog on each call and overwrites the reference, so dismissProgressDialog
     * only reaches the latest one. The dialog can't be cancelled by the user.
     */
    public void showProgressDialog() {
        dialogProgress = new Dialog(ClientNameActForRes.this);
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        dialogProgress.findViewById(R.id.loading_layout_textmsg_id).setVisibility(View.VISIBLE);
        dialogProgress.show();
    }

    /**
     * Setting the reference to null makes later calls do nothing until showProgressDialog runs
     * again.
     */
    public void dismissProgressDialog() {
        if (dialogProgress != null) {
            if (dialogProgress.isShowing())
                dialogProgress.dismiss();
            dialogProgress = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a load that is still running gets cancelled. cancel(true) means onPostExecute will
        // not run for it, so its progress dialog goes here and onRestart loads again.
        if (addClientsTask != null && addClientsTask.getStatus() == AsyncTask.Status.RUNNING) {
            addClientsTask.cancel(true);
            dismissProgressDialog();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Only a task that onStop cancelled is restarted with a new instance, because an AsyncTask
        // can't be executed twice.
        if (addClientsTask != null && addClientsTask.isCancelled()) {
            addClientsTask = new AddClientsToViewAsync();
            addClientsTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The place picker's result can reach a recreated screen.
        outState.putParcelable("TAG_CLIENT", tempCustomerDataModelForTag);
    }
}
