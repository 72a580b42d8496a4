/*
 * Holds one catalog item's text fields, a form type and a list of StringBundle entries, each set
 * or read through plain accessors.
 */
package com.veldavo.yildiz.model;

import java.util.ArrayList;

/**
 * Id, price, regular price and view count can be set but are not read within this class.
 */
public class Catalog {
	
	/**
	 * Stays 0 until setFormType is called; the String fields stay null until set.
	 */
	private int formType;
	
	private String id;
	
	private String discount;
	
	private String title;
	
	private String slug;
	
	private String headline;
	
	private String content;
	
	private String price;
	
	private String regularPrice;
	
	private String address;
	
	private String viewCount;
	
	/**
	 * A per-instance list created empty; callers add entries to it directly, since it has no
	 * setter.
	 */
	public ArrayList<StringBundle> entries = new ArrayList<StringBundle>();
	
	/**
	 * Static, so a single list is shared by every Catalog and lasts for the whole process.
	 */
	public static ArrayList<String> keywords = new ArrayList<String>();
	
	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}
	
	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
}
