package com.zalrelix.common.dialog.choosers.font;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.ModifiedListCellRenderer;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.services.api.SkinAPI;

/**
 * A chooser panel that shows a series of lists for picking a font. This choosing panel fires
 * selection change events, has methods for getting/setting the font and allows the outside world
 * to register as a confirmation event listener (pressing enter).
 */
public class FontChooser extends BasicChooser {
    
    //declare the file for the loader
    private final static String PANEL_FILE = "font_chooser_panel.xml";

    //the name of the main frame
    private final static String PANEL_ID = "IDF_FONT_CHOOSER_PANEL";

    //sizes to display
    private static final int [] SIZE_OPTIONS = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

    //the default size
    private static final int DEFAULT_SIZE_INDEX = 4;

    //the current size
    private int size = -1;

    //the listener
    private final ChooserListener listener = new ChooserListener();

    //the key components
    protected final InstanceList familyList;
    /**
     * All five components are looked up by id from the loaded panel in the constructor. A
     * component of another type throws ClassCastException at the cast.
     */
    protected final InstanceList faceList;
    protected final InstanceList sizeList;
    protected final InstanceTextField sizeField;
    protected final InstanceTextField sampleField;
	
	/**
	 * Constructs a font chooser inside the specified panel
	 * @param theChooserPanel the panel holding the chooser
	 */
	public FontChooser(SkinAPI skinAPI, JPanel theChooserPanel) {
		
		//call the super
		super(skinAPI, theChooserPanel);

        //load it up
		loadFrame(PANEL_ID, PANEL_FILE, listener);

        //----- SET UP SAMPLE ----- //

        //set up the sample text
        sampleField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Sample");

        //set the sample text
        String sampleText = CommonResourceLoader.getString(skinAPI, "IDS_FCP_SAMPLE_TEXT");
        sampleField.setText(sampleText);

        //---- SET UP TEXT FIELD ----//
        sizeField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Size");

        //listen to doument for size changes
        sizeField.getDocument().addDocumentListener(listener);

        //---- DEFINE THE LISTS -----//
        
        //grab the size list
        sizeList = (InstanceList)findComponent(PANEL_ID, "List.Sizes");

        //create a list model of our number objects
        DefaultListModel sizeListModel = new DefaultListModel();
        for (int i=0; i<SIZE_OPTIONS.length; i++) {
            // Sizes are stored as Integer objects. changedUpdate matches them with
            // setSelectedValue(new Integer(size)), which compares by equals.
            sizeListModel.addElement(new Integer(SIZE_OPTIONS[i]));
        }

        //set the model
        sizeList.setModel(sizeListModel);

        //add listener
        sizeList.addListSelectionListener(listener);
        sizeList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        //------- DEFINE THE FONTS ------//

        //grab the family list
        familyList = (InstanceList)findComponent(PANEL_ID, "List.Families");

        //set up the model
        DefaultListModel familyListModel = new DefaultListModel();
        // The model starts empty and is filled after the font loop below.
        familyList.setModel(familyListModel);

        //configure
        familyList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        familyList.addListSelectionListener(listener);

        //----- SET UP THE TYPEFACE LIST ----//
        
        //grab typeface list
        faceList = (InstanceList)findComponent(PANEL_ID, "List.Faces");
        faceList.addListSelectionListener(listener);

        //set the renderer *over* the swing renderer
        faceList.setCellRenderer(new FaceCellRenderer(faceList.getCellRenderer()));

        //configure the selection model
        faceList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //------ POPULATE WITH CONTENT -----//

        //grab the environment, the fonts and a sorted tree map
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font [] fonts = env.getAllFonts();
        // Keying by family name sorts the families in String order, which is case-sensitive.
        TreeMap familySortedMap = new TreeMap();

        //loop it up and handle
        for (int i=0; i<fonts.length; i++) {
            // getAllFonts returns one Font per face. Faces that share a family name are grouped
            // into a single FontFamily.
            String fontName = fonts [i].getFamily();
            FontFamily familyObj = (FontFamily)familySortedMap.get(fontName);
            if (familyObj == null) {
                familyObj = new FontFamily();
                familySortedMap.put(fontName, familyObj);
            }
            familyObj.addFont(fonts [i]);
        }

        //write to lists
        Iterator iterator = familySortedMap.values().iterator();
        while (iterator.hasNext()) {
            Object family = iterator.next();
            // setSelectedFont finds these entries by comparing toString() with Font.getFamily().
            familyListModel.addElement(family);
        }

        //add key listeners
        familyList.addKeyListener(listener);
        // Pressing Enter in any of the five components confirms, once a font is resolved.
        faceList.addKeyListener(listener);
        sizeList.addKeyListener(listener);
        sizeField.addKeyListener(listener);
        sampleField.addKeyListener(listener);
        
        //set the family list as active
        familyList.requestFocus();
	}
    
