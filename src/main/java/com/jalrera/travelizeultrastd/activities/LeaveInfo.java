package com.jalrera.travelizeultrastd.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.adapters.LeaveListAdapter;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;
import com.jalrera.travelizeultrastd.model.LeaveDataModel;
import com.jalrera.travelizeultrastd.model.LeaveTypeDataModel;
import com.jalrera.travelizeultrastd.mvp.presentor.LeaveApplyPresentor;
import com.jalrera.travelizeultrastd.mvp.presentor.LeaveFragPresentor;
import com.jalrera.travelizeultrastd.mvp.presentorimp.LeaveApplyPresentorImp;
import com.jalrera.travelizeultrastd.mvp.presentorimp.LeaveFragPresentorImp;
import com.jalrera.travelizeultrastd.mvp.views.LeaveApplyView;
import com.jalrera.travelizeultrastd.mvp.views.LeaveFragmentView;
import com.jalrera.travelizeultrastd.utils.CommonFunc;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A form to apply for a leave (type, from and to dates as dd/MM/yyyy, an empty to-date being a
 * one-day leave, and remarks) above the user's leaves; a Requested one can be cancelled from its row.
 */
public class LeaveInfo extends SupportActivity implements View.OnClickListener, LeaveFragmentView, LeaveApplyView {

    public Dialog dialog = null;

    public LeaveFragPresentor leaveFragPresentor = null;

    public LeaveApplyPresentor leaveApplyPresentor = null;

    // Index 0 is the "Select" placeholder (id 0), so spinner positions index this list.
    public ArrayList<LeaveTypeDataModel> leaveTypeDataModels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_leave_info, relativeLayout);
        getSupportActionBar().setTitle("Leave");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.activity_leave_info_from_date_id).setOnClickListener(this);
        findViewById(R.id.activity_leave_info_to_date_id).setOnClickListener(this);
        findViewById(R.id.activity_leave_info_apply_button_id).setOnClickListener(this);
        ((RecyclerView) findViewById(R.id.activity_leave_info_recycleview_id)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        leaveFragPresentor = new LeaveFragPresentorImp(this);
        leaveApplyPresentor = new LeaveApplyPresentorImp(this);
        leaveFragPresentor.reqToLodeTheLeaveList(this);
        leaveApplyPresentor.reqToPostLeaveType(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        leaveFragPresentor.reqToMVPOnStop();
        leaveApplyPresentor.reqToApplyLeaveOnStop();
        dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_leave_info_from_date_id:
            case R.id.activity_leave_info_to_date_id:
                selectDate(view.getId());
                break;
            case R.id.activity_leave_info_apply_button_id:
                try {
                    leaveApplyPresentor.reqToValidateLeaveApplyInPresentorOnly(this, findViewById(R.id.activity_leave_info_type_spinner_id), selectedTypeId(), fieldText(R.id.activity_leave_info_from_date_id), fieldText(R.id.activity_leave_info_to_date_id), fieldText(R.id.activity_leave_info_remarks_id));
                } catch (ParseException e) {
                    // The type and from-date have passed by now and the pickers write dd/MM/yyyy, so
                    // only an empty to-date fails to parse: a one-day leave, which the interactor
                    // posts with the from-date as to-date.
                    afterLeaveApplyValidationSuccess();
                }
                break;
        }
    }

    /**
     * Writes the picked date into the given field as dd/MM/yyyy (day 5 of March gives "05/03/...").
     */
    private void selectDate(final int editTextId) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based.
                ((EditText) findViewById(editTextId)).setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    private String fieldText(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    // The chosen type's id; the placeholder and a spinner without types give 0.
    private int selectedTypeId() {
        int position = ((LabelledSpinner) findViewById(R.id.activity_leave_info_type_spinner_id)).getSpinner().getSelectedItemPosition();
        return position > 0 ? leaveTypeDataModels.get(position).getTypeID() : 0;
    }

    @Override
    public void showProgressDialog() {
        // The list and the types load together and share this one dialog, so a second show
        // replaces the dialog still showing instead of leaving it on screen.
        dismissProgressDialog();
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.loaging_layout);
        dialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void afterLeavesListDownlodeSuccess(ArrayList<LeaveDataModel> leaveModels) {
        ((RecyclerView) findViewById(R.id.activity_leave_info_recycleview_id)).setAdapter(new LeaveListAdapter(this, leaveModels, this));
    }

    // Every fail callback gets the message first and the title second.
    @Override
    public void afterLeavesListDownlodeFail(String message, String title, boolean finish) {
        CommonFunc.commonDialog(this, title, message, finish);
    }

    /**
     * Called by LeaveListAdapter once the user confirms cancelling a Requested leave.
     */
    public void OnCancelButtonClick(String leaveId) {
        leaveFragPresentor.reqToCancelTheLeave(leaveId, this);
    }

    @Override
    public void afterLeaveCancelSuccess(String message) {
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
        leaveFragPresentor.reqToLodeTheLeaveList(this);
    }

    @Override
    public void afterLeaveCancelFail(String message, String title, boolean finish) {
        CommonFunc.commonDialog(this, title, message, finish);
    }

    @Override
    public void afterLeaveTypesDownlodeSuccess(ArrayList<LeaveTypeDataModel> leaveTypeModels) {
        leaveTypeDataModels.clear();
        leaveTypeDataModels.add(new LeaveTypeDataModel(0, "Select"));
        leaveTypeDataModels.addAll(leaveTypeModels);
        String[] names = new String[leaveTypeDataModels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = leaveTypeDataModels.get(i).getTypeName();
        }
        ((LabelledSpinner) findViewById(R.id.activity_leave_info_type_spinner_id)).setItemsArray(names);
        ((LabelledSpinner) findViewById(R.id.activity_leave_info_type_spinner_id)).setDefaultErrorEnabled(false);
    }

    @Override
    public void afterLeaveTypeDownlodeFail(String message, String title, boolean finish) {
        CommonFunc.commonDialog(this, title, message, finish);
    }

    @Override
    public void afterLeaveApplyValidationSuccess() {
        // Sent by position as TypeID, FromDate, ToDate and Remarks.
        leaveApplyPresentor.reqToPostLeaveDataFromPresentor(this, String.valueOf(selectedTypeId()), fieldText(R.id.activity_leave_info_from_date_id), fieldText(R.id.activity_leave_info_to_date_id), fieldText(R.id.activity_leave_info_remarks_id));
    }

    // Success, like failure, gets the message first and the title second.
    @Override
    public void afterLeaveApplySuccess(String message, String title, boolean finish) {
        CommonFunc.commonDialog(this, title, message, finish);
        ((LabelledSpinner) findViewById(R.id.activity_leave_info_type_spinner_id)).setSelection(0);
        ((EditText) findViewById(R.id.activity_leave_info_from_date_id)).setText("");
        ((EditText) findViewById(R.id.activity_leave_info_to_date_id)).setText("");
        ((EditText) findViewById(R.id.activity_leave_info_remarks_id)).setText("");
        leaveFragPresentor.reqToLodeTheLeaveList(this);
    }

    @Override
    public void afterLeaveApplyFail(String message, String title, boolean finish) {
        CommonFunc.commonDialog(this, title, message, finish);
    }
}
