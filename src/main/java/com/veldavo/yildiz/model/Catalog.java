package com.veldavo.yildiz.model;

import java.util.ArrayList;

/**
 * Title, summary, caption and subheading can be set but are not read within this class.
 */
public class Catalog {
	
	private int sortOrder;
	
	private String title;
	
	private String kind;
	
	private String header;
	
	private String footer;
	
	private String note;
	
	private String extra;
	
	private String summary;
	
	private String caption;
	
	private String heading;
	
	private String subheading;
	
	/**
	 * A public, mutable, per-instance list that starts empty.
	 */
	public ArrayList<StringBundle> entries = new ArrayList<StringBundle>();
	
	/**
	 * Static, so one list is shared by every Catalog for the life of the process. Contents persist
	 * until someone clears them.
	 */
	public static ArrayList<String> keywords = new ArrayList<String>();
	
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setSubheading(String subheading) {
		this.subheading = subheading;
	}
}
