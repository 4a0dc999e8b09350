/*
 * Makes a skinned instance list editable in place. It takes over the viewport slot of an existing
 * list, and on F2 or a mouse press it asks the ListItemEditor for a component, lays that component
 * over the row's cell bounds and registers itself as the editor's listener. When the editor
 * reports a stop, the value is written back through an EditableListModel. On a cancel, on Escape,
 * or when permanent focus moves elsewhere in the same window, the overlay is removed. removeEditor
 * resets the editing state in editorComponent and editingRow together. A focus-manager listener is
 * added at the first edit and dropped by removeEditor or removeNotify, and the press that opens an
 * editor is also passed to the editor's deepest child under the pointer.
 */
package qnext.external.services.common.gui.list;

import com.zalrelix.skin.ComponentList;
import com.zalrelix.skin.FrameComponent;
import com.zalrelix.skin.FrameList;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.Skin;

import java.applet.Applet;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class KListEditable extends InstanceList implements CellEditorListener
{
   /**
    * Overlay added as a child of this list while editing; null means no edit is running, which is
    * exactly what isEditing reports.
    */
   protected Component editorComponent = null;
 
   /**
    * Model index of the row being edited, or -1 when none; editingStopped uses it to know where to
    * store the value.
    */
   protected int editingRow = -1;
  
   protected ListItemEditor cellEditor = null;
  
   /**
    * Listener on the focus manager's permanentFocusOwner property; null while not installed, which
    * lets editCellAt add it only once.
    */
   private PropertyChangeListener focusListener = null;
   
  
    
   
   public KListEditable( Skin skin, InstanceList source )
   { 
      // The new list uses the source's component template and insets with a fresh FrameList, so
      // its rows are built like the source's.
      super( skin, (ComponentList)source.getComponentTemplate(),new FrameList(),source.getInsets() );
      // The source's parent must be a JViewport, or the cast in replaceListView fails and
      // construction throws.
      replaceListView( source, KListEditable.this ); 
      installActions( );
   }

   
   private void installActions( )
   {
      // F2 is bound in the focused-component map, while Escape is bound in the ancestor map so it
      // still works when focus sits inside the editor child.
      getActionMap().put( "startEditing", new StartEditingAction( ) );
      getActionMap().put( "cancel", new CancelEditingAction( ) );      
      addMouseListener( new CellMouseHandler( ) );
      getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ), "startEditing" );
      getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" );      
      // FocusLostListener ends editing on focus loss only while this property is exactly
      // Boolean.TRUE.
      putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );
   }

   
  
  
   public void setCellEditor(ListItemEditor cellEditor)
   {
      this.cellEditor = cellEditor;
   }

   public ListItemEditor getCellEditor()
   {
      return cellEditor;
   }
  
   public boolean isEditing()
   {
      return editorComponent != null;
   }
  
   public Component getEditorComponent()
   {
      return editorComponent;
   }
  
   public int getEditingRow()
   {
      return editingRow;
   }
  
   /**
    * Passes the row's model value and selection state to the editor; cellEditor must be non-null,
    * which editCellAt checks before calling.
    */
   public Component createEditorComponent( int row )
   {
      Object cellValue = getModel( ).getElementAt( row );
      boolean selected = isSelectedIndex( row );

      return cellEditor.getListCellEditorComponent(this, cellValue, selected, row);
   }

   
   public void removeEditor()
   {
      // Removing a null listener is a no-op for the focus manager, so this is harmless when no
      // edit was started.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( "permanentFocusOwner", focusListener );
      focusListener = null;
      // With no editor set, the overlay and editingRow are left untouched.
      if ( cellEditor != null )
      {
         cellEditor.removeCellEditorListener(this);
         if( editorComponent != null )
         {
            remove( editorComponent );
         }
         if( editingRow != -1 )
         {
            // Repaints only the area the overlay covered, so the row's normal rendering shows
            // again.
            Rectangle cellRect = getCellBounds( editingRow, editingRow );
            if( null != cellRect )
            {
               repaint( cellRect );
            }
         }
         editingRow = -1;
         editorComponent = null;
      }
   }
  
   /**
    * Any running edit must first stop and commit; if the editor refuses, the current edit stays
    * and false is returned. The row must then lie in range (in a 5-row model, 5 and -1 are
    * rejected) and be editable in the model.
    */
   public boolean editCellAt( int row, EventObject e )
   {
      if( cellEditor != null && !cellEditor.stopCellEditing( ))
      {
         return false;
      }
      if( row < 0 || row >= getModel( ).getSize( ))
      {
         return false;
      }
      if ( !isCellEditable( row ) )
      {
         return false;
      }

      // Installed once and reused for later edits until removeEditor or removeNotify removes it.
      if ( focusListener == null )
      {
         KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
         focusListener = new FocusLostListener( manager );
         manager.addPropertyChangeListener( "permanentFocusOwner", focusListener );
      }

      // The editor decides from the triggering event; the keyboard path passes a null event.
      if( cellEditor != null && cellEditor.isCellEditable( e ))
      {
         editorComponent = createEditorComponent( row );
         if( editorComponent == null )
         {
            removeEditor( );
            return false;
         }
         // The overlay covers exactly the cell bounds of the row.
         editorComponent.setBounds( getCellBounds( row, row ));
         add( editorComponent );
         // Lays out the editor's children at once, before the mouse handler looks up the deepest
         // child at the click point.
         editorComponent.validate( );
         
         // editingRow is set only once the overlay is in place, so a failed attempt leaves it at
         // -1.
         editingRow = row;
         // Registered before startEditing so that a stop or cancel raised while editing reaches
         // this list.
         cellEditor.addCellEditorListener( this );
         cellEditor.startEditing( null );
         return true;
      }
      return false;
   }
  

   public void removeNotify( )
   {
      // Drops the focus listener when the list leaves its hierarchy, so the focus manager keeps no
      // reference to it; the editing state itself is not touched.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( "permanentFocusOwner", focusListener );
      focusListener = null;
      super.removeNotify( );
   }

   public boolean isCellEditable( int row )
   {    
      // A list whose model is not an EditableListModel is never editable.
      if( getModel() instanceof EditableListModel )
      {
         return ((EditableListModel)getModel()).isCellEditable( row );
      }
      else
      {
         return false;
      }
   }

   /**
    * The cast assumes an EditableListModel; it is reached only from editingStopped for a row that
    * passed isCellEditable.
    */
   public void setCellValue( Object value, int row )
   {
      ((EditableListModel)getModel() ).setValueAt( value, row );
   }


   public void editingStopped( ChangeEvent e )
   { 
      if( cellEditor != null )
      {
         // The value and row are read before removeEditor, which resets editingRow to -1.
         Object value = cellEditor.getCellEditorValue( );
         setCellValue( value, editingRow );
         removeEditor( );
      }
   }

   public void editingCanceled( ChangeEvent e )
   {
      removeEditor( );
   }

   
   /**
    * Inner class so isEnabled can check this list; when nothing is being edited the action is
    * disabled and Escape is left to other bindings.
    */
   private class CancelEditingAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         KListEditable list = (KListEditable)e.getSource( );
         // Removes the overlay directly, without calling cancelCellEditing, so the editor itself
         // gets no cancel.
         list.removeEditor( );
      }

      public boolean isEnabled( )
      {
         return KListEditable.this.isEditing( );
      }
   }

   private static class StartEditingAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         KListEditable KEditableList = (KListEditable)e.getSource( );
         // An F2 while the list lacks focus only tries to stop any running edit and takes focus; a
         // further F2 then edits the anchor row.
         if( !KEditableList.hasFocus( ))
         {
            CellEditor cellEditor = KEditableList.getCellEditor( );
            if( cellEditor != null && !cellEditor.stopCellEditing( ))
            {
               return;
            }
            KEditableList.requestFocus( );
            return;
         }
         // The anchor index is -1 when nothing was ever selected, and editCellAt rejects it.
         KEditableList.editCellAt( KEditableList.getSelectionModel( ).getAnchorSelectionIndex( ), null );
      }
   }


    /**
    * Stops, or else cancels, editing when the permanent focus moves
    * from the list to another part of its window.
    */
   class FocusLostListener implements PropertyChangeListener
   {
      KeyboardFocusManager focusManager;

      public FocusLostListener( KeyboardFocusManager focusManager )
      {
         this.focusManager = focusManager;
      }

      /**
       * Runs on every change of the permanent focus owner, whether or not this list is involved.
       */
      public void propertyChange( PropertyChangeEvent e )
      {
         if( !KListEditable.this.isEditing( ))
         {
            return;
         }

         if( KListEditable.this.getClientProperty( "terminateEditOnFocusLost" ) != Boolean.TRUE )
         {
            return;
         }

         // Walks up from the new owner. Reaching this list means focus stayed inside it, for
         // example in the overlay. Reaching a top-level window or a parentless applet ends the
         // walk, and editing ends only when that top level is this list's own root, so focus
         // moving to another window leaves the edit running.
         Component c = focusManager.getPermanentFocusOwner( );
         while( c != null )
         {
            if( c == KListEditable.this )
            {
               // focus remains inside the list
               return;
            }
            else if( ( c instanceof Window ) || ( c instanceof Applet && c.getParent( ) == null ))
            {
               if( c == SwingUtilities.getRoot( KListEditable.this ))
               {
                  // Tries to commit first and cancels only if the editor refuses to stop.
                  if( !KListEditable.this.getCellEditor( ).stopCellEditing( ))
                  {
                     KListEditable.this.getCellEditor( ).cancelCellEditing( );
                  }
               }
               break;
            }
            c = c.getParent( );
         }
      }
   }

   
   private class CellMouseHandler extends MouseAdapter
   {
      /**
       * Deepest child of the editor under the press; the press and the matching release are
       * forwarded to it.
       */
      private Component lastComponent;
    
      /**
       * Whether the last press was handled here; a release without one is handled as a click
       * instead.
       */
      private boolean pressed;

      private void updateTarget( MouseEvent e )
      {
         Component deepest = KListEditable.this.getEditorComponent( );
         Point pp = e.getPoint( );
         // Converts the list-relative point into editor coordinates before searching for the
         // deepest child.
         Point mp = SwingUtilities.convertPoint( KListEditable.this, pp, deepest);
         lastComponent = SwingUtilities.getDeepestComponentAt( deepest, mp.x, mp.y );
      }
    
   
      private boolean forwardEvent(MouseEvent e)
      {
         if (lastComponent != null && KListEditable.this.isEditing())
         {
            // Rebases source and coordinates onto the target child, so it handles the event as if
            // clicked directly.
            MouseEvent lme = SwingUtilities.convertMouseEvent(KListEditable.this, e, lastComponent);
            lastComponent.dispatchEvent( lme );
            return true;
         }
         return false;
      }


      /**
      * Returns true if the MouseEvent should be ignored.
      */
      private boolean shouldIgnore( MouseEvent e )
      {
         return e.isConsumed() || ( !KListEditable.this.isEnabled( ));
      }

   
      /**
      * Starts editing the clicked cell if possible; consumed presses
      * are left alone.
      */
      public void mousePressed(MouseEvent e)
      {
         if (e.isConsumed())
         {
            pressed = false;
            return;
         }
         pressed = true;
         handleClick( e );
      }

      
      void handleClick( MouseEvent e )
      {
         if ( shouldIgnore( e ) )
         {
            return;
         }

         Point p = e.getPoint( );

         // rowBounds is fetched before the -1 check, but it is only used once a valid row is
         // known.
         int row = KListEditable.this.locationToIndex( p );
         Rectangle rowBounds = KListEditable.this.getCellBounds( row, row );

         if (row == -1)
         {
            return;
         }

         // When an edit opens, the same press is forwarded to the editor's child, so one click
         // both opens the editor and acts on it.
         if (KListEditable.this.editCellAt(row, e) )
         {
            updateTarget(e);
            forwardEvent(e);
         }
         else
         {
            if (KListEditable.this.isRequestFocusEnabled())
            {
               KListEditable.this.requestFocus();

               Object source = e.getSource( );

               if( source instanceof KListEditable )
               {
                  KListEditable list = (KListEditable)source;

                  // locationToIndex maps a point below all rows to the nearest row, so the bounds
                  // decide. With the last row spanning y 40 to 59, a click at y 55 selects it,
                  // while a click at y 80 clears the selection from 0 through that row.
                  if ( rowBounds.y + rowBounds.height >= p.y)
                  {
                     list.setSelectedIndex( row );
                  }
                  else
                  {
                     list.removeSelectionInterval( 0, row );
                  }
               }
            }
         }
      }


      /**
      * Forwards the release to the editor component if the press was
      * handled, otherwise treats the release as a click.
      */
      public void mouseReleased( MouseEvent e )
      {
         if (pressed)
         {
            if (shouldIgnore(e))
            {
               return;
            }

            // The release reaches the same child as the press, and then the target is cleared for
            // the next press.
            forwardEvent(e);
            lastComponent = null;
            KListEditable.this.setValueIsAdjusting( false );
         }
         else
         {
            handleClick( e );
         }
      }
   
   }




   public static KListEditable create( Skin skin, InstanceList list )    
   {
     // The constructor already swaps the new list into the source's viewport, so the caller only
     // receives the replacement.
     return new KListEditable( skin, list );
   }
   
   public static KListEditable replaceListView( InstanceList source, KListEditable replacement )
   {
      ((JViewport) source.getParent()).setView( replacement );            // put replacement in viewport in place of source
      // Focusable so the F2 binding in the focused-component map can fire.
      replacement.setFocusable( true );
      FrameComponent fc = replacement.getFrameComponent();
      FrameComponent frame = source.getFrameComponent(); 

     // Copies the source frame's tag, ID, text and tooltip so the replacement stands in for it.
     fc.setTag( frame.getTag() );                    
     fc.setID( frame.getID() );                    
     fc.setText( frame.getText() );    
     fc.setToolTip( frame.getToolTip() );   

      return replacement;
   }
   
  
}
