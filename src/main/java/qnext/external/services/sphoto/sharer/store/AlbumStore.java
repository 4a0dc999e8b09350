package qnext.external.services.sphoto.sharer.store;

import java.util.Iterator;

import qnext.external.services.common.cache.CacheGroup;
import qnext.external.services.common.cache.NodeRemover;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.common.album.ItemGroups;

/**
 * The cached nodes of a photo zone's albums: when the configuration is saved, what is cached of
 * the items that the zone no longer shares in that form (deleted, or changed to a new version) is
 * removed, so that the zone sends them afresh. The items that stay safe keep their cache.
 */
public class AlbumStore implements Disposable
{
	private NodeRemover remover;

	public AlbumStore(CacheGroup cacheGroup)
	{
		remover = new NodeRemover(cacheGroup);
	}

	public void update(ItemGroups deleted, ItemGroups safe)
	{
		for (Iterator it = deleted.getAllItems().iterator(); it.hasNext();)
		{
			AlbumItem item = (AlbumItem) it.next();
			if (false == safe.containsItem(item))
			{
				remover.remove(item.getDuid());
			}
		}
	}

	public void destroy()
	{
		remover = null;
	}
}
