/*
 * Holds the location used by the location filter as five strings (precision, latitude, longitude,
 * address and unique address), all set by the constructor and each changeable by its setter. A
 * Filter counts its location filter as on whenever it holds a non-null Location.
 */
package com.evberix.ie.model.filter;

/**
 * Location used by the location filter
 * 
 */
public class Location {

	private String Precision;
	/**
	 * Coordinates are kept as strings; nothing here parses them or checks their range.
	 */
	private String Lat_Y;
	private String Long_X;
	private String Address;
	private String Address_Unique;

	public Location(String precision, String lat_Y, String long_X, String address, String address_Unique) {
		super();
		Precision = precision;
		Lat_Y = lat_Y;
		Long_X = long_X;
		Address = address;
		Address_Unique = address_Unique;
	}

	public String getPrecision() {
		return Precision;
	}

	public void setPrecision(String precision) {
		Precision = precision;
	}

	public String getLat_Y() {
		return Lat_Y;
	}

	public void setLat_Y(String lat_Y) {
		Lat_Y = lat_Y;
	}

	public String getLong_X() {
		return Long_X;
	}

	public void setLong_X(String long_X) {
		Long_X = long_X;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAddress_Unique() {
		return Address_Unique;
	}

	public void setAddress_Unique(String address_Unique) {
		Address_Unique = address_Unique;
	}

}
