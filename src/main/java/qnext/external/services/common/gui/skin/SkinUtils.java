package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinUtility;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * This class provides static convienience methods to dynamically set bounds of elements
 * in the skin content pane.
 * 
 */
public final class SkinUtils 
{
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_START = 1;
    public static final int ALIGN_END = 2;

    private static final String TAG_KEY = "tag"; 
    
	/**
	 * Sets the component 
	 * @param component The query to update
	 * @param x The left edge
	 * @param y The top edge
	 * @param width Width of component
	 * @param height Height of component
	 */
    public static void setBounds(InstanceQuery component, String x, String y, String width, String height)
    {
    	// Marks the frame component as skin-bounded before the bound strings are written; alignTo
    	// does the same.
    	component.getFrameComponent().setSkinBounded(true);
        ComponentBounds bounds = component.getComponentBounds();
        bounds.setX(x);
        bounds.setY(y);
        bounds.setWidth(width);
        bounds.setHeight(height);
    }

    /**
     * Insets the component edges from the content pane.
     * @param component The component to inset
     * @param left Pixels from left edge
     * @param top Pixels from top edge
     * @param right Width; negative values (or 0 for panels) are relative to the parent width
     * @param bottom Height; negative values (or 0 for panels) are relative to the parent height
     */
    public static void setInsetBounds(InstanceQuery component, int left, int top, int right, int bottom)
    {
        // Only left and top must be non-negative; a negative right or bottom requests a
        // parent-relative size.
        if (left<0 || top <0) 
        {
            throw new IllegalArgumentException("Invalid component insets: " + left + "/" + top);
        }

        boolean panel = component instanceof InstancePanel;
        
        // For example, right 100 gives "100", while right -20 with left 5 gives "Parent.width -
        // 15". A panel with right 0 and left 10 gives "Parent.width - 10"; any other component
        // gives "0".
        String widthSpec = (right>=0) && (!panel || right!=0)? String.valueOf(right) : 
        		"Parent.width - " + Math.abs(right+left);
        String heightSpec = (bottom>=0) && (!panel || bottom!=0)? String.valueOf(bottom) : 
    		"Parent.height - " + Math.abs(bottom+top);
        
        setBounds(component, String.valueOf(left), String.valueOf(top), widthSpec, heightSpec);
    }
    
    /**
     * Set the bounds to that of the other component.
     * @param toComponent The component to update
     * @param fromBounds The bounds to fetch, including references, from the "other" component. 
     */
	public static void setBoundsFrom(InstanceQuery toComponent, ComponentBounds fromBounds)
	{
		setBounds(toComponent, 
				fromBounds.getX(), fromBounds.getY(), 
				fromBounds.getWidth(), fromBounds.getHeight());
	}

	/**
	 * Helper function
	 * @param tagName e.g. "Custom Tag"
	 * @param boundsName e.g. "Width"
	 * @return "tag{Custom Tag}.Width
	 */
    private static final String tagReference(String tagName, String boundsName)
    {
    	// For example, tagReference("Dialog", "width") returns "tag{Dialog}.width".
    	return new StringBuilder().append(TAG_KEY).append("{").append(tagName).append("}.").
    			append(boundsName).toString();
    }

    /**
     * Aligns the given component to another using tags
     * @param anchor The component will use for alignment
     * @param xPos Horizontal alignment
     * @param xOfs Horizontal offset
     * @param yPos Vertical alignment
     * @param yOfs Vertical offset
     * @param target The Component to align. 
     */
	public static void alignTo(final InstanceQuery anchor,
			final int xPos, final int xOfs,
			final int yPos, final int yOfs,
			final InstanceQuery target)
	{
		// An untagged anchor is logged at INFO level and the target is left unchanged.
		String anchorTag = anchor.getFrameComponent().getTag();
		if (null == anchorTag)
		{
			DebugLog.log("Cannot align to component with empty tag: " + target, DebugLog.ErrorLevel.INFO, true);
			return;
		}
		
		target.getFrameComponent().setSkinBounded(true);
		ComponentBounds bounds = target.getComponentBounds();
		
		// ALIGN_END with xOfs 5 and anchor tag A gives "tag{A}.x + 5". A value of 4 uses the
		// anchor's x2, and any other value uses the centered expression.
		String x = (xPos==ALIGN_END)? tagReference(anchorTag, "x + ") +  xOfs :
			       (xPos==4)? tagReference(anchorTag, "x2 + ") + xOfs : 
			    	   tagReference(anchorTag,"x") + 
				    		" + (" + tagReference(anchorTag,"width") + 
				    			"-" + tagReference("this","width") + ")/2 + " + 
			    		xOfs;

       bounds.setX(x);
			       	
		// ALIGN_START with yOfs 5 and anchor tag A gives "tag{A}.y + 5".
		String y = (yPos==ALIGN_START)? tagReference(anchorTag, "y + ") +  yOfs :
			       (yPos==4)? tagReference(anchorTag, "y2 - ") + yOfs : 
			    	   tagReference(anchorTag,"y") + 
				    		" + (" + tagReference(anchorTag,"height") + 
				    			"-" + tagReference("this","height") + ")/2 + " + 
			    		yOfs;
					
        bounds.setY(y);
	}
    
    /**
     * Dispatches the Runnable through Toolbox.invokeLater and returns immediately.
     * @param whatToDo What to run in the dispatch thread
     */
    public static void invokeLater(final Runnable whatToDo)
    {
    	// Returns at once without waiting for the runnable.
    	Toolbox.invokeLater(whatToDo);
    }

