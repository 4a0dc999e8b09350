package qnext.external.services.common.gui.skin;

/**
 * The keys of a skin layout's components. Subclasses build their keys from getKeyPrefix() in
 * field initializers, so an implementation must not read its own instance fields.
 */
public abstract class BaseSkinKeys
{
	/** The prefix of every instance key, joined to the key's name with no separator. */
	protected abstract String getKeyPrefix();
}
