package qnext.external.services.common.app.context;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.SkinActionDispatcher;
import qnext.services.api.SkinAPI;

/**
 * Puts a skin layout into a panel of a skinned window: the layout's frame becomes a child of the
 * window in the panel, its actions and keys go to the key handler, and the layout finds its
 * components in the panel.
 */
public class SkinLoader
{
	private final AbstractSkin layout;

	private JComponent container;

	private SkinActionDispatcher keyHandler;

	public SkinLoader(AbstractSkin layout)
	{
		this.layout = layout;
	}

	public AbstractSkin getLayout()
	{
		return layout;
	}

	public void setSkinApi(SkinAPI api)
	{
		layout.getContext().setSkinApi(api);
	}

	/** The dispatcher of the layout's actions. */
	public void setKeyHandler(SkinActionDispatcher handler)
	{
		keyHandler = handler;
		if (null != handler)
		{
			layout.getContext().setActionDispatcher(handler);
		}
	}

	public void setContainer(JComponent container)
	{
		this.container = container;
	}

	public JComponent getContainer()
	{
		return container;
	}

	/** Realizes the layout's frame in the container; false when it can't be. */
	public boolean attach()
	{
		SkinFrame frame = SkinWindow.getSkinFrame(container);
		SkinAPI api = layout.getSkinApi();
		if (null == frame || null == api || false == container instanceof JPanel)
		{
			return false;
		}
		layout.getContext().add(frame);
		layout.getContext().add(frame.getFrame());
		layout.setPanel(container);
		if (null != keyHandler)
		{
			keyHandler.setComponent(container);
		}
		return api.getUtility().addChildTemplate(frame, keyHandler, layout.getSkinId(), (JPanel) container, 0);
	}

	/** Takes the layout's frame out of the container. */
	public void detach()
	{
		SkinFrame frame = SkinWindow.getSkinFrame(container);
		if (null != frame && null != layout.getSkinApi() && container instanceof JPanel)
		{
			layout.getSkinApi().getUtility().removeChildTemplate(frame, (JPanel) container);
		}
	}
}
