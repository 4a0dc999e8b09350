/*
 * Maps each registered root album to the photo service that registered it, and answers photo
 * lookups by searching every registered album tree. getInstance lazily builds the single registry;
 * register and unregister edit the map; the find methods walk each root's sub albums through
 * Album's recursive searches. Every instance method except getServices is synchronized on the
 * registry. Lookups return an array of photo, album and service, or null when nothing matches.
 */
package qnext.external.services.sphoto.common.album;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.sphoto.PhotoService;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;

public class AlbumRegistry
{
    private static AlbumRegistry instance = null;

    /**
     * Keys are Album roots and values are the PhotoService that registered each one.
     * Registering the same album again replaces its service.
     */
    private HashMap serviceMap = new HashMap();
    
    /**
     * The class-level lock stops two threads from each creating an instance on first use.
     */
    synchronized public static AlbumRegistry getInstance()
    {
        if (null == instance)
            instance = new AlbumRegistry();
        return instance;
    }
    
    synchronized public void register (Album album, PhotoService photoService)
    {
        serviceMap.put(album,photoService);
    }

    synchronized public void unregister (Album album)
    {
        serviceMap.remove(album);
    }

    /**
     * Hands out the registry's own map rather than a copy, so changes made through it alter the
     * registry.
     */
    public HashMap getServices ()
    {
        return serviceMap;
    }

    synchronized public Object[] findItem (String albumName, String item)
    {
        for (Iterator elements = serviceMap.entrySet().iterator(); elements.hasNext(); )
        {
            Map.Entry ent = (Map.Entry)elements.next();
            Album docAlbum = (Album)ent.getKey();
            
            // findAlbumByName searches only sub albums, never the root itself, so a name that
            // matches only a registered root finds nothing.
            Album foundAlbum = docAlbum.findAlbumByName(albumName);
            if (null != foundAlbum)
            {
                // This search also reaches photos in the found album's descendants; the first
                // entry with a match wins, and HashMap iteration order is unspecified.
                PhotoItem photoItem = foundAlbum.findPhotoByName(item);
                if (null != photoItem)
                {
                    PhotoService photoService = (PhotoService)ent.getValue();
                    return new Object[]{
                        photoItem,foundAlbum,photoService
                    };
                }
            }
        }
        
        return null;
    }

    synchronized public Collection getAlbumItems (String albumName)
    {
        Collection items = new LinkedList();
        for (Iterator elements = serviceMap.entrySet().iterator(); elements.hasNext(); )
        {
            Map.Entry ent = (Map.Entry)elements.next();
            Album docAlbum = (Album)ent.getKey();
            
            List subAlbums = docAlbum.getAllSubAlbums();
            for (Iterator subAlbumIt = subAlbums.iterator(); subAlbumIt.hasNext();)
            {
                Album subAlbum = (Album)subAlbumIt.next();
                // Every matching sub album in every tree contributes. If album A named X holds
                // album B also named X, B's photos are added twice: once through A's getAllPhotos
                // and once through B's.
                if (subAlbum.getName().equals(albumName))
                {
                    List photos = subAlbum.getAllPhotos();

                    for (Iterator pit = photos.iterator(); pit.hasNext();)
                    {
                        ImageItem photo = (ImageItem)pit.next();
                        items.add(photo);
                    }
                }
            }
        }
        return items;
    }

    synchronized public Object[] findByDuid (Duid photoDuid)
    {
        for (Iterator elements = serviceMap.entrySet().iterator(); elements.hasNext(); )
        {
            Map.Entry ent = (Map.Entry)elements.next();
            Album docAlbum = (Album)ent.getKey();
            
            List subAlbums = docAlbum.getAllSubAlbums();
            for (Iterator subAlbumIt = subAlbums.iterator(); subAlbumIt.hasNext();)
            {
                Album subAlbum = (Album)subAlbumIt.next();
                // getAllPhotos covers descendants too, and the root's own photos are never checked
                // because only sub albums are scanned.
                List photos = subAlbum.getAllPhotos();

                for (Iterator pit = photos.iterator(); pit.hasNext();)
                {
                    ImageItem photo = (ImageItem)pit.next();
                    if (true == photo.getDuid().equals(photoDuid))
                    {
                        PhotoService photoService = (PhotoService)ent.getValue();
                        
                        // The returned album can be an ancestor of the one that directly holds the
                        // photo, because ancestors come before their descendants in the scan.
                        return new Object[]{photo,subAlbum,photoService};
                    }
                }
            }
        }
        
        return null;
    }
    
    
}
