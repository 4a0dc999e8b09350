/*
 * Fixed set of category kinds, compared by identity and resolved from a binding's category name
 * through one of two tables. byAltName maps each name to its own kind and drives getCategoryType
 * and the icon choice. byName maps several names onto a shared kind. Search-result bindings are
 * recognized by their pair's type id before any name lookup. A missing binding, name or table
 * entry gives null.
 */
package qnext.external.services.jukebox.common.media2;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.treemodel.SearchResultsNode;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;

public class CategoryType {
    public static final CategoryType PLAYLIST = new CategoryType();
    public static final CategoryType LIST_PLAYLIST = new CategoryType();
    public static final CategoryType PLAYLIST_ICON = new CategoryType();
    public static final CategoryType NOW_PLAYING = new CategoryType();
    public static final CategoryType SEARCH_RESULTS = new CategoryType();
    public static final CategoryType LIST_GENRE = new CategoryType();
    public static final CategoryType GENRE = new CategoryType();
    public static final CategoryType LIST_ARTIST = new CategoryType();
    public static final CategoryType ARTIST = new CategoryType();
    public static final CategoryType LIST_ALBUM = new CategoryType();
    public static final CategoryType ALBUM = new CategoryType();

    /**
     * Several names share a kind here: Genre gives LIST_ARTIST, Artist gives LIST_ALBUM, and
     * Playlist, NowPlaying, SearchResults and Album all give PLAYLIST.
     */
    private static final Map byName = new HashMap(); //binding info name to type
    private static final Map byAltName = new HashMap(); //binding info alt name to type 
    
    static { 
        byName.put("ListPlaylist", LIST_PLAYLIST);
        byName.put("Playlist", PLAYLIST); 
        byName.put("NowPlaying", PLAYLIST);
        byName.put("SearchResults", PLAYLIST);
        byName.put("ListGenre", LIST_GENRE);
        byName.put("Genre", LIST_ARTIST);
        byName.put("ListArtist", LIST_ARTIST);
        byName.put("Artist", LIST_ALBUM);
        byName.put("ListAlbum", LIST_ALBUM);
        byName.put("Album", PLAYLIST);

        // Each name maps to its own kind here, except that Playlist gives PLAYLIST_ICON rather
        // than PLAYLIST.
        byAltName.put("ListPlaylist", LIST_PLAYLIST);
        byAltName.put("Playlist", PLAYLIST_ICON); 
        byAltName.put("NowPlaying", NOW_PLAYING);
        byAltName.put("SearchResults", SEARCH_RESULTS);
        
        byAltName.put("ListGenre", LIST_GENRE);
        byAltName.put("Genre", GENRE);
        byAltName.put("ListArtist", LIST_ARTIST);
        byAltName.put("Artist", ARTIST);
        byAltName.put("ListAlbum", LIST_ALBUM);
        byAltName.put("Album", ALBUM);
    }

    /**
     * The constructor is private, so the constants above are the only instances and == comparison
     * is valid.
     */
    private CategoryType() {
    }

    private static CategoryType lookupCategory(BindingInfo bindingInfo, Map map) {
        if (null == bindingInfo) {
            return null;
        }

        // Search-result bindings use the fixed name "SearchResults"; all others use their
        // CategoryName property, so a binding without that property yields null.
        Tuid tuid = bindingInfo.getPair().getTuid();
        String categoryName;
        if ((null!=tuid) && true == SearchResultsNode.tuid.equals(tuid)) {
            categoryName = "SearchResults";
        }
        else {
            categoryName = bindingInfo.getProperty().get("CategoryName");
        }

        if (null != categoryName) {
            return (CategoryType) map.get(categoryName);
        }

        return null;
    }

    public static CategoryType getCategoryType(BindingInfo bindingInfo) {
        if (null == bindingInfo) {
            return null;
        }

        Tuid tuid = bindingInfo.getPair().getTuid();
        // Returns search results before the table lookup, so they never depend on the CategoryName
        // property.
        if (true == SearchResultsNode.tuid.equals(tuid)) {
            return SEARCH_RESULTS;
        }

        // look up by alt names
        return lookupCategory(bindingInfo, byAltName);
    }
    
    public static CategoryType getCategoryTypeByName(BindingInfo bindingInfo) {
        // For example, a binding named Genre gives LIST_ARTIST here but GENRE from
        // getCategoryType.
        return lookupCategory(bindingInfo, byName);
    }
    
    public static ImageIcon getCategoryIcon(BindingInfo bindingInfo, MainPanel mainPanel) {
        if (null == bindingInfo) {
            return null;
        }

        // Uses the alt-name kind. Every kind getCategoryType can return has an icon branch below,
        // so only a null kind gets no icon, and mainPanel is used only on a match.
        CategoryType categoryType = getCategoryType(bindingInfo);
        // pick the icon for the category
        if (PLAYLIST_ICON==categoryType || LIST_PLAYLIST==categoryType) {
            return mainPanel.getPlaylistsIcon();
        }
        else if (NOW_PLAYING==categoryType) {
            return mainPanel.getNowPlayingIcon();
        }
        else if (SEARCH_RESULTS==categoryType) {
            return mainPanel.getSearchIcon();
        }
        else if (GENRE==categoryType || LIST_GENRE==categoryType) {
            return mainPanel.getGenreIcon();
        }
        else if (ARTIST==categoryType || LIST_ARTIST==categoryType) {
            return mainPanel.getArtistIcon();
        }
        else if (ALBUM==categoryType || LIST_ALBUM==categoryType) {
            return mainPanel.getAlbumIcon();
        }

        return null;
    }
}
