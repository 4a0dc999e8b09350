package qnext.external.services.sphoto.sharer.data;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import qnext.external.services.common.config.XmlConfiguration;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodePath;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.file.core.xml.XmlHelper;
import qnext.external.services.sphoto.common.album.ItemGroups;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.gui.SharerGuiConfiguration;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;

/**
 * The stored settings of a photo zone: the shared root album with its sub-albums and images, the
 * state of the sharer's window and the key under which the zone's search text is cached. It is
 * kept as the element "Configuration"; the DRM settings are stored on their own and only linked
 * here (setDRMConfiguration).
 */
public class SharerConfiguration extends XmlConfiguration implements Cloneable, Disposable
{
	protected static final String SEARCH_CACHE_ATTR = "zoneSearchCacheId";

	private Album rootAlbum;

	private Duid zoneSearchCacheId;

	private SharerGuiConfiguration sharerGuiConfiguration;

	private transient DrmSettings drmConfiguration;

	public SharerConfiguration()
	{
		rootAlbum = createRootAlbum();
		// each zone caches its search text under a key of its own
		zoneSearchCacheId = new NodePath().getDuid();
		sharerGuiConfiguration = new SharerGuiConfiguration();
	}

	/** The shared root album is the root node of the zone's tree. */
	private static Album createRootAlbum()
	{
		Album album = new Album();
		album.setFilter(RootNode.rootDescriptor);
		return album;
	}

	public Album getRootAlbum()
	{
		return rootAlbum;
	}

	public void setRootAlbum(Album rootAlbum)
	{
		this.rootAlbum = rootAlbum;
	}

	public Duid getZoneSearchCacheId()
	{
		return zoneSearchCacheId;
	}

	public SharerGuiConfiguration getSharerGuiConfiguration()
	{
		return sharerGuiConfiguration;
	}

	public DrmSettings getDrmConfiguration()
	{
		return drmConfiguration;
	}

	public void setDRMConfiguration(DrmSettings drmConfiguration)
	{
		this.drmConfiguration = drmConfiguration;
	}

	/**
	 * Brings the edited albums up to the saved ones (saved): a saved item that the edited albums
	 * no longer hold goes to deleted, an item of both goes to safe, and a changed album or image
	 * gets a new version.
	 */
	public void synchronize(SharerConfiguration saved, ItemGroups deleted, ItemGroups safe)
	{
		rootAlbum.mergeWith(saved.getRootAlbum(), deleted, safe);
	}

	public void update(boolean fromView)
	{
		sharerGuiConfiguration.update(fromView);
		if (null != drmConfiguration)
		{
			drmConfiguration.update(fromView);
		}
	}

	/** A deep copy; the DRM settings are copied too, so that a copy keeps the values they had. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		SharerConfiguration copy = (SharerConfiguration) super.clone();
		copy.rootAlbum = (Album) rootAlbum.clone();
		copy.rootAlbum.setFilter(RootNode.rootDescriptor);
		copy.sharerGuiConfiguration = (SharerGuiConfiguration) sharerGuiConfiguration.clone();
		if (null != drmConfiguration)
		{
			copy.drmConfiguration = new DrmSettings();
			Element element = XmlHelper.createElement(DrmSettings.configurationElementName);
			drmConfiguration.buildXml(element);
			copy.drmConfiguration.initFromXml(element);
		}
		return copy;
	}

	public void buildXml(Element element)
	{
		element.setAttribute(SEARCH_CACHE_ATTR, zoneSearchCacheId.toString());
		rootAlbum.buildXml(XmlHelper.appendChild(element, Album.ALBUM_TAG));
		sharerGuiConfiguration.buildXml(XmlHelper.appendChild(element, SharerGuiConfiguration.GUI_CONFIG_TAG));
	}

	public void initFromXml(Element element)
	{
		String key = XmlHelper.getStringAttribute(element.getAttributes(), SEARCH_CACHE_ATTR, null);
		if (null != key)
		{
			zoneSearchCacheId = Duid.fromString(key);
		}
		Node album = XmlHelper.findChild(element, Album.ALBUM_TAG);
		if (album instanceof Element)
		{
			rootAlbum = new Album();
			rootAlbum.initFromXml((Element) album);
			rootAlbum.setFilter(RootNode.rootDescriptor);
		}
		Node gui = XmlHelper.findChild(element, SharerGuiConfiguration.GUI_CONFIG_TAG);
		if (gui instanceof Element)
		{
			sharerGuiConfiguration.initFromXml((Element) gui);
		}
	}

	public void destroy()
	{
		rootAlbum.destroy();
	}
}
