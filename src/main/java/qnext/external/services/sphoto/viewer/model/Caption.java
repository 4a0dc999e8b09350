/*
 * Holds one caption string, set by the constructor and only read afterwards through getCaption; a
 * null caption is kept as given.
 */
package qnext.external.services.sphoto.viewer.model;

public class Caption {

	///////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////
	
	private String caption;
	
	public Caption(String caption) {
		this.caption = caption;
	}
	
	///////////////////////////////////////////////////
	// Properties
	///////////////////////////////////////////////////
	
	public String getCaption() {
		return caption;
	}
}
