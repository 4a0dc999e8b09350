package qnext.external.services.common.gui;

/**
 * A view of a service's window (SkinHost, SkinViewBase).
 */
public interface Viewer {
}
