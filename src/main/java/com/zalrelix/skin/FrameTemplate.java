package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/** Define an instance of a component within a frame */
public class FrameTemplate implements Cloneable
{
	/** name of this template */
	private String name = "";

	/** closed margins for this frame (l, t, r, b) */
	private int[] margins = {0,0,0,0};

	/** component width (in pixels) */
	private int componentWidth = 100;
	
	/** component height (in pixels) */
	private int componentHeight = 100;

	/** border to draw around visible components (default none) */
	private String border = null;
	
	/** color of background body */
	private Color background = Color.GRAY;

	/** color of exterior frame */
	private Color frameBackground = Color.GRAY;
	
	/** title of this frame template, if applicable */
	private String title = null;

	/** displayable title bar of this frame template, if applicable */
	private String titleText = null;

	/** flags specifying if frame is sizeable (default no) */
	private boolean sizeable = false;

	/** frame minimum size (only applicable if sizable flag is true) */
	private Dimension minSize = new Dimension(32,32);

	/** frame maximum size (only applicable if sizable flag is true) */
	private Dimension maxSize = new Dimension(10000,10000);
	
	/** SkinRegion that defines animation/skin region (if applicable) */
	private SkinRegion skinRegion = null;

	/** flag indicating dynamic sizing */
	private boolean dynamicSizing = true;

	/** flag indicating if template may only have a single active instance at a time */
	private boolean singleton = true;
	
	/** indicates if this template may act as a control pane for the desktop */
	private boolean controlPane = false;

	/** accessibility flags of this control pane (default all set) */
	private int accessible = 65535;
	
	/** Path of custom image to use for control pane */
	private String controlPath = null;

	/** Image to use for control pane */
	private ImageIcon controlImage = null;

	/** list of object links associated with this frame template */
	private ArrayList links = new ArrayList();

	/**
	 * list of components within this frame, as FrameComponent's
	 * NOTE: FrameComponent->parent refers to the parent FrameComponent by its tag
	 */
	protected ArrayList components = new ArrayList();

	/** id tag for this component */
	protected String id = null;

	/** implicit path of this frame template during loading */
	protected String path = null;

	/** name of the realized window component of this frame */
	protected String realizedComponent = null;

	/** flag indicating if multiple realized windows are allowed */
	protected boolean multiple = false;
	
	/** object loader for this frame */
	protected SkinResourceLoader resourceLoader = null;

	/**
	 * Construct instance of a frame template
	 */
    public FrameTemplate(String id, SkinResourceLoader loader, String path, String component, boolean multiple)
    {
		// save details
		this.id = id;
		// The multiple flag decides whether copy(int) produces indexed copies or null.
		this.resourceLoader = loader;
		this.path = path;
		this.realizedComponent = component;
		this.multiple = multiple;
	}

	/**
	 * Return name of this template
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Create a copy of this FrameTemplate for caching purposes
	 */
	protected FrameTemplate copy()
	{
		// Object.clone is shallow. The copy shares margins, minSize, maxSize, links and
		// controlImage with this template, so setters such as setMargin or setMinWidth on either
		// one affect both. Only the component list is rebuilt.
		FrameTemplate ft = null;

		// clone this component
		try
		{
			ft = (FrameTemplate)this.clone();
		}
		catch (Exception e)
		{
			// this shouldn't happen -- but just in case...
			e.printStackTrace();
			return null;
		}

		// have all FrameComponent's copy themselves
		ft.components = new ArrayList();
		// A fresh list is required because the cloned field still refers to this template's list;
		// adding to it would change the original.
		for (int i=0; i<components.size(); i++)
		{
			FrameComponent ffc = (FrameComponent)components.get(i);
			ft.components.add(ffc.copy());
		}

		return ft;
	}

	/**
	 * Create an instance of this FrameTemplate with a specified index
	 */
	protected FrameTemplate copy(int iIndex)
	{
		FrameTemplate ft = null;

		// template requires no index?
		if (!multiple)
		{
			// Templates that do not allow multiple windows yield null here, so callers must check
			// the result.
			return null;
		}
		
		// clone this component
		try
		{
			ft = (FrameTemplate)this.clone();
		}
		catch (Exception e)
		{
			// this shouldn't happen -- but just in case...
			e.printStackTrace();
			return null;
		}

		// append the index to the name of the copy
		ft.name = name + "." + iIndex;

		// have all FrameComponent's copy themselves (with index)
		ft.components = new ArrayList();
		// The copy's name gets the index appended, e.g. name "main" with index 2 becomes "main.2".
		// Each component is copied with the same index.
		for (int i=0; i<components.size(); i++)
		{
			FrameComponent ffc = (FrameComponent)components.get(i);
			ft.components.add(ffc.copy(iIndex));
		}

		return ft;
	}
	
