package qnext.external.services.common.gui.skin;

/**
 * The names of a skin layout's elements: each one is the layout's prefix followed by the
 * element's own name.
 */
public interface SkinConfig
{
	/** The prefix of the layout's element names, ending with a dot. */
	String getPrefix();
}
