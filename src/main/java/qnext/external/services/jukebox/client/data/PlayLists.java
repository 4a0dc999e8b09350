/*
 * Keeps named playlists in two parallel lists, one of Playlist objects and one of their names,
 * which stay index-aligned: each name-based operation finds the name with indexOf and uses that
 * position in both lists. Names are not checked for uniqueness, so with duplicates only the first
 * match is ever changed. load builds playlists from the PlayLists elements under a DOM node and
 * appends them, and save asks each Playlist to write itself. A name that is not found is logged at
 * INFO, except in clearPlaylist, which ignores it.
 */
package qnext.external.services.jukebox.client.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.xml.AttributeReader;
import qnext.external.services.lib.external.util.xml.XmlPersistable;

public class PlayLists implements XmlPersistable, PlaylistXmlTags 
{
	// --- Instances ------------------------------------------------------
	private List playlists = new ArrayList();
	/**
	 * Holds each playlist's name at the same index as the playlist in playlists; any add or remove
	 * must change both lists together.
	 */
	private List playlistNames = new ArrayList();
	
    // --- Instances -----------------------------------------------------

	private static boolean debugLogging = false;

    // --- Operations ----------------------------------------------------
	public List getPlaylists() {
		return playlists;
	}

    @SuppressWarnings("unchecked")
	public void createPlaylist( String name ) {
		// Adds an empty playlist at the end even if a playlist with this name already exists.
		addPlaylistEntry(new Playlist( name, new ArrayList() ) );		
	}
	
	public void removePlaylist( String name ) {
		// indexOf returns the first matching position or -1, so -1 < index means the name was
		// found; the same test guards the methods below.
		int index = playlistNames.indexOf( name );

    	if(-1 < index) {
    		try
    		{
    			// Both removals use the same index so the lists stay aligned; the catch only logs
    			// if they were not.
    			playlists.remove(index);
    			playlistNames.remove(index);    			
    		} catch ( IndexOutOfBoundsException e ) {
        		DebugLog.log( "IndexOutOfBoundsException when try to remove playlist in KJBPlayLists class",
        			DebugLog.ErrorLevel.INFO, false );
    		}
    	} else {
    		DebugLog.log( "Can't find index for given playlist name at KJBPlayLists::removePlayList()",
        			DebugLog.ErrorLevel.INFO, false );
    	}
	}
	    
	public void clearPlaylist( String name ) {
		int index = playlistNames.indexOf( name );

    	if(-1 < index) {
    		try
    		{
    			Object pls = playlists.get(index);
    			// This empties the song list the Playlist shares with anyone holding getSongs();
    			// an unknown name does nothing and logs nothing.
    			if( null != pls && pls instanceof Playlist) {
   					((Playlist)pls).getSongs().clear();
    			}
    		} catch ( IndexOutOfBoundsException e ) {
        		DebugLog.log( "IndexOutOfBoundsException when try to clear playlist in KJBPlayLists class",
        			DebugLog.ErrorLevel.INFO, false );
    		}
    	}
	}

	@SuppressWarnings("unchecked")
	public void renamePlaylist( String oldName, String newName ) {
		int index = playlistNames.indexOf( oldName );

    	if(-1 < index) {
    		try
    		{
    			// Playlist has no setter for its name, so renaming removes the entry and inserts a
    			// new Playlist with the same song list at the same index, keeping order and
    			// alignment with playlistNames.
    			Object pls = playlists.remove(index);
    			if( null != pls && pls instanceof Playlist) {
    				List songs = ((Playlist)pls).getSongs();
    				Playlist playlist = new Playlist(newName, songs);
    				playlists.add( index, playlist );
    				playlistNames.set(index, newName);
    			}
    		} catch ( IndexOutOfBoundsException e ) {
        		DebugLog.log( "IndexOutOfBoundsException when try to rename playlist in KJBPlayLists class",
        			DebugLog.ErrorLevel.INFO, false );
    		}
    	} else {
    		DebugLog.log( "Can't find index for given playlist name at KJBPlayLists::renamePlayList()",
        			DebugLog.ErrorLevel.INFO, false );
    	}
	}

	public void addSongsTo( Duid duid, String plname ) {
		int index = playlistNames.indexOf( plname );

    	if(-1 < index) {
    		try
    		{
    			Object pls = playlists.get(index);
    			if( null != pls && pls instanceof Playlist) {
   					List songs = ((Playlist)pls).getSongs();
   					// No duplicate check, so the same Duid can be added to a playlist more than
   					// once.
   					songs.add(duid);
   				}
    		} catch ( IndexOutOfBoundsException e ) {
        		DebugLog.log( "IndexOutOfBoundsException when try to clear playlist in KJBPlayLists class",
        			DebugLog.ErrorLevel.INFO, false );
    		}
    	} else {
    		DebugLog.log( "Can't find index for given playlist name at KJBPlayLists::addSongsTo()",
        			DebugLog.ErrorLevel.INFO, false );
    	}		
	}
	
