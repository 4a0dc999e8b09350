package qnext.external.services.jukebox.configurator.base;

/**
 * Applies a ConfigVisitor to an object.
 */

public interface ConfigVisitable {

	/**
	 * applies this object's values to
	 * a ConfigVisitor
	 *
	 * @param visitor the ConfigVisitor to apply
	 */
	void apply(ConfigVisitor visitor);

}
