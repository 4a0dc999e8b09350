/*
 * One named playlist holding a list of song Duids, written to XML by save and read back by
 * PlayLists.load, which is why both use the tag names in PlaylistXmlTags. The song list is the
 * caller's own object, stored and returned without copying, so changes made through getSongs or by
 * its creator show up here.
 */
package qnext.external.services.jukebox.client.data;

import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Duid;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.xml.AttributeReader;
import qnext.external.services.lib.external.util.xml.XmlWritable;

public class Playlist implements XmlWritable, PlaylistXmlTags
{
	private String name;
    private List songs;
	
    // --- Instances -----------------------------------------------------

	private static boolean debugLogging = false;

	public Playlist(String name2, List songs2) {
		name = name2;
		songs = songs2;
	}

	public String getName() {
		return name;
	}
	
	public List getSongs() {
		return songs;
	}
    	 
	 public void replaceSong(Duid oldDuid, Duid newDuid) {
	    // Replaces only the first occurrence, in the same position, so order is kept; an absent
	    // oldDuid leaves the list unchanged.
	    int index = songs.indexOf(oldDuid);

	    if(-1 != index) {
	    	songs.remove(index);
	    	songs.add(index, newDuid);
	    } 
	    
	 }
	 
	 public void save( Element n ) {
				// Save playlist
		 		Element ell = AttributeReader.findOrCreateElement( n, playlistsTag ); 
		 		log( playlistNameTag + " " + name );
		 		ell.setAttribute( playlistNameTag, name );

				// Save song duids
				for ( int i = ( 0 ); i < ( songs.size() ); i++ ) {
					Duid d = (Duid) songs.get(i);	
					Element pl = AttributeReader.findOrCreateElement( ell, songTag );
					// PlayLists.load parses this text with Long.parseLong, so Duid.toString must
					// give a decimal long for the playlist to load back.
					pl.setAttribute( songDuidTag, d.toString() );
					log( songDuidTag + " " + d );
				} // for
	 }

	 // --- Operations ----------------------------------------------------
 
	 private void log( String s ) {
	  if ( debugLogging ) DebugLog.logDefault( "#TPLS " + s );
	 }
	

	public void writeXml(Element target) {
		save(target);
	}
}
