/*
 * Adds neighbourhood, subtitle and tags to BaseRecord and makes the record Parcelable.
 * writeToParcel appends these fields after the base ones. The Parcel constructor reads the base
 * fields straight into the inherited fields and then reads the added ones. joinTags builds a
 * comma-separated tag string.
 */
package com.veldavo.yildiz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailRecord extends BaseRecord {

	public static int totalCount;
	
	private String neighbourhood;
	
	private String subtitle;
	
	private String[] tags;
	
	public int describeContents() {
		
		return 0;
	}

	/**
	 * Writes the base fields first, then neighbourhood, subtitle, the tag count and the tags. The
	 * Parcel constructor must read them in this order. tags must be non-null here.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(neighbourhood);
		dest.writeString(subtitle);

		dest.writeInt(tags.length);
		
		for (String tag : tags) {
			dest.writeString(tag);			
		}
	}
	
	/**
	 * Used by the platform to rebuild records from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DetailRecord> CREATOR

	= new Parcelable.Creator<DetailRecord>() 
	{

		public DetailRecord createFromParcel(Parcel in) 
		{
			return new DetailRecord(in);
		}

		public DetailRecord[] newArray(int size) 
		{
			return new DetailRecord[size];
		}
	};

	public DetailRecord(){
		
	}

	public DetailRecord(Parcel in) 
	{
		super();

		this.name = in.readString();
		this.city = in.readString();
		this.description = in.readString();
		this.code = in.readString();
		this.region = in.readInt();
		// readDouble results are boxed into the Double fields, so latitude and longitude are never
		// null after unparceling.
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.bankCode = in.readInt();
		this.type = in.readInt();

		this.neighbourhood = in.readString();
		this.subtitle = in.readString();

		// The written tag count sizes the array; a count of 0 gives an empty, non-null array.
		int count = in.readInt();
		this.tags = new String[count];
		
		for (int i = 0; i < this.tags.length; i++) {
			
			tags[i] = in.readString();
		}
		
	}

	public String getNeighbourhood() {
		return neighbourhood;
	}

	public void setNeighbourhood(String neighbourhood) {
		this.neighbourhood = neighbourhood;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public void setTags(String[] tags){
		
		this.tags = tags;
	}
	
	/**
	 * Example: tags " a " and "b " give "a,b ", because every tag but the last is trimmed and
	 * followed by a comma. No tags gives the empty string, and tags must be set first.
	 */
	public String joinTags(){
		
		String result = "";
		
		for (int tagIndex = 0; tagIndex < tags.length; tagIndex++) {
			
			result += tagIndex < tags.length - 1 
					? tags[tagIndex].trim() + "," 
							: tags[tagIndex];
		}
		
		return result;
	}
	
	
}
