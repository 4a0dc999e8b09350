package qnext.client.dialog;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import qnext.client.implement.LiveZonePanel;
import qnext.client.server.QNextServer;
import qnext.services.api.ResourceAPI;

/**
 * The help pane of the live window (mode 0) or of the layout window (mode 1), with home, back and
 * forward through the pages shown. A topic's page is the string table entry
 * "help.&lt;mode&gt;.topic.&lt;topic&gt;"; a class's page is the "help.html" beside the class (in
 * its service's jar), else the page of the topic "class".
 */
public class HelpNavigator
{
	private QNextServer server;
	private InstanceTextPane pane;
	private int mode;
	/** The home, backward and forward buttons; any may be null. */
	private InstanceQuery[] buttons;
	private ArrayList pages = new ArrayList();
	private int position = -1;

	public HelpNavigator(QNextServer server, InstanceTextPane pane, int mode, InstanceQuery[] buttons)
	{
		this.server = server;
		this.pane = pane;
		this.mode = mode;
		this.buttons = buttons;
		if (pane != null)
		{
			pane.setContentType("text/html");
			pane.setEditable(false);
		}
		updateButtons();
	}

	/** Shows the page of a topic; it becomes the home page. */
	public void showTopic(int topic)
	{
		pages.clear();
		position = -1;
		show(topicPage(Integer.toString(topic)));
	}

	private String topicPage(String topic)
	{
		return server.skin.findStringTableEntry("help." + mode + ".topic." + topic);
	}

	/** Shows the help of a class, as the next page. */
	public void showClassHelp(Class type)
	{
		byte[] page = ResourceAPI.findServiceResource(type, "help.html");
		if (page == null)
			page = read(type.getResourceAsStream("help.html"));
		show(page != null ? new String(page) : topicPage("class"));
	}

	private static byte[] read(InputStream in)
	{
		if (in == null)
			return null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The live window shows another tab: its help is shown, or the first topic when no tab is
	 * shown.
	 */
	public void setZone(LiveZonePanel panel)
	{
		if (panel == null)
			showTopic(0);
		else
			showClassHelp(panel.getClass());
	}

	private void show(String page)
	{
		while (pages.size() > position + 1)
			pages.remove(pages.size() - 1);
		pages.add(page);
		position = pages.size() - 1;
		display();
	}

	private void display()
	{
		if (pane != null && position >= 0)
		{
			pane.setText((String)pages.get(position));
			pane.setCaretPosition(0);
		}
		updateButtons();
	}

	private void updateButtons()
	{
		enable(0, position > 0);
		enable(1, position > 0);
		enable(2, position < pages.size() - 1);
	}

	private void enable(int index, boolean enabled)
	{
		if (buttons != null && index < buttons.length && buttons[index] != null)
			buttons[index].getBaseComponent().setEnabled(enabled);
	}

	/** Back to the first page. */
	public void home()
	{
		if (position > 0)
		{
			position = 0;
			display();
		}
	}

	public void backward()
	{
		if (position > 0)
		{
			position--;
			display();
		}
	}

	public void forward()
	{
		if (position < pages.size() - 1)
		{
			position++;
			display();
		}
	}

	public void goHome()
	{
		home();
	}

	public void goBackward()
	{
		backward();
	}

	public void goForward()
	{
		forward();
	}
}
