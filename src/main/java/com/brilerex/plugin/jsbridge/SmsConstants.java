package com.brilerex.plugin.jsbridge;

import android.telephony.SmsManager;
import android.webkit.JavascriptInterface;

/**
 * Values for Sms Statuses Intents. Pages call it as SMSSender.sendSms(number, text) to send a text
 * message.
 */
public class SmsConstants {
    
    private static final String TAG = SmsConstants.class.getSimpleName();
    String sentAction = "SMS_" + "SENT";
    String deliveredAction = "SMS_" + "DELIVERED";

    @JavascriptInterface
    public void sendSms(String number, String text) {
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
    }
}
