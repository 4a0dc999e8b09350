package qnext.external.services.base.ui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Collections;

/**
 * Listens to the actions of a skinned form's components: an action named with the listener's
 * prefix, such as "PLGOCLNT.Listener.Pass", reaches queryChanged with the name after the prefix
 * ("Pass"). The target is the object the listener hands the command to.
 */
public abstract class SkinQueryListener {

	protected Object target;

	public void setListener(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}

	public void setPanel(Object target) {
		this.target = target;
	}

	protected abstract void queryChanged(InstanceQuery query, Collection changedList);

	protected abstract String getQueryPrefix();

	/** Hands on an action of the component; true when it carried this listener's prefix. */
	public boolean handleAction(InstanceQuery query, String action) {
		String prefix = getQueryPrefix();
		if (!action.startsWith(prefix)) {
			return false;
		}
		String name = action.substring(prefix.length());
		if (name.startsWith(".")) {
			name = name.substring(1);
		}
		queryChanged(query, Collections.singletonList(name));
		return true;
	}
}
