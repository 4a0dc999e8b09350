package qnext.external.services.sphoto.viewer.gui.canvas;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Snapshot of the zoom model's state.
 */
public class ZoomState
implements  Disposable,
		 Cloneable
{

/** Value of an unset scale. */
public  static  final  double  UNSET_SCALE = -1;

/** Operation mode. */
protected  int  mode;

/** Model zoom value. */
protected  double  scale = UNSET_SCALE;

/** Horizontal offset of the displayable area. */
public  double  offsetX = 0;

/** Vertical offset of the displayable area. */
public  double  offsetY = 0;


public ZoomState ()
{
super ();
}

public  int  getMode ()
{
return (mode);
}

public  double  getScale ()
{
// UNSET_SCALE (-1) marks a snapshot whose scale was never assigned.
return (scale);
}

@Override
public  final  Object clone ()
throws  CloneNotSupportedException
{
// All fields are primitives, so the shallow copy shares nothing with the original.
return  ((ZoomState) super.clone ());
}

public  void  destroy ()
{
}

}
