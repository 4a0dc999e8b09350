package qnext.external.services.jukebox.common.medialibrary;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.ext.audiocodecs.formats.files.au.AuFileIdentifier;
import qnext.external.services.ext.audiocodecs.formats.files.vorbis.VorbisCodecs;
import qnext.external.services.lib.audio.config.AudioItemFactory;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.core.ValueStore;
import qnext.external.services.lib.data.keys.PropertyPaths;
import qnext.external.services.lib.data.tree.FileRegistry;
import qnext.external.services.lib.data.resource.ResourceSource;
import qnext.external.services.lib.data.resource.file.FileRoot;
import qnext.external.services.lib.external.util.xml.AttributeReader;
import qnext.external.services.lib.file.filter.GlobFileFilter;

/**
 * This class holds analysed audio item data and is the audio item catalogue or media library
 */
class MediaContainer extends FileRegistry
{
	private static final String separator = "#";
	
	/**
	 * A path is accepted when it matches either the Vorbis or the AU extension regex.
	 */
	private static final GlobFileFilter extensionPattern = new GlobFileFilter(VorbisCodecs.extensionRegex() + '|' + AuFileIdentifier.extensionRegex());
	
	private static final String newline = "\n";
	
	private static MediaContainer instance = null;
	
	private static List propertyKeys;

	/**
	 * Container used to store information about loaded audio file items
	 * @param source the scanning media source type used to resolve tags
	 * @param root da top level path analyser scanner
	 */
	private MediaContainer(final ResourceSource source, final FileRoot root)
	{
		super(new AudioItemFactory(root, source), separator, root, extensionPattern);
	}
	
	/**
	 * Static synchronized getter for the singleton instance
	 */
	static final synchronized MediaContainer getInstance()
	{
		// Created lazily under the class lock. propertyKeys is assigned right after the only
		// construction, so instance methods see it set.
		if (null == instance)
		{
			final FileRoot root = new FileRoot(separator);
			final UidItemFactory source = new UidItemFactory();
			instance = new MediaContainer(source, root);
			propertyKeys = buildPropertyKeys();
		}

		return instance;
	}

	private final static List buildPropertyKeys()
	{
		final AudioTagKeys keys = AudioTagKeys.getInstance();
		final List result = new LinkedList();
		// This order is the order handed to PropertyPaths.of in collectValues and appendValues.
		result.add(keys.title);
		result.add(keys.nameKey);
		
		result.add(keys.author);
		result.add(keys.album);
		result.add(keys.genre);
		
		return result;
	}
	
	/**
	 * Extracts file information from Resource collection
	 */
	@Override
	protected ValueStore newResultCollector()
	{
		final Collection fields = new LinkedList();	// extract information on all supported file types 
		fields.addAll(VorbisCodecs.extensions());
		fields.addAll(AuFileIdentifier.extensions());

		final AudioTagKeys keys = AudioTagKeys.getInstance();
		final Collection unique = new LinkedList();
		unique.add(keys.author);
		unique.add(keys.album);
		unique.add(keys.genre);
		
		// A new analyser is made per call, so counts start at zero. Extensions become the groups,
		// and author, album and genre become the unique-value sets.
		return new ScanResultAnalyser(fields, unique);
	}

	void collectValues(final List items, final String root, final Collection v)
	{
		final Enumeration paths = PropertyPaths.of(propertyKeys);
		this.collectByPattern(items, paths, root, v);
	}
	
	final void appendValues(final List items, final StringBuffer sb)
	{
		final Enumeration paths = PropertyPaths.of(propertyKeys);
		this.appendAll(items, paths, newline, sb);
	}

	public String getContainerType()
	{
		// MediaLibraryCache uses this name as the cache asset id, and toElement uses it as the XML
		// root element name.
		return "KJBMediaContainer";
	}

	/**
	 * load file XML from the path
	 * @param file the file object  
	 */
	final synchronized void loadFromFile(final File file)
	{
		final Document doc = AttributeReader.parse(file);
		
		// A file that yields no document leaves the container unchanged.
		if (null != doc)
		{
			final Element root = doc.getDocumentElement();
			this.readXml(root);
		}
	}

	/**
	 * Serializes the containerRegistry to xml
	 */
	final void saveToFile(final File file)
	{
		AttributeReader.write(getContainerType(), file, this);
	}

	/**
	 * serimization helper
	 * @return an element 
	 */
	Element toElement()
	{
		final Element root = AttributeReader.createElement(getContainerType());
		this.writeXml(root);
		
		return root;
	}

	public  boolean isContainerFile(final File file)
	{
		boolean result = super.saveToFile(file, getContainerType());
		return result;
	}
	
	public boolean isSupportedFile(final File file)
	{
		final boolean result = this.matchesPath(file, getContainerType());
		return result;
	}
	
	public static String getFileRegex()
	{
		// "(?i)" makes the returned regex match extensions in any letter case.
		final String regEx = "(?i)" + extensionPattern.getPattern();
		return regEx;
	}
}