	/**
	 * Dump this instance into to a human readable form
	 */
	public void output()
	{
		System.out.println("\tFrame ID: " + name);
		System.out.println("\tFrame Sizable: " + sizeable);
		System.out.println("\tFrame Min Size: " + minSize);
		System.out.println("\tFrame Max Size: " + maxSize);

		// display margins
		StringBuffer sb = new StringBuffer();
		// Margins are stored and printed in the order left, top, right, bottom.
		sb.append("\tMargins: \n\t\t");
		sb.append("L-"); sb.append(margins[0]); sb.append("\n\t\t");
		sb.append("T-"); sb.append(margins[1]); sb.append("\n\t\t");
		sb.append("R-"); sb.append(margins[2]); sb.append("\n\t\t");
		sb.append("B-"); sb.append(margins[3]);
		System.out.println(sb.toString());

		// basic frame characteristics
		System.out.println("\tFrame Component Width: " + componentWidth);
		System.out.println("\tFrame Component Height: " + componentHeight);
		System.out.println("\tFrame Border: " + border);
		System.out.println("\tFrame Title: " + title);
		System.out.println("\tFrame Text: " + titleText);
		// Printed as red.green.blue; the default Color.GRAY shows as 128.128.128.
		System.out.println("\tBackground: " + background.getRed() + "." + background.getGreen() + "." + background.getBlue());
		System.out.println("");
		System.out.println("\tControl Pane: " + controlPane);
		System.out.println("\tControl Path: " + controlPath);
		System.out.println("\tControl Pane Image: " + controlImage);
		System.out.println("\tControl Pane Accessibility: " + accessible);

		// list links
		if (links.size() > 0)
		{
			System.out.println("");
			System.out.println("\t" + links.size() + " links found");
			System.out.println("");
			for (int i=0; i<links.size(); i++)
			{
				System.out.println("\tControl Pane Link: " + (String)links.get(i));
			}
		}

		// and on to our child components
		System.out.println("");
		System.out.println("\t" + components.size() + " instance components found");
		System.out.println("");
		for (int i=0; i<components.size(); i++)
		{
			FrameComponent cic = (FrameComponent)components.get(i);
			cic.output();
		}
		System.out.println("");
	}

	/**
	 * Return flag indicating if this window has dynamic sizing
	 */
	public boolean getDynamicSizing()
	{
		return dynamicSizing;
	}
	
	/**
	 * Set flag indicating if this window has dynamic sizing
	 */
	protected void setDynamicSizing(boolean dynamicSizing)
	{
		this.dynamicSizing = dynamicSizing;
	}

	/**
	 * Return skin region for this instance
	 */
	public SkinRegion getSkinRegion()
	{
		return skinRegion;
	}

	/**
	 * Set skin region for this instance
	 */
	protected void setSkinRegion(SkinRegion skinRegion)
	{
		this.skinRegion = skinRegion;
	}

	/**
	 * Set name of this template
	 */
	protected void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Return flag indicating if this frame is sizable
	 */
	public boolean getSizeable()
	{
		return sizeable;
	}

	/**
	 * Set flag specifying if this frame is sizable
	 */
	protected void setSizeable(boolean sizable)
	{
		this.sizeable = sizable;
	}

	/**
	 * Return flag indicating if this window is a singleton
	 */
	public boolean getSingleton()
	{
		return singleton;
	}

	/**
	 * Set flag specifying if this window is a singleton
	 */
	protected void setSingleton(boolean singleton)
	{
		this.singleton = singleton;
	}

	/**
	 * Return minimum width of this frame if sizable
	 */
	public int getMinWidth()
	{
		return minSize.width;
	}

	/**
	 * Set minimum width of this frame if sizable
	 */
	protected void setMinWidth(int minWidth)
	{
		this.minSize.width = minWidth;
	}

	/**
	 * Return minimum height of this window if sizable
	 */
	public int getMinHeight()
	{
		return minSize.height;
	}

	/**
	 * Set minimum height of this window if sizable
	 */
	protected void setMinHeight(int minHeight)
	{
		this.minSize.height = minHeight;
	}

	/**
	 * Return maximum width of this window if sizable
	 */
	public int getMaxWidth()
	{
		return maxSize.width;
	}

	/**
	 * Set maximum width of this window if sizable
	 */
	protected void setMaxWidth(int maxWidth)
	{
		this.maxSize.width = maxWidth;
	}

