/*
 * A chooser panel that lists sounds and lets the user play, add and remove them. Rows hold the
 * built-in keys passed to the constructor, followed by user-added WAV files taken from a static,
 * class-locked sorted map that every chooser instance shares. deserialize fills that map once from
 * an XML file under the account path, and serialize writes it back only after an add or remove.
 * Playback runs on its own thread, and a volatile flag stops it. Entries loaded by deserialize
 * appear only in choosers built after it has run.
 */
package com.zalrelix.common.dialog.choosers.sound;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;
import com.zalrelix.common.dialog.util.ExistingOnlyFileValidator;
import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;
import com.zalrelix.sax.Utility;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class SoundChooser extends BasicChooser
{
	private static final String panelFile = "sound_chooser_panel.xml";
	private static final String panelId = "IDF_SOUND_CHOOSER_PANEL";
	
	private final EventHandler listener = new EventHandler();
	private final InstanceTable table;
	/**
	 * One column of SoundEntry objects, which the table shows through toString; no cell can be
	 * edited.
	 */
	private final DefaultTableModel model = new DefaultTableModel()
	{
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	private final InstanceButton playButton;
	private final InstanceButton removeButton;
	/**
	 * Rows below this index come from the constructor's keys; valueChanged keeps Remove disabled
	 * for them.
	 */
	private final int initialCount;
	/**
	 * Volatile because the UI thread writes it and the playback thread reads it before each chunk.
	 */
	private volatile boolean stopRequested;
	/**
	 * Tells the Play action whether to start playback or stop it; only UI-thread code touches it.
	 */
	private boolean playing;
	/**
	 * Appended to the account path, so the file lives in a sounds subfolder.
	 */
	private static final String soundsFilePath = "\\sounds\\sounds.xml";
	/**
	 * Indexed by rootIndex, soundIndex and pathIndex; serialize writes these tags and the Parser
	 * is given the same tags.
	 */
	private static final String[] xmlTags = {"soundlist", "sound", "path"};
	private static final int rootIndex = 0;
	private static final int soundIndex = 1;
	private static final int pathIndex = 2;
	/**
	 * Makes deserialize read the file at most once per process.
	 */
	private static boolean deserialized;
	/**
	 * Cleared by every add or remove; serialize writes only when it is false.
	 */
	private static boolean saved = true;
	/**
	 * Keyed by file path and sorted by it; shared by all choosers and guarded by the class lock.
	 */
	private static final Map entries = new TreeMap();
	
	/**
	 * One table row; key is the name under which SoundEffects holds the sound.
	 */
	private static class SoundEntry
	{
		public final String key;	//lets us use static sound effects
		public final String path;
		public final String name;
		
		public SoundEntry(File file)
		{
			path = key = file.getPath();
			name = file.getName();
		}
		
		/**
		 * A null path marks a built-in sound: playSound reads its bytes from SoundEffects and the
		 * missing-file check skips it.
		 */
		public SoundEntry(String key)
		{//key and name are the same, path is null
			name = key;
			this.key = key;
			path = null;
		}
		
		public String toString()
		{
			return name;
		}
	}
	
	/**
	 * Key rows come first, then stored entries; with 3 keys and 2 stored files, rows 0 to 2 are
	 * keys, rows 3 and 4 are files, and initialCount is 3.
	 */
	public SoundChooser(SkinAPI skinAPI, JPanel chooserPanel, String[] keys)
	{
		super(skinAPI, chooserPanel);
		
		loadFrame(panelId, panelFile, listener);
		this.table = (InstanceTable)findComponent(panelId, "Table.Sounds");
		this.playButton = (InstanceButton)findComponent(panelId, "Button.Play");
		this.removeButton = (InstanceButton)findComponent(panelId, "Button.Remove");
		
		model.setColumnCount(1);
		if(keys != null)
		{
			model.setRowCount(keys.length);
			for(int i = 0; i < keys.length; i++) model.setValueAt(new SoundEntry(keys[i]), i, 0);
			initialCount = keys.length;
		}
		else initialCount = 0;
		
		// Same lock as the static synchronized methods, so the size and the iteration see one
		// consistent map.
		synchronized(SoundChooser.class)
		{
			int rowNum = model.getRowCount();
			model.setRowCount(rowNum + entries.size());
			for(Iterator iterator = entries.values().iterator(); rowNum < model.getRowCount(); rowNum++)
			{
				model.setValueAt(iterator.next(), rowNum, 0);
			}
		}
		
		table.setModel(model);
		final String confirmAction = "confirm";
		// Enter confirms only while Play is enabled, that is, while exactly one row is selected.
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), confirmAction);
		table.getActionMap().put(confirmAction, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(playButton.isEnabled())
				{
					fireConfirmationEvent();
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(listener);
		table.addMouseListener(listener);
		table.setShowGrid(false);
		JTableHeader header = table.getTableHeader();
		// Removes the header from its container as well, so no empty header strip stays above the
		// rows.
		header.getParent().remove(header);
		table.setTableHeader(null);
	}
	
	private SoundEntry getSelectedEntry()
	{
		return entryAt(table.getSelectedRow());
	}
	
	private SoundEntry entryAt(int row)
	{
		return (row == -1 ? null : (SoundEntry)table.getValueAt(row, 0));
	}
	
	public String getSelectedSoundID()
	{
		SoundEntry entry = getSelectedEntry();
		return (entry == null ? null : entry.key);
	}
	
	/**
	 * Selects the first row with a matching key; if no row matches, the current selection stays.
	 */
	public void setSelectedSoundID(String key)
	{
		if(key == null)
		{
			table.getSelectionModel().clearSelection();
		}
		else for(int i = 0; i < model.getRowCount(); i++)
		{
			if(key.equals(entryAt(i).key))
			{
				table.getSelectionModel().setSelectionInterval(i, i);
				break;
			}
		}
	}
	
	/**
	 * Returns false only for a selected file entry whose file is gone; the user is then asked, and
	 * answer 0 removes the row, but false is returned in either case.
	 */
	boolean checkIfSelectedFileExists()
	{
		SoundEntry entry = getSelectedEntry();
		if(entry != null && entry.path != null && !(new File(entry.path)).exists())
		{
			CommonDialog questionDlg = CommonDialog.createCustomDialogFromResource(
				skinAPI,
				panel,
				CommonResourceLoader.getString(
					skinAPI, "IDS_SCP_INEXISTANT_FILE_IN_TABLE"),
				2,
				null,
				"Common.Error",
				new String[] {"IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO"},
				0,
				null,
				null);
			
			questionDlg.show(1);
			int res = questionDlg.getResult();
			if(res == 0)
			{
				removeSelected();
			}
			
			return false;
		}
		else return true;
	}
	
	/**
	 * Walks the selected rows from last to first so each removal leaves the remaining indices
	 * valid; with rows 2 and 4 selected, row 4 goes first. The entries also leave the shared map.
	 */
	private void removeSelected()
	{
		int[] selectedRows = table.getSelectedRows();
		SoundEntry soundEntry;
		for(int i = selectedRows.length - 1; i >= 0; i--)
		{
			soundEntry = entryAt(selectedRows[i]);
			SoundChooser.removeEntry(soundEntry);
			model.removeRow(selectedRows[i]);
		}
	}
	
	/**
	 * Button text and flags change on the caller's thread before the worker starts. The worker
	 * then decodes either built-in bytes or the file.
	 */
	private void playSound(final SoundEntry entry)
	{
		playButton.setText(CommonResourceLoader.getString(skinAPI, "IDS_SCP_STOP"));
		playing = true;
		stopRequested = false;
		
		(new Thread(new Runnable()
		{
			public void run()
			{
				AudioInputStream in = null;
				SourceDataLine line = null;
				try
				{
					if(entry.path == null)
					{
						byte[] data = (byte[])SoundEffects.get(entry.key);
						in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
					}
					else
					{
						in = AudioSystem.getAudioInputStream(new File(entry.path));
					}
					AudioFormat format = in.getFormat();
					DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
					line = (SourceDataLine)AudioSystem.getLine(info);
					line.open(format);
					line.start();
					// Copies one line-buffer's worth per write; a stop request is seen only
					// between chunks.
					byte[] buffer = new byte[line.getBufferSize()];
					int num;
					while(!stopRequested)
					{
						num = in.read(buffer);
						if(num == -1) break;
						else line.write(buffer, 0, num);
					}
					// Drains only on natural end of stream, so a stop cuts the sound off at once.
					if(!stopRequested) line.drain();
					line.stop();
					return;
				}
				catch(Exception er)
				{
					er.printStackTrace();
				}
				finally
				{
					if(line != null) line.close();
					if(in != null)
					{
						try
						{
							in.close();
						}
						catch(IOException er)
						{
							er.printStackTrace();
						}
					}
					
					// Runs after the return and after any exception alike, so the button always
					// goes back to Play on the event thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							playButton.setText(CommonResourceLoader.getString(skinAPI, "IDS_SCP_PLAY"));
							playing = false;
						}
					});
				}
			}
		})).start();
	}
	
	private void stopPlayback()
	{
		stopRequested = true;
	}
	
	/**
	 * Writes every stored entry as soundlist/sound/path elements in UTF-16 XML; it does nothing
	 * while no change is pending.
	 */
	public static synchronized void serialize(BaseAPI baseAPI)
	{
		if(!saved)
		{
			// Set before writing; a failed write clears it again so a later call retries.
			saved = true;
			File file = new File(baseAPI.getAccountPath() + soundsFilePath);
			FileOutputStream out = null;
			OutputStreamWriter writer = null;
			try
			{
				// Creates the sounds folder so the first save works.
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				writer = new OutputStreamWriter(out, "UTF-16");
				writer.write("<?xml version=\"1.0\"?>\r\n");
				writer.write("<" + xmlTags[rootIndex] + ">\r\n");
				{
					for(Iterator iterator = entries.values().iterator(); iterator.hasNext();)
					{
						SoundEntry entry = (SoundEntry)iterator.next();
						writer.write("\t<" + xmlTags[soundIndex] + ">\r\n");
						writer.write("\t\t<" + xmlTags[pathIndex] + ">");
						// Map entries come only from files, so path is set here.
						writer.write(Utility.xmlEncode(entry.path));
						writer.write("</" + xmlTags[pathIndex] + ">\r\n");
						writer.write("\t</" + xmlTags[soundIndex] + ">\r\n");
					}
				}
				writer.write("</" + xmlTags[rootIndex] + ">");
			}
			catch(Exception er)
			{
				saved = false;
				er.printStackTrace();
			}
			finally
			{
				try
				{
					// Closing the writer also closes the stream; the stream is closed directly
					// only if the writer was never built.
					if(writer != null)
					{
						writer.close();
					}
					else if(out != null)
					{
						out.close();
					}
				}
				catch(IOException er)
				{
					saved = false;
					er.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Each path text nested as soundlist/sound/path becomes a file entry through addEntry, which
	 * also marks the list unsaved. A missing file just means nothing is stored yet.
	 */
	public static synchronized void deserialize(BaseAPI baseAPI)
	{
		if(!deserialized)
		{
			deserialized = true;
			try
			{
				(new Parser(new SAXHandler()
				{
					public void characters(String chars)
					{
						if(tokenPath(new int[] {rootIndex, soundIndex, pathIndex}))
						{
							SoundChooser.addEntry(new SoundEntry(new File(chars)));
						}
					}
				}, xmlTags)).parse(new File(baseAPI.getAccountPath() + soundsFilePath));
			}
			catch(FileNotFoundException er)
			{//do nothing
			}
			catch(Exception er)
			{
				er.printStackTrace();
			}
		}
	}
	
	/**
	 * A key that is already present returns false and registers nothing new with SoundEffects; a
	 * new key is registered and returns true.
	 */
	private static synchronized boolean addEntry(SoundEntry entry)
	{
		if(entries.put(entry.key, entry) == null)
		{
			SoundEffects.put(entry.key, entry.path);
			saved = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing for a key that is not in the map.
	 */
	private static synchronized void removeEntry(SoundEntry entry)
	{
		if(entries.remove(entry.key) != null)
		{
			SoundEffects.remove(entry.key);
			saved = false;
		}
	}
	
	/**
	 * A single object serves skin actions, row selection and mouse clicks for this chooser.
	 */
	private class EventHandler extends MouseAdapter implements ApplicationCallback, ListSelectionListener
	{
		public void parseAction(InstanceQuery query, String[] path, int length)
		{
			// Ignores actions from components outside this chooser's panel.
			if(!panel.isAncestorOf(query.getBaseComponent())) return;
			
			String action = path[length - 1];
			
			if(action.equals("Play"))
			{
				// Play acts as a toggle: while sound is playing it requests a stop instead.
				if(playing)
				{
					stopPlayback();
				}
				else if(checkIfSelectedFileExists())
				{
					playSound(getSelectedEntry());
				}
			}
			else if(action.equals("Add"))
			{
				File[] files = FileChooserDialog.showCustomDialog(
					skinAPI,
					panel,
					null,
					null,
					null,
					true,
					new FileFilter[] {new DefaultExtensionFileFilter("WAV")},
					ExistingOnlyFileValidator.getInstance(),
					null,
					1);
				
				// A null result adds nothing.
				if(files != null)
				{
					SoundEntry entry;
					for(int i = 0; i < files.length; i++)
					{
						entry = new SoundEntry(files[i]);
						// Only newly added files get a row, so a file already listed is not shown
						// twice.
						if(SoundChooser.addEntry(entry))
						{
							model.addRow(new Object[] {entry});
						}
					}
				}
			}
			else if(action.equals("Remove"))
			{
				removeSelected();
			}
		}
		
		/**
		 * Play and confirmation need a single selected row (min equals max). Remove needs the
		 * lowest selected row to be at or past initialCount: with initialCount 3, selecting rows 3
		 * to 4 enables Remove, but 2 to 4 does not.
		 */
		public void valueChanged(ListSelectionEvent event)
		{
			ListSelectionModel selectionModel = table.getSelectionModel();
			int selectionIndex = selectionModel.getMinSelectionIndex();
			boolean playEnabled, selectionExists;
			
			if(selectionIndex == -1)
			{
				selectionExists = false;
			}
			else
			{
				selectionExists = true;
			}
			
			if(selectionExists && (selectionIndex == selectionModel.getMaxSelectionIndex()))
			{
				playEnabled = true;
			}
			else
			{
				playEnabled = false;
			}
			
			playButton.setEnabled(playEnabled);
			removeButton.setEnabled(selectionExists && selectionIndex >= initialCount);
			
			SoundChooser.this.enableConfirmation(playEnabled);
			SoundChooser.this.fireSelectionChangeEvent();
		}
		
		public void mouseClicked(MouseEvent e)
		{
			// A click with any modifier held is ignored; a plain left double-click confirms.
			if(e.getModifiersEx() != 0) return;
			
			if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1)
			{
				SoundChooser.this.fireConfirmationEvent();
			}
		}
	}
}
