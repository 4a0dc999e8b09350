package qnext.external.services.jukebox.configurator.base;

import java.util.Hashtable;

import qnext.external.services.common.gui.configpanel.ConfigItemBase;

/**
 * Base object for skin panel objects used with the Configurator.
 * Each panel can be applied to the ConfigVisitor.
 */

public abstract class ConfigPanel extends ConfigItemBase implements ConfigVisitable {

	// Property values
	protected Hashtable values;

	/**
	 * applies the panel values to
	 * a ConfigVisitor
	 *
	 * @param visitor the ConfigVisitor to apply
	 */
	public void apply(ConfigVisitor visitor) {
		// Passes the values table as it is. It is null unless a subclass sets it.
		visitor.apply(values);
	}

}
