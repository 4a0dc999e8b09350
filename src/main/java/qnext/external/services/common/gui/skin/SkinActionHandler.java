package qnext.external.services.common.gui.skin;

/**
 * A skin handler whose target is told of each action by the action's name.
 */
public class SkinActionHandler extends SkinHandler {
}
