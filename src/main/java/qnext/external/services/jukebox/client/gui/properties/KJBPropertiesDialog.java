package qnext.external.services.jukebox.client.gui.properties;

import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.SkinException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.interf.SourceListener;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.gui.combotable.ComboTablePanel;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFileReader;
import qnext.external.services.jukebox.client.component.PropertyComponent;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.jukebox.common.medialibrary.UidItemFactory;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.audio.tag.TagWriter;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.services.api.SkinAPI;

/**
 * Displays tag information of selected tracks, and allows users to edit tags.
 */
public class KJBPropertiesDialog extends ComboTablePanel
{



	/*-----------------------------------------------------------
	Data members
	-----------------------------------------------------------*/


	/**
	 * Thread that handles updating tag info.
	 */
	private volatile Thread worker;


	/**
	 * Set true to enable tag editing.
	 */
	private boolean editable;


	/**
	 * List of tag data for selected tracks.
	 */
	private List selectedItems;


	/**
	 * Source for icons associated with tag info.
	 */
	private MainPanel iconSource;


	/**
	 * Used to detect when the dialog is hidden.
	 */
	private DialogComponentListener componentListener;


	/**
	 * Client gui that supplies selection, listener and filter.
	 */
	private KJBClientGui clientGui;


	/**
	 * Property components that fetch tag info for the selected tracks.
	 */
	private PropertyComponent[] propertyComponents;


	/**
	 * Displayed value when information for tags differs.
	 */
	private final String mixedValue = getString(KJBSkinLocale.variousValuesId);


	/**
	 * Backing field for title row.
	 */
	private volatile String title;


	/**
	 * Backing field for artist row.
	 */
	private volatile String artist;


	/**
	 * Backing field for album row.
	 */
	private volatile String album;


	/**
	 * Backing field for genre row.
	 */
	private volatile String genre;


	/**
	 * Backing field for duration row.
	 */
	private volatile String duration;


	/**
	 * Backing field for modification date row.
	 */
	private volatile String dateModified;


	/**
	 * Backing field for size row.
	 */
	private volatile String size;


	/**
	 * Backing accumulator for toggling mp3/ogg icon.
	 */
	private volatile int encodingFlags;


	/**
	 * Displayed name (single track or multiple tracks).
	 */
	private volatile String name;


	/**
	 * Flag for mp3 (non-ogg) encoding.
	 */
	private static final int ENCODING_MP3 = 1;


	/**
	 * Flag for ogg encoding.
	 */
	private static final int ENCODING_OGG = 2;


	/**
	 * Choices offered for the genre row.
	 */
	private static final String[] codecNames = AuFileReader.supportedCodecNames.clone();


	/*-----------------------------------------------------------
	Static block
	-----------------------------------------------------------*/


	static
	{
		// Sorts the cloned array, so the genre choices appear in case-insensitive alphabetical
		// order while AuFileReader.supportedCodecNames keeps its own order.
		Arrays.sort(codecNames, String.CASE_INSENSITIVE_ORDER);
	}


	/*-----------------------------------------------------------
	Constructors
	-----------------------------------------------------------*/


	public KJBPropertiesDialog(SkinContext context)
			throws SkinException
	{
		super(context);
		// Kept in a field so disposeDialog can remove the same listener instance.
		componentListener = new DialogComponentListener();
		addComponentListener(componentListener);
	}


	/*-----------------------------------------------------------
	 * Public/package access methods
	 * -----------------------------------------------------------*/


	/**
	 * Set list of tag data for selected tracks.
	 */
	public void setItems(List items)
	{
		selectedItems = items;
	}


	/**
	 * Set client gui.
	 */
	public void setClientGui(KJBClientGui theClientGui)
	{
		clientGui = theClientGui;
	}


	/**
	 * Set flag to allow tag updates.
	 */
	public void setEditable(boolean canUpdate)
	{
		editable = canUpdate;
	}


	/**
	 * Set icon source for this dialog.
	 */
	public void setIconSource(MainPanel iconParent)
	{
		iconSource = iconParent;
	}


	/*-----------------------------------------------------------
	Overrides
	-----------------------------------------------------------*/



