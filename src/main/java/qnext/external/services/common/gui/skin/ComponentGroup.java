package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * A component group holds skin elements that have a relationship, e.g.: a table 
 * and a bunch of checkboxes, and enables or disables them together by a bit mask.
 */
public abstract class ComponentGroup
{
	/** The skin component owning the group; may be null */
    protected SkinComponentBase owner; 
    
    /** GUI skin interface of the owner. */
    protected SkinAPI skin;
    
	/** The components we've added in the order they were added */
	protected final Vector components = new Vector();
	
	/** The ids we've added in the order they were added */
	protected String[] ids;
	
	private static final boolean DEBUG_MODE = false;

	boolean performStateActions;

	protected SkinFrame frame;
	
	protected ComponentGroup()
	{
		// Empty
	}
	
	/**
	 * Create a component group  
	 */
	protected ComponentGroup(SkinComponentBase component, String[] ids, boolean performStateActions)
	{
		// The owner must not be null, since its skin API and frame are read here.
		this.owner = component;
		this.skin = owner.getSkinApi();
		
		this.performStateActions = performStateActions;
		this.ids = ids;	
		this.frame =  owner.getSkinFrame();
	}

	/**
	 * A frame-only group has no owner and no skin API. State actions stay off and lookups go
	 * through the frame's content pane.
	 */
	protected ComponentGroup(SkinFrame frame, String[] ids)
	{
		owner = null;
		this.performStateActions = false;
		this.skin = null;
		
		this.ids = ids;	
		this.frame =  frame;
	}

	/**
	 * The size follows ids, which the no-argument constructor leaves null.
	 */
	protected int getSize()
	{
		return ids.length;
	}
	
	protected String getId(int index)
	{
		return ids[index];
	}
	
	protected ActionListener getActionListener(int index)
	{
		return null;
	}

    /**
     * Add a list of skin components;  if they contain Action Listeners, add those, too
     * @param ids The skin elements to grab
     * @param ai The corresponding listeners, which may be null
     */
    protected void addComponents(int index, Vector ids, Vector ai)
    {
    	insertComponents(index, ids, ai);
    }

    /**
     * Add one skin component;  if it has an Action Listener, add that, too
     * @param index Where in Component Vector to add
     * @param id The Skin id to find the component by.
     * @param ai Optional ActionListener for button object.
     */
    protected final void addComponent(int index, String id, ActionListener ai)
    {
    	int numComponents = this.components.size();
        // The index must be between 0 and the current count, and index plus count must stay below
        // 32. For example, with 3 components only indices 0 to 3 are accepted.
        if (index < 0 || index > numComponents || index+numComponents>=32)
        {
            throw new IllegalArgumentException("Invalid position: " + index);
        }

    	insertComponent(index, id, ai);
    }

    /**
	 * Validate whether we can add the given components
	 * @param position Zero based insertion point
	 * @param numIdsIn Number id's
	 * @param numListenersIn Number listeners. 
	 */
	private final void validateAddition(int position, int numIdsIn, int numListenersIn)
	{
		// Keeps component positions within the bits of the int mask used by setEnabledMask. For
		// example, position 2 with 5 ids and 30 existing components gives 37 and is rejected.
		if (position + numIdsIn + components.size() >= 32)
		{
			throw new IllegalArgumentException("Support max 32 components");
		}
		
		if (0 >= numIdsIn)
		{
			throw new IllegalStateException("Empty list with ID's");
		}
		
		if (0 > position)
		{
			throw new IllegalArgumentException("Invalid position: " + position);
		}
		// Listeners are optional: a null or empty list is allowed, otherwise it must match the id
		// count.
		if (0 < numListenersIn && numIdsIn != numListenersIn)
		{
			throw new IllegalArgumentException("Size of Lists ID's and action listeners should be the same");
		}
	}

	protected final void addAll()
	{
		// All:  components are added in with same key (index)
		for (int i=0; i<getSize(); i++)
		{
		   // Inserts each id at its own index, so components stay in ids order. getComponent and
		   // setEnabledMask rely on that order when they pair ids[i] with component i.
		   insertComponent(i, getId(i), getActionListener(i));
		}
	}
		
	/**
	 * Insert a skin component, and possibly an ActionListener for it
	 * @param index Component row
	 * @param id The Skin component Id
	 * @param ai The Action Listener, added to buttons only. May be null 
	 */
    private final void insertComponent(int index, String id, ActionListener ai)
    {
        // A missing component throws. The listener is attached only to buttons and is otherwise
        // ignored.
        JComponent component = findComponent3(id);
        if (null == component)
        {
            throw new IllegalStateException("Cannot find component: " + id);
        }
        this.components.add(index, component);
        
        if (component instanceof AbstractButton)
        {
            if (null != ai)
            {                        
                ((AbstractButton)component).addActionListener(ai);
            } 
        }
    }
    
    /**
     * Worker method to add a list of components.
     * @param position Insertion index in the component list
     * @param ids The Strings describing our components
     * @param ai The action listeners
     */
    private final void insertComponents(int position, Vector ids, Vector ai)
    {
        validateAddition(position, ids.size(), null==ai? 0 : ai.size());
        
        for (int i=0; i<ids.size(); i++)
        {
            insertComponent(position + i,
                    (String)ids.get(i),
                    null==ai || ai.isEmpty()? null : (ActionListener)ai.get(i));
        }
    }

    /**
     * Subclass View can build its own skin Components
     * @param key The skin id for a component
     * @return A skin component of the appropriate type, may return null
     */
    protected JComponent findComponent3(String key)
    {
    	// The owner's lookup takes precedence; the frame's content pane is used only when there is
    	// no owner.
    	if (owner!=null) 
    	{
			return (JComponent)owner.findComponent2(key);
    	}
		return (JComponent)frame.getSkinContentPane().findComponent(key);

    }

    /**
     * Enables components whose bits are "on" and disables the others
     */
    public void setEnabledMask(int checkMask)
    {
        // Bit i of the mask controls component i. For example, mask 5 (binary 101) enables
        // components 0 and 2 and disables 1.
        for (int i=0, bit = 1; i<components.size(); i++, bit*=2)
        {
            boolean enabled = 0 != (bit & checkMask);
            
            // In state-action mode the skin receives "id=true" or "id=false" instead of a
            // setEnabled call. Frame-only groups always take the setEnabled path.
            if (performStateActions)
            {
            	String skinKey = ids[i];
            	skin.getSkin().performStateAction(frame, skinKey + "=" + enabled);
            }
            else
            {
            	((JComponent)components.get(i)).setEnabled(enabled);
            }
        }
    }
    
    protected JComponent getComponent(String skinKey)
    	throws IllegalStateException
    {
    	// Lookup works only when every id has a component. It returns the first match, or null
    	// when no id matches.
    	if (components.size() != ids.length)
    	{
    		throw new IllegalStateException("Components are not loadeded properly");
    	}
    	for (int i=0; i<components.size(); i++)
    	{
    		JComponent jc = (JComponent)components.get(i);
    		if (skinKey.equals(ids[i]))
    		{
    			return jc;
    		}
    	}
    	return null;
    }
}
