package qnext.external.services.irc.qnext.gui.qnext.config;

// SKELETON
public class BaseGui {
}