	/**
	 * Override to start fetching tag info.
	 */
	@Override
	protected void configureColumns()
	{
		// Stays disabled until every track has answered; populateFields turns editing back on.
		setEnabled(false);
		setEditing(false);

		// With no selection, no property components are created and the dialog stays disabled.
		if (null == selectedItems)
		{
			return;
		}

		int size = selectedItems.size();
		propertyComponents = new PropertyComponent[size];
		// Expects one response per selected item. With an empty list no response ever arrives, so
		// populateFields never runs.
		TrackInfoCollector collector = new TrackInfoCollector(size);
		Iterator iterator = selectedItems.iterator();

		for (int i = 0; i < size; i++)
		{
			PropertyComponent component = new PropertyComponent(((TypeDataPair) iterator.next()).getDuid());
			propertyComponents[i] = component;
			component.setPropertyListener(collector);
			// clientGui must be set before this runs.
			component.setListener(clientGui.getGuiFilter().getListener());
			component.setFilter(clientGui.getGuiFilter().getFilter());
			component.attach();
		}
	}


	/**
	 * Treats null and "" as equal, so blanking a missing tag does not count as a change.
	 */
	private static boolean valuesEqual(Object a, Object b)
	{
		if (null == a)
		{
			a = "";
		}

		if (null == b)
		{
			b = "";
		}

		return a.equals(b);
	}


	/**
	 * Write the edited tags to the selected tracks.
	 */
	@Override
	protected void onButtonClicked()
	{
		super.onButtonClicked();
		// Read-only until the worker's final EDT task calls setReadOnly(false).
		setReadOnly(true);

		final List selectionCategories = clientGui.getSelectionCategories();
		// Rows 0 to 3 are title, artist, album and genre, in the order populateFields adds them.
		// Column 1 holds the value. The cells are read here, on the calling thread, and the worker
		// only sees these snapshots.
		final Object title2 = tableModel.getValueAt(0, 1);
		final Object artist2 = tableModel.getValueAt(1, 1);
		final Object album2 = tableModel.getValueAt(2, 1);
		final Object genre2 = tableModel.getValueAt(3, 1);

		final Duid selectedDuid = clientGui.getSelectedDuidValue();

		worker = new Thread(new Runnable()
		{
		
			public void run()
			{

				BackgroundMediaScanner scanner = BackgroundMediaScanner.getInstance();
				AudioTagKeys tagKeys = AudioTagKeys.getInstance();
				Resource resource;
				Object leftTitle;
				Object leftArtist;
				Object leftAlbum;
				Object leftGenre;
				Object newTitle;
				Object newArtist;
				Object newAlbum;
				Object newGenre;
				Map comparison;
				File file;
				UidItemFactory.UidItem item;
				boolean errors = false;

				// We will be modifying the underlying item list for selected items
				// so use a ListIterator so we can safely reset the item
				for (ListIterator i = selectedItems.listIterator(); null != worker && i.hasNext();)
				{
					final Duid duid = ((TypeDataPair) i.next()).getDuid();

					// Skip the item that is currently selected
					if (null != selectedDuid && true == selectedDuid.equals(duid))
					{
						continue;
					}

					item = new UidItemFactory.UidItem(duid.longValue());
					resource = scanner.loadItem(item);
					if (null == resource)
					{
						// item could not be loaded
						continue;
					}
					leftTitle = (String) resource.get(tagKeys.title);
					leftArtist = (String) resource.get(tagKeys.author);
					leftAlbum = (String) resource.get(tagKeys.album);
					leftGenre = (String) resource.get(tagKeys.genre);

					// An identity match means the cell still holds the mixed placeholder the
					// dialog put there, so each track keeps its own value for that tag.
					newTitle = (title2 == mixedValue ? leftTitle : title2);
					newArtist = (artist2 == mixedValue ? leftArtist : artist2);
					newAlbum = (album2 == mixedValue ? leftAlbum : album2);
					newGenre = (genre2 == mixedValue ? leftGenre : genre2);

					// Only tags that differ from the stored value are written. A track with no
					// differences is skipped without touching its file.
					comparison = new HashMap();

					if (false == valuesEqual(leftTitle, newTitle))
					{
						comparison.put(tagKeys.title, newTitle);
					}
					if (false == valuesEqual(leftArtist, newArtist))
					{
						comparison.put(tagKeys.author, newArtist);
					}
					if (false == valuesEqual(leftAlbum, newAlbum))
					{
						comparison.put(tagKeys.album, newAlbum);
					}
					if (false == valuesEqual(leftGenre, newGenre))
					{
						comparison.put(tagKeys.genre, newGenre);
					}

					if (true == comparison.isEmpty())
					{
						continue;
					}

					// No output file means the track is skipped silently, without flagging an
					// error.
					file = scanner.createOutputFile(null, item);
					if (null == file)
					{
						continue;
					}

					// always keep the item's encoding, which picks the tag writer
					comparison.put(tagKeys.encoding, resource.get(tagKeys.encoding));

					try
					{
						// A failed write sets the error flag but still falls through to the rescan
						// below.
						TagWriter.writeTags(file, comparison);
					}
					catch (Exception e)
					{
						DebugLog.logThrowable(e);
						errors = true;
					}

					try
					{
						// Rescanning can yield a new id. It replaces the old one both in the GUI
						// and in selectedItems, so later saves refer to the new item.
						final SortableValue newItem = scanner.fetchResult(file, false);
						if (null != newItem)
						{
							SwingUtilities.invokeLater(new Runnable()
							{
							
								public void run()
								{
									clientGui.getJukeboxModel().replaceDuid(duid, (Duid) newItem);
								}
							});

							i.set(new TypeDataPair(MediaNode.tuid, (Duid) newItem, DataVersion.getZero()));
						}
					}
					catch (IllegalArgumentException e)
					{
						DebugLog.logThrowable(e);
					}

				}

				final boolean errorOccurred = errors;
				// Taken once, after every track has been handled.
				final boolean pendingUpdates = scanner.takePendingUpdates();

				SwingUtilities.invokeLater(new Runnable()
				{
				
					public void run()
					{
						if (pendingUpdates)
						{
							clientGui.stopDownload();
						}
						clientGui.refreshSelection(selectionCategories);
						if (errorOccurred)
						{
							// One error dialog for the whole batch, however many tracks failed.
							showErrorDialog(iconSource.getSkinApi());
						}
						setReadOnly(false);
					}
				});
			}
		});
		worker.start();
	}


