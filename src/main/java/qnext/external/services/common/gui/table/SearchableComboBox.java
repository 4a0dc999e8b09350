/*
 * Builds an editable skinned combo box that highlights the first item starting with the typed
 * text. create takes the default combo template, or a delegating copy whose base image is a file
 * icon. It then installs ListComboBoxUI, hides the skin's own children, sets a template text field
 * as editor and binds an optional TypeAheadListener. Typing schedules updateSelection, which
 * binary-searches the items and calls selectItem to open the popup on a match. Enter then runs
 * actionPerformed, which selects the highlighted item or falls back to the default handling when
 * nothing is highlighted.
 */
package qnext.external.services.common.gui.table;

import com.zalrelix.skin.ComponentComboBox;
import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.FrameComboBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinComboBoxUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import qnext.services.api.SkinAPI;

public class SearchableComboBox extends InstanceComboBox
{
	/**
	 * Loaded on first use by getFileIcon and shared by all boxes; if the skin has no such image it
	 * stays null and is looked up again on the next call.
	 */
	private static ImageIcon fileIcon = null;
	private static final 
	AbstractAction enterAction = new AbstractAction()
		{
			// Bound to the "enterPressed" key of the action map in create, so Enter in the box
			// lands here; a disabled box ignores it.
			public void actionPerformed(ActionEvent evt)
			{
				SearchableComboBox cb = (SearchableComboBox)evt.getSource();
				if (!cb.isEnabled())
					return;
				cb.actionPerformed(null);
			}
		};
	
	private static ImageIcon getFileIcon()
	{
		if (fileIcon == null)
			fileIcon = Skin.findImage("Jukebox.FileIcon.ComboSmall");
		
		return fileIcon;
	}
	
	protected SearchableComboBox(
		Skin skin,
		ComponentComboBox comp, 
		FrameComboBox frame, 
		Insets margins, 
		FrameBorder border) 
	{
		super(skin, comp, frame, margins, border);
	}
	
	private Component getEditorComponent()
	{
		ComboBoxEditor ed = getEditor();
		return ed == null ? null : ed.getEditorComponent();
	}
	
	/**
	 * The skin's children are hidden in create, so the editor is painted here after them to stay
	 * visible.
	 */
	protected void paintChildren(Graphics g)
	{
		super.paintChildren(g);

		// now paint the editor
		getEditor().getEditorComponent().paint(g);
	}
	
	/**
	 * There may be no editor yet, for example before create sets one, so the color reaches the
	 * editor component only if one exists.
	 */
	public void setForeground(Color c)
	{
		Component comp = getEditorComponent();
		if (comp != null)
			comp.setForeground(c);
		super.setForeground(c);
	}
	
	public void setBackground(Color c)
	{
		Component comp = getEditorComponent();
		if (comp != null)
			comp.setBackground(c);
		super.setBackground(c);
	}

	public static int getFileIconWidth()
	{
		ImageIcon icon = getFileIcon();
		return icon == null ? 0 : icon.getIconWidth();
	}

	/**
	 * Works only with ListComboBoxUI and changes the popup highlight, not the combo's selected
	 * item; an index of 0 or more opens the popup and scrolls to it, and -1 clears the highlight
	 * and closes the popup.
	 */
	public void selectItem(int idx)
	{
		Object extUI = ui;
		if (extUI instanceof ListComboBoxUI)
		{
			ListComboBoxUI comboUI = (ListComboBoxUI)extUI;
			JList box = comboUI.getList();
			if (idx >= 0)
			{	// if no popup, pop up the selection in the popup
				if (!isPopupVisible())
					showPopup();
				box.setSelectedIndex(idx);
				box.ensureIndexIsVisible(idx);
			}
			else
			{
				box.setSelectedIndex(-1);
				if (isPopupVisible())
				{	// if popup, close it
					hidePopup();
				}
			}
		}
	}

