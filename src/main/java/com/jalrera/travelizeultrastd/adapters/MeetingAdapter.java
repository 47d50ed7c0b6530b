package com.jalrera.travelizeultrastd.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.fragments.MeetingsFragment;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * This class for handling data and top row.
 */
public class MeetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context = null;
    public ArrayList<MeetingModel> meetingModels = null;
    public MeetingsFragment meetingsFragment = null;
    /**
     * These values are returned from getItemViewType and compared in onCreateViewHolder, so both
     * places must use the same two values.
     */
    public int VIEW_TYPE_TITLE = 1;
    public int VIEW_TYPE_DATA = 2;

    /**
     * This MeetingAdapter is a parameterized constructor.
     */
    public MeetingAdapter(Context context, ArrayList<MeetingModel> meetingModels, MeetingsFragment meetingsFragment) {

        this.context = context;
        this.meetingModels = meetingModels;
        this.meetingsFragment = meetingsFragment;
    }

    /**
     * This function is used to return the size of the list.
     */
    @Override
    public int getItemCount() {
        // The count includes null entries, which appear as title rows.
        return meetingModels.size();
    }

    /**
     * A null entry is shown as the title row.
     */
    @Override
    public int getItemViewType(int position) {
        // Any null entry, at any position, becomes a title row. All other entries are data rows.
        if (meetingModels.get(position) == null) {
            return VIEW_TYPE_TITLE;
        } else {
            return VIEW_TYPE_DATA;
        }
    }

    /**
     * This function is used to bind the variable.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Title rows have no views to fill, so only data rows are bound.
        if (holder instanceof HolderMeetingDataRow) {
            ((HolderMeetingDataRow) holder).clientName.
                    setText("" + meetingModels.get(holder.getAdapterPosition()).getFullName());

            ((HolderMeetingDataRow) holder).time.
                    setText("" + meetingModels.get(holder.getAdapterPosition()).getOnTime());

            ((HolderMeetingDataRow) holder).status.
                    setText("" + meetingModels.get(holder.getAdapterPosition()).getStatus());

            ((HolderMeetingDataRow) holder).meetingLayout.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status is read at click time. Pending and Started meetings go to the
                            // fragment. Completed, Cancelled and Follow up meetings show an alert
                            // instead. Any other status does nothing.
                            switch (meetingModels.get(holder.getAdapterPosition()).getStatus().trim()) {
                                case "Pending":
                                case "Started":
                                    meetingsFragment.onMeetingListClick
                                            (meetingModels.get(holder.getAdapterPosition()));
                                    break;
                                case "Completed":
                                    CommonFunc.commonDialog
                                            (context, context.getString(R.string.alert), "This meeting is already completed", false);
                                    break;
                                case "Cancelled":
                                    CommonFunc.commonDialog
                                            (context, context.getString(R.string.alert), "This meeting is already cancelled", false);
                                    break;
                                case "Follow up":
                                    CommonFunc.commonDialog
                                            (context, context.getString(R.string.alert), "This meeting is already rescheduled", false);
                                    break;
                            }
                        }
                    });
            ((HolderMeetingDataRow) holder).meetingLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same status rules as a single tap, but Pending and Started go to the
                    // fragment's long-click handler.
                    switch (meetingModels.get(holder.getAdapterPosition()).getStatus().trim()) {
                        case "Pending":
                        case "Started":
                            meetingsFragment.onMeetingLongClick
                                    (meetingModels.get(holder.getAdapterPosition()));
                            break;
                        case "Completed":
                            CommonFunc.commonDialog
                                    (context, context.getString(R.string.alert), "This meeting is already completed", false);
                            break;
                        case "Cancelled":
                            CommonFunc.commonDialog
                                    (context, context.getString(R.string.alert), "This meeting is already cancelled", false);
                            break;
                        case "Follow up":
                            CommonFunc.commonDialog
                                    (context, context.getString(R.string.alert), "This meeting is already rescheduled", false);
                            break;
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // run on release.
                    return true;
                }
            });
            // Highlight the meeting the current route was started for: bolds the row whose meeting
            // ID equals the one stored when the route was started. equals is called on the stored
            // value, so a null meeting ID on the row just compares unequal. Every other row, also
            // when no route is started, is set back to normal, as a recycled row may still be bold.
            if (PreferenceUtils.getMeetingIdFromStartRoutePreference(context) != null
                    && PreferenceUtils.getMeetingIdFromStartRoutePreference(context).equals(
                        meetingModels.get(holder.getAdapterPosition()).getMeetingID())) {
                ((HolderMeetingDataRow) holder).clientName.setTypeface(null, Typeface.BOLD);
                ((HolderMeetingDataRow) holder).time.setTypeface(null, Typeface.BOLD);
                ((HolderMeetingDataRow) holder).status.setTypeface(null, Typeface.BOLD);
            } else {
                ((HolderMeetingDataRow) holder).clientName.setTypeface(null, Typeface.NORMAL);
                ((HolderMeetingDataRow) holder).time.setTypeface(null, Typeface.NORMAL);
                ((HolderMeetingDataRow) holder).status.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * This function is used to inflate the layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the title value inflates a data row.
        if (viewType == VIEW_TYPE_TITLE) {
            //If meeting_list_top_row handle.
            View v = LayoutInflater.from(context).inflate(R.layout.meeting_list_top_row, parent, false);
            return new HolderMeetingTopRow(v);
        } else {
            //If meeting_list_data_row handle.
            View v = LayoutInflater.from(context).inflate(R.layout.meeting_list_data_row, parent, false);
            return new HolderMeetingDataRow(v);
        }
    }

    /**
     * This class is the ViewHolder for meeting list data row.
     */
    public class HolderMeetingDataRow extends RecyclerView.ViewHolder {
        public AppCompatTextView clientName = null;
        public AppCompatTextView time = null;
        public AppCompatTextView status = null;
        public LinearLayoutCompat meetingLayout = null;

        /**
         * HolderMeetingDataRow is a parameterized constructor helps to bind value.
         */
        public HolderMeetingDataRow(View itemView) {
            super(itemView);
            clientName = itemView.findViewById(R.id.meeting_list_data_row_client_id);

            time = itemView.findViewById(R.id.meeting_list_data_row_time_id);

            status = itemView.findViewById(R.id.meeting_list_data_row_status_id);

            // The whole row layout carries the click and long-click listeners, not the individual
            // text views.
            meetingLayout = itemView.findViewById(R.id.meeting_list_linear_layout);

        }
    }

    /**
     * This class created for handling top row.
     */
    public class HolderMeetingTopRow extends RecyclerView.ViewHolder {
        /**
         * This function is parameterized constructor.
         */
        public HolderMeetingTopRow(View itemView) {
            // The title row's layout has no views to look up, so the holder only wraps it.
            super(itemView);
        }
    }


}
