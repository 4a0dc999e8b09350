package qnext.external.services.common.gui.skin;

/**
 * The target of a skin handler: the object whose methods the actions of a skinned form call.
 */
public interface SkinListener {
}
