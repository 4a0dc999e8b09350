/*
 * Image slot that also carries paging state: a page number, a tile range used as settings and a
 * tile cursor used as source, all plain settable properties. Disposing it drops the range and the
 * cursor before the slot's own cleanup runs.
 */
package qnext.external.services.sphoto.viewer.model;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.sphoto.common.imaging.TileCursor;
import qnext.external.services.sphoto.common.imaging.TileRange;

public class ViewModel
extends ImageSlot
implements Disposable {

	//////////////////////////////////////////////////
	// Fields
	//////////////////////////////////////////////////

	private int pageNumber;
	/**
	 * PrintablePanel.onImageLoaded compares this range's current and end positions; it is null
	 * until setSettings is called.
	 */
	private TileRange settings;
	private TileCursor source;

	//////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////

	public TileRange getSettings() {
		return settings;
	}

	public void setSettings(TileRange settings) {
		this.settings = settings;
	}

	public TileCursor getSource() {
		return source;
	}

	public void setSource(TileCursor source) {
		this.source = source;
	}



	//////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	//////////////////////////////////////////////////
	// Implement Disposable
	//////////////////////////////////////////////////

	/**
	 * Drops the references to the settings and the source.
	 */
	@Override
	public void destroy() {
		settings = null;
		source = null;
		// The slot's own references are cleared first, then the inherited slot cleanup runs.
		super.destroy();
	}
}
