/*
 * Tree cell editor for the playlist tree that paints the editing row with the alternating row
 * colour, the node icon, an indent for the node's depth and a selection border, and stretches the
 * text field across the visible width. determineOffset runs for each edit and records the row,
 * background, icon, indent and offset that EditorContainer's paint and layout then read. A focus
 * listener on the text field stops the pending edit timer when the field gains focus and commits
 * the edit when focus leaves; destroy removes that listener once.
 */
package qnext.external.services.jukebox.client.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public class PlaylistTreeCellEditor extends DefaultTreeCellEditor 
implements Destroyable
{
	private Color background;
	/**
	 * Nothing in this class changes drawBackground, so the row background is always filled.
	 */
	private boolean drawBackground = true;
	private int row;
	private TreeNodeRenderer nodeRenderer;
	private FocusListener focusListener;

	/**
	 * Horizontal indent in pixels, 11 per tree level, used for the icon position and added to
	 * offset.
	 */
	private int indent;
	private int destroyState = 0;
	
	public PlaylistTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer,
                                  DefaultCellEditor editor) {
		super(tree, renderer, editor);
		// The renderer must be a TreeNodeRenderer, which supplies the alternate row colour; any
		// other renderer makes this cast throw.
		nodeRenderer = (TreeNodeRenderer)renderer;
		
		focusListener = new FocusListener() {
			public void focusGained(FocusEvent e)
			{
				// timer is DefaultTreeCellEditor's delayed-start timer; stopping it once the field
				// has focus keeps it from firing actionPerformed during an edit.
				if (null != timer) timer.stop();
			}
			
            public void focusLost(FocusEvent e)
            {  
            	// Losing focus commits the edit through stopEditing, so clicking elsewhere keeps
            	// the typed text instead of cancelling it.
            	if (true == tree.isEditing())
            	tree.stopEditing();
            }
		};
		
		editor.getComponent().addFocusListener(focusListener);
	}
	
	  /**
	   * Creates the container to manage placing editingComponent in
	   */
	@Override
	protected Container createContainer()
	{
		return new EditorContainer();
	}

    public class EditorContainer extends Container 
    {
       /**
        * Null layout, so doLayout below positions the editing component itself.
        */
       public EditorContainer() { setLayout( null); }

       @Override
       public void paint(Graphics g)
       {
          Color tmp = g.getColor();
          Dimension dimension = getSize();
          
          if(true == drawBackground) {
              // Odd rows get the renderer's alternate colour and even rows the tree background.
              if(1 == row % 2) {
            	  g.setColor(nodeRenderer.getAlternateColor()); 
            	  g.fillRect(0, 0, dimension.width, dimension.height); 
	          } else {
	                g.setColor(background); 
	                g.fillRect(0, 0, dimension.width, dimension.height); 	        	  
	          }
          } 
             
          // The original colour is restored before the children paint so they are not drawn in the
          // fill colour.
          g.setColor(tmp);
          
          super.paint(g);          
          if(editingIcon != null ) 
          {
        	// Centres the icon vertically, clamped at 0 when the icon is taller than the row, and
        	// draws it at x = indent.
        	int y = Math.max( 0, ( getSize().height - editingIcon.getIconHeight() ) / 2);
        	editingIcon.paintIcon(this, g, indent, y);
          }
          Color borderSelectionColor = getBorderSelectionColor();
          if(borderSelectionColor != null) {
             g.setColor(borderSelectionColor); 
             g.drawRect(0, 0, dimension.width -1, dimension.height -1); 
          }
       }
       
       
       @Override
       public void doLayout() 
       {
          if(editingComponent != null) {
        	 Dimension size = getSize();
             Dimension componentPreferredSize = editingComponent.getPreferredSize();
             // The field starts at offset, past the indent and icon, and is 10 pixels narrower
             // than the rest of the container.
             editingComponent.setLocation( offset ,0);
             editingComponent.setBounds( offset,0, size.width - offset - 10, size.height); 
          }
       }

       @Override
       public Dimension getPreferredSize() 
       {
         if(editingComponent != null) 
         {
            Dimension prefSize = editingComponent.getPreferredSize(); 
            prefSize.width += offset + 5;

            Dimension rPS = (renderer == null) ? null : renderer.getPreferredSize(); 
            if(rPS != null)  prefSize.height = Math.max(prefSize.height, rPS.height);
 
            if (editingIcon != null)
               prefSize.height = Math.max(prefSize.height, editingIcon.getIconHeight()); 
 
            // The computed width is replaced by the tree's visible width, so the editor spans the
            // viewport; only the height, taken from the editor, renderer and icon, is kept.
            prefSize.width = tree.getVisibleRect().width;
            return prefSize;
         }
         else return new Dimension( 0, 0 );
       }
    }	
	
    @Override
    public void actionPerformed(ActionEvent e)
	{
		// Called by the base class's timer; editing starts only if the tree is not already editing
		// and still holds focus.
		if (tree!= null && lastPath!=null && false == tree.isEditing() && 
			true == tree.isFocusOwner() ) {
			tree.startEditingAtPath(lastPath);
		}
	}
    
	@Override
	protected void determineOffset(JTree tree, Object value, boolean isSelected,
			                boolean expanded, boolean leaf, int row) 
	{
		JukeboxNode node = (JukeboxNode)value;
		// row and background are saved for EditorContainer.paint.
		this.row = row;
		this.background = tree.getBackground();   
		
		// The root returns before icon and offset are computed, so editingIcon, offset and indent
		// keep their previous values.
		if(true == node.isRoot()) return;
		
		ImageIcon icon = node.getIcon();
        if ( null != renderer )
          {
        	editingIcon = icon;
            // Example: icon text gap 4 and a 16-pixel icon give offset 4 + 16 - 1 = 19; at level 2
            // indent is 22, so the field starts at 41.
            if (editingIcon != null) offset = renderer.getIconTextGap() +
                                          editingIcon.getIconWidth() - 1;
            else offset = renderer.getIconTextGap();
          }
         
        // Shift the editor right by the node's depth in the tree
        indent = 11 * node.getLevel();
        offset += indent;	
    }
	
	public void destroy()
	{
		// Once-only guard: the first caller moves destroyState to 1 inside the lock and alone goes
		// on to remove the focus listener.
		if (destroyState == 0)
		{
			synchronized (this)
			{
				if (destroyState == 0)
				{
					destroyState = 1;
				}
				else
				{
					return;
				}
			}
		}
		else
		if (destroyState == 1)
		{
			return;
		}		
		
	    ((DefaultCellEditor)realEditor).getComponent().removeFocusListener(focusListener);
	}

}
