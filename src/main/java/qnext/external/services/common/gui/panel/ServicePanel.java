package qnext.external.services.common.gui.panel;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinManager;
import qnext.external.services.common.gui.wizard.ConfigurationException;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.services.api.SkinAPI;

/**
 * A page of a service's configuration whose content is a skin layout (mainPanel): init() realizes
 * the layout's frame in the page's panel, inside the configuration window, lets the layout find
 * its components and then runs initialize(). The page is the context of the photo views it holds;
 * its result is apply()'s, and a rejected input (ConfigurationException) keeps it open.
 */
public abstract class ServicePanel extends ConfigurationPanel implements SkinContext
{
	/** The page's skin layout. */
	protected AbstractSkin mainPanel;
	/** The host of the layout's window: its skin API, window and action dispatcher. */
	protected SkinManager viewContainer;

	private boolean built;

	public ServicePanel(SkinAPI skinApi)
	{
		super(skinApi);
	}

	@Override
	public void init() throws Exception
	{
		if (built)
			return;
		JPanel page = getPanel();
		SkinFrame frame = SkinWindow.getSkinFrame(page);
		SkinManager host = mainPanel.getSkinHost();
		host.setSkinApi(skinApi);
		host.add(frame);
		// the layout's skin file holds the page's frame: it is read before the frame is built, and
		// the layout finds its components once the frame is there
		mainPanel.loadSkinFile();
		// the page's views are filled at once (initialize): until the page gets its place, it is laid
		// out in the size of the window that shows it
		if (0 >= page.getWidth())
			page.setSize(frame.getSkinContentPane().getSize());
		if (false == skinApi.getUtility().addChildTemplate(frame, host.getActionDispatcher(), mainPanel.getSkinId(), page, 0))
			throw new IllegalStateException("No skin for " + mainPanel.getSkinId());
		mainPanel.loadSkin();
		if (null != host.getActionDispatcher())
			host.getActionDispatcher().setComponent(page);
		built = true;
		initialize();
		postInitialize();
	}

	@Override
	public boolean isReady()
	{
		return built;
	}

	/** The page's layout takes the wizard's level as its mode. */
	@Override
	public void setLevel(int level)
	{
		mainPanel.setMode(level);
	}

	@Override
	public String getAltName()
	{
		return getName();
	}

	@Override
	public void refreshLayout()
	{
		mainPanel.refreshLayout();
	}

	/** Binds the page once its layout has found its components. */
	public void initialize() throws Exception
	{
	}

	public void postInitialize() throws Exception
	{
	}

	/** Called when the page is shown. */
	public void onShown()
	{
	}

	/** Called when the page is hidden. */
	public void onHidden()
	{
	}

	/** The page's answer to the wizard: apply()'s result. */
	@Override
	public int getResult() throws ConfigurationException
	{
		return apply();
	}

	/** Takes the page's input; RESULT_OK, or a ConfigurationException that tells why not. */
	public abstract int apply() throws ConfigurationException;

	/** The dialog that shows the page, or null. */
	public SkinDialog getDialog()
	{
		SkinFrame frame = SkinWindow.getSkinFrame(getPanel());
		return (frame instanceof SkinDialog) ? (SkinDialog) frame : null;
	}

	public AbstractSkin getSkin()
	{
		return mainPanel;
	}

	/** The page's skin API, as the configuration handed it. */
	@Override
	public SkinAPI getSkinApi()
	{
		return skinApi;
	}

	public JFrame getFrame()
	{
		SkinFrame frame = SkinWindow.getSkinFrame(getPanel());
		return (null == frame) ? null : frame.getFrame();
	}

	public GuiConfiguration getGuiConfiguration()
	{
		return guiConfig;
	}

	/** The page's title: the skin's text for its frame (the frame's name and ".Title"), else that name. */
	@Override
	public String getTitle()
	{
		String title = skinApi.getSkin().getProperty(mainPanel.getSkinId() + ".Title");
		return (null == title || 0 == title.length()) ? mainPanel.getSkinId() : title;
	}

	/** The page is found in the configuration's tree by its title. */
	@Override
	public String getName()
	{
		return getTitle();
	}

	@Override
	public String getDescription()
	{
		return getName();
	}

	@Override
	public String getHint()
	{
		return getName();
	}

	@Override
	public String getSubtitle()
	{
		return getName();
	}

	@Override
	public ImageIcon getIcon()
	{
		return null;
	}

	/** Releases the page's parts once it is closed. */
	protected void cleanup()
	{
	}

	@Override
	protected void releaseResources()
	{
		if (built)
		{
			cleanup();
			skinApi.getUtility().removeChildTemplate(SkinWindow.getSkinFrame(getPanel()), getPanel());
			built = false;
		}
	}
}