   /**
    * Gives -1 when the popup is hidden or another UI is installed, so actionPerformed only commits
    * a highlight the user can see.
    */
   public int getHighlightedIndex()
   {
      if (isPopupVisible())
      {
	      Object extUI = ui;
	      if (extUI instanceof ListComboBoxUI)
	      {
	      	ListComboBoxUI comboUI = (ListComboBoxUI)extUI;
	      	JList box = comboUI.getList();
	      	return box.getSelectedIndex();
	      }
      }
      return -1;
   }

   public void actionPerformed(ActionEvent e)
   {
	   int highlightedIndex = getHighlightedIndex();
	   if (highlightedIndex != -1)
	   {
         setSelectedIndex(highlightedIndex);
	   }
	   else
	   {
         // no entry highlighted in the popup
		   super.actionPerformed(e);
	   }
   }
   	
   public static SearchableComboBox create(SkinAPI skinApi, TypeAheadListener combox, boolean enableImages)
   {
		Skin skin = skinApi.getSkin();

		final ComponentComboBox defaultComp = 
		(ComponentComboBox)skin.findTemplate("Default.ComboBox");
		ComponentComboBox comp;
		if (enableImages)
		{
			// Delegates every call to the default template except the base image, which becomes
			// the file icon that rectangleForCurrentValue leaves room for.
			comp =
			new ComponentComboBox()
			{
				public void output()
				{
					defaultComp.output();
				}
				public int getImageIndex(int state)
				{
					return defaultComp.getImageIndex(state);
				}
				public ImageIcon getBaseImage()
				{
					return getFileIcon();
				}
				public int getBaseImageCount()
				{
					return defaultComp.getBaseImageCount();
				}
				public Color getSelectForeground()
				{
					return defaultComp.getSelectForeground();
				}
				public Color getSelectBackground()
				{
					return defaultComp.getSelectBackground();
				}
				public String getBorder()
				{
					return defaultComp.getBorder();
				}
				public Insets getMargins()
				{
					return defaultComp.getMargins();
				}
				public Insets getDropMargins()
				{
					return defaultComp.getDropMargins();
				}
				public boolean getTextOpaque()
				{
					return defaultComp.getTextOpaque();
				}
				public boolean getButtonStretched()
				{
					return defaultComp.getButtonStretched();
				}
			};
		}
		else
		{
			comp = defaultComp;
		}

		final FrameComboBox frame = new FrameComboBox();
		FrameBorder border = skin.findBorder(comp.getBorder());

		final SearchableComboBox box =
		new SearchableComboBox(
			skin, 
			comp, 
			frame, 
			frame.getBorderInsets(skin, comp),
			border);

		frame.realizeComponent(skin, box, comp);

		box.getBaseComponent().setFocusable(true);
		box.setUI(new ListComboBoxUI(skin));
      // even though we are now displayed as an editable textfield, we
      // have to hide the real component, because otherwise it will overwrite
      // our editor when it is repainted...
      Component[] children = box.getComponents();
      for (int i = 0; i < children.length; i++)
			children[i].setVisible(false);

	   box.getActionMap().put("enterPressed", enterAction);

      box.setEditor(
      new BasicComboBoxEditor()
      {
         {
            // The instance initializer swaps the editor field of BasicComboBoxEditor for a skin
            // text field with 4 pixels of left padding.
            editor = skinApi.getUtility().createTemplateTextField();
            editor.setBorder(new EmptyBorder(0,4,0,0));
         }
      });
		
		// Must come after setEditor, because bindCombo attaches its key listener to the current
		// editor component.
		if (combox != null)
			combox.bindCombo(box);
		box.setEditable(true);
		return box;
   }	

