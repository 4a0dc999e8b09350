package qnext.external.services.base.ui.skin;

/**
 * The key names of an options panel's components, which start with its prefix.
 */
public abstract class ConfigKeys {

	protected abstract String getPrefix();
}
