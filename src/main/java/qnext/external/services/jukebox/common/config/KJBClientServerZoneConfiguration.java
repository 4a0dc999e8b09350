package qnext.external.services.jukebox.common.config;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.common.config.BaseConfig;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.jukebox.configurator.screens.encoding.EncodingConfigurator;
import qnext.external.services.jukebox.configurator.screens.encoding.EncodingSettingsView;
import qnext.external.services.lib.external.util.xml.AttributeReader;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.ext.audiocodecs.lowlevel.ogg.OggLibraryLoader;

import java.util.Base64;

public class KJBClientServerZoneConfiguration extends BaseConfig
{
	/* Default media scan interval: four hours, in milliseconds */
	private static final int defaultScanInterval = 4 * 60 * 60 * 1000;
	

	private List allowedQualities = new LinkedList();
	private int mediaScanInterval = defaultScanInterval;
	private boolean backgroundProc = false;
	private String key;
	public static final boolean verbose = false;

// ======================== Constants  ================================ //

	/// Tag, which denote config - tag "PROPERTIES"
	public static final String PROPERTIES_TAG = "Properties";
	/// Tag holding the media scan interval
	protected static final String MEDIA_SCAN_INTERVAL_TAG = "MediaScanInterval" ;
	/// attribute of MEDIA_SCAN_INTERVAL tag
	protected static final String VALUE_ATTR = "value";
	/// tag, indicates background proccess
	protected static final String BACK_GR_PROC_TAG = "BackGrProc";
	/// tag, indicates allowed qualities
	protected static final String ALLOWED_QUALITY_TAG = "AllowedQuality";
	/// attribute of ALLOWED_QUALITY tag, indicates low quality
	protected static final String LOW_QUALITY_VALUE = "low";
	/// attribute of ALLOWED_QUALITY tag, indicates high quality
	protected static final String BEST_QUALITY_VALUE = "best";
	///Tag of key
	protected static final String KEY_TAG = "Key";
	/// attribute of KEY tag, holds the Base64-encoded key
	protected static final String KEY_VALUE_ATTR = "value";
	

	private EncodingSettingsView configurator;
	
   // Jukebox configuration tag name
    public static final String CONFIGURATION_TAG = "JBConfiguration";


	public Object clone() throws CloneNotSupportedException
	{
		KJBClientServerZoneConfiguration copy = (KJBClientServerZoneConfiguration)super.clone();
		copy.allowedQualities = new LinkedList(allowedQualities);
		return (Object) copy;
	}
	
	/**
	 * Does nothing unless the view reports a change. With updateMemento true, the view's choices
	 * are copied into these fields; with false, the fields are pushed back into the view.
	 */
	public void update(boolean updateMemento) {
		if(!configurator.isModified()) return;
		if(updateMemento){
			allowedQualities = configurator.getSelectedQualities();
			mediaScanInterval = configurator.getSelectedValue();
			backgroundProc = configurator.isBackgroundEncoding();
		}else{
			configurator.resetQuality();
			boolean loaded = OggLibraryLoader.isNativeLoaded();
			configurator.setBackgroundEncodingState(loaded);
			// low quality is only applied when the Ogg native library is available
			if(allowedQualities.size() == 0){
				// An empty list means nothing is stored yet. The view then gets DEFAULT, but only
				// when the native library is loaded.
				if(loaded) configurator.applyQuality(QualityLevel.DEFAULT);
			}else{
				for(Iterator i = allowedQualities.iterator() ; i.hasNext() ;){
					QualityLevel quality = (QualityLevel)i.next();
					if(quality == QualityLevel.LOW){
						if(loaded) configurator.applyQuality(quality);
					}else{
						configurator.applyQuality(quality);
					}
				}
			}
			configurator.selectValue(mediaScanInterval);
			configurator.setBackgroundEncoding(backgroundProc);
		}
	}
	
	/**
	 * Method sets the configurator visual component
	 */
	public void setConfigurator(EncodingConfigurator configurator) {
		this.configurator  =  (EncodingSettingsView) configurator.getVisitor();
	}
	
	
	public List getAllowedQualities() {
		return allowedQualities;
	}

	public int getMediaScanInterval() {
		return mediaScanInterval;
	}

