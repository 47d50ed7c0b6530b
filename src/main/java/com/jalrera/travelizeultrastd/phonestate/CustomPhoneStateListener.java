package com.jalrera.travelizeultrastd.phonestate;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.lang.reflect.Method;

/**
 * Saves a signal label to preferences on every strength update from telephony.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    /*
     * Get the Signal strength from the provider, each time
     * there is an update
     */

    public Context context=null;

    public CustomPhoneStateListener(Context context) {
        this.context=context;
    }

    /**
     * Stays -1 until a reading arrives; -1 maps to "NA".
     */
    public int signalPercentage=-1;
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);


        // The GSM reading comes first; it runs from 0 to 31 with 99 for unknown, so it is scaled to
        // a percentage and 99 becomes -1. Otherwise CDMA Ec/Io is used when the CDMA dBm is
        // positive, else EVDO SNR. A failed EVDO read keeps the previous value.
        if (signalStrength.isGsm()) {
            int gsmSignalStrength = signalStrength.getGsmSignalStrength();
            signalPercentage = gsmSignalStrength == 99 ? -1 : gsmSignalStrength * 100 / 31;
        }else if (signalStrength.getCdmaDbm() > 0) {
            signalPercentage = signalStrength.getCdmaEcio();
        } else {
            try {
                signalPercentage = signalStrength.getEvdoSnr();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }


        PreferenceUtils.addlatestSignalStatusToPref(context,convertSignalPercentageToLevel(signalPercentage));
        try {
            for (Method method : SignalStrength.class.getMethods()) {
                if (method.getName().equals("getLteSignalStrength")) {
                } else if (method.getName().equals("getLteRsrp")) {
                } else if (method.getName().equals("getLteRsrq")) {
                } else if (method.getName().equals("getLteRssnr")) {
                } else if (method.getName().equals("getLteCqi")) {
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Bands: 1 and below give "NA", 2–30 "Weak", 31–40 "Fair", 41–60 "Good", 61–80 "Very Good",
     * above 80 "Excellent". For example, 35 gives "Fair".
     */
    private String convertSignalPercentageToLevel(int level){
        String result="NA";
        if (level<-1){
            result="NA";
        }else if (level<=0) {
           result= "NA";
        }else  if (level<=1){
            result= "NA";
        }else  if (level<=30){
            result= "Weak";
        }else  if (level<=40){
            result= "Fair";
        }else  if (level<=60){
            result= "Good";
        }else  if (level<=80){
            result= "Very Good";
        }else  if (level>80){
            result= "Excellent";
        }else{
            result="NA";
        }


        return result;
    }
}
