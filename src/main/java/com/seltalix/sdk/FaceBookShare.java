package com.seltalix.sdk;

/**
 * What the game shares on Facebook through publishStory.
 */
public class FaceBookShare {
	public String name;
	public String caption;
	public String description;
	public String link;
	public String picture;

	/**
	 * Fields that are not set print as "null".
	 */
	@Override
	public String toString() {
		return "FaceBookShare [name=" + name + ", caption=" + caption + ", description=" + description + ", link=" + link
				+ ", picture=" + picture + "]";
	}

}
