/*
 * Settings page that builds a DrmPanel, gives its content the skin API and sends query selections
 * to a DrmSelectionHandler so that clicks toggle flags; it reports itself as always available,
 * with order 50.
 */
package qnext.external.services.sphoto.sharer.gui.album.drm;

import qnext.external.services.common.gui.settings.SettingsException;
import qnext.external.services.common.gui.settings.SettingsPage;
import qnext.services.api.SkinAPI;

public class DrmController extends SettingsPage
{
	public DrmController(SkinAPI modelAPI)
	{
		super(modelAPI);

		this.panel = new DrmPanel();
		this.content = this.panel.getContent();

		this.content.setSkinAPI(modelAPI);

		this.content.setQueryHandler(new DrmSelectionHandler((DrmPanel)this.panel));
	}

	public int getOrder()
		throws SettingsException
	{
		return 50;
	}

	public boolean isAvailable()
	{
		return true;
	}
}
