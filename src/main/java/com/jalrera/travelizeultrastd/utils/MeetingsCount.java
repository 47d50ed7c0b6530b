/*
 * Counts the user's meetings by status for another module. A caller passes a MeetingCountListener
 * to getAllMeetingCountFromDb, which stores it and asks MeetingIntractor for the meeting list,
 * with this object as the callback. The interactor then calls either the success or the failure
 * method, and both report five string values through the stored listener. stopMeetingCountProcess
 * sends a stop to the same interactor.
 */
package com.jalrera.travelizeultrastd.utils;

import android.content.Context;

import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.mvp.intractor.MeetingIntractor;
import com.jalrera.travelizeultrastd.mvp.intractorimp.MeetingIntractorImp;

import java.util.ArrayList;

public class MeetingsCount implements MeetingIntractor.MeetingListDownlodeLisner {

    public Context context;
    public MeetingIntractor meetingIntractor=null;
    public MeetingCountListener meetingCountListener=null;

    public MeetingsCount(Context context) {
        this.context=context;
        this.meetingIntractor=new MeetingIntractorImp();
    }

    //To send the data to another module
    public interface MeetingCountListener{
        void onMeetingCountDone(String completed,String followUp,String cancelled,String pending, String totalCount);
    }

    //This method will start the process of getting the counts of different meetings based on the types
    public void getAllMeetingCountFromDb(MeetingCountListener meetingCountListener){
        // The listener must be stored before the request because both callbacks read this field; a
        // second call replaces the earlier listener.
        this.meetingCountListener=meetingCountListener;
        meetingIntractor.reqToServerToGetTheListOfMeetings(context, "", this);
    }

    //This method will stop the process
    public void stopMeetingCountProcess(){
        meetingIntractor.onStopMvpIntractor();
    }


    //**************************************************************** MEETINGS METHODS *************************************************************************//
    @Override
    public void OnMeetingListDownlodeFail(String statusCode, String errorMessage, boolean isTimeoutError) {
        // On failure every status count is "0" and the total is empty, the same result as a
        // successful download of an empty list.
        meetingCountListener.onMeetingCountDone("0", "0","0","0", "");
    }

    @Override
    public void OnMeetingListDownlodeSuccess(ArrayList<MeetingModel> meetingModelList) {
        int totalSize=0,completed=0,followUp=0,pending=0,cancelled=0;
        if(meetingModelList.size()>0){
            totalSize=meetingModelList.size();
            // Statuses are trimmed and compared case-sensitively; a status matching none of the
            // four labels adds only to the total.
            for (int i=0;i<meetingModelList.size();i++) {
                //code to calculate the counts of different meetings
                if (meetingModelList.get(i).getStatus().trim().equals("Pending")) {
                    pending += 1;
                } else if (meetingModelList.get(i).getStatus().trim().equals("Cancelled")) {
                    cancelled += 1;
                } else if (meetingModelList.get(i).getStatus().trim().equals("Follow up")) {
                    followUp += 1;
                } else if (meetingModelList.get(i).getStatus().trim().equals("Completed")) {
                    completed += 1;
                }
            }
        }
        // The total carries a "- " prefix and is empty for zero. For example, statuses Pending,
        // Completed and Done give pending "1", completed "1" and total "- 3".
        meetingCountListener.onMeetingCountDone(""+completed,""+followUp,""+cancelled,""+pending,totalSize==0?"":("- " + totalSize));

    }
}
