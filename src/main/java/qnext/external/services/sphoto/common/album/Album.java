package qnext.external.services.sphoto.common.album;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.external.util.dispose.Disposer;

public class Album extends AlbumItem
{
    /** "Album" TUID for tile objects */
    public static final Tuid albumTuid = qnext.external.services.sphoto.common.tiles.Album.albumType;
    
    public Tuid getTuid ( )
    {
        return albumTuid;
    }

    /**
     * Items grouped by type
     */
    private ItemGroups itemsByType;

    /**
     * Default constructor
     */
    public Album()
    {
        // "NOT AVAILABLE" is a placeholder name until a real one is set, for example by
        // initFromXml.
        this("NOT AVAILABLE",new qnext.external.services.common.data.node.Tuid(albumTuid));
    }

    /**
     * Constructor
     * @param name The user facing name
     * @param identity The identity
     */
    public Album(String name, qnext.external.services.common.data.node.Tuid identity)
    {
        super(name,identity);
        // This must run after super, because initItems reads the name that the AlbumItem
        // constructor stores.
        initItems();
    }

    /**
     * Initialize items for caller
     */
    private final void initItems()
    {
        String name = getName();
        itemsByType = new ItemGroups("Sub album items of " + name);
    }

    /**
     * Add this item
     * @param item The item
     */
    public void addItem(AlbumItem item)
    {
        synchronized (itemsByType)
        {
            itemsByType.addItem(item);
        }
    }

    /**
     * Check whether this item is contained
     * @param item The item
     */
    public boolean containsItem(AlbumItem item)
    {
        synchronized (itemsByType)
        {
            return itemsByType.containsItem(item);
        }
    }

    /**
     * Insert this item
     * @param item The item
     */
    public void insertItem(AlbumItem item, int atIndex)
    {
        synchronized (itemsByType)
        {
            itemsByType.insertItem(item,atIndex);
        }
    }

    /**
     * Remove this item
     * @param item The item
     */
    public boolean removeItem(AlbumItem item)
    {
        synchronized (itemsByType)
        {
            return itemsByType.removeItem(item);
        }
    }

    /**
     * Get photo items
     */
    public List getPhotos()
    {
        synchronized (itemsByType)
        {
            return itemsByType.listForType(PhotoItem.photoTuid);
        }
    }

    /**
     * Get photo items mapped by DUID
     */
    public HashMap getPhotoMap()
    {
        synchronized (itemsByType)
        {
            return itemsByType.mapForType(PhotoItem.photoTuid);
        }
    }

    /**
     * Get sub album items
     */
    public List getSubAlbums()
    {
        synchronized (itemsByType)
        {
            return itemsByType.listForType(albumTuid);
        }
    }

    /**
     * Get sub album items mapped by DUID
     */
    public HashMap getSubAlbumMap()
    {
        synchronized (itemsByType)
        {
            return itemsByType.mapForType(albumTuid);
        }
    }

    /**
     * Add a list of photos
     * @param photos The photos
     */
    protected void addPhotos(Collection photos)
    {
        synchronized (itemsByType)
        {
            itemsByType.addAllToType(PhotoItem.photoTuid,photos);
        }
    }

    /**
     * Removes all photos
     */
    protected void clearPhotos()
    {
        synchronized (itemsByType)
        {
            itemsByType.clearType(PhotoItem.photoTuid);
        }
    }

    /**
     * Get all items
     */
    public List getAllItems()
    {
        return itemsByType.getAllItems();
    }

    /**
     * Search recursively for album with this DUID
     * @param albumDuid The album DUID to search for
     * @return The album or null
     */
    public Album findAlbumByDuid(Duid albumDuid)
    {
        List allSubAlbums = getAllSubAlbums();

        for(Iterator subIt = allSubAlbums.iterator(); true == subIt.hasNext();)
        {
            Album currAlbum = (Album)subIt.next();
            Duid currDuid = currAlbum.getDuid();
            if (true == albumDuid.equals(currDuid))
                return currAlbum;
        }
        return null;
    }

