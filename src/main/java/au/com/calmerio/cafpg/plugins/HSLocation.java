/*
 * Plain holder for one location's contact details, coordinates and icon and special URLs, all kept
 * as strings.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * A salon location.
 */
public class HSLocation {

	private String title;
	private String address;
	private String email;
	/**
	 * Coordinates are text, so callers must parse them before using them as numbers.
	 */
	private String latitude;
	private String longitude;
	private String phone;
	private String id;
	private String iconURL;
	private String specialURL;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public void setSpecialURL(String specialURL) {
		this.specialURL = specialURL;
	}
}
