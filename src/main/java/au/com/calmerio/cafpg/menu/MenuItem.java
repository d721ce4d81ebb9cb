/*
 * Plain holder for one side menu entry: title, plugin name, icon name and URL, and a string map of
 * extra parameters.
 */
package au.com.calmerio.cafpg.menu;

import java.util.HashMap;

/**
 * One row of the side menu, as the backend lists it.
 */
public class MenuItem {

	private String title;
	private String plug_name;
	private String icon_name;
	private String icon_url;
	/**
	 * Created with the item and never replaced, so getParams never returns null and hands back the
	 * live map that callers fill.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlug_name() {
		return plug_name;
	}

	public void setPlug_name(String plug_name) {
		this.plug_name = plug_name;
	}

	public void setIcon_name(String icon_name) {
		this.icon_name = icon_name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public HashMap<String, String> getParams() {
		return params;
	}
}
