/*
 * View model for one detailed image: the tile id is fixed at construction, while the overlay
 * pyramid starts null and may be set or replaced later, alongside the page, settings and source
 * that ViewModel keeps.
 */
package qnext.external.services.sphoto.viewer.model;

import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.TileId;

public class DetailViewModel
extends ViewModel {

	//////////////////////////////////////////////////
	// Fields
	//////////////////////////////////////////////////
	
	private TileId image;
	private ImagePyramid overlay;

	public DetailViewModel(TileId image) {
		this.image = image;
	}

	//////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////

	public TileId getImage() {
		return image;
	}

	public ImagePyramid getOverlay() {
		return overlay;
	}
	
	public void setOverlay(ImagePyramid overlay) {
		this.overlay = overlay;
	}
}
