/*
 * Plain holder for one service's id, detail, icon, price and description, all kept as strings.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * A service the salon offers.
 */
public class HSService {

	private String id;
	private String detail;
	private String icon;
	/**
	 * price is text, so it must be parsed before any arithmetic.
	 */
	private String price;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
