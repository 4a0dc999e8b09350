package qnext.client.pending;

import java.io.Serializable;

/**
 * A node event in the form it is stored between sessions: the key of its node, the name of the
 * node menu that handles it, and the state that menu wrote for it.
 */
public class NodeEventPersist implements Serializable
{
	public String uniquePath;
	public String handler;
	public Object data;

	public NodeEventPersist(String uniquePath, String handler, Object data)
	{
		this.uniquePath = uniquePath;
		this.handler = handler;
		this.data = data;
	}
}
