package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general;

// SKELETON
public class GeneralDccSettings {
}
