/*
 * Plain holder for one property listing: id, coordinates, title, detail, address parts and an
 * ordered list of photo URLs.
 */
package au.com.calmerio.cafpg.plugins;

import java.util.ArrayList;

/**
 * A property listing.
 */
public class HSProperty {

	private String id;
	/**
	 * lat and lng are strings and must be parsed before any numeric use.
	 */
	private String lat;
	private String lng;
	private String title;
	private String detail;
	private String street_address;
	private String city;
	private String pcode;
	private String state;
	private String country;
	/**
	 * Starts empty and is never replaced; addPhoto appends, so photos keep the order they were
	 * added in and duplicates are kept.
	 */
	private ArrayList<String> photos = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getStreet_address() {
		return street_address;
	}

	public void setStreet_address(String street_address) {
		this.street_address = street_address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void addPhoto(String url) {
		photos.add(url);
	}

	/**
	 * Returns the live list, so changes made through it change the listing.
	 */
	public ArrayList<String> getPhotos() {
		return photos;
	}
}