	public boolean isBackgroundProc() {
		return backgroundProc;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * Method loads configuration of Jukebox
	 */
	public void loadFromElement(Element element) {
		NodeList nodes = element.getElementsByTagName(MEDIA_SCAN_INTERVAL_TAG );
		if(nodes != null && nodes.getLength() > 0){
			Element node = (Element) nodes.item(0);
			// defaultScanInterval (4 × 3,600,000 = 14,400,000 ms) is the fallback. The value is
			// then clamped and narrowed to int. Without the tag, the previous interval is kept.
			mediaScanInterval = AttributeReader.getInt(node.getAttribute(VALUE_ATTR), defaultScanInterval);
			mediaScanInterval = (int) BackgroundMediaScanner.clampDelay(mediaScanInterval);
		}
		backgroundProc = AttributeReader.getBoolean(AttributeReader
		.getChildText(element, BACK_GR_PROC_TAG),false);
		
		// The list is cleared first, so a reload never duplicates entries. With no AllowedQuality
		// element it stays empty.
		allowedQualities.clear();
		Element node = (Element)element.getElementsByTagName(ALLOWED_QUALITY_TAG)
		.item(0);
		if ( null != node )
		{
			// getAttribute returns "" for a missing attribute, so only an exact "true" enables a
			// level. LOW is added before BEST.
			if ( true == node.getAttribute( LOW_QUALITY_VALUE ).equals("true") )
			{
				allowedQualities.add(QualityLevel.LOW);
			}
			if ( true == node.getAttribute( BEST_QUALITY_VALUE ).equals("true") )
			{
				allowedQualities.add(QualityLevel.BEST);
			}
		}
		// The key is read through VALUE_ATTR, which holds the same "value" as KEY_VALUE_ATTR. A
		// missing or empty key, or a key that does not decode, leaves key at its previous value.
		String keyVal = null;
		nodes = element.getElementsByTagName(KEY_TAG);
		if(null != nodes){
			node = (Element)nodes.item(0);
			if(null != node){
				keyVal = node.getAttribute(VALUE_ATTR);				
			}
		}

		if ( null == keyVal || 0 == keyVal.length() )
		{			
			DebugLog.logMessage( "Key is not specified" );
		}
		else
		{
			try
			{
				Base64.Decoder dec = Base64.getMimeDecoder();
				byte[] fromEncoder;
				fromEncoder = dec.decode(keyVal);
				// Uses the platform default charset, as key.getBytes() does in saveToElement.
				key = new String( fromEncoder );
			}
			catch ( IllegalArgumentException e )
			{				
				e.printStackTrace();
			}
		}
	}

	public void saveToElement(Element element){
		// With no key, nothing is written at all, not even the interval or the qualities.
		if(key == null) return;
		Element child = AttributeReader.getOrCreateElement(element,
				MEDIA_SCAN_INTERVAL_TAG );
		child.setAttribute(VALUE_ATTR, Integer.toString(mediaScanInterval));
		AttributeReader.setChildText(element, BACK_GR_PROC_TAG,String.valueOf(backgroundProc));
		
		// Save service configuration data: allowed qualities
		child = AttributeReader.getOrCreateElement(element,
				ALLOWED_QUALITY_TAG );
		// Only "true" is ever written here; a level missing from the list has its attribute removed.
		if ( true == allowedQualities.contains(QualityLevel.LOW))
			child.setAttribute(LOW_QUALITY_VALUE, "true");
		else
			child.removeAttribute(LOW_QUALITY_VALUE);
		if ( true == allowedQualities.contains(QualityLevel.BEST))
			child.setAttribute(BEST_QUALITY_VALUE, "true");
		else
			child.removeAttribute(BEST_QUALITY_VALUE);

		byte[] fromEncoder;
		fromEncoder = key.getBytes();
		Base64.Encoder	enc = Base64.getMimeEncoder();
		String keyPresentation = enc.encodeToString(fromEncoder);
		
		child = AttributeReader.getOrCreateElement(element,
				KEY_TAG );
		child.setAttribute(VALUE_ATTR, keyPresentation);
	}

	public void writeTo(Element target) {
		saveToElement(target);
	}

	public void readFrom(Element source) {
		loadFromElement(source);
	}
}