	/**
	 * Return maximum height of this window if sizable
	 */
	public int getMaxHeight()
	{
		return maxSize.height;
	}

	/**
	 * Set maximum height of this window if sizable
	 */
	protected void setMaxHeight(int maxHeight)
	{
		this.maxSize.height = maxHeight;
	}

	/**
	 * Return margins for this component
	 * @return margins as (left, top, right, bottom)
	 */
	public int[] getMargins()
	{
		// The live array is returned, not a copy. Writes by the caller change this template and
		// any clones that share it.
		return margins;
	}

	/**
	 * Set field of margins for this component
	 */
	protected void setMargin(int index, int value)
	{
		// Index 0 to 3 selects left, top, right, bottom; any other index throws
		// ArrayIndexOutOfBoundsException.
		margins[index] = value;
	}

	/**
	 * Return default width of this frame component
	 */
	public int getComponentWidth()
	{
		return componentWidth;
	}

	/**
	 * Set width of this frame component
	 */
	protected void setComponentWidth(int componentWidth)
	{
		this.componentWidth = componentWidth;
	}

	/**
	 * Return default height of this frame component
	 */
	public int getComponentHeight()
	{
		return componentHeight;
	}

	/**
	 * Set height of this frame component
	 */
	protected void setComponentHeight(int componentHeight)
	{
		this.componentHeight = componentHeight;
	}

	/**
	 * Return accessibility of the control pane of this template
	 */
	public int getAccessible()
	{
		// Defaults to 65535, which has all of the low 16 bits set.
		return accessible;
	}

	/**
	 * Set accessibility of the control pane for this template
	 */
	protected void setAccessible(int accessible)
	{
		this.accessible = accessible;
	}

	/**
	 * Return flag indicating if this frame can act as a control pane for the desktop
	 */
	public boolean getControlPane()
	{
		return controlPane;
	}

	/**
	 * Set flag indicating if this frame can act as a control pane for the desktop
	 */
	protected void setControlPane(boolean controlPane)
	{
		this.controlPane = controlPane;
	}

	/**
	 * Return frame border used, if any
	 */
	public String getBorder()
	{
		return border;
	}

	/**
	 * Set frame border to use, if any
	 */
	protected void setBorder(String border)
	{
		this.border = border;
	}

	/**
	 * Return path for control pane, or null if none
	 */
	public String getControlPath()
	{
		return controlPath;
	}

	/**
	 * Set path for control pane, or null if none
	 */
	protected void setControlPath(String controlPath)
	{
		this.controlPath = controlPath;
	}

	/**
	 * Return user supplied image for control pane, or null if none
	 */
	public ImageIcon getControlImage()
	{
		return controlImage;
	}

	/**
	 * Set user supplied image for control pane, or null if none
	 */
	protected void setControlImage(byte[] imageData)
	{
		// Null image data is ignored and leaves any existing control image in place.
		if (imageData != null)
		{
			controlImage = new ImageIcon(imageData);
		}
	}

	/**
	 * Return title of this frame, or null if none
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Set title of this frame, or null if none
	 */
	protected void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Return displayable title text contained within frame, or null if none
	 */
	public String getTitleText()
	{
		return titleText;
	}

	/**
	 * Set displayable title text contained within frame, or null if none
	 */
	protected void setTitleText(String titleText)
	{
		this.titleText = titleText;
	}

	/**
	 * Return background color for this component
	 */
	public Color getBackground()
	{
		return background;
	}

	/**
	 * Set background color for this component
	 */
	protected void setBackground(Color background)
	{
		this.background = background;
	}
	
	/**
	 * Return frame background color for this component
	 */
	public Color getFrameBackground()
	{
		return frameBackground;
	}

	/**
	 * Set frame background color for this component
	 */
	protected void setFrameBackground(Color frameBackground)
	{
		this.frameBackground = frameBackground;
	}

	/**
	 * Add a link to this component, unless already present
	 */
	protected void addLink(String link)
	{
		// Duplicates are detected with equals, so each link appears at most once, in first-added
		// order.
		if (!links.contains(link))
		{
			links.add(link);
		}
	}

	/**
	 * Return list of links associated with this frame template
	 */
	public ArrayList getLinks()
	{
		// Returns the live list; callers adding to it bypass the duplicate check in addLink.
		return links;
	}
	
	/**
	 * Add a FrameComponent to this component
	 */
	protected void addComponent(FrameComponent vfc)
	{
		components.add(vfc);
	}

