package qnext.external.services.file.common.interfaces;

// SKELETON
public interface OptionSource {
}
