/*
 * Holds a binding between a node's Tuid and the PropertySet that owns it, together with an index
 * and a level. All four values are set once by the constructor and only read afterwards, since the
 * class has no setters.
 */
package qnext.external.services.common.data.representer;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.node.Tuid;

public class BindingInfo
{
/* -----------------------------------------------------------------------
 *
 *                                 data
 *
 * ----------------------------------------------------------------------- */

/* ---------------------
 * various
 * --------------------- */
	private PropertySet owner;
	private Tuid node;
	/**
	 * Public constant -1. This class neither assigns nor reads it itself.
	 */
	public final static int NONE = -1;
	private int index;
	private int level;

/* -----------------------------------------------------------------------
 *
 *                                 methods
 *
 * ----------------------------------------------------------------------- */
/**
 * Constructor for BindingInfo.
 * @param owner PropertySet
 * @param node Tuid
 * @param index int
 * @param level int
 */
	public BindingInfo(final PropertySet owner,final Tuid node,final int index,final int level )
	{
		this.owner = owner;
		this.node = node;
		this.index = index;
		this.level = level;
	}

	public Tuid getNode()
	{
		return node;
	}

	public PropertySet getOwner()
	{
		return owner;
	}

	public int getIndex()
	{
		return index;
	}

	public int getLevel()
	{
		return level;
	}
}
