package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinWindow;

import java.awt.Window;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * The skin objects a skin layout works with: the client's skin API, the skinned window whose
 * components the layout looks up, and the owner window. A creator hands them in with add().
 */
public class SkinManager
{
	private static SkinManager instance;

	private SkinAPI skinApi;
	private SkinFrame skinFrame;
	private SkinWindow contentPane;
	private Window ownerWindow;
	private SkinActionDispatcher actionDispatcher;

	/** The manager shared by layouts that were given no skin of their own. */
	public static synchronized SkinManager getInstance()
	{
		if (null == instance)
			instance = new SkinManager();
		return instance;
	}

	/** Takes a skin API, a skinned window, a skinned content pane or an owner window. */
	public void add(Object item)
	{
		if (item instanceof SkinAPI)
			skinApi = (SkinAPI)item;
		else if (item instanceof SkinFrame)
			skinFrame = (SkinFrame)item;
		else if (item instanceof SkinWindow)
			contentPane = (SkinWindow)item;
		if (item instanceof Window)
			ownerWindow = (Window)item;
	}

	public SkinAPI getSkinApi()
	{
		return skinApi;
	}

	public void setSkinApi(SkinAPI skinApi)
	{
		this.skinApi = skinApi;
	}

	/** The photo skins' name for setSkinApi. */
	public void setApi(SkinAPI skinApi)
	{
		setSkinApi(skinApi);
	}

	/** The window the layout's dialogs belong to. */
	public void setFrame(JFrame frame)
	{
		add(frame);
	}

	/** The owner window as a frame: the one added, else the skinned window's frame. */
	public JFrame getParentWindow()
	{
		if (ownerWindow instanceof JFrame)
			return (JFrame)ownerWindow;
		return (null == skinFrame) ? null : skinFrame.getFrame();
	}

	/** The dispatcher that the skin's frames hand their actions to. */
	public void setActionDispatcher(SkinActionDispatcher dispatcher)
	{
		actionDispatcher = dispatcher;
	}

	/** The photo skins' name for setActionDispatcher: the dispatcher also names the skin. */
	public void setNameProvider(SkinActionDispatcher dispatcher)
	{
		setActionDispatcher(dispatcher);
	}

	public SkinActionDispatcher getActionDispatcher()
	{
		return actionDispatcher;
	}

	/** The skin of the API, else of the window, else the current one. */
	public Skin getSkin()
	{
		if (null != skinApi)
			return skinApi.getSkin();
		if (null != skinFrame && null != skinFrame.getSkin())
			return skinFrame.getSkin();
		return Skin.getCurrentSkin();
	}

	public SkinFrame getSkinFrame()
	{
		return skinFrame;
	}

	/** The pane the layout's components are found in: the one added, else the window's. */
	public SkinWindow getContentPane()
	{
		if (null != contentPane)
			return contentPane;
		return (null == skinFrame) ? null : skinFrame.getSkinContentPane();
	}

	public SkinWindow getSkinContentPane()
	{
		return getContentPane();
	}

	public Window getOwnerWindow()
	{
		if (null != ownerWindow)
			return ownerWindow;
		return (null == skinFrame) ? null : skinFrame.getWindow();
	}

	/** The text of a string id of the skin's string table. */
	public String getString(Integer id)
	{
		return SkinLocale.getString(getSkin(), id);
	}

	/** Parses a skin file (frames, borders, images) into the skin; null without a skin API. */
	public SkinParser loadSkinExtension(Object owner, String name, String resourcePath)
	{
		return (null == skinApi) ? null : skinApi.loadSkinExtension(owner, name, resourcePath);
	}
}
