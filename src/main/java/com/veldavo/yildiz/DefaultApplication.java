/*
 * Application subclass that starts Crashlytics through Fabric on creation and keeps process-wide
 * state in static fields: an initialized flag, a map of chart indicators keyed by integer, a few
 * status flags and a device id. The device id is read from the FILE_USEROPTIONS preferences. When
 * none is stored, it is taken from the telephony service or made from the clock, then written back
 * so later starts reuse it. logScreenEvent sends a screen view and a SELECT_CONTENT event to
 * Firebase Analytics.
 */
package com.veldavo.yildiz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldavo.yildiz.activities.AppActivity;
import com.veldavo.yildiz.indicators.BaseIndicator;

import java.util.Calendar;
import java.util.HashMap;

import io.fabric.sdk.android.Fabric;

public class DefaultApplication extends Application {
    public static int placeFilter=0;
    public static boolean hostsChanged=false;
    public static boolean locked=false;
    public static boolean loggedIn=false;
    public static String deviceId;
    /**
     * Changed only through markInitialized and markUninitialized; nothing in this class sets it on
     * its own.
     */
    private static boolean initialized;
    public static final HashMap<Integer, BaseIndicator> chartIndicators = new HashMap<>();

    public static boolean isInitialized(){
        return initialized;
    }

    public static void markInitialized(){
        initialized = true;
    }

    public static void markUninitialized(){
        initialized = false;
    }

    private void initDeviceId(Context context){
        deviceId = loadDeviceId(context);
        // An empty string is what loadDeviceId returns when no id was stored.
        if("".equals(deviceId)) {
            try {
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                AppActivity.logError(e);
            }
            // split("0") yields an empty array when the id consists only of zeros, so an all-zero
            // id is replaced too.
            if (deviceId == null || deviceId.trim().length() == 0 || deviceId.split("0").length == 0) {
                // Fallback is the current milliseconds times 10000 in hex; for example, 1000 ms
                // gives 10000000, written "989680".
                deviceId = Long.toHexString(Calendar.getInstance().getTimeInMillis() * 10000);
            }
            // Saved even when it came from the telephony service, so later loads skip this branch.
            saveDeviceId(context, deviceId);
        }
    }

    //Cihaz ID'sini kalici olarak sakla
    public static void saveDeviceId(Context context, String id){
        SharedPreferences settings = context.getSharedPreferences("FILE_USEROPTIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceId", id);
        editor.apply();
    }

    public static String loadDeviceId(Context context){
        SharedPreferences settings = context.getSharedPreferences("FILE_USEROPTIONS", Context.MODE_PRIVATE);
        return settings.getString("deviceId","");
    }


    public static void logPair(String name, String value) {
    }

    public static void logMessage(String msg) {
    }

    public static void logException(Exception e) {
    }

    public static void logScreenEvent(Activity activity, String screenName, String screenClass){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Collection is switched on with every call.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The screen name is used as a user property name, with the screen class as its value.
        mFirebaseAnalytics.setUserProperty(screenName, screenClass);
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.VALUE, screenClass);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // The static id lasts as long as the process, so it is loaded once per process.
        if(deviceId == null){
            initDeviceId(this);
        }
    }

}
