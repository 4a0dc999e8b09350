package com.zalrelix.skin;

/**
 * A frame that the application registers with the skin: where its description lies and how the
 * control panel shows it. The description is read on first use, or at once when preloaded.
 */
public class SkinRegisteredFrame
{
	/** name of the frame template that the description defines */
	public String templateName = null;

	/** true if the frame is a control pane */
	public boolean controlPane = false;

	/** control panel path of the pane, or null to keep it out of the control tree */
	public String controlPath = null;

	/** jar that holds the description */
	public String jarPath = null;

	/** path of the description inside the jar */
	public String xmlPath = null;

	/** folder that resources of the description are relative to */
	public String folder = null;

	/** true to read the description when it is registered */
	public boolean preload = false;

	public SkinRegisteredFrame(String templateName, boolean controlPane, String controlPath, String jarPath, String xmlPath, String folder, boolean preload)
	{
		this.templateName = templateName;
		this.controlPane = controlPane;
		this.controlPath = controlPath;
		this.jarPath = jarPath;
		this.xmlPath = xmlPath;
		this.folder = folder;
		this.preload = preload;
	}
}