    /**
     * Updates the font selection generically including the selected font and the
     * size font.
     */
    private void updateSelection() {
        
        //get the font and set it
        Font selectedFont = getSelectedFont();
        // getSelectedFont is null while no face is selected or the size is not positive, such as
        // an empty or non-numeric size field. The sample then keeps its previous font, and
        // confirmation is disabled.
        if (selectedFont != null) sampleField.setFont(selectedFont);

        //enable the button if the font isn't null
        enableConfirmation(selectedFont != null);
        
        //fire an event
        fireSelectionChangeEvent();
    }

    /**
     * Returns the selected font or null if no font is selected.
     * @return the selected font
     */
    public Font getSelectedFont() {

        //grab font
        Font font = (Font)faceList.getSelectedValue();

        //check the font
        return (font == null || size <= 0) ? null : font.deriveFont((float)size);            
    }

    /**
     * Set the font to be selected. If the argument is null, the entries are cleared. If
     * the font could not be resolved within the UI, then nothing further occurs. An exception
     * isn't thrown, because the user can always click cancel.
     */
    public void setSelectedFont(Font theFont) {
        
        //check
        if (theFont != null) {
            
            //grab the drop list and find the font
            String familyName = theFont.getFamily();
            ListModel fontFamiliesModel = familyList.getModel();
            int foundIndex = -1;
            FontFamily foundFamily = null;
            for (int i=0; i<fontFamiliesModel.getSize(); i++) {

                //get the font
                Object object = fontFamiliesModel.getElementAt(i);
                // The first family whose text equals the name wins. An unknown family leaves
                // everything unchanged.
                if (object.toString().equals(familyName)) {
                    foundIndex = i;
                    foundFamily = (FontFamily)fontFamiliesModel.getElementAt(i);
                    break;
                }
            }

            //sanity check
            if (foundIndex == -1) return;

            //set the selected font family into the list
            familyList.removeListSelectionListener(listener);
            // The listener is detached so valueChanged does not swap in the face model, select
            // face 0 or force the default size. The faces are attached by hand below.
            familyList.setSelectedIndex(foundIndex);
            familyList.addListSelectionListener(listener);

            //ensure visibility
            familyList.ensureIndexIsVisible(foundIndex);

            //attach that list
            ListModel facesModel = foundFamily.getFaces();
            faceList.setModel(facesModel);

            //look for the face
            foundIndex = -1;
            // Faces match on exact font name. If none match, the family stays selected with no
            // face. Selecting the face fires updateSelection through faceList's listener. Setting
            // the size text fires changedUpdate, which parses the size and syncs sizeList.
            for (int i=0; i<facesModel.getSize(); i++) {

                //check the font name
                if (((Font)facesModel.getElementAt(i)).getFontName().equals(theFont.getFontName())) {
                    foundIndex = i;
                    break;
                }
            }

            //if the name couldn't be resolved, return
            if (foundIndex == -1) return;

            //select the item
            faceList.setSelectedIndex(foundIndex);

            //ensure visibility
            faceList.ensureIndexIsVisible(foundIndex);

            //force a size update
            sizeField.setText(String.valueOf(theFont.getSize()));

        } else {

            //clear things
            familyList.getSelectionModel().clearSelection();
            faceList.getSelectionModel().clearSelection();
            // An empty size field parses to -1 in changedUpdate, so getSelectedFont then returns
            // null.
            sizeField.setText(null);
        }
    }

