package qnext.external.services.sphoto.sharer.data;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Attachable;
import qnext.external.services.common.data.interf.MetadataSink;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;

/**
 * The source of one item of a master album. It is connected to the item of a Duid (connect walks
 * the album through connectRecursive, whose acceptItem takes the item) and answers the requests for
 * the item's contents and metadata (sendContents, sendMetadata) through its two channels, whose
 * receivers the requester sets.
 */
public abstract class AlbumFilter
{
	private final Album masterAlbum;

	private Duid target;

	private AlbumItem currentItem;

	private final Channel contentChannel = new Channel();

	private final Channel metadataChannel = new Channel();

	protected AlbumFilter(Album masterAlbum)
	{
		this.masterAlbum = masterAlbum;
	}

	/** Connects to the image of that Duid; false when the master album holds none. */
	public boolean connect(Duid item)
	{
		target = item;
		return connectRecursive(masterAlbum);
	}

	/** Takes the image when it is the one to connect to. */
	protected boolean acceptItem(ImageItem item)
	{
		if (false == item.getDuid().equals(target))
		{
			return false;
		}
		currentItem = item;
		return true;
	}

	public AlbumItem getCurrentItem()
	{
		return currentItem;
	}

	public Channel getContentChannel()
	{
		return contentChannel;
	}

	public Channel getMetadataChannel()
	{
		return metadataChannel;
	}

	/** Attaches what a subclass takes from a requester; the base takes nothing. */
	public void attach(Attachable attachable)
	{
	}

	/** The handler of the requests for the item's regions. */
	public abstract MetadataSink getMetadataSink();

	/** Walks the item and its sub-albums for the item to connect to; true once it is found. */
	protected abstract boolean connectRecursive(AlbumItem item);

	/** Pushes the item's contents to the content channel; the capability is the node that asks. */
	protected abstract void sendContents(ValueHolder capability);

	/** Pushes the item's metadata to the metadata channel; the capability holds the names asked for. */
	protected abstract void sendMetadata(ValueHolder capability);

	/** Hands what the filter pushes to the receiver that its requester set. */
	public static class Channel
	{
		private Filter receiver;

		public void setReceiver(Filter receiver)
		{
			this.receiver = receiver;
		}

		public void pushContents(ValueHolder value)
		{
			receiver.submit(value);
		}

		public void pushMetadata(ValueHolder value)
		{
			receiver.submit(value);
		}
	}
}
