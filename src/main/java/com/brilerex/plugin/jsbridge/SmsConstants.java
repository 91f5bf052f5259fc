package com.brilerex.plugin.jsbridge;

/**
 * Values for Sms Statuses Intents 
 */
public class SmsConstants {
    
    private static final String TAG = SmsConstants.class.getSimpleName();
    String sentAction = "SMS_" + "SENT";
    String deliveredAction = "SMS_" + "DELIVERED";
    
}
