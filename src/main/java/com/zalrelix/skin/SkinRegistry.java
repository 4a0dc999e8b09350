package com.zalrelix.skin;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The frames and language tables that the application registers with a skin
 * (ApplicationBridge.initializeRegistry). A frame's description is read when the frame is first
 * asked for, or at once when it is registered as preloaded.
 */
public class SkinRegistry
{
	private Skin skin = null;

	/** registered frames, as SkinRegisteredFrame, in registration order */
	private ArrayList frames = new ArrayList();

	public SkinRegistry(Skin skin)
	{
		this.skin = skin;
	}

	/**
	 * Register a frame; a preloaded one is read now
	 */
	public void add(SkinRegisteredFrame frame)
	{
		frames.add(frame);
		if (frame.preload)
			load(frame);
	}

	/**
	 * Read the description of a registered frame into the skin; false if it fails
	 */
	protected boolean load(SkinRegisteredFrame frame)
	{
		try
		{
			new SkinParser(skin, frame.jarPath, frame.xmlPath, frame.folder, false, true, false);
			return true;
		}
		catch (SkinException e)
		{
			System.err.println("Registered frame not loaded: " + frame.templateName + " (" + frame.xmlPath + "): " + e.getMessage());
			return false;
		}
	}

	/**
	 * Merge a language string table into the skin's strings
	 */
	public void loadLanguage(String name)
	{
		Hashtable table = new SkinLanguage().loadLanguage(name);
		skin.addStrings(table);
	}

	/**
	 * Return the registered frame of the given template name (ignoring case), or null
	 */
	public SkinRegisteredFrame find(String templateName)
	{
		for (int i = 0; i < frames.size(); i++)
		{
			SkinRegisteredFrame frame = (SkinRegisteredFrame)frames.get(i);
			if (frame.templateName != null && frame.templateName.length() > 0 && frame.templateName.equalsIgnoreCase(templateName))
				return frame;
		}
		return null;
	}

	/**
	 * Return the registered frames, as SkinRegisteredFrame
	 */
	public ArrayList getFrames()
	{
		return frames;
	}

	/**
	 * Return the font of plain text of the current skin (template Default.Static)
	 */
	public static Font getBaseFont()
	{
		return getComponentAttributes().getFont();
	}

	/**
	 * Return the attributes of plain text of the current skin (template Default.Static)
	 */
	public static ComponentAttributes getComponentAttributes()
	{
		Skin current = Skin.getCurrentSkin();
		ComponentTemplate template = current == null ? null : current.findTemplate("Default.Static");
		return template == null ? new ComponentAttributes() : template.getAttributes();
	}
}
