package qnext.external.services.sphoto.sharer.data;

/**
 * What the search text of a photo zone lists: the names of its albums and of its images.
 */
public class AdvertSearchConfiguration {

    public boolean getAddAlbumNames() {
        return true;
    }

    public boolean getAddImageNames() {
        return true;
    }
}
