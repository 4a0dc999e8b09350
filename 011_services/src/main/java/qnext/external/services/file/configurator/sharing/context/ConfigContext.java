package qnext.external.services.file.configurator.sharing.context;

// SKELETON
public class ConfigContext {
}