    /**
     * Listens and updates attributes.
     */
    private class ChooserListener extends KeyAdapter implements ApplicationCallback, ListSelectionListener, DocumentListener {
        
        /**
         * No action.
         */
        public void parseAction(InstanceQuery theQuery, String [] theTokens, int theIndex) {}

        /**
         * Listens to selected items in the family, face and size lists.
         */
        public void valueChanged(ListSelectionEvent e) {

            //based on the source
            if (e.getSource() == familyList) {

                //get font
                FontFamily family = (FontFamily)familyList.getSelectedValue();
                if (family != null) {
                    faceList.setModel(family.getFaces());

                    //set the first as selected
                    if (!family.getFaces().isEmpty()) {
                        // Selecting face 0 fires faceList's listener. If size is still unset,
                        // sizeList index 4, which is 12, is picked, and its text flows through the
                        // document listener.
                        faceList.setSelectedIndex(0);

                        //pick the default size if none is set yet
                        if (size <= 0) sizeList.setSelectedIndex(DEFAULT_SIZE_INDEX);
                    }
                }

            } else if (e.getSource() == faceList) {

                //force a selection update
                updateSelection();
                
            } else {

                //get the size
                Integer fontSize = (Integer)sizeList.getSelectedValue();
                if (fontSize != null) {
                    // The size is not stored here. Writing the text triggers changedUpdate, which
                    // parses it and stores it.
                    sizeField.setText(fontSize.toString());
                }
            }
        }

        /**
         * Reads in the size.
         */
        public void changedUpdate(DocumentEvent e) {

            //store size and get new size
            int oldSize = size;
            try {
                // Empty text, non-digits or a value out of int range all become -1. Zero and
                // negative numbers are kept, but getSelectedFont rejects them.
                size = Integer.parseInt(sizeField.getText());
            } catch (NumberFormatException ex) {
                size = -1;
            }
            
            //set it
            if (size != oldSize) {
                // The listener is detached so selecting the value does not call valueChanged. That
                // would write to the size field while its document is still notifying listeners,
                // which Swing rejects. clearSelection comes first because setSelectedValue leaves
                // the old selection when nothing matches, for example 13.
                sizeList.removeListSelectionListener(this);
                sizeList.getSelectionModel().clearSelection();
                sizeList.setSelectedValue(new Integer(size), true);
                sizeList.addListSelectionListener(this);
                
                //update the selection
                updateSelection();
            }
        }

        /**
         * Same as change update
         */
        public void insertUpdate(DocumentEvent e) {
            // Inserts and removals both re-parse the whole text through changedUpdate.
            changedUpdate(e);
        }

        /**
         * Same as change update
         */
        public void removeUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        /**
         * Confirms the selected font when the user hits enter
         */
        @Override
        public void keyPressed(KeyEvent e) {
            
            //check
            if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedFont() != null) {
                
                //fire a confirmation, and consume
                fireConfirmationEvent();
                // The Enter key is consumed so it is not handled further after confirming.
                e.consume();
            }
        }
    }

    /**
     * Renders each face with the typeface name.
     */
    private static class FaceCellRenderer extends ModifiedListCellRenderer {
        
        /**
         * Wraps the list's existing renderer and only changes its text.
         */
        public FaceCellRenderer(ListCellRenderer theBaseRenderer) {
            super(theBaseRenderer);
        }

        @Override
        protected void modify(Component theBasicComponent, Object theValue) {

            //cast
            Font font = (Font)theValue;

            //grab label
            JLabel label = (JLabel)theBasicComponent;
            // Both casts assume a Font value and a JLabel from the base renderer. Otherwise they
            // throw ClassCastException.
            label.setText(font.getFontName());
        }
    }
}