	/**
	 * Locate FrameComponent by tag within this FrameTemplate
	 */
	protected FrameComponent findComponentByTag(String tag)
	{
		// catch undefined tag
		if (tag == null)
		{
			// A null tag never matches any component.
			return null;
		}

		// walk list and compare tag names
		for (int i=0; i<components.size(); i++)
		{
			FrameComponent ffc = (FrameComponent)components.get(i);
			// Components without a tag are skipped; the first component with an equal tag wins.
			if (ffc.getTag() != null &&	ffc.getTag().equals(tag))
			{
				return ffc;
			}
		}

		return null;
	}

	/**
	 * Walk list of components within this FrameTemplate to locate one by its ID 
	 */
	protected FrameComponent findComponentById(String componentID)
	{
		// walk list and compare IDs
		for (int i=0; i<components.size(); i++)
		{
			FrameComponent cic = (FrameComponent)components.get(i);
			// Each component's ID must be non-null here. The first equal ID wins, and null is
			// returned when none matches.
			if (cic.getID().equals(componentID))
			{
				return cic;
			}
		}
		
		return null;
	}

	/**
	 * Walk the FrameComponent list of the given template and clear realized status
	 */
	private void clearRealized(FrameTemplate ft)
	{
		// Resetting realized makes realizeComponents build every component again. Without it,
		// components left realized by an earlier run would be skipped.
		for (int i=0; i<ft.components.size(); i++)
		{
			FrameComponent cic = (FrameComponent)ft.components.get(i);

			// clear realized status
			cic.realized = null;
		}
	}

	/**
	 * Locate the parent component in use for the specified instance component
	 * @return resolution holding whether the parent is available and its realized component,
	 *         or a null component if the root window is to be used
	 */
	protected ParentResolution resolveParent(FrameComponent cic)
	{
		// Three outcomes. With no parent tag, the component resolves to the root. An unknown tag
		// also resolves to the root. A known but unrealized parent leaves it unresolved, to be
		// retried on a later pass.
		ParentResolution pr = new ParentResolution();

		// undefined parent?
		if (cic.getParent() == null)
		{
			// directly under the root is ok
			pr.resolved = true;
			return pr;
		}

		// find the referenced parent
		FrameComponent parent = findComponentByTag(cic.getParent());
		// An unknown parent tag is cleared on the component itself, so this and every later
		// resolution place it directly on the root.
		if (parent == null)
		{
			// undefined parent component -- reset to null and quit now
			cic.setParent(null);
			pr.resolved = true;
			return pr;
		}

		// found realized component? got a parent then...
		pr.resolved = (parent.realized != null);
		// parentComponent stays null while the parent is unrealized, and the result is then
		// unresolved.
		pr.parentComponent = parent.realized;

		// all done
		return pr;
	}

	/**
	 * Realize the components of the specified template within the given root window
	 * @precondition Children referenced by this instance have NOT been created
	 */
	private void realizeComponents(SkinFrame parent, FrameTemplate cit, JPanel rootWindow) throws SkinException
	{
		if (cit == null)
		{
			return;
		}
		
		// clear realized status of all components on the template first
		clearRealized(cit);

		// loop until no component is left waiting for an unrealized parent
		boolean loop = false;
		// Components may be listed before their parents, so passes repeat until one finds no
		// component waiting. E.g. with a child at index 0 and its parent at index 1, the first
		// pass creates only the parent and the second creates the child and ends the loop.
		while (loop == false)
		{
			loop = true;
			boolean progress = false;
			for (int i=0; i<cit.components.size(); i++)
			{
				FrameComponent cic = (FrameComponent)cit.components.get(i);
				
				// already created?
				if (cic.realized != null)
				{
					// A component counts as done once its realized field is set; any component
					// still null is visited again on every further pass.
					continue;
				}
				
				// find referenced parent for this component
				ParentResolution resolution = cit.resolveParent(cic);
				if (resolution.resolved == true)
				{
					progress = true;

					// create within the resolved parent
					if (resolution.parentComponent != null)
					{
						cic.createInstance(parent, resolution.parentComponent);
					}

					// create right on the root window
					else
					{
						cic.createInstance(parent, rootWindow);
					}
				}

				// parent not realized yet: need additional passes
				else
				{
					loop = false;
				}
			} // for cit.components

			// nothing created this pass: the remaining parents can never be realized
			if (!loop && !progress)
			{
				break;
			}
		} // while !stable		
	}