	private static class ListComboBoxUI extends SkinComboBoxUI
	{
		public ListComboBoxUI(Skin skin)
		{
			super(skin);
		}
		public JList getList()
		{
			return listBox;
		}	
		/**
		 * Keeps the right side of the box free for the base image; with no image the whole width
		 * is used.
		 */
		protected Rectangle rectangleForCurrentValue()
		{
	      ImageIcon baseImage = ((ComponentComboBox)((SearchableComboBox)(Object)comboBox).
	      	                getComponentTemplate()).getBaseImage();
	      int iconWidth = baseImage == null ? 0 : baseImage.getIconWidth();
		   return new Rectangle(0, 0, 
	         	comboBox.getWidth() - iconWidth,
	        		comboBox.getHeight());
		}
		
		/**
		 * Up and Down move only the popup highlight and stop at the first and last item; from no
		 * highlight (-1), Down goes to item 0 and Up does nothing.
		 */
		protected void selectNextPossibleValue()
		{
			int si = listBox.getSelectedIndex();

			if (si < comboBox.getModel().getSize()-1)
			{
				listBox.setSelectedIndex(si + 1);
				listBox.ensureIndexIsVisible(si + 1);
				comboBox.repaint();
			}
		}
		
		protected void selectPreviousPossibleValue()
		{
			int si = listBox.getSelectedIndex();

			if (si > 0)
			{					
				listBox.setSelectedIndex(si - 1);
				listBox.ensureIndexIsVisible(si - 1);
				comboBox.repaint();
			}
		}
	}	
	
	public static class TypeAheadListener extends KeyAdapter
	{
		protected SearchableComboBox combo;
		/**
		 * Run later by keyTyped, so the search sees the editor text after the typed character is
		 * inserted.
		 */
		private final Runnable updater =
		new Runnable()
		{
			public void run()
			{
				updateSelection();
			}
		};

		/**
		 * Moves the listener from the old box's editor to the new one; passing null only unbinds.
		 */
		public void bindCombo(SearchableComboBox box)
		{
			if (combo != null)		// if we already have a box, unbind
				combo.getEditor().getEditorComponent().removeKeyListener(this);
			if (box != null)		// if we have a new box, bind
				box.getEditor().getEditorComponent().addKeyListener(this);
			combo = box;
		}

		/**
		 * Expects items sorted without regard to case, and empty text clears the highlight. The
		 * loop narrows top and bot to an adjacent pair, or to one index on an exact match, and
		 * then picks top if it starts with the text, else bot, else -1. Example with apple,
		 * banana, cherry, date and text "ch": cur 1 moves top to 1, cur 2 moves bot to 2, banana
		 * fails the prefix test, and cherry at 2 is highlighted.
		 */
		protected void updateSelection()
		{   // look up the item using a binary chop
	    	String itemText = combo.getEditor().getItem().toString();
	      if (itemText.length() == 0)
	      {
		      combo.selectItem(-1);
		      return;
	      }
	      int itemCount = combo.getItemCount();
	      if (itemCount == 0)
	         return;
	      else
	      	itemCount--;
	      int top = 0;
	      int bot = itemCount;
	      int cur;
	      int comp;
	      while (bot - top > 1)
	      {
		      cur = (top + bot) >> 1;
	     		comp = combo.getItemAt(cur).toString().compareToIgnoreCase(itemText);
	        	if (comp < 0)
	         	top = cur;
	      	else if (comp > 0)
	           	bot = cur;
	        	else
	        	{
	        		top = bot = cur;
	        		break;
	        	}
	      }

	      // With a single item top equals bot, so itemCount == 0 forces the prefix check instead
	      // of accepting index 0 unchecked.
	      if ((top != bot || itemCount == 0) 
	      && (!combo.getItemAt(top).toString().
	         regionMatches(true, 0, itemText, 0, itemText.length())))
	      {
	         if (!combo.getItemAt(bot).toString().
	            regionMatches(true, 0, itemText, 0, itemText.length()))
	         {
	         	cur = -1;
	         }
	         else
	         {
	            cur = bot;
	         }
	      }
	      else
	      {
	      	cur = top;
	      }
	      combo.selectItem(cur);    
		}

		public void keyTyped(KeyEvent e)
		{
			if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
				return;

			SwingUtilities.invokeLater(updater);
		}
	}
}