	/**
	 * Runs on the event thread once all property responses have arrived. The row order here is
	 * what onButtonClicked and isRowCellEditable rely on.
	 */
	private void populateFields()
	{

		upsertRow(getString(KJBSkinLocale.columnTitleId), title);
		upsertRow(getString(KJBSkinLocale.columnArtistId), artist);
		upsertRow(getString(KJBSkinLocale.columnAlbumId), album);

		String genreColumn = getString(KJBSkinLocale.columnGenreId);
		upsertRow(genreColumn, genre);
		upsertRow(getString(KJBSkinLocale.columnLengthId), duration);
		upsertRow(getString(KJBSkinLocale.columnModifiedId), dateModified);
		upsertRow(getString(KJBSkinLocale.columnFileSizeId), size);

		ImageIcon icon;

		// The flags are OR-ed across all tracks. 1 means only mp3, 2 means only ogg, and 3 (both
		// kinds) or 0 (no data) shows the multiple icon.
		switch (encodingFlags)
		{
			case ENCODING_MP3:
				icon = iconSource.getMp3Icon();
				break;

			case ENCODING_OGG:
				icon = iconSource.getOggIcon();
				break;

			default:
				icon = iconSource.getMultipleIcon();
				break;
		}

		if (null != icon)
		{
			dialogModel.getImage().setIcon(icon);
		}

		// Identity test against the placeholder set by mergeValue. When names differ, "%0%" is
		// replaced by the item count; for 5 items it becomes "5". The dialog's name label shows it.
		dialogModel.getFileNameLabel().setText(
				(name == mixedValue ? getString(KJBSkinLocale.songsSelectedId).replaceFirst("%0%", Integer.toString(selectedItems.size())) : name));

		getSkinContentPane().resizeComponents();

		// Editing is enabled only now, after data has arrived, and only if setEditable allowed it.
		setEnabled(editable);
		setEditing(editable);
		setRowChoices(genreColumn, codecNames);
	}


	/**
	 * Disallow editing of rows beyond the genre row.
	 */
	@Override
	protected boolean isRowCellEditable(int row, int column)
	{
		// Only rows 0 to 3 (title, artist, album, genre) are editable. Length, modified date and
		// size stay read-only.
		if (3 < row)
		{
			return false;
		}
		return super.isRowCellEditable(row, column);
	}


