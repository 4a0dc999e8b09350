package qnext.external.services.irc.qnext.gui.qnext.dialog.skin;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.irc.qnext.gui.qnext.common.IrcFormSkin;

/**
 * The skin of the favourites window: a panel that holds the list of favourite servers.
 */
public class FavoritesDialogSkin extends IrcFormSkin {
	public FavoritesDialogSkin() {
		super(ServiceBase.LOCATION_CLIENT, "Favorites");
	}

	/** Puts the content into the window's panel. */
	public void setContent(JComponent content) {
		JComponent panel = (JComponent) getController().findComponent(getKeyPrefix() + "Panel.Content");
		panel.setLayout(new BorderLayout());
		panel.add(content, BorderLayout.CENTER);
		panel.revalidate();
	}
}
