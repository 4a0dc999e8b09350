/*
 * Turns photo objects into PhotoRow rows for a RowTableModel, with one column layout fixed by the
 * flags given at construction. The constructor installs localized column specs, a
 * PhotoRowComparator sorting ascending by name, and two icons from the browse view. toRow reads
 * metadata from either an ImageItem or a ViewerPhotoImage. A per-row check state lives in the name
 * value's index, which setChecked writes and isChecked reads.
 */
package qnext.external.services.sphoto.common.gui.phototable;

import java.io.File;
import java.util.Vector;

import javax.swing.Icon;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.table.model.RowTableModel;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.value.DateValue;
import qnext.external.services.common.gui.table.value.SizeValue;
import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.phototable.cells.SizeCell;
import qnext.external.services.sphoto.common.gui.phototable.cells.StringCell;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;
import qnext.services.api.SkinAPI;

/**
 * Presents photo items in tabular form.  Rows hold only each photo's
 * metadata, not its image.
 * 
 */

public class PhotoTableModel
extends RowTableModel
{
	private static final int FIRST_INDEX = 0;
	private static final int SECOND_INDEX = 1;

	private PhotoBrowseView context;
	private final int columnFlags;

	private Icon checkedIcon;
	private Icon uncheckedIcon;
	
	/**
	 * The context must also be an AbstractSkin, since its skin API is reached by casting; any
	 * other view fails with ClassCastException.
	 */
	public PhotoTableModel(int columnFlags, PhotoBrowseView context)
	{
		super();

		this.context = context;
		this.columnFlags = columnFlags;

		// Create the columns.

		SkinAPI skin = ((AbstractSkin) context).getSkinAPI();
		ColumnSpec[] columns = PhotoRow.createColumns(columnFlags, skin);
		for(int i = 0; i < columns.length; i++)
		{
			// Specs are appended to the inherited column list in the order createColumns built
			// them, matching the order PhotoRow adds values.
			this.columns.add( columns[i] );
		}

		// Create the comparator, sorting ascending by name.

		comparator = new PhotoRowComparator();
		// The name column is 0 or 1 depending on whether the selection flag is set.
		comparator.setSortColumn( PhotoRow.nameIndex(columnFlags) );
		comparator.setAscending(true);

		// Fetch the checked and unchecked icons.

		checkedIcon = context.getPhotoIcon();
		uncheckedIcon = context.getSharedPhotoIcon();

		// Icon order fixes their positions in the list: the photo icon is first and the shared
		// photo icon second.
		Vector iconList = new Vector();
		iconList.add( this.checkedIcon );
		iconList.add( this.uncheckedIcon );
		setIcons(iconList);
	}

	/**
	 * Returns null for any object that is neither an ImageItem nor a ViewerPhotoImage.
	 */
	public PhotoRow toRow(Object v)
	{
		PhotoRow row = null;

		if( v instanceof ImageItem )
		{
			ImageItem ii = (ImageItem) v;

			// Size and modification time come from the file at the item's path; for a missing file
			// java.io.File reports 0 for both.
			File f = new File( ii.getPath() );

			// A missing width or height defaults to -1, which SizeCell renders as an empty string.
			int w = ii.getInt("Width [Pixels]", -1);
			int h = ii.getInt("Height [Pixels]", -1);

			// Encoding is read only when the layout has that column; otherwise null is passed and
			// PhotoRow ignores it.
			StringCell encodingCell = null;
			if(0 != (columnFlags & PhotoRow.ENCODING_FLAG))
			{
				String encoding = ii.getString("Encoding");
				encodingCell = new StringCell(encoding);
			}

			// The name value's index starts at 0, which isChecked treats as unchecked.
			row = new PhotoRow(
				columnFlags,
				new IndexedStringValue(0, f.getName()),
				encodingCell,
				new SizeValue(f.length()),
			(new SizeCell(w, h)),
				new DateValue(f.lastModified(), 1),
				v
				);
		}
		else if( v instanceof ViewerPhotoImage )
		{
			ViewerPhotoImage image = (ViewerPhotoImage) v;

			// Is the image not even properly loaded yet?

			if( null == image.getPhotoInfo().getString("Width [Pixels]") )
			{
				// Until width metadata exists the row shows the localized loading text with empty
				// placeholder cells, and toRow must be called again after loading to get real
				// values.
				String loadingMessage = PhotoLocaleSkin.getStringFromApi( ((AbstractSkin) context).getSkinAPI(), PhotoLocaleSkin.loadingId);

				row = new PhotoRow(
					columnFlags,
					new IndexedStringValue(0, loadingMessage),
					StringCell.EMPTY,
					SizeValue.EMPTY,
					SizeCell.UNSET,
					DateValue.EMPTY,
					v
					);
			}
			else // loaded.
			{
				PhotoItem item = image.getPhotoInfo();
				String name = image.getPhotoInfo().getName();
				// A loaded image's size and date come from its metadata rather than from a file on
				// disk.
				long size = item.getLong("Size [Bytes]");
				int width = item.getInt("Width [Pixels]");
				int height = item.getInt("Height [Pixels]");

				StringCell encodingCell = null;
				if(0 != (columnFlags & PhotoRow.ENCODING_FLAG))
				{
					String encoding = item.getString("Encoding");
					encodingCell = new StringCell(encoding);
				}

				long dateModified = item.getLong("DateModified");

				row = new PhotoRow(
					columnFlags,
					new IndexedStringValue(0, name),
					encodingCell,
					new SizeValue(size),
					(new SizeCell(width, height)),
					new DateValue(dateModified, 1),
					v
					);
			}
		}

		return row;
	}

	public void setChecked(PhotoRow row, boolean check)
	{
		IndexedStringValue name = (IndexedStringValue) row.getValue( row.getNameColumn() );
		// Changes the name value in place, setting its index to 1 for checked and 0 for unchecked.
		name.setIndex(check ? 1 : 0);
	}

	public boolean isChecked(PhotoRow row)
	{
		boolean check = false;
		IndexedStringValue name = (IndexedStringValue) row.getValue( row.getNameColumn() );
		// Only index 1 counts as checked; any other index reads as unchecked.
		if( 1 == name.getIndex() )
		{
			check = true;
		}
		return check;
	}
}
