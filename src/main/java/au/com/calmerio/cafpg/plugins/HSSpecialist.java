/*
 * Plain holder for one staff member's id, name, specialty, icon and bio, all kept as strings.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * A person who works at the salon.
 */
public class HSSpecialist {

	private String specialty;
	/**
	 * Holds whatever string is received; nothing here checks that it is a URL.
	 */
	private String icon;
	private String name;
	private String id;
	private String bio;

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}
}
