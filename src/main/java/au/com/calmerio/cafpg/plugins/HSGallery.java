/*
 * Holds one gallery's description, id and timestamp, plus its items keyed by id in the order they
 * were added.
 */
package au.com.calmerio.cafpg.plugins;

import java.util.LinkedHashMap;

/**
 * A gallery: its description and its items (id to image URL), in the order received.
 */
public class HSGallery {

	private String description;
	private String timestamp;
	private String id;
	/**
	 * LinkedHashMap keeps items in insertion order; adding an id that is already present replaces
	 * its URL but keeps its first position.
	 */
	private LinkedHashMap<String, String> galleryItems = new LinkedHashMap<String, String>();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addGalleryItem(String id, String url) {
		galleryItems.put(id, url);
	}

	/**
	 * Returns the live map, so changes made through it change the gallery.
	 */
	public LinkedHashMap<String, String> getGalleryItems() {
		return galleryItems;
	}
}
