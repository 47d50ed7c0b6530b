/*
 * Shows each LeaveDataModel in the list as a row with leave type, day count, remarks, status and
 * dates. A leave of more than one day shows a from-to date pair, and any other leave shows one
 * date. The status text is coloured by its value, and the cancel button is shown only for
 * "Requested". Tapping the button opens a confirmation dialog, and YES passes the row's leave ID
 * to OnCancelButtonClick on the LeaveInfo given to the constructor.
 */
package com.jalrera.travelizeultrastd.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.activities.LeaveInfo;
import com.jalrera.travelizeultrastd.model.LeaveDataModel;

import java.util.ArrayList;

/**
 * This class for populating the leave list.
 */
public class LeaveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, to resolve colours and to build the confirmation dialog, so it must be
     * able to host an AlertDialog.
     */
    public Context context = null;
    /**
     * The constructor stores this list without copying it; every bind and getItemCount read it at
     * the time of the call.
     */
    public ArrayList<LeaveDataModel> leaveDataModels = null;
    /**
     * Receives the cancel request once the user confirms it in the dialog.
     */
    public LeaveInfo leaveFragment = null;

    /**
     * This function is parameterized constructor.
     */
    public LeaveListAdapter(Context context, ArrayList<LeaveDataModel> leaveDataModels, LeaveInfo leaveFragment) {
        this.context = context;
        this.leaveDataModels = leaveDataModels;
        this.leaveFragment = leaveFragment;
    }

    /**
     * This function inflate the layout(Holder Class).
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The parent is passed only for its layout params; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.leave_fragment_row, viewGroup, false);
        return new LeaveListHolder(v);
    }

    /**
     * This function is used to return the size of the list.
     */
    @Override
    public int getItemCount() {
        // Each list entry is one row; there is no header or footer row.
        return leaveDataModels.size();
    }

    /**
     * This Method is called by RecyclerView to display the data at specified position.
     */
    @Override
    public void onBindViewHolder
            (@NonNull final RecyclerView.ViewHolder viewHolder, int i) {

        // A leave of 2 or more days takes the from-to layout, and 1 or 0 days takes the
        // single-date layout. Both branches set both visibilities because a recycled holder may
        // still show the other layout.
        if (leaveDataModels.get(viewHolder.getAdapterPosition()).getDaysOnLeave() > 1) {
            //Set visible and gone.
            ((LeaveListHolder) viewHolder).singleDayLayout.setVisibility(View.GONE);
            ((LeaveListHolder) viewHolder).moreDaysLayout.setVisibility(View.VISIBLE);
            ((LeaveListHolder) viewHolder).fromDate
                    .setText(leaveDataModels.get(viewHolder.getAdapterPosition()).getFromDate());
            ((LeaveListHolder) viewHolder).toDate
                    .setText(leaveDataModels.get(viewHolder.getAdapterPosition()).getToDate());
        } else {
            ((LeaveListHolder) viewHolder).moreDaysLayout.setVisibility(View.GONE);
            ((LeaveListHolder) viewHolder).singleDayLayout.setVisibility(View.VISIBLE);
            ((LeaveListHolder) viewHolder).singleDayDate.
                    setText(leaveDataModels.get(viewHolder.getAdapterPosition()).getFromDate());
        }
        ((LeaveListHolder) viewHolder).leaveType.
                setText(leaveDataModels.get(viewHolder.getAdapterPosition()).getType());
        ((LeaveListHolder) viewHolder).noOfDays.
                setText("" + leaveDataModels.get(viewHolder.getAdapterPosition()).getDaysOnLeave());
        ((LeaveListHolder) viewHolder).remark.
                setText(leaveDataModels.get(viewHolder.getAdapterPosition()).getRemarks());
        /*
         * Check whether the status is Requested, Approved, Rejected or Cancelled.
         */
        switch (leaveDataModels.get(viewHolder.getAdapterPosition()).getStatus().trim()) {
            // The status is trimmed only for this comparison; the untrimmed value is what is
            // displayed below.
            case "Requested":
                // Resources.getColor(int, Theme) exists from API 23 (M); a null theme resolves the
                // plain colour resource. Older versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((LeaveListHolder) viewHolder).status.
                            setTextColor(context.getResources().getColor(R.color.orangered, null));

                } else {
                    ((LeaveListHolder) viewHolder).status.
                            setTextColor(context.getResources().getColor(R.color.orangered));
                }
                ((LeaveListHolder) viewHolder).cancelButton.setVisibility(View.VISIBLE);
                break;
            // Approved leave can no longer be cancelled, so the button is hidden and a recycled
            // visible button is reset.
            case "Approved":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ((LeaveListHolder) viewHolder).status.
                            setTextColor(context.getResources().getColor(R.color.logo_colour));
                } else {
                    ((LeaveListHolder) viewHolder).status.
                            setTextColor(context.getResources().getColor(R.color.logo_colour, null));
                }
                ((LeaveListHolder) viewHolder).cancelButton.setVisibility(View.GONE);
                break;
            // Rejected and Cancelled fall through to share one colour and the hidden button.
            case "Rejected":
            case "Cancelled":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ((LeaveListHolder) viewHolder).status.
                            setTextColor(context.getResources().getColor(R.color.deadRead));
                } else {
                    ((LeaveListHolder) viewHolder).status.
                            setTextColor(context.getResources().getColor(R.color.deadRead, null));
                }
                ((LeaveListHolder) viewHolder).cancelButton.setVisibility(View.GONE);
                break;
        }
        ((LeaveListHolder) viewHolder).status.
                setText(leaveDataModels.get(viewHolder.getAdapterPosition()).getStatus());

        ((LeaveListHolder) viewHolder).cancelButton.
                setOnClickListener(new View.OnClickListener() {
                    // A new listener is set on each bind and replaces the one from the row the
                    // holder showed before.
                    @Override
                    public void onClick(View v) {
                        // The dialog is built fresh on each tap; setCancelable(false) stops
                        // back-press and outside touches from closing it, so the user must answer
                        // YES or NO.
                        new AlertDialog.Builder(context)
                                .setTitle("Alert!!")
                                .setMessage("Do you want to cancel the requested leave ?")
                                .setCancelable(false)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                                        // The dialog is closed before the callback runs, so it is
                                        // gone even if the callback starts other UI work.
                                        dialogInterface.dismiss();
                                        // The position is read when YES is tapped, not when the
                                        // row was bound, so the leave ID comes from the item the
                                        // holder shows at that moment.
                                        leaveFragment.OnCancelButtonClick
                                                (leaveDataModels.get(viewHolder.getAdapterPosition()).getLeaveID());
                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    // NO only closes the dialog; no callback runs and the leave is
                                    // left as it is.
                                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                                        //User doesn't wish to cancel leave.
                                        dialogInterface.dismiss();
                                    }
                                }).create().show();
                    }
                });
    }

    /**
     * Implementing ViewHolder.
     * This class provide direct reference to each view of the row.
     */
    public class LeaveListHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's views are looked up once in the constructor and reused for every item bound
         * to it.
         */
        public LinearLayoutCompat moreDaysLayout = null;
        /**
         * Shown for leaves of one day or less and holds a single date.
         */
        public LinearLayoutCompat singleDayLayout = null;
        public AppCompatTextView leaveType = null;
        public AppCompatTextView noOfDays = null;
        public AppCompatTextView remark = null;
        public AppCompatTextView status = null;
        public AppCompatTextView fromDate = null;
        public AppCompatTextView toDate = null;
        public AppCompatTextView singleDayDate = null;
        /**
         * Visible only for "Requested" status; its click listener is replaced on every bind.
         */
        public AppCompatButton cancelButton = null;

        /**
         * This function is parameterized constructor.
         * Looks up the views of the row layout.
         */
        public LeaveListHolder(View itemView) {
            // The view IDs must exist in leave_fragment_row, which onCreateViewHolder inflates; a
            // missing ID leaves its field null.
            super(itemView);
            moreDaysLayout = itemView.findViewById(R.id.leave_fragment_row_more_days_layout);
            singleDayLayout = itemView.findViewById(R.id.leave_fragment_row_single_day_layout);
            leaveType = itemView.findViewById(R.id.leave_fragment_row_leave_type_id);
            noOfDays = itemView.findViewById(R.id.leave_fragment_row_no_of_days_id);
            remark = itemView.findViewById(R.id.leave_fragment_row_remark_id);
            status = itemView.findViewById(R.id.leave_fragment_row_status_id);
            fromDate = itemView.findViewById(R.id.leave_fragment_row_from_textview_id);
            toDate = itemView.findViewById(R.id.leave_fragment_row_to_textview_id);
            singleDayDate = itemView.findViewById(R.id.leave_fragment_row_single_day_date_textview_id);
            cancelButton = itemView.findViewById(R.id.leave_fragment_row_cancel_button_id);
        }
    }
}
