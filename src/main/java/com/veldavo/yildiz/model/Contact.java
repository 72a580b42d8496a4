package com.veldavo.yildiz.model;

/**
 * The fields are package-private and null until set. Id and root have setters only.
 */
public class Contact {
	
	String id;
	
	String slug;
	
	String root;
	
	String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRoot(String root) {
		this.root = root;
	}

}
