package qnext.external.services.common.app.context;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * The context of the photo viewer's window: its skin context, extended by the viewer with its
 * build graph and filters.
 */
public abstract class ApplicationContext extends SkinContext {
}
