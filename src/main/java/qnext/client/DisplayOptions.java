/*
 * Holds the contact-display and window-close preferences and writes them as a nested XML block
 * through the server's line writer. Several accessors read or write the same field under different
 * names: getAction, getCloseAction and getCloseBehaviour all return action; isShown and
 * isExitPromptEnabled return shown; isWarn, isWarnOnClose and isWarningEnabled return warn.
 */
package qnext.client;

import java.io.IOException;
import java.io.OutputStreamWriter;

import qnext.client.server.QNextServer;

public final class DisplayOptions
{
	// ----------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------

	public static final int MODE_ALL = 0;
	/**
	 * The default action is MODE_ALL, but setAction stores any int without checking it against
	 * these two values.
	 */
	public static final int MODE_SINGLE = 1;

	// ----------------------------------------------------------------------
	// Instance Variables
	// ----------------------------------------------------------------------

	private int action = MODE_ALL;
	private boolean shown = true;
	/**
	 * Shared by setCloseFlag, setExitConfirmed, isCloseFlag and isSilentClose; writeOptions does
	 * not write it, so it is not part of the written block.
	 */
	private boolean closeFlag = false;
	private boolean warn = true;
	private String displayName = "group";

	// ----------------------------------------------------------------------
	// Getters and Setters
	// ----------------------------------------------------------------------

	public int getAction()
	{
		return action;
	}

	protected void setAction(int action)
	{
		this.action = action;
	}

	public boolean isShown()
	{
		return shown;
	}

	protected void setShown(boolean shown)
	{
		this.shown = shown;
	}

	public boolean isCloseFlag()
	{
		return closeFlag;
	}

	public void setCloseFlag(boolean closeFlag)
	{
		this.closeFlag = closeFlag;
	}

	public boolean isWarn()
	{
		return warn;
	}

	public void setWarn(boolean warn)
	{
		this.warn = warn;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public int getCloseAction() { return action; }
	public int getCloseBehaviour() { return action; }
	public boolean isExitPromptEnabled() { return shown; }
	/**
	 * Writes the same field as setCloseFlag, so a confirmation here also makes isSilentClose
	 * return true.
	 */
	public void setExitConfirmed(boolean confirmed) { closeFlag = confirmed; }
	public boolean isSilentClose() { return closeFlag; }
	public boolean isWarnOnClose() { return warn; }
	public boolean isWarningEnabled() { return warn; }
	public void setWarningEnabled(boolean warn) { this.warn = warn; }
	public String getDefaultView() { return displayName; }

	/**
	 * Writes options to OutputStreamWriter
	 * @param server QNextServer
	 * @param writer OutputStreamWriter
	 * @param tabs int
	 */

	public void writeOptions(QNextServer server, OutputStreamWriter writer, int tabs)
	throws IOException
	{
		// The post-increment and pre-decrement on tabs set the nesting depth. Starting from tabs =
		// 2, options is at 2, contacts and close at 3, and the leaf elements at 4; each closing
		// tag returns to its opening tag's depth.
		server.writeLine(writer, tabs++, "<options>");
			server.writeLine(writer, tabs++, "<contacts>");
				server.writeLine(writer, tabs, "<display>"+getDisplayName()+"</display>");
			server.writeLine(writer, --tabs, "</contacts>");
			server.writeLine(writer, tabs++, "<close>");
				server.writeLine(writer, tabs, "<show>"+isShown()+"</show>");
				server.writeLine(writer, tabs, "<action>"+getAction()+"</action>");
				server.writeLine(writer, tabs, "<warn>"+isWarn()+"</warn>");
			server.writeLine(writer, --tabs, "</close>");
		server.writeLine(writer, --tabs, "</options>");
		// Written at depth 0 after the block, whatever tabs was on entry.
		server.writeLine(writer, 0, "");
	}

}
