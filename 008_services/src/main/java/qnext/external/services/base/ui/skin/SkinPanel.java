package qnext.external.services.base.ui.skin;

// SKELETON
public class SkinPanel {
}
