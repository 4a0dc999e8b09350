/*
 * Turns virtual paths into file-system resources by asking a PathMapper for the matching local
 * path and reading from disk. A single entry or a folder's direct children can be read; there is
 * no recursion. Every read goes through one helper that checks the path type and returns null
 * instead of throwing, so failures show up as null, false or an error code depending on the public
 * method used.
 */
package qnext.external.services.file.common.data.config;

import java.io.File;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.data.path.PathMapper;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.lib.external.util.path.SystemPath;

public class ResourceProvider
{
	// For identifiing physical resource
	private PathMapper pathMapper;
	/**
	 * The mapper decides which local path, if any, backs a virtual path; a null result is treated
	 * as "not reachable" by the methods below.
	 */
	public ResourceProvider( PathMapper map )
	{
		pathMapper = map;
	}
	
	//************************************************************
	//                  HELPER SECTION
	//************************************************************
	
	// Read resource object using OS dependable File instance. Does NOT collect children list
	private static final KFSResource readResource( File file )
	{
		// Any Throwable from the type check or the factory is logged and swallowed, so callers see
		// null both for an unsuitable path and for a failure.
		KFSResource res = null;
		try
		{
			// Check type
			if( SystemPath.isPathValid(file, 1 ) )
			{
				res = ResourceFactory.create( file );
			}
		}
		catch( Throwable t )
		{
			Logger.log(t,Logger.LogLevel.ERROR);
		}
		
		return res;
	}

	// Add resources into the given LIST all resources stored is physical file inside 
	// specified folder without recursion suppor.
	private static final boolean addChildResources( File folderFile , KFSListResource list )
	{
		// Returns false only when the listing itself comes back null; children that cannot be read
		// are skipped and the result is still true.
		File[] children = FileUtils.listFiles(folderFile, 1);
		if( null == children )
		{
			return false;
		}
		
		int count = 0;
		for( int iChild = 0; iChild<children.length; iChild++ )
		{
			KFSResource child = readResource(children[iChild]);
			
			if( null != child )
			{
				list.put(child);
			}
		}
		
		return true;
	}
	
	//************************************************************
	//                  INTERFACE SECTION
	//************************************************************
	
	public final boolean fillResource( KFSListResource listResource )
	{
		// Returns false when the path does not map, the mapped path has bad syntax or the wrong
		// type, or the directory cannot be listed; otherwise the list gains one entry per readable
		// child.
		VirtualPath2 path = listResource.getPathVirtual();
		SystemPath sysPath = pathMapper.toSystemPath(path);
		boolean ok = false;
		if( null != sysPath && true == sysPath.hasValidSyntax() )
		{
			// Check type
			if( sysPath.hasValidType(1) )
			{
				SystemPath systemPathParent = sysPath;
				// Add all child resources
				ok = addChildResources(systemPathParent.toFile(), listResource);
			}
		}
		
		return ok;
	}
	
	/**
	 * Returns 9 when the path cannot be mapped or its syntax is bad, 7 when the type check fails,
	 * 103 when the entry cannot be read, and -1 on success, only after appending the resource to
	 * the list.
	 */
	public final int collectResources( VirtualPath2 path, Vector list )
	{
		int iError = 0;
		SystemPath sysPath = pathMapper.toSystemPath(path);
		if( null == sysPath || false == sysPath.hasValidSyntax() )
		{
			iError = 9;
		}
		else
		{
			if(sysPath.hasValidType(1))
			{
				KFSResource resource = resourceOf( sysPath.toFile() );
				if( null != resource )
				{
					list.add( resource );
					iError = -1;
				}
				else
				{
					iError = 103;
				}
			}
			else
			{
				iError = 7;
			}
		}
		
		return iError;
	}
	

	//************************************************************
	//                  UTILITY SECTION
	//************************************************************
	
	public final KFSResource getResource(VirtualPath2 path)
	{
		// Unlike fillResource, no type check is made here beyond the one inside readResource,
		// which yields null for a path of the wrong type.
		SystemPath sysPath = pathMapper.toSystemPath(path);
		KFSResource res = null;
		
		if( null != sysPath && true == sysPath.hasValidSyntax() )
		{
			res =  readResource(sysPath.toFile());
		}
		
		return res;
	}
	
	// NO VALIDATION. USE CAREFULLY.
	public final KFSResource getResource( SystemPath sysPath )
	{
		// Skips the syntax check that the virtual-path overload makes; a null argument throws
		// NullPointerException at toFile.
		return readResource( sysPath.toFile() );
	}
	
	/**
	 * Static access to the same null-on-failure read, for callers without a provider instance.
	 */
	public static final KFSResource resourceOf( File file )
	{
		return readResource(file);
	}
}
