package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * Receives the actions of a frame template's components, "callback:TEMPLATE:TOKEN...", and hands
 * the tokens after the template's name to handleTokens.
 */
public abstract class TemplateHandler implements ApplicationCallback {

	private JComponent contentComponent;

	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		handleTokens(query, skipRoute(tokens, count, getTemplateName()));
	}

	/**
	 * The tokens of an action after its "callback" route and the given name, when present.
	 */
	static Collection skipRoute(String[] tokens, int count, String name) {
		int first = 0;
		if (first < count && "callback".equalsIgnoreCase(tokens[first]))
			first++;
		if (first < count && null != name && name.equalsIgnoreCase(tokens[first]))
			first++;
		return Arrays.asList(tokens).subList(first, count);
	}

	protected abstract void handleTokens(InstanceQuery source, Collection tokens);

	protected abstract String getTemplateName();

	/** The component the template's content is placed in. */
	protected void setContentComponent(JComponent content) {
		this.contentComponent = content;
	}

	public JComponent getContentComponent() {
		return contentComponent;
	}
}
