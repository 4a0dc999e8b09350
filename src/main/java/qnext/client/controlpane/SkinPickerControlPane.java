/*
 * Lets the user browse the skin jars in the install path's skins folder, preview one and make it
 * the default. loadSkinFiles scans the folder, and addSkin loads each jar not yet known into
 * skinsByPath. refreshSkinList copies the entries into the list sorted by name. The list's
 * selection listener calls updateSelection, which fills the preview and description and sets
 * whether select is enabled. "apply" saves the chosen jar's path, relative to skins and without
 * ".jar", as the default skin and writes the config. "refresh" rescans and keeps the chosen name,
 * and "restart" restarts the application.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceRadioButton;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

public class SkinPickerControlPane extends DefaultControlPaneBridge
{
	private QNextServer client = null;
	private SkinControlPanel controlPane = null;
	private InstanceList skinList = null;
	private InstanceImage previewImage = null;
	private InstanceLabel descriptionLabel = null;
	private InstanceQuery selectButton = null;
	/**
	 * Maps absolute jar path to its SkinEntry; loadSkinFiles skips paths already here, so only
	 * "refresh", which clears it, reloads a jar.
	 */
	private Hashtable skinsByPath = new Hashtable();
	/**
	 * Null whenever the list has no selection; apply does nothing then.
	 */
	private SkinEntry selectedSkin = null;
	private SkinAPI skinApi = null;
	/**
	 * Default skin at construction time, compared in updateSelection so select stays enabled once
	 * the default has been changed.
	 */
	private String initialSkinId = null;

	public SkinPickerControlPane(QNextServer client)
	{
		this.client = client;
		skinApi = new SkinAPI(client);
		initialSkinId = client.getDefaultSkin();
	}

	/**
	 * A jar that fails to load as a Skin is dropped without a message and never listed.
	 */
	private void addSkin(String skinFilePath)
	{
		try
		{
			SkinEntry entry = new SkinEntry(skinFilePath, new Skin(client.nodeListener, skinFilePath, true, false));
			skinsByPath.put(skinFilePath, entry);
		}
		catch(Exception ex)
		{
		}
	}

	private void loadSkinFiles()
	{
		// No separator is added, so the install path must already end with one; apply later builds
		// "skins/" on the same prefix.
		String basePath = client.getInstallPath() + "skins";
		
		try
		{
		File baseDir = new File(basePath);

			if(baseDir == null)
				return;

		File files[] = baseDir.listFiles();

			// listFiles gives null when the folder is missing or unreadable; the map is then left
			// as it is.
			if(files == null)
				return;

			for(int i = 0; i < files.length; ++i)
			{
				// Case-sensitive test on the bare suffix "jar".
				if(files[i].getName().endsWith("jar"))
				{
					try
					{
						if(!skinsByPath.containsKey(files[i].getAbsolutePath()))
							addSkin(files[i].getAbsolutePath());
					}
					
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void refreshSkinList()
	{
		if(skinList == null)
			return;

	int i = 0;
	// Arrays.sort uses SkinEntry.compareTo, so the list is ordered by skin name.
	Object [] list = new Object[skinsByPath.size()];
	Enumeration e = skinsByPath.elements();

		while(e.hasMoreElements())
			list[i++] = e.nextElement();

		Arrays.sort(list);
		skinList.setListData(list);
	}

	private void selectSkinNamed(String name)
	{
		if(skinList == null)
			return;

		// Case-insensitive; the first match wins, and no match leaves the selection as it was.
		for(int i = 0; i < skinList.getModel().getSize(); ++i)
		{
			if(((SkinEntry)skinList.getModel().getElementAt(i)).name.equalsIgnoreCase(name))
			{
				skinList.setSelectedIndex(i);
				break;
			}
		}		
	}

	private void updateSelection()
	{
		if(skinList.getSelectedIndex() < 0)
		{
			if(descriptionLabel != null)
				descriptionLabel.setText(client.skin.findStringTableEntry("controlpanel.skinsel.Select_a_skin_from"));

			if(previewImage != null)
				previewImage.setIcon(null);

			selectedSkin = null;
		}

		else
		{
			SkinEntry entry = (SkinEntry) skinList.getModel().getElementAt(skinList.getSelectedIndex());

			if(descriptionLabel != null)
				descriptionLabel.setText(entry.description);

			if(previewImage != null)
				previewImage.setIcon(entry.previewIcon);

			selectedSkin = entry;
		}

		// Update the enabled state of the select button
		boolean enable = false;
		// Enabled only with a selection that either differs from the running skin or follows a
		// change of the default. Example: running and initial default "Blue"; picking "Blue"
		// disables, picking "Red" enables; after Red is applied the default differs, so even
		// "Blue" enables.
		if (selectedSkin != null)
		{
			if (!selectedSkin.name.equalsIgnoreCase(client.skin.getName()))
			{
				enable = true;
			}
			if (!initialSkinId.equalsIgnoreCase(client.getDefaultSkin()))
			{
				enable = true;
			}
		}
		selectButton.getBaseComponent().setEnabled(enable);
		// Called after the label and icon change so the layout fits the new content.
		controlPane.getSkinContentPane().resizeComponents();
	}

	/**
	 * initialize()
	 */
	public boolean	initialize	(SkinControlPanel thePane, FrameTemplate frame)
	{
		controlPane = thePane;
		skinList = (InstanceList) controlPane.findComponent(frame, "SKIN_PICKER.local", InstanceList.class);
		previewImage = (InstanceImage) controlPane.findComponent(frame, "SKIN_PICKER.preview", InstanceImage.class);
		descriptionLabel = (InstanceLabel) controlPane.findComponent(frame, "SKIN_PICKER.description", InstanceLabel.class);
		// Components are looked up before the listener is added, since selecting below calls
		// updateSelection, which uses selectButton and controlPane.
		selectButton = controlPane.findComponent(frame, "SKIN_PICKER.select");

		if(skinList != null)
		{
			skinList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Reacts once per finished selection change and ignores intermediate adjusting
					// events.
					if(!e.getValueIsAdjusting())
						updateSelection();
				}
			});

			skinList.setCellRenderer(new SkinCellRenderer());
			loadSkinFiles();
			refreshSkinList();
			// Preselects the running skin, which fires the listener and fills preview and
			// description.
			selectSkinNamed(client.skin.getName());
		}

		// The list is set up whenever it exists, but false is returned if any of the four
		// components is missing.
		return skinList != null && previewImage != null && descriptionLabel != null && selectButton != null;
	}

	/**
	 * parseAction()
	 */
	public void	parseAction	(InstanceQuery source, String[] query, int offset)
	{
		if(offset > 2)
		{
			if (query[2].equalsIgnoreCase("apply"))
			{
				if (selectedSkin != null)
				{
					String basePath = client.getInstallPath() + "skins/";
					// Only the prefix length is used, so separators may differ. Example: install
					// "/app/", jar "/app/skins/Red.jar" gives "Red.jar", and then "Red" below.
					String shortPath = selectedSkin.path.substring(basePath.length()).replace('\\', '/');

					if (shortPath.toLowerCase().endsWith(".jar"))
					{
						shortPath = shortPath.substring(0, shortPath.length() - 4);
						client.setDefaultSkin(shortPath);
						client.writeConfig();

						// Run after the default changes so the select button state is re-evaluated
						// against the new default.
						updateSelection();

						controlPane.activateRequest("SKIN_CONFIRM");
					}
				}
			}

			else if(query[2].equalsIgnoreCase("restart"))
				client.nodeListener.applicationRestart();

			else if(query[2].equalsIgnoreCase("refresh"))
			{
			// Falls back to the running skin when nothing is selected.
			String choice = client.skin.getName();

				if(selectedSkin != null)
					choice = selectedSkin.name;

				controlPane.setBusy(true);
				// Clearing forces every jar to load again, so changed or removed files show up.
				skinsByPath.clear();
				loadSkinFiles();
				refreshSkinList();

				selectSkinNamed(choice);
				controlPane.setBusy(false);
			}
	
			else if(query[2].equalsIgnoreCase("cancel"))
			{
				if(client.getAccounts().isLoggedOn())
					controlPane.setVisible(false);
				else
					controlPane.activateRequest("LOGON");
			}
		}
	}

	public InstanceQuery	getInitialFocus	()
	{
		return skinList;
	}

	/**
	 * activate()  Called when the requested frame displays
	 */
	public void	activate	()
	{
		controlPane.getStatusControl().setStatus("");
	}

	public void hide()
	{
		if (controlPane != null)
		{
			controlPane.releaseModal();
		}
	}

	public void show()
	{
	}

	/**
	 * Holds a skin's metadata read at load time; it is displayed and sorted by name through
	 * toString.
	 */
	private class SkinEntry implements Comparable
	{
		public ImageIcon previewIcon = null;
		public ImageIcon icon = null;
		public String name = null;
		public String path = null;
		public String description = null;
		public String author = null;
		public String version = null;

		public SkinEntry(String filePath, Skin nextSkin)
		{
			previewIcon = nextSkin.getPreview();
			name = nextSkin.getName();
			path = filePath;
			description = nextSkin.getDescription();
			author = nextSkin.getAuthor();
			version = nextSkin.getVersion();
			icon = nextSkin.getIcon();
		}

		public String toString()
		{
			return name;
		}

		public int compareTo(Object rhs)
		{
			return toString().compareTo(rhs.toString());
		}
	}

	/**
	 * A single row panel is built on the first call and reused for every row; the label from the
	 * superclass is the renderer itself, so adding it once is enough.
	 */
	private class SkinCellRenderer extends DefaultListCellRenderer
	{
		// Wrapper panel to coordinate template radio button with the displayed contents
		private JPanel rowPanel = null;
		private JPanel contentPanel = null;
		private InstanceRadioButton radioButton = null;

		private boolean isCurrentSkin(SkinEntry rhs)
		{
			return rhs.name.equalsIgnoreCase(client.skin.getName());
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
		JLabel r = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof SkinEntry)
			{
				SkinEntry entry = (SkinEntry)value;
				r.setIcon(entry.icon);
			}

			if (rowPanel == null)
			{
				rowPanel = new JPanel(new BorderLayout());

				contentPanel = new JPanel(new BorderLayout());
				rowPanel.add(contentPanel, BorderLayout.CENTER);

				radioButton = skinApi.getUtility().createTemplateRadioButton();

				contentPanel.setOpaque(false);
				radioButton.setOpaque(false);

				rowPanel.setOpaque(true);

				contentPanel.add(radioButton, BorderLayout.WEST);
				contentPanel.add(r, BorderLayout.CENTER);
			}

			// The radio button marks the running skin, not the list selection; the cast expects
			// every list value to be a SkinEntry.
			radioButton.setSelected(isCurrentSkin((SkinEntry)value));

			// The row panel takes over the label's selection colours and focus border, and the
			// label's border is removed so it is drawn once.
			rowPanel.setBackground(r.getBackground());
			rowPanel.setBorder(r.getBorder());
			r.setBorder(null);
			return rowPanel;
		}
	}
}
