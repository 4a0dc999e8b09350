/*
 * Describes one configured share as a virtual folder: the name it appears under, the local
 * directory behind it and its access permission. The fields written here are kept when serialized.
 * The physical path and parent system path are marked transient and stay null until the owning
 * folder list computes them from the other folders. The static canBeValid methods check raw
 * strings and flags before a folder is built, in the order name, system path, permission.
 */
package qnext.external.services.file.common.data.config;

import java.io.File;
import java.io.Serializable;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.external.util.path.SystemPath;

public class KFSFolderVirtual implements Serializable
{
	
	// Path section
	private VirtualPath2 pathVirtual;
	/**
	 * Local directory that the virtual name maps onto.
	 */
	private SystemPath pathSystem;
	private KFSPermission permission;
	
	// Computed from the other virtual folders when the folder list is initialized
	private transient VirtualPath pathPhysical = null;
	/**
	 * Set only when this folder's directory lies inside another configured folder's directory, in
	 * which case it holds that outer folder's system path.
	 */
	private transient SystemPath pathParentSystem = null;
	

	/**
	 * Package-private, so outside this package folders are made from a File or created by the
	 * folder list after validation; no argument is checked here.
	 */
	KFSFolderVirtual(VirtualPath2 pathVirtual, SystemPath pathSystem, KFSPermission permission)
	{
		this.pathVirtual = pathVirtual;
		this.pathSystem = pathSystem;
		this.permission = permission;
	}
	
	public KFSFolderVirtual(File root)
	{
		// A folder built from a File gets a name derived from the file's path and download-only
		// permission.
		this( new VirtualPath2(virtualPathName(root)) , new SystemPath(root.getAbsolutePath()) , KFSPermission.createDownload() );
	}
	
	private static final String virtualPathName(File root)
	{
		return VirtualPath2.buildVirtualName(SystemPath.toPathString(root), -1);
	}
	
	// SETTERS/GETTERS
	public void setPermission(KFSPermission permission)
	{
		this.permission = permission;
	}
	public void setPathVirtual(VirtualPath2 virtualPath)
	{
		this.pathVirtual = virtualPath;
	}
	public VirtualPath2 getPathVirtual()
	{
		return pathVirtual;
	}
	
	public SystemPath getPathSystem()
	{
		return pathSystem;
	}
	
	public void setPathSystem(SystemPath pathSystem)
	{
		this.pathSystem = pathSystem;
	}
	
	public KFSPermission getPermission()
	{
		return permission;
	}
			
	public void setPathParentSystem(SystemPath systemPath)
	{
		pathParentSystem = systemPath;
	}
	
	public SystemPath getPathParentSystem()
	{
		return pathParentSystem;
	}
	
	public void setPathPhysical(VirtualPath virtualPath)
	{
		pathPhysical = virtualPath;
	}
	
	public VirtualPath getPathPhysical()
	{
		return pathPhysical;
	}
	
	/**
	 * Build suitable representation string for logging.
	 */
	public String toString()
	{
		// The full field dump is produced only when at least one of the two debug locations is
		// set; otherwise the default Object string is returned.
		if( null == DebugFlags.logLocation )
		{
			if( null == DebugFlags.cacheLocation )
			{
				return super.toString();
			}
		}
		
		// Its enabled somewhere. Do longer processing.
		return "virtual=" + pathVirtual + "; pathSystem=" + pathSystem + "; pathPhysical=" + pathPhysical 
				    + "; pathSystemParent=" + pathParentSystem + "; permissions=" + permission;
	}
	
	// **********************
	//       VALIDATION
	// **********************
	
	public static final boolean canBeValidPathVirtual( String virtualPath )
	{
		return VirtualPath2.isValidName( virtualPath );
	}
	
	/**
	 * The string must pass all three checks on the SystemPath built from it: type, syntax and
	 * being normalized.
	 */
	public static final boolean canBeValidPathSystem ( String systemPath )
	{	
		SystemPath pathSystem = new SystemPath(systemPath);
		
		return pathSystem.hasValidType(1) 
					&& pathSystem.hasValidSyntax() 
					&& pathSystem.isNormalized();
	}
	
	public static final boolean canBeValidPermission(boolean list, boolean download, boolean upload, boolean overwrite)
	{
		return KFSPermission.canBeValid(list, download, upload, overwrite);
	}
	
	public static final boolean canBeValid( String virtualPath , 
											String systemPath, 
											boolean list, 
											boolean download, 
											boolean upload, 
											boolean overwrite)
	{
		// The checks run in order and each runs only if the previous one passed, so at most one
		// failure message is logged, for the first check that failed. Messages are written only
		// when the build flag is set, but the result is the same either way.
		boolean valid = canBeValidPathVirtual(virtualPath);
		if( true == valid)
		{
			valid = canBeValidPathSystem(systemPath);
			if( true == valid )
			{
				valid = canBeValidPermission(list, download, upload, overwrite);
				if( false == valid )
				{
					if( DebugFlags.buildFlag )
						Logger.log("Cannot add virtual folder (invalid permissions): name=" + virtualPath 
								+ "; path=" + systemPath	
								+ "L" + list
								+ "D" + download
								+ "U" + upload
								+ "O" + overwrite,
								Logger.LogLevel.ERROR,
								true );
				}
			}
			else
				if( DebugFlags.buildFlag )
					Logger.log("Cannot add virtual folder (invalid path): name=" + virtualPath + "; path=" + systemPath,
						Logger.LogLevel.ERROR,
						true );
		}
		else
			if( DebugFlags.buildFlag )
				Logger.log("Cannot add virtual folder (invalid name): name=" + virtualPath + "; path=" + systemPath,
					Logger.LogLevel.ERROR,
					true );
		
		return valid;
	}
}
