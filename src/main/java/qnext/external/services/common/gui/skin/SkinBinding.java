package qnext.external.services.common.gui.skin;

/**
 * The object that handles the actions of a skinned component; the component hands it out through
 * getComponentInfo().
 */
public interface SkinBinding {
}
