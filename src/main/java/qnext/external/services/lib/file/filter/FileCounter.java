/*
 * Counts each stored File into the inherited counters, adding lengths only for regular files.
 */
package qnext.external.services.lib.file.filter;

import java.io.File;

/** Simple filewalker counter.
 */
public class FileCounter extends FileStats {

public void store(Object a,int state)
{
	File f=(File)a;
	if(f.isFile()) {
		fileCount++;
		totalSize+=f.length();
		}
	else if(f.isDirectory()) folderCount++;
	else otherCount++;
	}

}