    /**
     * The blocking version of the invokeLater() method.
     * @param whatToDo What to run in the dispatch thread
     */
    public static void invokeAndWait(Runnable whatToDo) 
    {
    	// Blocks until the runnable has finished.
    	Toolbox.invokeAndWait(whatToDo);
    }    
    
	/**
	 * Convenience method to hide and dispose a window later on the dispatch thread.
	 * @param window AWT Window to fully dispose.
	 */
	public static void disposeWindow(final Window window)
	{
		// Returns before the window is disposed. The window is hidden first only if it is still
		// visible.
		SkinUtils.invokeLater(
			new Runnable()
			{
				public void run()
				{
					if (window.isVisible())
					{
						window.setVisible(false);
					}
					window.dispose();
				}
			});
	}
	
	/**
	 * Creates a skin panel from the "Default.Static" template.
	 * Note: the panel created here has a null (absolute) layout.
	 * @param utility This is the "context" from which we create a skin panel 
	 * @return The newly created panel
	 */
    public static InstancePanel createPanel(SkinUtility utility)
    {
    	Skin skin = utility.getSkin();
    	
		// Zero insets and a null layout mean every child needs explicit bounds.
		ComponentTemplate template = skin.findTemplate("Default.Static");

	    Insets i = new Insets(0,0,0,0);
	    FramePanel fp = new FramePanel();

        InstancePanel panel = new InstancePanel(skin, template, fp, i);
        panel.setLayout(null); // Use absolute positioning, like skin uses	    
	    return panel;
    }

    /**
     * Places the component horizontally centered on the default screen, slightly above
     * the vertical center.
     * 
     * @param component The AWT component whose bounds to update
     */
    public static void centerOnScreen(Component component) {
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();		// Find the size of the default screen
    	// A 800x600 component on a 1920x1080 screen lands at (560, 180). A component larger than
    	// the screen gets negative coordinates.
    	component.setLocation((screenSize.width - component.getSize().width) / 2,	// Then set the Location,...
    							 (screenSize.height - component.getSize().height) / 3 + 20);
	}
    
    /**
     * This method allows you to remove all mouse listeners of the edit context menu from a component in the skin
     * (a component that appears in the skin's content pane)
     * @param skin The skin managing the context menus 
     * @param skinComponent The JComponent of the Skin to Remove the edit context menu and mouse listeners from
     * @throws ClassCastException if skinComponent is not an instanceof JComponent 
     */
    public static void removeEditMouseListeners(Skin skin, InstanceQuery skinComponent)
    		throws ClassCastException
    {
    	// Matching is by the exact class of the edit menu's listener, so every listener of that
    	// class is removed, not just that one instance. A skinComponent that is not a JComponent
    	// throws ClassCastException.
    	Class editClass = skin.getEditContextMenu().getMenuListener(skinComponent).getClass();
    	JComponent skinJC = (JComponent) skinComponent;                  
        List listeners = Arrays.asList(skinJC.getMouseListeners());
        for (int i=0; i<listeners.size();i++) 
        {
        	MouseListener listener = (MouseListener)listeners.get(i);
        	if (listener.getClass().equals(editClass))
        	{
        		skinJC.removeMouseListener(listener);
        	}
        }
    }

    /**
     * Worker method
     * @param skin THe skin to ask
     * @param tag Tag name, e.g. "Dialog"
     * @param type 0, 1 (".min") or 2 (".max")
     * @param defWidth Default width if not exists
     * @param defHeight Default height if not exists
     * @return A new Dimensions object for your skin
     * @throws IllegalArgumentException if both entries aren't positive numbers  
     */
    public static final Dimension findDimension(Skin skin, String tag, int type, int defWidth, int defHeight)
    	throws IllegalArgumentException
    {
    	if (null == tag)
    	{
    		// A null tag throws NullPointerException rather than the declared
    		// IllegalArgumentException.
    		throw new NullPointerException("Base id");
    	}
    	
    	// Type 1 adds ".min", type 2 adds ".max", and any other value adds nothing. For example,
    	// tag "Dialog" with type 2 reads "Dialog.width.max" and "Dialog.height.max".
    	String entName = (type == 1)? ".min" :
    					(type == 2)? ".max" : "";
    	
    	int width = skin.findIntegerTableEntry(tag + ".width" + entName, defWidth);
    	int height = skin.findIntegerTableEntry(tag + ".height" + entName, defHeight);
    	// A width or height of zero or less throws, whether it came from the skin or from the
    	// defaults.
    	if (width <= 0 || height <= 0)
    	{
    		throw new IllegalArgumentException("Empty dimension for id " + tag + ": " + width + "x" + height);
    	}
    	
    	return new Dimension(width, height);    	
    }
    
    /**
     * Worker method
     * @param skin THe skin to ask
     * @param tag Tag name, e.g. "Dialog"
     * @param type 0, 1 or 2
     * @param def Default size
     * @return A new Dimensions object for your skin
     * @throws IllegalArgumentException if both entries aren't positive numbers  
     */
    public static final Dimension findDimension(Skin skin, String tag, int type, Dimension def)
    {
    	// The default sizes are truncated to int, and a null def throws.
    	return findDimension(skin, tag, type, 
    			(int)def.getWidth(), (int)def.getHeight());
    }
    
    /**
     * Get the dimension for the given tag, without a min/max suffix
     * @param skin THe skin to ask
     * @param tag Tag name
     * @param width Default width if not exists
     * @param height Default height if not exists
     * @return A new Dimensions object for your skin
     * @throws IllegalArgumentException if both entries aren't positive numbers  
     * @see #findDimension(Skin, String, int, int, int)
     */
    public static final Dimension findDimension(Skin skin, String tag, int width, int height)
    	throws IllegalArgumentException
    {
    	return findDimension(skin, tag, 0, width, height);
    }
}
