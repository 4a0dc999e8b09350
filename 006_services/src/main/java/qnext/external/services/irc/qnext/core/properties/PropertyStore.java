package qnext.external.services.irc.qnext.core.properties;

// SKELETON
public class PropertyStore {
}
