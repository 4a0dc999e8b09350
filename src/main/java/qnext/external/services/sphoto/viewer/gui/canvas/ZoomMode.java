/*
 * Fixed set of zoom interaction modes, each a shared singleton wrapping a private integer code
 * that toString maps to a readable name.
 */
package qnext.external.services.sphoto.viewer.gui.canvas;

/**
 * Zoom interaction modes.
 */
public class ZoomMode
{

private  static  final  int  UNDEFINED_CODE = 0;

private  static  final  int  PAN_CODE = 1;

private  static  final  int  ZOOM_IN_CODE = 2;

private  static  final  int  ZOOM_OUT_CODE = 3;

private  static  final  int  ZOOM_REGION_CODE = 4;

public  static  final  ZoomMode  UNDEFINED = new ZoomMode (UNDEFINED_CODE);

public  static  final  ZoomMode  PAN = new ZoomMode (PAN_CODE);

public  static  final  ZoomMode  ZOOM_IN = new ZoomMode (ZOOM_IN_CODE);
public  static  final  ZoomMode  ZOOM_OUT = new ZoomMode (ZOOM_OUT_CODE);

public  static  final  ZoomMode  ZOOM_REGION = new ZoomMode (ZOOM_REGION_CODE);


private  int  code;

/**
 * Private, so the five constants are the only instances and callers can compare modes by
 * reference.
 */
private  ZoomMode (int mode)
{
super ();
code = mode;
}

@Override
public  String  toString ()
{
// Returned only when code matches none of the five constants' codes.
String  retname = "Unexpected";

if (UNDEFINED_CODE == code)
	{
	retname = "Undefined";
	}
else if (PAN_CODE == code)
	{
	retname = "Pan";
	}
else if (ZOOM_IN_CODE == code)
	{
	retname = "Zoom In";
	}
else if (ZOOM_OUT_CODE == code)
	{
	retname = "Zoom Out";
	}
else if (ZOOM_REGION_CODE == code)
	{
	retname = "Zoom Into Region";
	}

return  (retname);
}

}
