/*
 * Lists the dictionary files found in the install path's dictionaries folder and lets the user
 * switch the server's active dictionary. Names are kept without their ".dic" suffix and matched
 * against server.getDictionaryName() by appending ".dic" and comparing case-insensitively.
 * initialize wires the list, its selection listener and renderer, scans the folder, and selects
 * the dictionary that is currently loaded. parseAction's "apply" loads the selected entry, and
 * "refresh" rescans the folder. The select button is enabled only when the selected entry is not
 * the loaded one. Each row's radio button marks the loaded dictionary, not the list selection.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceRadioButton;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

/**
 * An action implementation for the control panel.
 */

public class DictionaryBridge extends DefaultControlPaneBridge
{
    private QNextServer server = null;
	private SkinControlPanel panel = null;
    private InstanceList dictionaryList = null;
    private InstanceQuery selectButton = null;
    private ImageIcon dictionaryIcon = null;
    /**
     * Names without the ".dic" suffix. Entries are only ever added, so a rescan never drops a
     * dictionary already listed.
     */
    private ArrayList dictionaries = new ArrayList();
    private SkinAPI skinApi = null;
    private String currentDictionary = null;

    public DictionaryBridge(QNextServer server)
    {
        this.server = server;
        skinApi = new SkinAPI(server);
        currentDictionary = server.getDictionaryName();
    }

    /**
     * Strips a trailing ".dic", so "english.dic" becomes "english". Duplicates are skipped, so
     * repeated scans do not grow the list.
     */
    private void addDictionary(String dictionary)
    {
        if (dictionary.endsWith(".dic"))
            dictionary = dictionary.substring(0, dictionary.length() - 4);
        
        if (!dictionaries.contains(dictionary))
            dictionaries.add(dictionary);
    }
    