	public void removeSong( Duid duid, String plname ) {
		int index = playlistNames.indexOf( plname );

    	if(-1 < index) {
    		try
    		{
    			Object pls = playlists.get(index);
    			// List.remove(Object) drops only the first equal Duid, so a song added twice is
    			// still present once afterwards.
    			if( null != pls && pls instanceof Playlist) {
   					((Playlist)pls).getSongs().remove(duid);
   				}
    		} catch ( IndexOutOfBoundsException e ) {
        		DebugLog.log( "IndexOutOfBoundsException when try to clear playlist in KJBPlayLists class",
        			DebugLog.ErrorLevel.INFO, false );
    		}
    	} else {
    		DebugLog.log( "Can't find index for given playlist name at KJBPlayLists::removeSong()",
        			DebugLog.ErrorLevel.INFO, false );
    	}				
	}

	/**
	 * Applies the replacement to every playlist in turn; each entry must be a Playlist or the cast
	 * throws ClassCastException.
	 */
	public void replaceSong(Duid oldDuid, Duid newDuid) {
		Playlist plist;
		
    	Iterator it = playlists.iterator();
    	while(it.hasNext()) {
    		plist = (Playlist)it.next();
    		plist.replaceSong(oldDuid, newDuid);
    	}		
	}
	
	/**
	 * Pure adding playlist,without checking whether playlist with the same name already exists.
	 * @param playlist
	 */
	@SuppressWarnings("unchecked")
	private void addPlaylistEntry(Playlist playlist) {
		playlists.add(playlist);
		playlistNames.add(playlist.getName());		
	}

	/**
	 * Pure adding playlist,without checking whether playlist with the same name already exists.
	 * @param name
	 * @param songs
	 */
	private void addPlaylist( String name, List songs ) {		
		addPlaylistEntry(new Playlist( name, songs ));		
	}

	/**
	 * Checks by name only and says nothing about how many playlists share that name.
	 */
	public boolean hasPlaylist(String currentPlaylistName) {
		return playlistNames.contains(currentPlaylistName);
	}

	public void load( Element n ) {
		try
		{
			// getElementsByTagName matches PlayLists elements at any depth below n, in document
			// order, and each one becomes a separate Playlist.
			NodeList nl = n.getElementsByTagName( playlistsTag );
			if ( null != nl && 0 < nl.getLength() ) {
				int nll = nl.getLength();
				for ( int i = ( 0 ); i < ( nll ); i++ )	{
					Node nd = nl.item( i );	
					if ( Node.ELEMENT_NODE == nd.getNodeType() ) {							
						// Read playlist name
						NamedNodeMap attr = nd.getAttributes();
						// Passes null as the default for a missing name attribute; the playlist is
						// added under whatever value comes back.
						String playlistName = AttributeReader.readAttribute( attr, playlistNameTag, null );
						log( playlistNameTag + " " + playlistName );
				
						List songs = new ArrayList();					
						// Read song list
						NodeList songsNodes = nd.getChildNodes();
						// Every element child is taken as a song, whatever its tag name.
						for ( int j = 0; j < songsNodes.getLength(); j++ ) {	
							Node songsNode = songsNodes.item( j );
							if ( Node.ELEMENT_NODE == songsNode.getNodeType() ) {		
								NamedNodeMap songAttributes = songsNode.getAttributes();
								String duid = AttributeReader.readAttribute( songAttributes,  songDuidTag, null );
								// A missing or non-numeric SongDuid makes Long.parseLong throw;
								// the outer catch then logs and abandons the rest, so playlists
								// read before this one stay added and this one is not.
								Duid d = new Duid(Long.parseLong( duid ) );
								songs.add (d);
								log( songDuidTag + " " + d );
							 } // songNode				
						} // songs
						// Appends to the existing lists rather than replacing them, so loading the
						// same element twice gives each playlist twice.
						addPlaylist( playlistName, songs );
					} // playlist node
				}			
            } // playlists		
		}
		catch ( Exception e )
		{
		   	DebugLog.log( "Can't read Playlists node id from cookie xml.",
		           DebugLog.ErrorLevel.INFO, true);
		}

	}
	
	public void save( Element n ) {
		if ( null != playlists ) {
			// Playlists are written in list order, which is the order load rebuilds them in.
			for ( int i = ( 0 ); i < ( playlists.size() ); i++ )	{
				Playlist pl = (Playlist) playlists.get(i);	
				pl.save( n );
			} // for
		}
		else DebugLog.log("unispected object ", DebugLog.ErrorLevel.INFO , false);		
	}

	private void log( String s ) {
		// debugLogging starts false and nothing in this class sets it, so trace output stays off.
		if ( debugLogging ) DebugLog.logDefault( "#TPLS " + s );
	}

	

	/**
	 * writeTo and readFrom are the XmlPersistable entry points and forward to save and load.
	 */
	public void writeTo(Element target) {
		save(target);
	}

	public void readFrom(Element source) {
		load(source);
	}
}
