package qnext.external.services.file.common.data.path;

// SKELETON
public class VirtualPath2 {
}
