/*
 * Plain holder for the display fields of one booking, each kept as the string it was received as.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * A booking of the user.
 */
public class HSBooking {

	private String nice_date;
	private String real_status;
	/**
	 * Time is stored as text, so ordering bookings by time means parsing it first.
	 */
	private String time_since_epoch;
	private String location;
	/**
	 * Latitude and longitude are strings as well and must be parsed, with non-numeric values
	 * handled, before any numeric use.
	 */
	private String latitude;
	private String longitude;
	private String contact;
	/**
	 * Services is a single string, not a list.
	 */
	private String services;

	public String getNice_date() {
		return nice_date;
	}

	public void setNice_date(String nice_date) {
		this.nice_date = nice_date;
	}

	public String getReal_status() {
		return real_status;
	}

	public void setReal_status(String real_status) {
		this.real_status = real_status;
	}

	public String getTime_since_epoch() {
		return time_since_epoch;
	}

	public void setTime_since_epoch(String time_since_epoch) {
		this.time_since_epoch = time_since_epoch;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}
}
