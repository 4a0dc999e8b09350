/*
 * Keeps the list of configured virtual folders, loads it from and writes it to XML, and derives
 * lookup structures from it. Folders are added only through validation, a limit of 64 and a
 * duplicate-name check. The first call to getPathTree builds a PathTree and a PermissionManager
 * and computes each folder's physical and parent paths. Until then getPermissionTree returns null
 * and the folders have no physical path, which listResources relies on. Later loads, additions or
 * clear calls do not rebuild the trees, because refresh runs only while the tree is still null.
 */
package qnext.external.services.file.common.data.config;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.log.Logger;
import qnext.external.services.debug.profile.Profiler;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.PathMapper;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public class VirtualFolders implements XmlConfigurable
{
	// ************************
	//       CONSTATNS
	// ************************
	
	public static final int MAX_FOLDERS = 64; 

	/**
	 * Read once when the class is initialised, so later changes to the log location do not switch
	 * this logging on or off.
	 */
	private static final boolean LOGGING_ENABLED = ( null != qnext.external.services.file.common.debug.DebugFlags.logLocation );
	
	
	// File config tags
	private static String ROOT_TAG = "virtual";
	private static String FOLDER_TAG = "folder";
	
	// Attributes
	private static String NAME_ATTR = "name";
	private static String PATH_ATTR = "path";
	private static String LIST_ATTR = "list";
	private static String DOWNLOAD_ATTR = "download";
	private static String UPLOAD_ATTR = "upload";
	private static String OVERWRITE_ATTR = "overwrite";
	
	// ************************
	//		MEMBERS
	// ************************

	// Virtual paths
	private Vector folders;
	
	// Path
	private PathTree pathTree = null;

	// Permissions
	private PermissionManager permissionTree = null;
	

	/**
	 * Starts empty; the trees are not built until getPathTree is first called.
	 */
	public VirtualFolders()
	{
		super();
		folders = new Vector();
		
	}

	//****************************
	//			ACCESSORS
	//****************************
	
	public Enumeration elements()
	{
		return folders.elements();
	}
	
	/**
	 * Lazily builds both trees on first use; the permission tree is created in the same step, so
	 * call this before getPermissionTree.
	 */
	public PathMapper getPathTree()
	{
		if( null == pathTree )
		{
			refresh();
		}
		
		return pathTree;
	}
	
	public PermissionManager getPermissionTree()
	{
		return permissionTree;
	}
	
	
	
	//****************************
	//			METHODS
	//****************************

	private void refresh()
	{
		// Existing trees are reset rather than replaced, so callers already holding them see the
		// new contents.
		if( null == pathTree ) pathTree = new PathTree();
		else pathTree.reset();
		
		if( null == permissionTree ) permissionTree = new PermissionManager();
		else permissionTree.reset();
		
		// Init path tree
		applyPaths( pathTree, permissionTree );
	}
	
	// Initialize virtual path tree using set of physical paths
	private void applyPaths( PathTree pathTree, PermissionManager permTree )
	{
		// For each folder, scans all other folders for one whose system path contains it and keeps
		// the container with the shortest full name, the outermost one. On equal lengths the first
		// found wins, because the comparison is strict. The scan is quadratic in the folder count,
		// which the 64 limit bounds.
		for( int iFolderSource = 0; iFolderSource < folders.size(); iFolderSource++ )
		{
			int iFolderTarget = -1;
			KFSFolderVirtual folderSource = (KFSFolderVirtual)folders.get(iFolderSource);
			SystemPath pathSystem = folderSource.getPathSystem();
			// Starts at MAX_VALUE so the first container found always replaces it.
			int targetKeyLenght = Integer.MAX_VALUE;
			for( int i2 = 0; i2 < folders.size(); i2++ )
			{
				if( iFolderSource != i2 )
				{
					SystemPath target = ((KFSFolderVirtual)folders.get(i2)).getPathSystem();
					
					// Containment is tested from the source folder's side; a folder is never
					// tested against itself.
					if( true == pathSystem.isInPath( target ))
					{
						if( true == LOGGING_ENABLED )
							Logger.writeTo(qnext.external.services.file.common.debug.DebugFlags.logLocation,"Found a path '" + pathSystem + "' in path: '" + target + "'" ); 
							
						int lenght = target.getFullName().length();
						if( targetKeyLenght > lenght )
						{
							targetKeyLenght = lenght;
							iFolderTarget=i2;
						}
					}
				}
			}
			
			
			VirtualPath2 pathVirtual = folderSource.getPathVirtual();
			
			SystemPath pathSystemParent = null;
			VirtualPath pathPhysical = null;
			if( -1 != iFolderTarget )
			{
				KFSFolderVirtual folderTarget = (KFSFolderVirtual) folders.get( iFolderTarget );
				
				pathSystemParent = ((KFSFolderVirtual) folders.get( iFolderTarget )).getPathSystem();
			
				// The container may not have its physical path yet if it comes later in the list.
				// The fallback builds it from its virtual item name, the same value the else
				// branch assigns to a folder that no other folder contains.
				VirtualPath vPath = folderTarget.getPathPhysical();
				KPath path = pathSystem.getReminder(pathSystemParent);
				if( null == vPath )
				{
					// This folder is root and it has no other paths above
					vPath = new VirtualPath( folderTarget.getPathVirtual().getItemName() );
				}
				
				// This check only logs; the physical path is still built on the next line.
				if( null == vPath || null == pathSystem || null == pathSystemParent || path.getFullName().length() <= 0 )
				{
					Logger.log("Some path is illegal", Logger.LogLevel.ERROR, true);
				}
				// Physical path is the container's physical path extended by the part of this
				// folder's system path below the container's. For example, a container named Docs
				// at C:\Data and this folder at C:\Data\Projects\X gives Docs followed by the
				// Projects\X remainder.
				pathPhysical = new VirtualPath( vPath , path );
				
			}
			else
			{
				pathSystemParent = null;
				// Parent not found - virtual and and physical paths is equal
				pathPhysical = new VirtualPath( pathVirtual.getItemName() );
			}
			
			// Writes the derived values into the transient fields that listResources and toString
			// read later.
			folderSource.setPathPhysical(pathPhysical);
			folderSource.setPathParentSystem(pathSystemParent);
			
			
			if( qnext.external.services.file.common.debug.DebugFlags.logEnabled )
				Logger.writeTo(qnext.external.services.file.common.debug.DebugFlags.logLocation, "Init VF: " + folderSource );
			
			
			// Fill path tree 
			pathTree.add(pathVirtual, pathSystem);
			
			// Fill permission tree 
			permTree.add(pathVirtual, folderSource.getPermission(), folderSource.getPathPhysical());
			
			
			if( true == LOGGING_ENABLED )
				Logger.writeTo(qnext.external.services.file.common.debug.DebugFlags.logLocation,"For " + pathSystem + " set physical path " + pathPhysical ); 
			
		}
	}
	
	
	/**
	 * Adds one virtual resource for each folder whose virtual path lies under the listed path and
	 * warns about every other folder. It reads physical and parent paths, so they are null unless
	 * getPathTree has run.
	 */
	public void listResources( KFSListResource resourcesSource )
	{
		VirtualPath2 pathVirtual = resourcesSource.getPathVirtual();
		
		for( int i = 0; i < folders.size(); i++)
		{
			KFSFolderVirtual folder = (KFSFolderVirtual)folders.get(i);
			
			VirtualPath2 pathVirtualResourse = folder.getPathVirtual();
			
			if( false == pathVirtualResourse.isInParent(pathVirtual))
			{
				Logger.warn("Input virtual path '" + pathVirtualResourse + "' should lies in base path '" + pathVirtual + "'" );
			}
			else
			{
				KFSPermission permission = folder.getPermission();
				
				VirtualPath pathPhysical = folder.getPathPhysical();
				
				// The second flag marks a folder whose directory sits inside another configured
				// folder, since a parent system path is set only in that case.
				KBitmaskInt flags = VirtualResource.buildFlags( false, 
														  		null != folder.getPathParentSystem(), // Parent is a virtual folder
														  		false,
														  		false );
				
				// Add resource info
				SystemPath pathSystem = folder.getPathSystem();
				resourcesSource.put( ResourceFactory.create( pathVirtualResourse.getItemName(), 
															 permission, 
															 pathPhysical, 
															 pathSystem.getItemName(),
															 flags ));
				
			}
		}
	}
	
	/**
	 * Empties the list only; trees built earlier keep their contents.
	 */
	public void clear()
	{
		folders.removeAllElements();
	}
	
    /**
     * Returns false if the raw values fail validation, the limit is reached or a folder with a
     * matching virtual path already exists.
     */
    public boolean addFolder( String virtualPath,
    						  String systemPath,
							  boolean list, 
							  boolean download,
							  boolean upload,
							  boolean overwrite)
	{
    	boolean valid = KFSFolderVirtual.canBeValid( virtualPath, systemPath, list, download, upload, overwrite);
		if( true == valid )
		{
			VirtualPath2 virtual = new VirtualPath2( virtualPath );
			SystemPath system 	 = new SystemPath( systemPath);
			KFSPermission permission = new KFSPermission( list, download, upload, overwrite ); 
			
			valid = addVirtualFolder( new KFSFolderVirtual(virtual, system, permission));
		}
		
		return valid;
	}

	private boolean addVirtualFolder( KFSFolderVirtual virtualFolder )
	{
		if( count() >= MAX_FOLDERS )
		{
			Logger.log("Too many virtual folders!", Logger.LogLevel.ERROR, true );
			
			return false;
		}
		
		// Check if prefix not conflict with another prifix
		VirtualPath2 pathVirtual = virtualFolder.getPathVirtual();
		// Duplicates are detected with the same matching rule that findFolder uses, so a name that
		// matches an existing one is rejected even if the text differs in a way that matches
		// allows.
		if( null != findFolder(pathVirtual) )
		{
			if( DebugFlags.buildFlag )
				Logger.log("Try to add virtual folder which already exist: " + pathVirtual, Logger.LogLevel.ERROR, true );
			
			return false;
		}
		
		folders.add(virtualFolder);
		
		if( null != DebugFlags.cacheLocation )
			Logger.writeTo(DebugFlags.cacheLocation, "Add Virtual folder: " + virtualFolder );
		
		return true;
	}

	
	public String toString()
	{
		return Logger.dump("Virtual folders: ", folders, 0);
	}

	public int count()
	{
		return folders.size();
	}
	
	/**
	 * @return virtual prefix in virtual file system for the physical file system or null
	 */
	public KFSFolderVirtual findFolder( VirtualPath2 path )
	{
		// The loop does not stop at the first hit, so with several matches the last one in list
		// order is returned.
		KFSFolderVirtual match = null;
		for( int iFolder = 0; iFolder < folders.size(); iFolder++ )
		{
			KFSFolderVirtual folder = (KFSFolderVirtual)folders.elementAt(iFolder);
			VirtualPath2 folderPath = folder.getPathVirtual();
			if( folderPath.matches(path) )
			{
				match  = folder;
			}
		}
		
		return match;
	}

	/**
	 * Looking for a new Virtual path based on exist path without name duplications.
	 * If name already unique just return it. If not - add ordinal number.
	 * <br>
	 * For example for path '/documents/' will be returned '/documents(1)/'
	 */
	public VirtualPath2 uniqueVirtualPath( VirtualPath2 virtual )
	{
		VirtualPath2 unique;
		
		KFSFolderVirtual exist = findFolder( virtual );
		if( null == exist )
		{
			unique = virtual;
		}
		else
		{
			int ordinal = 1;
			// Prefix and base name come from the matched folder's stored path, not from the
			// argument.
			VirtualPath2 existPath = exist.getPathVirtual();
			String prefix = existPath.getParentName();
			String name = existPath.getItemName();
			
			
			// Tries name(1), name(2) and so on until no folder matches; this ends because each
			// candidate that matches corresponds to one of the finitely many folders.
			while( true )
			{
				String nameNew = name + "(" + ordinal + ")";
				
				unique = new VirtualPath2( prefix, nameNew );
				exist = findFolder( unique );
				if( null == exist )
				{
					break;
				}
				else
				{
					ordinal++;
				}
			}
		}
		
		return unique;
	}
	

	//************************
	//	    CONFIG
	//************************

	public int loadFromFile( File source )
	{
		// Returns the number of folders added, or 0 when the file cannot be parsed.
		Document doc = XmlUtil.parse(source);
		if( null == doc )
		{
			return 0;
		}
		else
		{
			return loadFromDocument( doc );
		}
	}
	
	/**
	 * A null or empty string returns 0 without parsing. With verbose loading the profiler reports
	 * the parse time and then the extraction time, but a parse failure returns before the second
	 * report.
	 */
	public int loadFromString( String source )
	{
		int res = 0;
		if( null == source || source.length() <= 0 )
		{
			if( true == LOGGING_ENABLED )
				Logger.writeTo(qnext.external.services.file.common.debug.DebugFlags.logLocation,"String for parse is empty!");
		}
		else
		{
			Profiler p = null;
			if( qnext.external.services.file.common.debug.DebugFlags.loadVerbose)
				p = new Profiler(true);
			
			Document doc = XmlUtil.parse(source);
			if( qnext.external.services.file.common.debug.DebugFlags.loadVerbose)
				p.start(qnext.external.services.file.common.debug.DebugFlags.tempLocation, "\tRead XML");
			
			if( null == doc )
			{
				return 0;
			}
			else
			{
				res = loadFromDocument( doc );
			}
			
			if( qnext.external.services.file.common.debug.DebugFlags.loadVerbose )
				p.stop(qnext.external.services.file.common.debug.DebugFlags.tempLocation, "\tExtract XML");
		}
		return res;
	}

	public String toXml()
	{
		// The root element is named "virtual"; buildXml then adds one folder element per entry.
		Element root = XmlUtil.createRoot(ROOT_TAG);
		
		buildXml(root);
		
		return XmlUtil.toXmlString( root.getOwnerDocument() );
	}
	
	/**
	 * <folder name="/Documents/QNext2/" path="C:\Data\Projects\qnext\NetBeans\Hub\QNext2" list="true" download="true" upload="false" overwrite="false"/>
	 */
	public void buildXml(Element parent)
	{
		// Writes the virtual item name rather than the full virtual path, the full system path,
		// and all four permission flags as "true" or "false".
		Document doc = parent.getOwnerDocument();
		for( int i = 0; i < folders.size(); i++ )
		{
			KFSFolderVirtual virtual = (KFSFolderVirtual)folders.elementAt(i);
			Element curFolder = doc.createElement(FOLDER_TAG);
			curFolder.setAttribute(NAME_ATTR, virtual.getPathVirtual().getItemName());
			curFolder.setAttribute(PATH_ATTR, virtual.getPathSystem().getFullName());

			KFSPermission permission = virtual.getPermission();
			curFolder.setAttribute(LIST_ATTR, Boolean.toString(permission.canList()));
			curFolder.setAttribute(DOWNLOAD_ATTR, Boolean.toString(permission.canDownload()));
			curFolder.setAttribute(UPLOAD_ATTR, Boolean.toString(permission.canUpload()));
			curFolder.setAttribute(OVERWRITE_ATTR, Boolean.toString(permission.canOverwrite()));
			
			parent.appendChild(curFolder);
		}
	}

	/**
	 * <folder name="/Share/" path="C:\Share\" download="true"/>
	 */
	 
	private int loadFromDocument( Document doc )
	{
		// Replaces the current list instead of merging into it; each folder element is then passed
		// through addFolder, so duplicates and entries past the limit are dropped.
		int virtualCount = 0;
		try
		{
			
			if( null != qnext.external.services.file.common.debug.DebugFlags.cacheLocation )
				Logger.writeTo(qnext.external.services.file.common.debug.DebugFlags.cacheLocation,"Load Virtual Config; root=" + doc.getDocumentElement().getNodeName() );
			
			// Init fields before load
			// Get all <folder > tags
			NodeList nodes = doc.getElementsByTagName(FOLDER_TAG);
			int nodesNum = nodes.getLength();
			folders = new Vector(nodesNum);
			
			// Get all attributes of each <folder> tag
			for( int iFolderTag = 0; iFolderTag < nodesNum; iFolderTag++ )
			{
				// Parse the folder name and path. Both must exists.
				
				Node n = nodes.item(iFolderTag);
				
				// Elements missing either the name or the path attribute are skipped without being
				// logged.
				if( n.getNodeType() == Node.ELEMENT_NODE )
				{
					NamedNodeMap attribs = n.getAttributes();
					
					String folderName = XmlUtil.getStringAttr(attribs, NAME_ATTR, null);
					String folderPath = XmlUtil.getStringAttr(attribs, PATH_ATTR, null);
					
					if( null != folderName && null != folderPath )
					{
						// A missing list attribute defaults to allowed; missing download, upload
						// and overwrite attributes default to denied.
						boolean list 	= XmlUtil.getBooleanAttr(attribs, LIST_ATTR, true);
						boolean download= XmlUtil.getBooleanAttr(attribs, DOWNLOAD_ATTR, false);
						boolean upload 	= XmlUtil.getBooleanAttr(attribs, UPLOAD_ATTR, false);
						boolean overwrite 	= XmlUtil.getBooleanAttr(attribs, OVERWRITE_ATTR, false);
						
						if( addFolder(folderName, folderPath, list, download, upload, overwrite) )
						{
							virtualCount++;
						}
					}
				}
			}
		}
		catch( Throwable t )
		{
			// Any error stops the loop; the folders added so far remain and their count is
			// returned.
			Logger.log(t,Logger.LogLevel.ERROR);
		}
		
		return virtualCount;
	}

	
	
}
