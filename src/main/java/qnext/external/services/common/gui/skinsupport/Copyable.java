package qnext.external.services.common.gui.skinsupport;

import java.io.Serializable;

/**
 * Interface for serializable objects that can be cloned.
 */
public interface Copyable extends Serializable, Cloneable {


	/**
	 * Object clone creation
	 *
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Marks the object modified.
	 *
	 * @param flag true if the object is modified.
	 */
	public void setModified(boolean flag);
}
