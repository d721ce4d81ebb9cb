/*
 * Turns XML text returned by a remote service into the app's plain data objects: properties,
 * products, galleries, news items, people, bookings, services, rewards, user records, locations,
 * global colours and menu items. Every parser follows the same path: the string is encoded as
 * UTF-8, parsed into a DOM and normalized, then scanned with getElementsByTagName for one tag
 * name, copying attributes and direct element children into setters. Failures are caught inside
 * each method, so callers receive an empty collection, a default object, an empty string or null
 * rather than an exception. Several parsers pass the raw response to HSCachedDocument once they
 * produce at least one item. The get methods for locations, colours and menu items download first,
 * wait for the text, then parse and cache.
 */
package au.com.calmerio.cafpg;

import android.util.Log;

import au.com.calmerio.cafpg.menu.MenuItem;
import au.com.calmerio.cafpg.plugins.HSBooking;
import au.com.calmerio.cafpg.plugins.HSGallery;
import au.com.calmerio.cafpg.plugins.HSLocation;
import au.com.calmerio.cafpg.plugins.HSNewsItem;
import au.com.calmerio.cafpg.plugins.HSProduct;
import au.com.calmerio.cafpg.plugins.HSProperty;
import au.com.calmerio.cafpg.plugins.HSReward;
import au.com.calmerio.cafpg.plugins.HSService;
import au.com.calmerio.cafpg.plugins.HSSpecialist;
import au.com.calmerio.cafpg.plugins.HSUser;
import au.com.calmerio.cafpg.plugins.HSUserRewardProgress;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods and no fields, so the methods can be called in any order; their only
 * shared effect is the cached copies written through HSCachedDocument under the "/cached/" path.
 */
