package qnext.external.services.irc.qnext.gui.qnext.skin.ui;

// SKELETON
public class ChatPanel {
}
