package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Routes the actions of a skinned form to its target: a component whose action is
 * "callback:Name" reaches handleAction with the events ["Name"].
 */
public class SkinHandler implements com.zalrelix.skin.ApplicationCallback {
	protected Object m_target;

	public void setTarget(Object target) {
		m_target = target;
	}

	public void setListener(Object listener) {
		m_target = listener;
	}

	public Object getTarget() {
		return m_target;
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		List events = new ArrayList();
		for (int i = 1; i < count; i++) {
			events.add(tokens[i]);
		}
		if (count == 1) {
			events.add(tokens[0]);
		}
		handleAction(query, events);
	}

	/** Handles the events of one action of the component. */
	protected void handleAction(InstanceQuery component, Collection events) {
	}

	/** The skin extension that holds the handler's form. */
	protected String getSkinPath() {
		return null;
	}

	/** Gives the form what the skin says of it beyond its frame, such as its title; nothing here. */
	public void apply(Object form) {
	}
}
