package qnext.external.services.lib.data.collection.tree;

import qnext.external.services.lib.property.PropertySource;

/**
 * A tree node whose children are filed under the "name" property of their values.
 */
public class KNodeTreeNamed<T extends PropertySource> extends TreeNode<T> {

	public KNodeTreeNamed() {
	}

	public KNodeTreeNamed(T userObject) {
		super(userObject);
	}

	@Override
	protected String nameOf(T value) {
		return String.valueOf(value.getProperty("name"));
	}
}
