package qnext.external.services.common.gui.filetransferdialog.skin;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.external.services.common.gui.filetransferdialog.rows.TransferTableModel;
import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.common.gui.skin.SkinStateBase;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.common.gui.table.value.DateValue;

/**
 * View over the skinned file transfer dialog. The action controls sit in components at the *_INDEX
 * slots, and a slot stays null when its skin key is not found.
 */
public class TransferDialogView extends SkinStateBase
{
	public static final int ADD_INDEX=0;
	public static final int ACCEPT_INDEX=1;
	public static final int REMOVE_INDEX=2;
	public static final int PAUSE_INDEX=3;
	public static final int VIEW_INDEX=4;
	public static final int EXPLORE_INDEX=5;
	public static final int OPTIONS_INDEX=6;
	public static final int AUTO_ACCEPT_INDEX=7;
	/**
	 * Sizes the components array; a new slot needs an index below this value and an increase here.
	 */
	public static final int SLOT_COUNT=8;

	private JComponent[] components = new JComponent[SLOT_COUNT];
	
	private InstancePanel mainPanel;
	private AbstractButton closeButton;
	private InstanceTable fileTable;
	private ImageIcon icon;

	/* (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinStateBase#onInitialized()
	 */
	@Override
	protected void onInitialized()
	{
		setMode(1);
		
		// state holds the MenuSkin returned by createState, which here is always
		// TransferDialogSkin.
		TransferDialogSkin skin = (TransferDialogSkin)state;
		this.mainPanel = (InstancePanel) findComponent2(skin.mainPanelKey);
		this.components[REMOVE_INDEX] = (InstanceButton) findComponent2(skin.removeButtonKey);
		this.components[PAUSE_INDEX] = (InstanceButton) findComponent2(skin.pauseButtonKey);
		this.components[VIEW_INDEX] = (InstanceButton) findComponent2(skin.viewButtonKey);
		this.components[EXPLORE_INDEX] = (InstanceButton) findComponent2(skin.exploreButtonKey);
		this.components[OPTIONS_INDEX] = (InstanceButton) findComponent2(skin.optionsButtonKey);
		this.components[ADD_INDEX] = (InstanceButton) findComponent2(skin.addButtonKey);
		this.components[ACCEPT_INDEX] = (InstanceButton) findComponent2(skin.acceptButtonKey);
		this.components[AUTO_ACCEPT_INDEX] = (InstanceCheckBox) findComponent2(skin.autoAcceptKey);
		
		// Runs after every slot is looked up. Empty slots are skipped, so missing controls do not
		// stop initialization.
		resizeComponents();
		
		// make the table cell selectionable
		this.fileTable = (InstanceTable) findComponent2(skin.tableFilesKey);
		// The table is wrapped for cell selection. From here on, fileTable refers to the wrapper,
		// so setModel and getFileTable act on it.
		CellSelectionTable tableManager = new CellSelectionTable(this.getSkinApi(), fileTable);
		tableManager.setupSelection();
		tableManager.setupListeners();
		// And use the modified table you get back:
		fileTable = tableManager;
		// the time left is drawn by the renderer its value hands out
		fileTable.setDefaultRenderer(DateValue.class, DateValue.newRenderObject());

		this.closeButton = (AbstractButton) findComponent2(skin.closeButtonKey);
		
		this.icon = Skin.findImage(skin.fileIconKey);
	}

	/**
	 * @return Returns the removeButton.
	 */
	public AbstractButton getRemoveButton()
	{
		return (AbstractButton) this.components[REMOVE_INDEX];
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinStateBase#createState()
	 */
	@Override
	protected MenuSkin createState()
	{
		return TransferDialogSkin.getInstance();
	}

	/**
	 * @param key The filter string 
	 * @param state The state to set for the key
	 */
	public void setOptionState(String key, boolean state)
	{
		// Sends "key=true" or "key=false" to the skin. For example, setOptionState("Filter", true)
		// sends "Filter=true".
		getSkinApi().getSkin().performStateAction(getSkinFrame(), key + "=" + state);
	}


	/**
	 * @return Returns the pauseButton.
	 */
	public AbstractButton getPauseButton()
	{
		return (AbstractButton) this.components[PAUSE_INDEX];
	}

	/**
	 * @return Returns the nullImage.
	 */
	@Override
	public ImageIcon getNullImage()
	{
		// The file icon also serves as the null image.
		return icon;
	}

	/**
	 * @return Returns the viewButton.
	 */
	public AbstractButton getViewButton()
	{
		return (AbstractButton) this.components[VIEW_INDEX];
	}

	/**
	 * @return Returns the exploreButton.
	 */
	public AbstractButton getExploreButton()
	{
		return (AbstractButton) this.components[EXPLORE_INDEX];
	}

	/**
	 * @return Returns the optionsButton.
	 */
	public AbstractButton getOptionsButton()
	{
		return (AbstractButton) this.components[OPTIONS_INDEX];
	}

	/**
	 * Attach the given model to the center table
	 * @param model The model to attach
	 */
	public void setModel(TransferTableModel model) {
		fileTable.setModel(model);	
	}
	
	public AbstractButton getAcceptButton() {
		return (AbstractButton) this.components[ACCEPT_INDEX];
	}

	/**
	 * @return Returns the auto-accept checkbox.
	 */
	public InstanceCheckBox getAutoAcceptCheckBox()
	{
		return (InstanceCheckBox) this.components[AUTO_ACCEPT_INDEX];
	}

	/**
	 * @return Returns the closeButton.
	 */
	public AbstractButton getCloseButton()
	{
		return closeButton;
	}

	/**
	 * @return Returns the fileTable.
	 */
	public InstanceTable getFileTable()
	{
		return fileTable;
	}

	/**
	 * @return Returns the mainPanel.
	 */
	public InstancePanel getMainPanel()
	{
		return mainPanel;
	}

	/**
	 * @return A vector holding the file icon
	 */
	public Vector getIcons()
	{
		Vector v = new Vector();
		v.add(icon);
		
		return v;
	}
	
	
	/**
	 * Sets the bounds of a component, keeping its X and Y
	 * @param comp Component index
	 */
	public void showComponentAt(int comp)
	{
		// Indices outside 0 to SLOT_COUNT-1 are ignored without error. The slot must already be
		// loaded.
		if (comp<0 || comp>= components.length) 
		{
			return;
		}
		InstanceQuery query = (InstanceQuery)components[comp];

		// Keeps the current x and y and sets both width and height to "0".
		this.setComponentBounds(query,
				query.getFrameComponent().getBounds().getX(),
				query.getFrameComponent().getBounds().getY(),
				"0","0");
	}
	
	/**
	 * Sets width and height of all loaded components to "-1".
	 */
	private void resizeComponents()
	{
		// Sets each loaded slot's width and height to "-1", then revalidates it.
		for (int component = 0; component < components.length; component++) 
		{
			if (components[component] == null)
			{
				continue;
			}
			InstanceQuery query = (InstanceQuery) components[component];
			query.getFrameComponent().getBounds().setWidth("-1");
			query.getFrameComponent().getBounds().setHeight("-1");
			
			components[component].validate();
		}
	}

	public AbstractButton getAddButton()
	{
		return (AbstractButton) this.components[ADD_INDEX];
	}
}
