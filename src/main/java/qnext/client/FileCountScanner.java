/*
 * Counts the files a background scanner reports under one fixed directory tree and logs progress
 * to standard error. The listener adds one for each file added and takes one away for each file
 * removed. Every time the running count lands on a multiple of 1000, it prints the count and the
 * milliseconds since the last scanStarting callback.
 */
package qnext.client;

import com.zalrelix.filescan.BackgroundFileListener;
import com.zalrelix.filescan.BackgroundFileScanner;
import com.zalrelix.filescan.BackgroundFilter;

public class FileCountScanner {

	/**
	 * Static, so every FileCountScanner instance and every scan started from them adds to the same
	 * count, and it is never reset, not even on scanReset.
	 */
	static int fileCount = 0;
	static long scanStartTime;
	
	public void startScan() {
		
		BackgroundFileListener listener = new BackgroundFileListener() {
			public void fileChanged(String path) { }
			public void fileAdded(String path) { 
				fileCount++;
				// Checked after each increment, so 1000, 2000 and so on are logged when they are
				// reached by additions. A removal that brings the count back to a multiple of 1000
				// is not logged.
				if (fileCount%1000==0) {
					System.err.println("File count: "+fileCount+" Time: "+(System.currentTimeMillis()-scanStartTime)); 							
				}
			}
			
			public void fileRemoved(String path) { fileCount--; }			
			public void scanStarting() { 
				System.err.println("scan starting..."); 
				scanStartTime = System.currentTimeMillis();
			}			
			public void scanEnding() { 
				System.err.println("scan ending"); 
			}
			public void fileSetStarting(String setName) { }
			public void fileSetEnding(String setName) { }		
			public void scanReset() { 
				System.err.println("Scan reset"); 
			}			
		};
		
		BackgroundFileScanner bfs = new BackgroundFileScanner(listener, "Sample File Scanner");
		bfs.addFileFilter(new BackgroundFilter("D:\\Java", new String[] { ".*"}, true));
		bfs.start();		
	}	
	
}
