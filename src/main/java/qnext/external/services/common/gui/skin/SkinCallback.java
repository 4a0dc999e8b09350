package qnext.external.services.common.gui.skin;

/**
 * The receiver of a skin's actions: a SkinActionDispatcher calls the methods that a sub interface
 * of this one declares.
 */
public interface SkinCallback {
}
