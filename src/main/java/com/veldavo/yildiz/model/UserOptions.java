package com.veldavo.yildiz.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static user state shared across the process. Only the phone number is persisted, in the
 * "FILE_USEROPTIONS" preferences.
 */
public class UserOptions {
	
	public static String userName;
	
	public static String userEmail;
	
	public static int userAge;
	
	public static String userCity;
	
	public static String userToken;
	
	public static String userCountry;
	
	public static int userLevel;
	
	public static Double userLatitude;
	
	public static Double userLongitude;
	
	public static String userAddress;
	
	public static int userStatus;
	
	public static String userNote;
	
	public static String phoneNumber;
	
	public static int sessionCount = 0;
	
	public static int launchCount = 0;
	
	public static String sessionId = "";	
	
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
		
		// Returns "" when nothing was saved. It also overwrites the static phoneNumber field.
		phoneNumber = preferences.getString("PhoneNumber", "");
		
		return phoneNumber;
	}
}
