package qnext.external.services.sphoto.sharer.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.BindingUpdate;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.interf.CommandListener;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.representer.BindingInfo;
import qnext.external.services.common.data.send.SendHelper;
import qnext.external.services.common.data.send.SendManager;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.common.listeners.FilterListener;
import qnext.external.services.sphoto.common.tiles.BinaryTileBase;
import qnext.external.services.sphoto.common.tiles.ImageRectBase;
import qnext.external.services.sphoto.common.tiles.TileContainer;
import qnext.external.services.sphoto.sharer.PhotoImageLoader;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;

/**
 * The sender of a photo zone's node set: it hands every node that the set creates the listeners
 * that fill it from the zone's shared albums. A container gets its children (the root and each
 * album their sub-albums and images, an image its tiles), an album and an image get their
 * properties, and the tiles of an image get their pixels from an image loader of that image. The
 * images are read through a SharerPhotoItem each, capped and watermarked as the DRM settings say.
 */
public class SharerFilter extends PhotoImageLoader
{
	private final Album rootAlbum;

	private final DrmSettings drmSettings;

	/** The sources of the images that were asked for, by the Duid of the image. */
	private final Map items = new HashMap();

	/** The loaders of the images whose tiles are sent, by the Duid of the image. */
	private final Map loaders = new HashMap();

	/** Answers the containers' requests for their children. */
	private final Filter childSource = new Filter()
	{
		public void submit(ValueHolder value)
		{
			SendManager.Children children = (SendManager.Children) value.getValue();
			sendChildren(children.getContainer(), children);
		}
	};

	public SharerFilter(Album rootAlbum, DrmSettings drmSettings)
	{
		this.rootAlbum = rootAlbum;
		this.drmSettings = drmSettings;
	}

	@Override
	public void attach(DataNode node)
	{
		if (node instanceof NodeContainer)
		{
			node.onDataEvent(new SendManager.Children(childSource));
		}
		if ((node instanceof qnext.external.services.sphoto.common.tiles.Album) || (node instanceof ImageRectBase))
		{
			attachProperties(node);
		}
		if ((node instanceof BinaryTileBase) || (node instanceof TileContainer))
		{
			try
			{
				node.onDataEvent(loaderOf(imageOf(node.getParent()), node).getListener());
			}
			catch (NodeLoadException e)
			{
				DebugLog.log(e);
			}
		}
	}

	/** The Duid of the image that a tile's parent (the image or one of its tile containers) stands for. */
	private static Duid imageOf(DataNode parent)
	{
		if (parent instanceof TileContainer)
		{
			return ((TileContainer) parent).getParentDuid();
		}
		return parent.getDuid();
	}

	private void attachProperties(final DataNode node)
	{
		SendHelper helper = new SendHelper();
		final SendHelper.Fields fields = (SendHelper.Fields) helper.getSendCallback();
		helper.setListInterface(new CommandListener()
		{
			public void onCommand(FilterMessage message)
			{
				sendProperties(node, fields);
			}

			public void handle(Duid duid)
			{
			}
		});
		node.onDataEvent(fields);
	}

	/**
	 * An album's children are its sub-albums and images (none for an album that the zone no longer
	 * shares); an image's are its tiles.
	 */
	private void sendChildren(NodeContainer container, final SendManager.Children children)
	{
		if ((container instanceof RootNode)
			|| (container instanceof qnext.external.services.sphoto.common.tiles.Album))
		{
			qnext.external.services.sphoto.common.album.Album album =
				(container instanceof RootNode) ? rootAlbum : rootAlbum.findAlbumByDuid(container.getDuid());
			BindingInfo[] bindings = null;
			if (null != album)
			{
				List all = album.getAllItems();
				bindings = new BindingInfo[all.size()];
				int index = 0;
				for (Iterator it = all.iterator(); it.hasNext(); index++)
				{
					// a copy: the item's identity moves on to newer versions in place
					qnext.external.services.common.data.node.Tuid identity =
						new qnext.external.services.common.data.node.Tuid(((AlbumItem) it.next()).getIdentity());
					bindings[index] = new BindingInfo(null, identity, index, bindings.length);
				}
			}
			children.fill(bindings);
			return;
		}
		Duid image = (container instanceof TileContainer) ? imageOf(container) : container.getDuid();
		SharerPhotoItem item = itemOf(image);
		synchronized (item)
		{
			item.getContentChannel().setReceiver(new Filter()
			{
				public void submit(ValueHolder value)
				{
					children.fill(((BindingUpdate) value.getValue()).getBindings());
				}
			});
			item.sendContents(new ValueHolder(container));
		}
	}

	/**
	 * An album's name and cover (none for an album that the zone no longer shares); the properties
	 * that an image names, from the image itself.
	 */
	private void sendProperties(DataNode node, final SendHelper.Fields fields)
	{
		if (node instanceof qnext.external.services.sphoto.common.tiles.Album)
		{
			PropertySet properties = new PropertySet();
			qnext.external.services.sphoto.common.album.Album album = rootAlbum.findAlbumByDuid(node.getDuid());
			if (null != album)
			{
				properties.setString("Name", album.getName());
				if ((album instanceof Album) && (null != ((Album) album).getCover()))
				{
					properties.setString("AlbumCover", ((Album) album).getCover().toString());
				}
			}
			fields.accept(node, properties);
			return;
		}
		final DataNode image = node;
		SharerPhotoItem item = itemOf(node.getDuid());
		synchronized (item)
		{
			item.getMetadataChannel().setReceiver(new Filter()
			{
				public void submit(ValueHolder value)
				{
					fields.accept(image, (PropertySet) value.getValue());
				}
			});
			item.sendMetadata(new ValueHolder(fields.getNames()));
		}
	}

	/** The source of the image of that Duid, connected to the image on first use. */
	private synchronized SharerPhotoItem itemOf(Duid image)
	{
		SharerPhotoItem item = (SharerPhotoItem) items.get(image);
		if (null == item)
		{
			item = new SharerPhotoItem(rootAlbum, drmSettings);
			item.connect(image);
			items.put(image, item);
		}
		return item;
	}

	/**
	 * The loader of the image's tiles: its requests go to the image's source, whose regions come
	 * back to it; it fetches the image from the node set of the tile.
	 */
	private synchronized PhotoImageLoader loaderOf(Duid image, DataNode tile)
	{
		PhotoImageLoader loader = (PhotoImageLoader) loaders.get(image);
		if (null == loader)
		{
			SharerPhotoItem item = itemOf(image);
			loader = new PhotoImageLoader();
			loader.setDataSource(tile.getDataTree());
			loader.setTreeListener(item.getMetadataSink());
			item.setListener((FilterListener) loader.getCallback());
			loader.getListener().notifyUid(image);
			loader.getSession().startSession();
			loaders.put(image, loader);
		}
		return loader;
	}

	@Override
	public synchronized void destroy()
	{
		Disposer.disposeAll(loaders.values());
		loaders.clear();
		items.clear();
		super.destroy();
	}
}
