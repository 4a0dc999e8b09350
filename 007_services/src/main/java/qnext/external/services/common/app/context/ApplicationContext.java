package qnext.external.services.common.app.context;

import qnext.external.services.lib.framework.filter.BuildGraphFilter;

/**
 * The context of the photo viewer's window: its skin context, extended by the viewer with its
 * build graph and filters (a BuildGraphFilter).
 */
public abstract class ApplicationContext implements SkinContext, BuildGraphFilter {
}