    private void scanDictionaries()
    {
        // The folder name is appended with no separator, so this relies on the install path ending
        // in one.
        String dicPath = server.getInstallPath() + "dictionaries";
        
        try {
            File dicRoot = new File(dicPath);
            if (dicRoot == null)
                return;
                
            File filenames[] = dicRoot.listFiles();
            // listFiles returns null when the folder is missing or is not a directory; the scan
            // then adds nothing.
            if (filenames == null)
                return;
                
            for (int i = 0; i < filenames.length; i++) {
                // The filter checks for "dic" without the dot, so a file named "xdic" passes and
                // is stored unchanged as "xdic".
                if (!filenames[i].getName().endsWith("dic"))
                    continue;
                
                // Each file gets its own try, so one failing name does not stop the rest of the
                // scan.
                try {
                    addDictionary(filenames[i].getName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void refreshList()
    {
        if (dictionaryList == null)
            return;

        Object dicArray[] = dictionaries.toArray();
        // Only this array copy is sorted, using String natural order, which is case-sensitive. The
        // dictionaries list keeps its scan order.
        Arrays.sort(dicArray);
        dictionaryList.setListData(dicArray);
    }
    
    private void selectDictionary(String name)
    {
        if (dictionaryList == null)
            return;
            
        // Selects the first entry whose name plus ".dic" matches case-insensitively. With no
        // match, the current selection is left as it is.
        for (int i = 0; i < dictionaryList.getModel().getSize(); i++) {
            String dictionaryName = (String) dictionaryList.getModel().getElementAt(i);
            if (name.equalsIgnoreCase(dictionaryName + ".dic")) {
                dictionaryList.setSelectedIndex(i);
                break;
            }
        }
    }
    
    private void updateSelectButton()
    {
        boolean enable = false;
        
        // Takes the selected row, if any. For example, with the server on "English.dic" and
        // "english" selected, the names match and the button stays disabled.
        if (dictionaryList.getSelectedIndex() >= 0) {
            String selectDictionary = (String) dictionaryList.getModel().
                getElementAt(dictionaryList.getSelectedIndex());
                
            if (!server.getDictionaryName().equalsIgnoreCase(selectDictionary + ".dic"))
                enable = true;
        }
            
        if (selectButton != null)
            selectButton.getBaseComponent().setEnabled(enable);
    }
    
	public boolean initialize(SkinControlPanel panel,
		FrameTemplate	template)
	{
		this.panel = panel;
		panel.getSkin();
        // One icon object is shared by every row the renderer draws.
        dictionaryIcon = Skin.findImage("Image.Dictionary");

        dictionaryList = (InstanceList) panel.findComponent(
            template, "DICTIONARY_SELECT.local", InstanceList.class);
        selectButton = panel.findComponent(
            template, "DICTIONARY_SELECT.select");

        if (dictionaryList != null) {
		    dictionaryList.addListSelectionListener(new ListSelectionListener() {
		        public void valueChanged(ListSelectionEvent e)
		        {
		            // Intermediate events during a drag are skipped, so the button is updated once
		            // the selection settles.
		            if (!e.getValueIsAdjusting())
		                updateSelectButton();
		        }
		    });
            dictionaryList.setCellRenderer(new DictionaryCellRenderer());
            // The order matters: scan, then fill the model, then select, because selectDictionary
            // searches the model.
            scanDictionaries();
            refreshList();
            
            selectDictionary(server.getDictionaryName());
        }
            
		// The list is filled even when the select button is missing, but initialization then
		// reports failure.
		return (dictionaryList != null && selectButton != null);
	}

	private class DictionaryCellRenderer extends DefaultListCellRenderer
	{
	    private JPanel rowPanel = null;
	    private JPanel radioRow = null;
	    private InstanceRadioButton radioButton = null;
	    
	    public DictionaryCellRenderer()
	    {
	        super();
	    }
	    
	    private boolean isCurrent(String name)
	    {
	        return server.getDictionaryName().equalsIgnoreCase(
	            name + ".dic");
	    }
	    
	    public Component getListCellRendererComponent(JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	    {
	        JLabel rendering = (JLabel) super.getListCellRendererComponent(
	            list, value, index, isSelected, cellHasFocus);
	        rendering.setIcon(dictionaryIcon);
	        
	        // The row panels are built once and reused for every cell. DefaultListCellRenderer
	        // returns itself from the super call, so the same label is added to radioRow only this
	        // one time.
	        if (rowPanel == null) {
                rowPanel = new JPanel(new BorderLayout());
                radioRow = new JPanel(new BorderLayout());
                rowPanel.add(radioRow, BorderLayout.CENTER);

                radioButton = skinApi.getUtility().createTemplateRadioButton();
                
                radioRow.setOpaque(false);
                radioButton.setOpaque(false);
                rowPanel.setOpaque(true);
	            radioRow.add(radioButton, BorderLayout.WEST);
	            radioRow.add(rendering, BorderLayout.CENTER);            
	        }
		        
            // The radio button reflects the server's loaded dictionary, not whether the row is
            // selected.
            radioButton.setSelected(isCurrent((String) value));
            // The label's selection background and focus border move to the outer panel, and the
            // label's own border is cleared so it is not drawn twice.
            rowPanel.setBackground(rendering.getBackground());
            rowPanel.setBorder(rendering.getBorder());
	        rendering.setBorder(null);
	        
	        return rowPanel;

	    }	    
	}

    public void parseAction(InstanceQuery source, String args[], int start)
    {
        if (start <= 2)
            return;

		if (args[2].equalsIgnoreCase("apply")) {
		    // "apply" with no row selected does nothing.
		    if (dictionaryList.getSelectedIndex() < 0)
		        return;

		    String selectDictionary = (String) dictionaryList.getModel().
		        getElementAt(dictionaryList.getSelectedIndex());

            // The suffix is added back for loading. The selection is then set from the name the
            // server reports, and the repaint updates the radio buttons, which depend on server
            // state rather than on list data.
            server.loadDictionary(selectDictionary + ".dic");
            selectDictionary(server.getDictionaryName());
            dictionaryList.repaint();
            updateSelectButton();
		}
        else if (args[2].equalsIgnoreCase("refresh")) {
            scanDictionaries();
            refreshList();
            selectDictionary(server.getDictionaryName());
            dictionaryList.repaint();
		}
    }
    
    public InstanceQuery getInitialFocus()
    {
        return dictionaryList;
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#activate()
     */
    public void activate()
    {
        panel.getStatusControl().setStatus("");
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#hide()
     */
    public void hide()
    {
        if (panel != null)
            panel.releaseModal();
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#show()
     */
    public void show()
    {
    }
}
