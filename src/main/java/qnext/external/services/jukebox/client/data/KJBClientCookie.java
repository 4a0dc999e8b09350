/*
 * Persists the jukebox client's saved state to and from a DOM element: the playlists, handed to a
 * PlayLists object, and the streaming quality level as an attribute. Reading goes through load or
 * readFrom and writing through save or writeTo, so the XmlPersistable methods and the direct ones
 * behave the same. The playlists object starts non-null, so loading adds to whatever it already
 * holds unless setPlayLists replaced it first.
 */
package qnext.external.services.jukebox.client.data;

import org.w3c.dom.Element;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.lib.external.util.xml.XmlPersistable;

public class KJBClientCookie implements XmlPersistable {
	// --- Constants ------------------------------------------------------
	
	public static final String COOKIE_TAG = "JBCookie";
	// Tags
	private static final String PLAYLISTS_DUID_TAG = "PlaylistsDuid";
	@SuppressWarnings("unused")
	private static final String PLAYLISTS_VERSION_TAG = "PlaylistsVer";
	private static final String QUALITY_LEVEL_TAG = "QualityLevel";
	// --- Instances -----------------------------------------------------
	private PlayLists playLists = new PlayLists();
	private QualityLevel quality;
    

	// --- Operations ----------------------------------------------------
	public QualityLevel getQuality() { return quality; }
	public void setQuality(QualityLevel quale) { quality = quale; }

	public void load( Element n ) {
        // The two reads are guarded separately, so broken playlist data does not stop the quality
        // level from loading, and the other way round.
        try {
        	playLists.load(n);        	
        } catch ( Exception e ) {
        	DebugLog.log( "Can't read Playlists data from cookie xml.",
        			DebugLog.ErrorLevel.INFO, true );
        }
		
        try {
		  String quality = n.getAttribute(QUALITY_LEVEL_TAG);
          // The attribute holds a bitrate in kbps, so "128" becomes QualityLevel.fromKbps(128); an
          // absent attribute reads as an empty string and leaves the current quality untouched,
          // while non-numeric text throws and is printed below.
          if ( null != quality && 0 < quality.length() ) this.quality = QualityLevel.fromKbps( Integer.parseInt( quality ) );  
        }
        catch(Exception e) {
          e.printStackTrace();
        }
	}
	
	public void save( Element n ) {
	  playLists.save(n);
	  // Quality is written only once it has been set, so a cookie saved without one has no
	  // attribute, and load then leaves quality unchanged.
	  if ( null != quality )n.setAttribute(QUALITY_LEVEL_TAG, Integer.toString( quality.getKbps() ) );
	}
	
	public void setPlayLists(PlayLists playLists) {
		this.playLists = playLists;
	}

	public PlayLists getPlayLists() {
		return playLists;
	}

	public void writeTo(Element target) {
		save(target);
	}

	public void readFrom(Element source) {
		load(source);
	}
}
