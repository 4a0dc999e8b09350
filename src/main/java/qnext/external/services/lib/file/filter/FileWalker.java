package qnext.external.services.lib.file.filter;

import java.io.File;
import java.util.List;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.IndexedContainer;
import qnext.external.services.lib.external.util.path.FilePath;

/** FileWalkers walk a file, and all its children, using a given filter and listing options.
 * The FileWalkers call a FileProcessor on each matching file.
 */
public class FileWalker
{
/* no constructor */

/**
 * @param file File to recursively walk and process
 * @param filter File filter, or null
 * @param maxDepth Maximum depth to walk. Use 1 to process only files in the directory, Integer.MAX_VALUE for all
 *         subdirectories.
 */
public static final void walk(File file,FileProcessor processor,DescribedFilter filter,int maxDepth)
{
	walkDepth(file,processor,filter,0,maxDepth);
	}

private static final void walkDepth(File file,FileProcessor processor,DescribedFilter filter,int curDepth,int maxDepth)
{
	// The same filter gates descent, so a subdirectory that fails it is neither listed nor walked.
	if((filter!=null)&&(false==filter.accept(file)))
		return;

	// A plain file cannot be listed, so walking one processes nothing.
	List children=FileOps.listFiltered(file,FileOps.LIST_FLAT,filter);
	if (children == null)
	{
		DebugLog.log("Cannot list folder: "+file.getPath(),DebugLog.ErrorLevel.INFO,false);
		return;
	}

	for (int i=0;i<children.size();i++)
	{
		File f=(File)children.get(i);
		try
		{
			// The root itself is never passed to the processor.
			processor.process(f,curDepth);
			// With maxDepth 1 only the root's children are processed. With 2, their children are
			// processed too.
			if(true==FilePath.isSpecialFile(f)&&curDepth+1<maxDepth) {
				walkDepth(f,processor,filter,curDepth+1,maxDepth);
				}
		} catch (Throwable e) { DebugLog.log("File Process failed on: "+f.getPath(),DebugLog.ErrorLevel.INFO,false); }
		}
	}

/**
 * @param file File to recursively walk and process
 * @param filter File filter, or null
 * @param maxDepth Maximum depth to walk. Use 1 to process only files in the directory, Integer.MAX_VALUE for all
 *         subdirectories.
 */
public static final Object walkReduce(File file,IndexedContainer reducer,DescribedFilter filter,int maxDepth)
{
	// Lists with LIST_TREE, whereas walk uses LIST_FLAT.
	return walkReduceDepth(file,reducer,filter,FileOps.LIST_TREE,maxDepth);
	}

/**
 * @param file File to recursively walk and process
 * @param filter File filter, or null
 * @param maxDepth Maximum depth to walk. Use 1 to process only files in the directory, Integer.MAX_VALUE for all
 *         subdirectories.
 */
public static final Object walkReduceDepth(File file,IndexedContainer reducer,DescribedFilter filter,int treeStyle,int maxDepth)
{
	// getAt's result is the parent for the root's replaceAt and is what putAt receives, not
	// replaceAt's result.
	Object result=reducer.getAt(file,0);
	walkReduceLevel(file,reducer,filter,result,treeStyle,0,maxDepth);
	return reducer.putAt(file,0,result);
	}

private static final Object walkReduceLevel(File file,IndexedContainer reducer,DescribedFilter filter,Object parent,int treeStyle,int curDepth,int maxDepth)
{
	// Cancellation returns at once and leaves whatever has already been reduced.
	if(true==reducer.isCancelled()) return null;

	if(filter!=null&&false==filter.accept(file)) return null;

	Vector children=FileOps.listFiltered(file,treeStyle,filter);
	if (children == null) {
		DebugLog.log("Cannot list folder: "+file.getPath(),DebugLog.ErrorLevel.INFO,false);
		return null;
		}
	Object result;
	try
	{
		// replaceAt returns the node for this directory. If it throws, the directory and its whole
		// subtree are skipped.
		result=reducer.replaceAt(file,children,curDepth,parent);
	}
	catch (RuntimeException e)
	{
		DebugLog.logThrowableAt(e,DebugLog.ErrorLevel.INFO);
		DebugLog.log("File Process failed on dir: "+file.getPath(),DebugLog.ErrorLevel.INFO,false);
		return null;
	}
	for (int i=0;i<children.size();i++)
	{
		File f=(File)children.get(i);
		try
		{
			if(true==reducer.isCancelled()) return null;
			// The child node returned here becomes the parent for that subdirectory's replaceAt.
			Object child=reducer.insertAt(f,curDepth,result);
			if(true==reducer.isCancelled()) return null;
			if(true==FilePath.isSpecialFile(f)&&curDepth+1<maxDepth)
				walkReduceLevel(f,reducer,filter,child,treeStyle,curDepth+1,maxDepth);
		}
		catch (Exception e)
		{
			// Only this child and its subtree are skipped. Errors are not caught and end the walk.
			DebugLog.logThrowableAt(e,DebugLog.ErrorLevel.INFO);
			DebugLog.log("File Process failed on: "+f.getPath(),DebugLog.ErrorLevel.INFO,false);
		}
	}

	return result;
	}

}