public class HSDownloader {
	/**
	 * Returns the text of the last "response" element in the document, since each matching element
	 * overwrites retVal; getTextContent joins all descendant text, so nested markup is flattened.
	 * With no such element, or when parsing fails, the empty string is returned.
	 */
	public static String getRecoverResponse (String response) throws XmlPullParserException {
		String retVal = "";
		try {

			// A null response throws here and is caught below, so it also gives the empty result.
			InputStream isLocations = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isLocations);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();

			// getElementsByTagName searches the whole tree, so a "response" element at any depth
			// counts, not only the root.
			NodeList nList = dom.getElementsByTagName("response");
			if ( nList.getLength() > 0) {
				for (int i = 0; i < nList.getLength(); i++) {
					Node nNode = nList.item(i);
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) nNode;
						retVal = eElement.getTextContent();
					}
				}
			}
		}
		catch (Exception e) {e.printStackTrace();}
	
		
		return retVal;
	}
	
	/**
	 * Builds one HSProperty per "property" element: id, lat and lng come from attributes, and the
	 * named child elements fill the text fields. Children with other names are ignored, and a
	 * field whose child is absent keeps whatever value the HSProperty constructor gave it. On any
	 * exception the list built so far is returned and the message is logged.
	 */
	public static ArrayList<HSProperty> getProperties (String response) throws XmlPullParserException {
		ArrayList<HSProperty> properties = new ArrayList<HSProperty>();
		
		try {
			InputStream isProperties = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isProperties);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
			
			NodeList nList = dom.getElementsByTagName("property");
			for (int i = 0; i < nList.getLength(); i++) {
				HSProperty property = new HSProperty();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// getAttribute gives the empty string for a missing attribute, so id, lat and
					// lng are never null here.
					property.setId(eElement.getAttribute("id"));
					property.setLat(eElement.getAttribute("lat"));
					property.setLng(eElement.getAttribute("lng"));
					
					// Only direct children are visited, so a "title" nested deeper inside another
					// child is not read for the property.
					NodeList newNList = eElement.getChildNodes();
					for (int j=0; j < newNList.getLength(); j++) {
						Node nnNode = newNList.item(j);
						if (nnNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eeElement = (Element) nnNode;
							
							// populate these values
							
							if ( eeElement.getNodeName().equals("title")) {
								property.setTitle(eeElement.getTextContent());
							} else if (eeElement.getNodeName().equals("detail")) {
								property.setDetail(eeElement.getTextContent());
							} else if (eeElement.getNodeName().equals("street_address")) {
								property.setStreet_address(eeElement.getTextContent());
							} else if (eeElement.getNodeName().equals("city")) {
								property.setCity(eeElement.getTextContent());
							} else if (eeElement.getNodeName().equals("pcode")) {
								property.setPcode(eeElement.getTextContent());
							} else if (eeElement.getNodeName().equals("state")) {
								property.setState(eeElement.getTextContent());
							} else if (eeElement.getNodeName().equals("country")) {
								property.setCountry(eeElement.getTextContent());
							} else if (eeElement.getNodeName().equals("photos")) {
								// The photo list arrives as an array written in text; for example
								// ["a.jpg", "b.jpg"] loses its brackets and quotes to become
								// a.jpg, b.jpg, splits on commas, and after trimming adds "a.jpg"
								// and "b.jpg". A comma inside a URL would split that URL as well.
								String toBeSplit = eeElement.getTextContent();
								toBeSplit = toBeSplit.replace("[", "");
								toBeSplit = toBeSplit.replace("]", "");
								toBeSplit = toBeSplit.replace("\"", "");
								
								// An empty photos element still yields one entry, because
								// splitting an empty string returns a single empty string, which
								// is then trimmed and added.
								String[] urls = toBeSplit.split(",");
								for (String url : urls) {
									url = url.trim();
									property.addPhoto(url);
								}
								
							}
						}
					}
					
				}
				// Each property is added once its element has been read; duplicate ids are kept as
				// separate entries.
				properties.add(property);
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		return properties;
	}
	
	/**
	 * Creates one HSProduct per "product" element, taking id from the attribute and title,
	 * category, detail and icon from same-named direct children; other children are skipped.
	 * Products come back in document order, and an exception returns whatever was added before it.
	 */
	public static ArrayList<HSProduct> getProductGallery (String response) throws XmlPullParserException {
		ArrayList<HSProduct> productGallery= new ArrayList<HSProduct>();
		try {

			InputStream isProdGalleries = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isProdGalleries);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();

			NodeList nList = dom.getElementsByTagName("product");

			for (int i = 0; i < nList.getLength(); i++) {
				HSProduct product = new HSProduct();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					product.setId(eElement.getAttribute("id"));
					
							// now get this into the data structure
							NodeList newNList = eElement.getChildNodes();
							for (int j=0; j < newNList.getLength(); j++) {
								Node nnNode = newNList.item(j);
								if (nnNode.getNodeType() == Node.ELEMENT_NODE) {
									Element eeElement = (Element) nnNode;
									
									// populate these values
									
									if ( eeElement.getNodeName().equals("title")) {
										product.setTitle(eeElement.getTextContent());
									} else if (eeElement.getNodeName().equals("category")) {
										product.setCategory(eeElement.getTextContent());
									} else if (eeElement.getNodeName().equals("detail")) {
										product.setDetail(eeElement.getTextContent());
									} else if (eeElement.getNodeName().equals("icon")) {
										product.setIcon(eeElement.getTextContent());
									}

								}
								
								
							}
						
					}
					productGallery.add(product);
				}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		return productGallery;
	}

	/**
	 * Reads each "gallery" element's description, timestamp and id attributes, then locates its
	 * "gallery_items" child and adds one gallery item per element inside it, keyed by the item's
	 * id attribute with its text as the value. The raw response is cached as "getGalleries" only
	 * when at least one gallery was built, so an empty or unreadable reply leaves the earlier
	 * cached copy in place.
	 */
	public static ArrayList<HSGallery> getGalleries (String response) throws XmlPullParserException {
		ArrayList<HSGallery> galleries = new ArrayList<HSGallery>();
		try {

			InputStream isGalleries = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isGalleries);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();

			NodeList nList = dom.getElementsByTagName("gallery");

			for (int i = 0; i < nList.getLength(); i++) {
				HSGallery gallery = new HSGallery();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
							gallery.setDescription(eElement.getAttribute("description"));
							gallery.setTimestamp(eElement.getAttribute("timestamp"));
							gallery.setId(eElement.getAttribute("id"));
							
							// had to find the gallery items node
							Node galleryItemHold = null;
							// The search starts at the child count, one past the last index;
							// item(count) returns null there, which the null check skips, and the
							// loop then walks backwards to index 0. With several "gallery_items"
							// children the last one is taken, since the loop stops at the first
							// match found from the end.
							int count = nNode.getChildNodes().getLength();
							
							while (galleryItemHold == null && count >= 0) {
								if ( nNode.getChildNodes().item(count) != null ) {
									if (nNode.getChildNodes().item(count).getNodeType() == Node.ELEMENT_NODE &&
											nNode.getChildNodes().item(count).getNodeName().equals("gallery_items")) {
										galleryItemHold = nNode.getChildNodes().item(count);
									}
								}
								count--;
							}
							
							// now get each of the items
							NodeList galleryItems = galleryItemHold.getChildNodes();
							// Each element child of "gallery_items" becomes one item; text nodes
							// such as whitespace between items are skipped by the element check.
							for (int j=0; j < galleryItems.getLength(); j++) {
								Node galleryNode = galleryItems.item(j);
								if (galleryNode.getNodeType() == Node.ELEMENT_NODE) {
									Element galleryElement = (Element) galleryNode;
									gallery.addGalleryItem(galleryElement.getAttribute("id"), galleryElement.getTextContent());
								}
							}
						}
						galleries.add(gallery);
					}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		// Caching happens after the try, so a failure part way through still caches the response
		// if some galleries were built before it.
		if ( galleries.size() > 0) {
			HSCachedDocument.cacheDocumentWithNamePath("getGalleries", "/cached/", response);
		}
		
		return galleries;		
	}
	
	/**
	 * Maps each "news_item" element to an HSNewsItem whose id, title, icon and created date are
	 * attributes and whose details are the element's full text content. A non-empty result caches
	 * the raw response as "getNewsFeed"; an empty one leaves the cache untouched.
	 */
	public static ArrayList<HSNewsItem> getNewsItems (String response) throws XmlPullParserException {
		
		ArrayList<HSNewsItem> newsItems = new ArrayList<HSNewsItem>();
		try {

			InputStream isNewsItems = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isNewsItems);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
 
			NodeList nList = dom.getElementsByTagName("news_item");
			for (int i = 0; i < nList.getLength(); i++) {
				HSNewsItem newsItem = new HSNewsItem();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					newsItem.setId(eElement.getAttribute("id"));
					newsItem.setTitle(eElement.getAttribute("title"));
					newsItem.setIcon(eElement.getAttribute("icon"));
					newsItem.setCreated(eElement.getAttribute("created"));
					// getTextContent concatenates every descendant text node, so any child markup
					// inside a news item is flattened into the details string.
					newsItem.setDetails(eElement.getTextContent());
					
					newsItems.add(newsItem);
				}
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		if ( newsItems.size() > 0) {
			HSCachedDocument.cacheDocumentWithNamePath("getNewsFeed", "/cached/", response);
		}
		
		return newsItems;
	}
	
	/**
	 * Reads "person" elements into HSSpecialist objects, with specialty, icon, name and id from
	 * attributes and the bio from the element's text. The response is cached under the name
	 * "getOurPeople", not the method name, and only when at least one person was read.
	 */
	public static ArrayList<HSSpecialist> getSpecialists (String response) throws XmlPullParserException {
		
		ArrayList<HSSpecialist> specialists = new ArrayList<HSSpecialist>();
		
		try {
			InputStream isSpecialist = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isSpecialist);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
 
			NodeList nList = dom.getElementsByTagName("person");
			for (int i = 0; i < nList.getLength(); i++) {
				HSSpecialist specialist = new HSSpecialist();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					specialist.setSpecialty(eElement.getAttribute("specialty"));
					specialist.setIcon(eElement.getAttribute("icon"));
					specialist.setName(eElement.getAttribute("name"));
					specialist.setId(eElement.getAttribute("id"));
					specialist.setBio(eElement.getTextContent());
					
					specialists.add(specialist);
				}
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		if (specialists.size() > 0) {
			HSCachedDocument.cacheDocumentWithNamePath("getOurPeople", "/cached/", response);
		}
		
		return specialists;
	}
	
	/**
	 * Builds an HSBooking for each "booking" element: the date, status and epoch time are
	 * attributes, and the "location" and "services" children are flattened into strings. Bookings
	 * are not cached, unlike galleries, news, people and services.
	 */
	public static ArrayList<HSBooking> getBookings (String response) throws XmlPullParserException {
		
		ArrayList<HSBooking> bookings = new ArrayList<HSBooking>();
		
		try {
			InputStream isBookings = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isBookings);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
 
			NodeList nList = dom.getElementsByTagName("booking");
			for (int i = 0; i < nList.getLength(); i++) {
				HSBooking booking = new HSBooking ();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					// These values are stored exactly as the attribute strings; no date or number
					// parsing happens here.
					booking.setNice_date(eElement.getAttribute("nice_date"));
					booking.setReal_status(eElement.getAttribute("real_status"));

					booking.setTime_since_epoch(eElement.getAttribute("time_since_epoch"));
					
					NodeList bookingChildren = nNode.getChildNodes();
					for (int j=0; j < bookingChildren.getLength(); j++) {
						Node childNode = bookingChildren.item(j);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							Element childElement = (Element) childNode;
							if ( childElement.getNodeName().equals("location")) {
								// join location title and street address
								booking.setLocation(childElement.getAttribute("title") + ", " + childElement.getAttribute("address"));
								booking.setLatitude(childElement.getAttribute("latitude"));
								booking.setLongitude(childElement.getAttribute("longitude"));
								booking.setContact(childElement.getAttribute("phone"));
							} else if (childElement.getNodeName().equals("services")) {
								// join all the service descriptions into a comma separated string
								NodeList servicesChildren = childNode.getChildNodes();
								// The separator is added only once services is non-empty, so
								// descriptions "Cut", "Colour" and "Dry" become "Cut, Colour,
								// Dry". If the first description is empty, services stays empty
								// and the next description is added without a leading comma.
								String services = "";
								for (int k =0; k < servicesChildren.getLength(); k++) {
									Node serviceNode = servicesChildren.item(k);
									if (serviceNode.getNodeType() == Node.ELEMENT_NODE) {
										Element serviceElement = (Element) serviceNode;
										if (services.equals("")) {
											services+=serviceElement.getAttribute("description");
										} else {
											services+=", " + serviceElement.getAttribute("description");
										}
									}
								}
								// A booking with no "services" child never reaches setServices, so
								// that field keeps its default.
								booking.setServices(services);
							}
						}
					}
				}
				bookings.add(booking);
 
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		return bookings;
	}
	
	/**
	 * Produces one HSService per "service" element, with id from the attribute and detail, icon,
	 * price and description from direct children; price stays a string exactly as sent. A
	 * non-empty list caches the response as "getServices".
	 */
	public static ArrayList<HSService> getServices (String response) throws XmlPullParserException{
		ArrayList<HSService> services = new ArrayList<HSService>();
		try {
			InputStream isServices = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isServices);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
 
			NodeList nList = dom.getElementsByTagName("service");
			for (int i = 0; i < nList.getLength(); i++) {
				HSService service = new HSService ();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					service.setId(eElement.getAttribute("id"));
					NodeList children = eElement.getChildNodes();
					for ( int y=0; y < children.getLength(); y++) {
						Node child = children.item(y);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							Element childEl = (Element) child;
							// An unrecognised child name is ignored; with repeated children of one
							// name, the last one read wins.
							if (childEl.getNodeName().equals("detail"))
								service.setDetail(childEl.getTextContent());
							else if (childEl.getNodeName().equals("icon"))
								service.setIcon(childEl.getTextContent());
							else if (childEl.getNodeName().equals("price"))
								service.setPrice(childEl.getTextContent());
							else if (childEl.getNodeName().equals("description"))
								service.setDescription(childEl.getTextContent());
						}
					}
					services.add(service);
				}
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		if (services.size() > 0) {
			HSCachedDocument.cacheDocumentWithNamePath("getServices", "/cached/", response);
		}
		
		return services;
	}
	
	/**
	 * Returns a map with at most two keys: "type" from the attribute and "response" from the text
	 * of a "response" element. Several such elements overwrite each other, leaving the last one's
	 * values. No match or a parse failure returns an empty map, so callers need to check for the
	 * keys before reading them.
	 */
	public static HashMap<String, String> getRedeemedResponse (String response)  throws XmlPullParserException{
		HashMap<String, String> responses = new HashMap<String, String>();
		
		try {

			InputStream isResponses = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isResponses);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
 
			NodeList nList = dom.getElementsByTagName("response");
			if ( nList.getLength() > 0) {
				for (int i = 0; i < nList.getLength(); i++) {
					Node nNode = nList.item(i);
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) nNode;
						String type = eElement.getAttribute("type");
						String responseText = eElement.getTextContent();
						responses.put("type", type);
						responses.put("response", responseText);
					}
				}
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}