	/**
	 * Show properties dialog.
	 */
	public void showDialog()
	{
		setVisible(true);
	}


	@Override
	public void onLayoutDone()
	{
	}


	@Override
	protected void disposeDialog()
	{
		if (null != componentListener)
		{
			removeComponentListener(componentListener);
		}
		super.disposeDialog();
	}


	private class DialogComponentListener
			implements ComponentListener
	{


		public void componentHidden(ComponentEvent e)
		{
			// Stops the save loop before its next track and detaches every property component.
			worker = null;
			
			if (null != propertyComponents)
			{
				for (int i = 0; i < propertyComponents.length; i++)
				{
					propertyComponents[i].disconnect();
				}
			}
			destroy();
		}


		public void componentMoved(ComponentEvent e)
		{
		}


		public void componentResized(ComponentEvent e)
		{
		}


		public void componentShown(ComponentEvent e)
		{
		}


	}


	private class TrackInfoCollector
			implements SourceListener
	{


		/**
		 * Expected reponse count, used to determine when dialog should be displayed.
		 */
		private final int expectedCount;


		/**
		 * Reponse count.
		 */
		private int receivedCount;


		public TrackInfoCollector(int messageCount)
		{
			expectedCount = messageCount;
		}


		/**
		 * The first value seeds the aggregate, and any later difference turns it into mixedValue,
		 * which then sticks. Example: "Rock", "Rock", "Jazz" gives mixedValue. The same String
		 * instance is returned so that == tests elsewhere detect it.
		 */
		private String mergeValue(String aggregate, String entryValue)
		{

			String accum = aggregate;
			String value = entryValue;

			if (null == value)
			{
				value = "";
			}

			if (null == accum)
			{
				accum = value;
			}
			else if (accum != mixedValue && !accum.equals(value))
			{
				accum = mixedValue;
			}

			return accum;
		}


		/*-----------------------------------------------------------
		Delegate methods
		-----------------------------------------------------------*/



		public void onProperty(FilterMessage message)
		{
			Property properties = (Property) message.getPayload();

			// Response may be null
			if (null != properties)
			{
				// unpack properties

				title = mergeValue(title, properties.get("Title"));
				artist = mergeValue(artist, properties.get("Artist"));
				album = mergeValue(album, properties.get("Album"));
				genre = mergeValue(genre, properties.get("Genre"));
				duration = mergeValue(duration, properties.get("Duration"));

				long modifiedTime = properties.getAsLong("DateModified");

				String temp;

				// A date of 0 is shown as an empty string rather than the epoch.
				if (0L != modifiedTime)
				{
					temp = (new Date(modifiedTime)).toString();
				}
				else
				{
					temp = "";
				}

				dateModified = mergeValue(dateModified, temp);

				long sizeInBytes = properties.getAsLong("Size [Bytes]");

				temp = formatSize(sizeInBytes);

				size = mergeValue(size, temp);

				String encoding = properties.get("Encoding");

				// Flag the track as ogg or mp3
				int trackEncoding = (null != encoding && -1 != encoding.toLowerCase().indexOf("ogg") ? ENCODING_OGG : ENCODING_MP3);

				// Accumulates across tracks. One ogg track and one other track give 1 | 2 = 3.
				encodingFlags |= trackEncoding;

				name = mergeValue(name, properties.get("Name"));
			}

			// Keep track of responses and invoke populateFields when all responses have been received
			++receivedCount;
			// Null payloads are counted too, so missing properties do not stop the dialog from
			// filling in.
			if (receivedCount == expectedCount)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
				
					public void run()
					{
						populateFields();
					}
				});
			}
		}


	}


	/**
	 * Show an error dialog for failed tag updates.
	 */
	private void showErrorDialog(SkinAPI skinApi)
	{
		final Integer id = SkinStrings.ERROR_ID;
		final String errorTitle = SkinStrings.getStringFromApi(skinApi, id);
		final String errorMessage = SkinStrings.getStringFromApi(skinApi, KJBSkinLocale.propTextErrorId);

		CommonDialog.showErrorDialog(skinApi, context.getSkinFrame().getSkinContentPane(), errorMessage, errorTitle, 1);
	}




}
