/*
 * Holds five optional strings with plain getters and setters; Catalog keeps a list of them in its
 * entries field.
 */
package com.veldavo.yildiz.model;

public class StringBundle {
	
	/**
	 * The fields are package-private, so code in this package can also set them directly; all are
	 * null until set.
	 */
	String primary;
	
	String secondary;
	
	String tertiary;
	
	String quaternary;
	
	String quinary;

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}

	public String getTertiary() {
		return tertiary;
	}

	public void setTertiary(String tertiary) {
		this.tertiary = tertiary;
	}

	public String getQuaternary() {
		return quaternary;
	}

	public void setQuaternary(String quaternary) {
		this.quaternary = quaternary;
	}

	public String getQuinary() {
		return quinary;
	}

	public void setQuinary(String quinary) {
		this.quinary = quinary;
	}	
	
	
}
