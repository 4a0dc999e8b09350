/*
 * Abstract base for configuration types that persist to XML and act as GUI configuration; it makes
 * clone public and delegates to Object.clone.
 */
package qnext.external.services.common.config;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.lib.external.util.xml.XmlPersistable;

public abstract class BaseConfig implements XmlPersistable, GuiConfiguration {
	public Object clone() throws java.lang.CloneNotSupportedException{
		return super.clone();
	}
}
