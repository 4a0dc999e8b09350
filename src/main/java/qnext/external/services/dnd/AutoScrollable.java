package qnext.external.services.dnd;

/**
 * A drop target that scrolls its component while a drag rests near the visible edges.
 */
public interface AutoScrollable {
}
