package qnext.external.services.lib.external.util.path;

// SKELETON
public class SystemPath {
}
