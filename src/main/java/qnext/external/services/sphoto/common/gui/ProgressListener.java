package qnext.external.services.sphoto.common.gui;

import qnext.external.services.sphoto.common.imaging.TileRange;

/**
 * Told how far a photo panel's image has loaded: the range of tiles, with the current one.
 */
public interface ProgressListener
{
	void updateProgress(TileRange progress);
}
