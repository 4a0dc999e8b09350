package qnext.external.services.common.gui.skin;

/**
 * A view whose layout comes from a skin.
 */
public interface SkinAware
{
}
