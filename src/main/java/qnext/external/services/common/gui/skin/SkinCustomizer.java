package qnext.external.services.common.gui.skin;

/**
 * The keys of a skin (a SkinBase): the names its components are looked up by. A skin without one
 * hands out null (see SkinModel.getCustomizer).
 */
public class SkinCustomizer extends SkinBase {
}