return responses;
	}
	
	/**
	 * Reads "reward" elements as progress records using the num_stamps, start_date, end_date,
	 * reward_id and last_validation_date attributes, all kept as strings. getRewards parses the
	 * same tag name differently, so the method called decides which attributes are read from a
	 * given reply.
	 */
	public static ArrayList<HSUserRewardProgress> getUserProgress (String responseString) throws XmlPullParserException {
		ArrayList<HSUserRewardProgress> userProgressList = new ArrayList<HSUserRewardProgress>();
		
		try {
			InputStream isProgress = new ByteArrayInputStream(responseString.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isProgress);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
 
			NodeList nList = dom.getElementsByTagName("reward");
			for (int i = 0; i < nList.getLength(); i++) {
				HSUserRewardProgress userProgress = new HSUserRewardProgress ();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					userProgress.setNum_stamps(eElement.getAttribute("num_stamps"));
					userProgress.setStart_date(eElement.getAttribute("start_date"));
					userProgress.setEnd_date(eElement.getAttribute("end_date"));
					userProgress.setReward_id(eElement.getAttribute("reward_id"));
					userProgress.setLast_validation_date(eElement.getAttribute("last_validation_date"));
					
					userProgressList.add(userProgress);
				}
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
				
		return userProgressList;
	}
	
	/**
	 * Reads one of three reply shapes into a single HSUser, chosen by which tag is present. If a
	 * "response" element exists, only its first occurrence is used and its children are read;
	 * otherwise "user" elements supply profile attributes; failing both, "verification" elements
	 * supply only valid_until. Fields not covered by the chosen shape keep their defaults, and a
	 * parse failure returns the default user.
	 */
	public static HSUser getResponse (String responseString) throws XmlPullParserException {
			HSUser user = new HSUser ();
			
			try {
				InputStream isLocations = new ByteArrayInputStream(responseString.getBytes("UTF-8"));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// use the factory to take an instance of the document builder
				Document dom = builder.parse(isLocations);
				// get a well formatted document that is easy to work with
				dom.getDocumentElement().normalize();
	 
				NodeList nList = null;
				NodeList nList1 = null;
				
				nList = dom.getElementsByTagName("response");
				if ( nList.getLength() > 0) {
					
					// nList is reused to hold the children of the first "response" element; any
					// later "response" elements are ignored.
					nList = nList.item(0).getChildNodes();
					for (int i = 0; i < nList.getLength(); i++) {
						Node nNode = nList.item(i);
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) nNode;
							// Any child other than "text" or "type" is stored as the email, so a
							// reply with children "text", "type" and "email" sets all three, and
							// any extra child overwrites the email with its own text.
							if ( eElement.getNodeName().equals("text"))
								user.setResponse(eElement.getTextContent());
							else if (eElement.getNodeName().equals("type"))
								user.setType(eElement.getTextContent());
							else 
								user.setEmail(eElement.getTextContent());
						}
					}
				} else {
					nList1 = dom.getElementsByTagName("user");
					
					if (nList1.getLength() > 0 ) {
					
						// With several "user" elements, each overwrites the previous one's values,
						// so the last in the document wins.
						for (int i = 0; i < nList1.getLength(); i++) {
						Node nNode = nList1.item(i);
						
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) nNode;
							user.setEmail(eElement.getAttribute("email"));
							user.setBirthday(eElement.getAttribute("birthday"));
							user.setUser_id(eElement.getAttribute("user_id"));
							user.setLast_name(eElement.getAttribute("last_name"));
							user.setFirst_name(eElement.getAttribute("first_name"));
							user.setGender(eElement.getAttribute("gender"));
							user.setPhone_number(eElement.getAttribute("phone_number"));
							user.setValid_until(eElement.getAttribute("valid_until"));
						}
					}
					} else {
						// Reached only when neither "response" nor "user" appears; with no
						// "verification" element either, the user is returned unchanged.
						nList1 = dom.getElementsByTagName("verification");
						for (int i = 0; i < nList1.getLength(); i++) {
							Node nNode = nList1.item(i);
							if (nNode.getNodeType() == Node.ELEMENT_NODE) {
								Element eElement = (Element) nNode;
								user.setValid_until(eElement.getAttribute("valid_until"));
							}
						}
					}
				}
			} catch (Exception e) {
				Log.d("hairstyler", String.valueOf(e.getMessage()));
			}
					
			return user;
	}
	
	/**
	 * Turns "reward" elements into HSReward objects, with the check-in count, validation period,
	 * id, active and redemption fields from attributes and the title and description from
	 * children. All values are copied as strings, and the list is not cached here.
	 */
	public static ArrayList<HSReward> getRewards (String response) throws XmlPullParserException {
		
		ArrayList<HSReward> rewards = new ArrayList<HSReward>();
		
		try {
			InputStream isRewards = new ByteArrayInputStream(response.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isRewards);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
 
			NodeList nList = dom.getElementsByTagName("reward");
			for (int i = 0; i < nList.getLength(); i++) {
				HSReward reward = new HSReward ();
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					reward.setCheck_ins(eElement.getAttribute("check_ins"));
					reward.setValidation_period(eElement.getAttribute("validation_period"));
					reward.setReward_id(eElement.getAttribute("reward_id"));
					reward.setActive(eElement.getAttribute("active"));
					reward.setRedeemed(eElement.getAttribute("redeemed"));
					reward.setRedeemed_on(eElement.getAttribute("redeemed_on"));
					reward.setValidated_on(eElement.getAttribute("validated_on"));
					
					NodeList children = eElement.getChildNodes();
					for (int y =0; y < children.getLength(); y++) {
						Node child= children.item(y);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							Element childEl = (Element) child;
							if ( childEl.getNodeName().equals("title"))
								reward.setTitle(childEl.getTextContent());
							else if (childEl.getNodeName().equals("description"))
								reward.setDescription(childEl.getTextContent());
						}
					}
					rewards.add(reward);
				}
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		return rewards;
	}
	
	/**
	 * Returns one HSLocation per "location" element, or an empty list when the text parses but has
	 * no locations. Contact details come from attributes; an "icon" child sets the icon URL, and
	 * any other element child sets the special URL, the last such child winning.
	 */
	public static ArrayList<HSLocation> parseLocations (String locationXML) throws XmlPullParserException{
		ArrayList<HSLocation> retVals = new ArrayList<HSLocation>();
		try {
			// A null locationXML throws here and so also yields null.
			InputStream isLocations = new ByteArrayInputStream(locationXML.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isLocations);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
			
			NodeList nList = dom.getElementsByTagName("location");
			for (int i = 0; i < nList.getLength(); i++) {
				HSLocation location = new HSLocation();
				
				// now, get hold of it!
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					location.setTitle(eElement.getAttribute("title"));
					location.setAddress(eElement.getAttribute("address"));
					
					location.setEmail(eElement.getAttribute("email"));
					location.setLatitude(eElement.getAttribute("latitude"));
					location.setLongitude(eElement.getAttribute("longitude"));
					location.setPhone(eElement.getAttribute("phone"));
					location.setId(eElement.getAttribute("id"));
					
					NodeList children = eElement.getChildNodes();
					for (int y =0; y < children.getLength(); y++) {
						Node child= children.item(y);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							Element childEl = (Element) child;
							if ( childEl.getNodeName().equals("icon"))
								location.setIconURL(childEl.getTextContent());
							else
								location.setSpecialURL(childEl.getTextContent());
						}
					}
					
					retVals.add(location);
				}
			}
		} catch (Exception e) {
			// a document that does not parse gives null, so the caller can fall back to the cache
			retVals = null;
		}
		
		return retVals;
	}
	
	/**
	 * Downloads the locations document, waits for its text through get() and parses it with
	 * parseLocations. A reply containing "error" anywhere skips parsing and returns the empty
	 * list, and a download failure is logged and returns it too, while a parse failure passes
	 * parseLocations' null through. Callers therefore see null and empty as different outcomes.
	 */
	public static ArrayList<HSLocation> getContactLocations () throws XmlPullParserException {
		String url = Constants.base_url + "getLocations.php?apiKey=" + Constants.apiKey;
		ArrayList<HSLocation> retVals = new ArrayList<HSLocation>();
		
		try {
			HSDownloadXMLTask downloader = new HSDownloadXMLTask();
			// get() waits for the downloaded text, so the calling thread is held until the
			// download finishes or fails.
			String locationXML = downloader.execute(url, null).get();
        	
       		// This is a plain substring test, so a valid document whose text contains "error"
       		// anywhere, for example in an address, is treated as an error reply.
       		if ( !locationXML.contains("error")) {
       			retVals = parseLocations(locationXML);
       			// only a document that parsed replaces the cached copy
       			if (retVals != null) {
       				HSCachedDocument.cacheDocumentWithNamePath("getLocations", "/cached/", locationXML);
       			}
       		}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		return retVals;
	}
	
	/**
	 * Returns null for a null string; otherwise a three-element array ordered red, green, blue,
	 * read as floats from same-named children of a "colours" element. A channel with no child
	 * stays 0.0, and a parse or number-format failure is swallowed, returning the array with
	 * whatever channels were set before it. For example, red "0.2" and blue "1" with no green give
	 * [0.2, 0.0, 1.0].
	 */
	public static float[] parseGlobalColours (String globalColoursString) throws XmlPullParserException {
		float[] colours = null;
		if (globalColoursString != null) {
			
			colours = new float[3];
			try {
				InputStream isViewControllers = new ByteArrayInputStream(globalColoursString.getBytes("UTF-8"));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// use the factory to take an instance of the document builder
				Document dom = builder.parse(isViewControllers);
				// get a well formatted document that is easy to work with
				dom.getDocumentElement().normalize();
				
				NodeList nList = dom.getElementsByTagName("colours");
				for (int i = 0; i < nList.getLength(); i++) {
					
					// now, get hold of it!
					Node nNode = nList.item(0);
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) nNode;

						NodeList children = eElement.getChildNodes();
						for (int y =0; y < children.getLength(); y++) {
							Node child= children.item(y);
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								Element childEl = (Element) child;
								if ( childEl.getNodeName().equals("red"))
									colours[0] = Float.parseFloat(childEl.getTextContent());
								else if ( childEl.getNodeName().equals("green"))
									colours[1] = Float.parseFloat(childEl.getTextContent());
								else if ( childEl.getNodeName().equals("blue"))
									colours[2] = Float.parseFloat(childEl.getTextContent());
							}
						}
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		return colours;
	}
	
	
	
	/**
	 * Downloads the colours document and caches it as "getGlobalColours" before parsing, so a
	 * reply that fails to parse still replaces the cached copy. Returns null when the reply
	 * contains "error" or the download throws.
	 */
	public static float[] getGlobalColours () throws XmlPullParserException {
		float [] globalColours = null;
		String url = Constants.base_url + "current_framework/app/plugins/menu/getGlobalColours_" + Constants.apiKey+ ".xml";
		
		try {
			String globalColoursString = new HSDownloadXMLTask().execute(url, null).get();
			if ( !globalColoursString.contains("error")) {
				HSCachedDocument.cacheDocumentWithNamePath("getGlobalColours", "/cached/", globalColoursString);
				globalColours = parseGlobalColours(globalColoursString);
			}
		} catch (Exception e){
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		return globalColours;
	}
	
	/**
	 * Builds a MenuItem per "item" element: title, plugin_name and icon_name are attributes, each
	 * "param" child adds its key attribute and text to the item's params, and any other element
	 * child sets the icon URL, the last such child winning.
	 */
	public static ArrayList<MenuItem> parseMenuItems(String viewControllers) throws XmlPullParserException {
		ArrayList<MenuItem> retVals = new ArrayList<MenuItem>();
		
		try {
			InputStream isViewControllers = new ByteArrayInputStream(viewControllers.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// use the factory to take an instance of the document builder
			Document dom = builder.parse(isViewControllers);
			// get a well formatted document that is easy to work with
			dom.getDocumentElement().normalize();
			
			NodeList nList = dom.getElementsByTagName("item");
			for (int i = 0; i < nList.getLength(); i++) {
				MenuItem item = new MenuItem();
				
				// now, get hold of it!
				Node nNode = nList.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					item.setTitle(eElement.getAttribute("title"));
					NodeList children = eElement.getChildNodes();
					for (int y =0; y < children.getLength(); y++) {
						Node child= children.item(y);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							Element childEl = (Element) child;
							// The key comes from the "key" attribute, which is the empty string
							// when missing.
							if ( childEl.getNodeName().equals("param"))
								item.getParams().put(childEl.getAttribute("key"), childEl.getTextContent());
							else
								item.setIcon_url(childEl.getTextContent());
							}
					}
					item.setPlug_name(eElement.getAttribute("plugin_name"));
					item.setIcon_name(eElement.getAttribute("icon_name"));

					retVals.add(item);
				}
			}
		} catch (Exception e) {
			// no part of a document that fails is used: the empty list tells the caller
			retVals.clear();
		}
		
		return retVals;
	}
	
	/**
	 * Downloads the menu document, parses it and caches it as "getMenuItems". The result is null
	 * for every failure: a connection error reply, any other reply containing "error", a download
	 * exception, or a document with no items. Callers never receive an empty list.
	 */
	public static ArrayList<MenuItem> getMenuItems() throws XmlPullParserException {
		
		String url = Constants.base_url + "current_framework/app/plugins/menu/getViewControllersPG_" + Constants.apiKey+ ".xml";
		ArrayList<MenuItem> retVals = new ArrayList<MenuItem>();
		
		try {
			String viewControllers = new HSDownloadXMLTask().execute(url, null).get();
			// Since "There was a connection error" also contains "error", the inner check alone
			// would skip parsing for it; the outer test also keeps the size check and the cache
			// write out of that path.
			if ( !viewControllers.contains("There was a connection error")) {
				if ( !viewControllers.contains("error")) {
					retVals = parseMenuItems(viewControllers);
				}
				
				// only a document that gave a menu replaces the cached copy
				if ( retVals.size() > 0) {
					HSCachedDocument.cacheDocumentWithNamePath("getMenuItems", "/cached/", viewControllers);
				}
			}
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		
		// Turning an empty list into null lets callers detect every kind of failure with a single
		// null check.
		if ( retVals.size()==0) {
			retVals=null;
		}
		
		return retVals;
	}
	
}
