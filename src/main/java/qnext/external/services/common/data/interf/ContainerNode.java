package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.representer.BindingInfo;

/**
 * A node that holds child nodes; the bindings of its children are read and replaced whole.
 */
public interface ContainerNode
{
	BindingInfo[] getChildNodes();

	void setChildNodes(BindingInfo[] nodes);
}
