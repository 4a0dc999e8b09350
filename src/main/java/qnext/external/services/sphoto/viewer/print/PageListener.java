/*
 * Callback fired when a panel's image slot has finished loading.
 */
package qnext.external.services.sphoto.viewer.print;

import java.util.EventListener;

import qnext.external.services.lib.image.ImageSlot;

public interface PageListener extends EventListener {
	void onImageReady(Object source, ImageSlot slot);
}
