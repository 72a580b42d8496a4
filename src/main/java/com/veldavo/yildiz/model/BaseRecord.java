package com.veldavo.yildiz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base. Subclasses write these fields first and must read them back in the same order.
 */
public abstract class BaseRecord implements Parcelable {
	
	protected String name;
	
	protected String code;
	
	protected String description;
	
	protected String category;
	
	protected int rank;
	
	/**
	 * The min and max values are boxed Doubles and stay null until set, while the int fields
	 * default to 0.
	 */
	protected Double minValue;
	
	protected Double maxValue;
	
	protected int order;
	
	protected int colorIndex;


	public int describeContents() {
		
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(name);
		dest.writeString(code);
		dest.writeString(description);
		dest.writeString(category);
		dest.writeInt(rank);
		// Both Doubles are unboxed here, so minValue and maxValue must be set before parceling.
		dest.writeDouble(minValue);
		dest.writeDouble(maxValue);
		dest.writeInt(order);
		dest.writeInt(colorIndex);
	}
	
	public BaseRecord() {
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
	
	/**
	 * Returns the name, which is null when no name was set.
	 */
	public String toString() {
		return name;
		
	}
}
