package qnext.client.dialog2;

/**
 * A component placed in an InsetContainer. Skin expressions "qnext.inset.top", ".left",
 * ".bottom" and ".right" on it read the content insets of that container.
 */
public interface InsetComponent
{
}
