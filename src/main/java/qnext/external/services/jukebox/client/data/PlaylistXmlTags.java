/*
 * Element and attribute names shared by the Playlist writer and the PlayLists reader, so saving
 * and loading agree on the XML layout.
 */
package qnext.external.services.jukebox.client.data;

public interface PlaylistXmlTags {

	public static final String playlistsTag = "PlayLists";
	public static final String playlistNameTag = "PlayListName";
	public static final String songTag = "Song";
	public static final String songDuidTag = "SongDuid";
	
}
