package qnext.external.services.common.gui.configuration;

// SKELETON
public class ConfigurationPanel {
}
