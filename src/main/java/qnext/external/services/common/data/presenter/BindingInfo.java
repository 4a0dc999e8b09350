/*
 * An immutable holder that binds a Property to a TypeDataPair, with an index and a depth given at
 * construction.
 */
package qnext.external.services.common.data.presenter;

import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.treemodel.TypeDataPair;

public class BindingInfo {
	private Property property;
	private TypeDataPair pair;
	/**
	 * Sentinel with value -1, meant for index or depth; this class itself never compares against
	 * it.
	 */
	static final public int NONE = -1;
	private int index;
	private int depth;

	public BindingInfo(Property _property, TypeDataPair _pair, int _index, int _depth) {
		property = _property;
		pair = _pair;
		index = _index;
		depth = _depth;
	}

	public TypeDataPair getPair() {
		return pair;
	}

	public Property getProperty() {
		return property;
	}

	public int getIndex() {
		return index;
	}
	public int getDepth()
	{ return depth; }
}
