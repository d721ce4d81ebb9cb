/*
 * Plain holder for one news item: id, title, icon, creation time and details, all kept as strings.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * A news or specials item.
 */
public class HSNewsItem {

	private String id;
	private String title;
	private String icon;
	/**
	 * created is text; no date parsing or formatting is done here.
	 */
	private String created;
	private String details;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
