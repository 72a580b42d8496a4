package com.veldavo.yildiz.model;

/**
 * The fields are package-private and null until set. Street and zip have setters only.
 */
public class Contact {
	
	String street;
	
	String city;
	
	String zip;
	
	String country;

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
