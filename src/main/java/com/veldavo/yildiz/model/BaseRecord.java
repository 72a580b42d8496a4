/*
 * Holds the fields shared by place records and writes them to a Parcel in a fixed order: name,
 * city, description, code, region, latitude, longitude, bankCode, type. Subclasses supply the
 * CREATOR and must read the fields back in that same order.
 */
package com.veldavo.yildiz.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseRecord implements Parcelable {
	
	protected String name;
	
	protected String city;
	
	protected String description;
	
	protected String code;
	
	protected int region;
	
	/**
	 * Latitude and longitude are boxed Doubles and stay null until set, while the int fields
	 * default to 0.
	 */
	protected Double latitude;
	
	protected Double longitude;
	
	protected int bankCode;
	
	protected int type;


	/**
	 * Returns 0, since the record holds no file descriptors.
	 */
	public int describeContents() {
		
		return 0;
	}

	/**
	 * The strings may be null in the parcel, and the int fields are written with whatever value
	 * they hold, 0 if never set.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(name);
		dest.writeString(city);
		dest.writeString(description);
		dest.writeString(code);
		dest.writeInt(region);
		// Both Doubles are unboxed here, so latitude and longitude must be set before parceling.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(bankCode);
		dest.writeInt(type);
	}
	
	public BaseRecord() {
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getRegion() {
		return region;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public int getBankCode() {
		return bankCode;
	}

	public void setBankCode(int bankCode) {
		this.bankCode = bankCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Returns the name, so the result is null until setName is called.
	 */
	public String toString() {
		return name;
		
	}
}
