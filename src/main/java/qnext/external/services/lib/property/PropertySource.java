package qnext.external.services.lib.property;

/**
 * An object whose values can be read by property name.
 */
public interface PropertySource
{
	Object getProperty(String propertyTag);
}
