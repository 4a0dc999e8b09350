package com.zalrelix.skin;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Routes the action strings of a frame's components. An action is split on ':' into tokens and
 * routed on the first one:
 * <ul>
 * <li>an action with '=' before any ':' (e.g. "ShowList=Friend") is a state action for the
 * frame (for every window when cast is set);</li>
 * <li>"callback:..." goes to the ApplicationCallback of the component's child template, else of
 * the window;</li>
 * <li>"app:..." goes to ApplicationBridge.handleCommand;</li>
 * <li>"browser:x:URL" and "resource:x:PATH" go to the bridge's applicationBrowser and
 * applicationResource (which join the tokens from index 2);</li>
 * <li>"window:close|minimize|maximize|restore|toggle" sets the frame's window state;</li>
 * <li>"controlpane:NAME" activates that pane of the open control panel and shows it;</li>
 * <li>anything else goes to the callback, as "callback:".</li>
 * </ul>
 * Every handler receives the tokens and their count.
 */
public class SkinAction
{
	private SkinFrame frame = null;

	/** The mouse event that caused the current action, or null. */
	private MouseEvent mouseEvent = null;

	public SkinAction(SkinFrame frame)
	{
		this.frame = frame;
	}

	public void setMouseEvent(MouseEvent mouseEvent)
	{
		this.mouseEvent = mouseEvent;
	}

	public MouseEvent getMouseEvent()
	{
		return mouseEvent;
	}

	/**
	 * Splits an action string on ':' (empty tokens kept).
	 */
	public static String[] tokenize(String action)
	{
		ArrayList list = new ArrayList();
		StringTokenizer st = new StringTokenizer(action, ":", true);
		String last = ":";
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			if (token.equals(":"))
			{
				if (last.equals(":"))
					list.add("");
			}
			else
				list.add(token);
			last = token;
		}
		if (last.equals(":") && action.length() > 0)
			list.add("");
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Routes an action of the given component.
	 */
	public void parseAction(InstanceQuery query, String action, boolean cast)
	{
		Skin skin = frame.getSkin();
		int equals = action.indexOf('=');
		int colon = action.indexOf(':');
		if (equals >= 0 && (colon < 0 || equals < colon))
		{
			if (cast)
				skin.performStateAction(action);
			else
				skin.performStateAction(frame, action);
			return;
		}

		String[] tokens = tokenize(action);
		int count = tokens.length;
		String route = (count > 0) ? tokens[0] : "";
		ApplicationBridge bridge = skin.getBridge();

		if (route.equalsIgnoreCase("app"))
		{
			if (bridge != null)
				bridge.handleCommand(query, tokens, count);
		}
		else if (route.equalsIgnoreCase("browser"))
		{
			if (bridge != null)
				bridge.applicationBrowser(tokens, count);
		}
		else if (route.equalsIgnoreCase("resource"))
		{
			if (bridge != null)
				bridge.applicationResource(tokens, count);
		}
		else if (route.equalsIgnoreCase("window") && count > 1)
			parseWindowAction(tokens[1]);
		else if (route.equalsIgnoreCase("controlpane") && count > 1)
			activateControlPane(tokens[1]);
		else
		{
			ApplicationCallback callback = frame.getSkinContentPane().parent;
			if (query != null)
				callback = frame.getSkinContentPane().findCallback(query.getBaseComponent());
			if (callback != null)
				callback.parseAction(query, tokens, count);
		}
	}

	private void parseWindowAction(String command)
	{
		if (command.equalsIgnoreCase("close"))
			frame.setWindowState(0);
		else if (command.equalsIgnoreCase("minimize"))
			frame.setWindowState(1);
		else if (command.equalsIgnoreCase("maximize"))
			frame.setWindowState(2);
		else if (command.equalsIgnoreCase("restore"))
			frame.setWindowState(3);
		else if (command.equalsIgnoreCase("toggle"))
			frame.setWindowState(frame.getWindowState() == 2 ? 3 : 2);
	}

	private void activateControlPane(String name)
	{
		SkinWindow[] windows = SkinWindow.getWindows();
		for (int i = 0; i < windows.length; i++)
		{
			SkinFrame owner = SkinWindow.getSkinFrame(windows[i]);
			if (owner instanceof SkinControlPanel)
			{
				((SkinControlPanel) owner).activateRequest(name);
				owner.setVisible(true);
				return;
			}
		}
	}
}