	/**
	 * Realize the specified template and this template within the root component (may be a SkinWindow)
	 * @precondition Children referenced by this instance have NOT been created
	 */
	protected synchronized void realizeWindow(SkinFrame parent, FrameTemplate cit, int[] endMargins, JPanel rootWindow) throws SkinException
	{
		// On a SkinWindow, builds up to two wrapper panels. The outer one is for the global
		// template cit, inset by the window's SkinBorder. The inner one is for this template,
		// inset by cit's margins. For any other root, cit is ignored and components go straight
		// onto rootWindow.
		FramePanel fp = null;
		InstancePanel ip = null;
		ComponentTemplate ct = null;

		// base offsets on path template
		int[] offsets = {0,0,0,0};

		// default window
		JPanel renderWindow = rootWindow;

		// global template?
		if (cit != null)
		{
			// existing window?
			if (rootWindow instanceof SkinWindow)
			{
				// alias to base margins
				offsets = cit.getMargins();

				// place a simple wrapper under the window
				ct = new ComponentTemplate();
				ct.getAttributes().setOpaque(false);

				// pull out the existing border
				Insets attributeInsets = new Insets(0,0,0,0);
				// Insets are taken only from a SkinBorder; any other border, or none, leaves them
				// at zero.
				Border attributeBorder = rootWindow.getBorder();
				if (attributeBorder instanceof SkinBorder)
				{
					attributeInsets = ((SkinBorder)attributeBorder).getBorderInsets(rootWindow);
				}

				// create wrapper for this template, taking into account exterior border
				fp = new FramePanel();
				fp.getBounds().setX("" + attributeInsets.left);
				fp.getBounds().setY("" + attributeInsets.top);
				// Bounds are expressions relative to the parent. E.g. insets left 4 and right 6
				// give x "4" and width "parent.width-10".
				fp.getBounds().setWidth("parent.width-" + (attributeInsets.right + attributeInsets.left));
				fp.getBounds().setHeight("parent.height-" + (attributeInsets.top + attributeInsets.bottom));

				// default to use of native peer?
				if (Skin.getUseNativeFrames())
				{
					// With native frames, the size comes from endMargins (left, top, right,
					// bottom) instead of the border insets, while x and y still use the insets.
					// endMargins must then hold four values.
					fp.getBounds().setWidth("parent.width-" + (endMargins[0] + endMargins[2]));
					fp.getBounds().setHeight("parent.height-" + (endMargins[1] + endMargins[3]));
				}

				// instance JPanel and inject it into parent window
				ip = new InstancePanel(parent, ct, fp, new Insets(0,0,0,0));
    	 		((SkinWindow)rootWindow).setTemplatePanel(ip);

				// also render on internal environment
				renderWindow = ip;

				// setup region bounds again
				fp.setSkinBounded(true);

				// add to parent
				fp.realizeParent(rootWindow, ip);

				// realize within parent
		    	fp.realizeComponent(parent.getSkin(), ip, ct);

				// realize the components of the global template within the wrapper
				realizeComponents(parent, cit, ip);
			}
		}

		// existing window?
		if (rootWindow instanceof SkinWindow)
		{
			// offsets aliases cit's margins when the outer wrapper was built and is zero
			// otherwise. E.g. margins 10,20,10,5 give x 10, y 20, width "parent.width-20" and
			// height "parent.height-25".
			ct = new ComponentTemplate();
			ct.getAttributes().setOpaque(false);

			// create wrapper for this template, inside the margins of the global template
			fp = new FramePanel();
			// This inner wrapper goes into the outer wrapper when one exists, otherwise into the
			// window. It is registered with setSkinRegion rather than setTemplatePanel.
			fp.getBounds().setX("" + offsets[0]);
			fp.getBounds().setY("" + offsets[1]);
			fp.getBounds().setWidth("parent.width-" + (offsets[0] + offsets[2]));
			fp.getBounds().setHeight("parent.height-" + (offsets[1] + offsets[3]));

			// instance JPanel and inject it into parent window
			ip = new InstancePanel(parent, ct, fp, new Insets(0,0,0,0));
    	 	((SkinWindow)rootWindow).setSkinRegion(ip);

			// setup region bounds again
			fp.setSkinBounded(true);

			// add to parent
			fp.realizeParent(renderWindow, ip);

			// realize within parent
		    fp.realizeComponent(parent.getSkin(), ip, ct);

			// components of this template go into the new wrapper
			rootWindow = ip;
		}

		// realize components of this template in the window
		realizeComponents(parent, this, rootWindow);
	}

	/**
	 * Create tuple holder for parent resolution
	 */
	private class ParentResolution
	{
		public JComponent parentComponent = null;
		public boolean resolved = false;
	}
}
