/*
 * Keeps the chosen place, reservation and session values in public static fields that any code can
 * read and overwrite, and saves or loads the phone number through SharedPreferences.
 */
package com.veldavo.yildiz.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static state shared across the process. Only the phone number is persisted, in the
 * "FILE_USEROPTIONS" preferences.
 */
public class UserOptions {
	
	public static String placeTitle;
	
	public static String placeAddress;
	
	public static int placeBankCode;
	
	public static String placeCode;
	
	public static String placeName;
	
	public static String placeCity;
	
	public static int placeRegion;
	
	public static Double placeLatitude;
	
	public static Double placeLongitude;
	
	public static String placePhone;
	
	public static int reservationFormType;
	
	public static String reservationSlug;
	
	public static String phoneNumber;
	
	/**
	 * placeType and launchCount start at 0 and sessionId at the empty string; the other fields
	 * start as null or 0.
	 */
	public static int placeType = 0;
	
	public static int launchCount = 0;
	
	public static String sessionId = "";	
	
	/**
	 * apply writes in the background; the static phoneNumber field is not updated here, only by
	 * loadPhoneNumber.
	 */
	public static void savePhoneNumber(Context context, String phoneNumber)
	{
		SharedPreferences preferences = context.getSharedPreferences("FILE_USEROPTIONS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString("PhoneNumber", phoneNumber);
		
		editor.apply();
	}
	
	public static String loadPhoneNumber(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("FILE_USEROPTIONS", Context.MODE_PRIVATE);
		
		// Falls back to the empty string when nothing was saved, and caches the result in the
		// static field.
		phoneNumber = preferences.getString("PhoneNumber", "");
		
		return phoneNumber;
	}
}
