/*
 * Plain holder for one product's id, title, category, detail text and icon, all kept as strings.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * A product of the product gallery.
 */
public class HSProduct {

	private String id;
	private String title;
	/**
	 * Each product has exactly one category string.
	 */
	private String category;
	private String detail;
	private String icon;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