    /**
     * Search recursively for album with this name
     * @param name The album name to search for
     * @return The album or null
     */
    public Album findAlbumByName(String name)
    {
        List allSubAlbums = getAllSubAlbums();

        for(Iterator subIt = allSubAlbums.iterator(); true == subIt.hasNext();)
        {
            Album currAlbum = (Album)subIt.next();
            String currName = currAlbum.getName();
            if (true == currName.equals(name))
                return currAlbum;
        }
        return null;
    }

    /**
     * Search recursively for photo with this DUID
     * @param photoDuid The photo DUID to search for
     * @return The photo or null
     */
    public PhotoItem findPhotoByDuid(Duid photoDuid)
    {
        List allPhotos = getAllPhotos();

        for(Iterator it = allPhotos.iterator(); true == it.hasNext();)
        {
            PhotoItem currPhoto = (PhotoItem)it.next();
            Duid currDuid = currPhoto.getDuid();
            if (true == photoDuid.equals(currDuid))
                return currPhoto;
        }
        return null;
    }

    /**
     * Search recursively for photo with this name
     * @param name The photo name to search for
     * @return The photo or null
     */
    public PhotoItem findPhotoByName(String name)
    {
        List allPhotos = getAllPhotos();

        for(Iterator it = allPhotos.iterator(); true == it.hasNext();)
        {
            PhotoItem currPhoto = (PhotoItem)it.next();
            String currName = currPhoto.getName();
            if (true == name.equals(currName))
                return currPhoto;
        }
        return null;
    }

    /**
     * Search recursively to return all sub albums
     */
    public List<Album> getAllSubAlbums()
    {
        List lst = new LinkedList();
        Collection subs = getSubAlbums();
        lst.addAll(subs);
        for(Iterator it = subs.iterator(); true == it.hasNext();)
        {
            Album currAlbum = (Album)it.next();
            lst.addAll(currAlbum.getAllSubAlbums());
        }
        return lst;
    }

    /**
     * Search recursively to return all photos
     */
    public List<PhotoItem> getAllPhotos()
    {
        List lst = new LinkedList();

        Collection subAlbums = getAllSubAlbums();
        for(Iterator it = subAlbums.iterator(); true == it.hasNext();)
        {
            Album currAlbum = (Album)it.next();
            List subPhotos = currAlbum.getPhotos();
            lst.addAll(subPhotos);
        }
        List albumPhotos = getPhotos();
        lst.addAll(albumPhotos);
        return lst;
    }

    /**
     * The items held by the sub albums, recursively: the items this album reaches through its
     * albums.
     */
    public List getLinkedItems()
    {
        List lst = new LinkedList();
        for(Iterator it = getAllSubAlbums().iterator(); true == it.hasNext();)
        {
            lst.addAll(((Album)it.next()).getAllItems());
        }
        return lst;
    }

    /**
     * The destroy state; initially zero
     */
    private int destroyState = 0;
    
    public void destroy()
    {
        // super.destroy() runs on every call because it comes before the state check. Once the
        // state is 1, later calls return before disposing.
        super.destroy();
        if (0 == destroyState)
        {
            synchronized (this)
            {
                if (0 == destroyState)
                {
                    destroyState = 1;
                }
                else
                {
                    return;
                }
            }
        }
        else if (1 == destroyState)
        {
            // Already destroyed by an earlier call
            return;
        }
        Disposer.dispose(itemsByType);
    }

    /**
     * Can be overridden to write out data for this particular node type. By default nothing is appended to the xml.
     * @param albumElement The xml node to write to
     */
    protected void writeExtraXml(Element albumElement)
    {
    }

    /**
     * Can be overridden to read in data for this particular node type. By default nothing is read from the xml.
     * @param albumElement The xml node to read from
     */
    protected void readExtraXml(Element albumElement)
    {
    }
}
