package qnext.external.services.common.gui.skin;

// SKELETON
public class SkinDialog {
}
