/*
 * Callback contract that receives a ZoomState whenever a zoom changes.
 */
package qnext.external.services.sphoto.viewer.gui.canvas;

public interface  ZoomListener
{

public  void onZoomChanged (ZoomState state);

}
