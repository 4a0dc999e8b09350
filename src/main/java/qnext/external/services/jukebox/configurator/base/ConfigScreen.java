/*
 * Base for configuration screens whose subclasses supply a panel, a visitor and a renderer through
 * three factory methods called from the constructor. The constructor links the panel's context to
 * the skin API. When both a visitor and a renderer exist, it makes the visitor the renderer's
 * handler. init later pushes the panel's values into the visitor before refresh.
 */
package qnext.external.services.jukebox.configurator.base;

import qnext.external.services.common.gui.skin.SkinApplicationCallback;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.services.api.SkinAPI;

public abstract class ConfigScreen
		extends ConfigurationPanel {

	protected ConfigVisitor configVisitor;

	public ConfigScreen(SkinAPI skin) {
		super(skin);

		try {
			// These abstract factories run inside the superclass constructor, before subclass
			// field initializers and constructor bodies, so overrides cannot rely on subclass
			// fields.
			panelModel = createPanel();
			context = panelModel.getContext();
			context.setSkinApi(skinApi);
			configVisitor = createVisitor();

			if (configVisitor != null) {
				SkinApplicationCallback renderer = createRenderer();
				if (null != renderer) {
					renderer.setHandler(configVisitor);
					context.setCallback(renderer);
				}
			}
		} catch (Exception e) {
			// Failures are printed and rethrown, so no half-initialized screen is returned.
			e.printStackTrace();
			throw new IllegalStateException("Failed to create configuration screen", e);
		}
	}

	@Override
	public void init() throws Exception {
		super.init();
		// apply the panel values to the visitor
		if (null != configVisitor)
			((ConfigPanel) panelModel).apply(configVisitor);
		// Panel values reach the visitor after super.init and before this refresh; with a null
		// visitor they are never applied.
		refresh();
	}

	protected abstract ConfigPanel createPanel();

	protected abstract ConfigVisitor createVisitor();

	protected abstract SkinApplicationCallback createRenderer();

	ConfigVisitor getVisitor() {
		return configVisitor;
	}

}
