/*
 * Holds one branch record as plain fields with getters and setters, and writes it into an Android
 * Parcel after the fields the base record writes.
 */
package com.veldavo.yildiz.model;

import android.os.Parcel;

/**
 * A bank branch: the common record fields plus its district, codes, phone, fax and hours.
 */
public class Branch extends BaseRecord {

	private String district;

	private int kod;

	private String tel;

	private String fax;

	private String hs;

	private String subeGrpKod;

	/**
	 * A Parcel is read back in write order, so the reader must take the base fields first, then
	 * district, kod (an int), then tel, fax, hs and subeGrpKod as strings.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(district);
		dest.writeInt(kod);
		dest.writeString(tel);
		dest.writeString(fax);
		dest.writeString(hs);
		dest.writeString(subeGrpKod);
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getKod() {
		return kod;
	}

	public void setKod(int kod) {
		this.kod = kod;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getHs() {
		return hs;
	}

	public void setHs(String hs) {
		this.hs = hs;
	}

	public String getSubeGrpKod() {
		return subeGrpKod;
	}

	public void setSubeGrpKod(String subeGrpKod) {
		this.subeGrpKod = subeGrpKod;
	}
}
