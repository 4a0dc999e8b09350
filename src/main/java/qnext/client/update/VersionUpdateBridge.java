/*
 * Drives the version update dialog. It binds the dialog's table and proceed button, shows the
 * entry list through VersionTableModel, and on proceed runs an UpdateWorker thread that fetches
 * each entry in turn. For each entry the worker downloads into a temporary file through a server
 * layer and checks the file's signature. It then moves the file into the install path, or beside
 * it with a pending suffix, and finally unpacks the file and acts on its manifest. Entries report
 * state changes back through repaintEntry, so only their status cell redraws. setEntries and
 * initialize must run before proceed is pressed, since startUpdate and the worker use the list,
 * button, table and panel.
 */
package qnext.client.update;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JLabel;

import qnext.client.controlpane.DefaultControlPaneBridge;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;

public class VersionUpdateBridge extends DefaultControlPaneBridge {

  private QNextServer              client = null;
  private SkinControlPanel panel    = null;
  private InstanceTable             versionTable = null;
  private InstanceButton            proceedButton  = null;
  
  
  /**
   * Shared with VersionTableModel, which reads it for every row. The worker walks it by index, so
   * its order is the download order.
   */
  protected ArrayList              entries        = null;  

  private VersionTableModel tableModel = null;
  
  /**
   * Post-process script names looked for in the unpack directory after a jar is unpacked;
   * Toolbox.getOS decides which one applies.
   */
  private static final String  POSTPROCESS_BAT_NAME = "postprocess.bat";
  private static final String  POSTPROCESS_SH_NAME  = "postprocess.sh";
  private static final String  POSTPROCESS_SH_ALT_NAME = "postprocess.sh";
  

  private UpdateWorker          updateWorker   = null;
  /**
   * Every download is first written to this file in the working directory, then moved or copied
   * into place.
   */
  private static final String   TEMP_FILE_NAME = "update.tmp";
  /**
   * Appended to a path when the real file can't be replaced, so the new copy is written next to
   * the old one.
   */
  private static final String   PENDING_SUFFIX = ".pending";

  
  /**
   * Set by sortEntries when an entry has the client's jar name; never cleared.
   */
  private boolean matched=false;
  

  public VersionUpdateBridge(QNextServer client)
  {
    super();
    this.client = client;
    tableModel = new VersionTableModel(this, client);

  }

   public boolean isMatched() {
	return matched;
   }

    /**
     * Moves the entry named like the client jar to the front, comparing names case-insensitively.
     * Then, searching from index 1, it moves the first entry whose name starts with jvm. to the
     * front. A JVM entry therefore ends up first and downloads before the jar. For [A, B, C], with
     * B the jar and C named jvm.x, the first pass gives [B, A, C] and the second gives [C, A, B].
     */
    public void sortEntries() { 
        for (int i = 0; i < entries.size(); i++) {
          UpdateEntry old = (UpdateEntry) entries.get(i);
          
          if (old.getUpdate().getName().equalsIgnoreCase(client.getJarName())) {
            if (i > 0) {
                UpdateEntry first = (UpdateEntry) entries.get(0);
                entries.set(0, old);
                entries.set(i, first);
            }
              matched=true;  
            break;
          }
        }

	 for (int i = 1; i < entries.size(); i++) {  // push 'JVM' to top of list
          UpdateEntry old = (UpdateEntry) entries.get(i);          
	  if(old.getUpdate().getName().toLowerCase().startsWith("jvm.")) {
	    UpdateEntry first = (UpdateEntry) entries.get(0);
            entries.set(0, old);
            entries.set(i, first);
	    break;
	  }	  
        }	
    }

    public void setEntries(ArrayList arr) {
      entries = arr;
    }

   /** Initialize this object for the given panel.
       Any panel-specific resources required by this object are found
       at this time. Returns true on success, false if the required
       resources were not found.
    */
   public boolean initialize(SkinControlPanel panel, FrameTemplate template) 
   {
     this.panel = panel;
     
     versionTable = (InstanceTable) 
        panel.findComponent(template, "VERSION.version", InstanceTable.class);
     
     proceedButton = (InstanceButton) 
        panel.findComponent(template, "VERSION.proceed", InstanceButton.class);
     
     // The model and renderer are only attached when both components exist; otherwise nothing is
     // changed and the method reports failure.
     if (versionTable != null && proceedButton != null) {
       versionTable.setModel(tableModel);
       versionTable.setDefaultRenderer(JLabel.class, new ProgressCellRenderer());
       // Column widths are integer shares of the table's current width: 48, 14 and 18 percent, so
       // 500 pixels gives 240, 70 and 90. The status column is not sized here.
       int    availableWidth = versionTable.getSize().width;

       versionTable.getColumn(tableModel.columnNames[VersionTableModel.COL_FILE]).setPreferredWidth(
           availableWidth * 48/100);
       versionTable.getColumn(tableModel.columnNames[VersionTableModel.COL_SIZE]).setPreferredWidth(
           availableWidth * 14/100);
       versionTable.getColumn(tableModel.columnNames[VersionTableModel.COL_VERSION]).setPreferredWidth(
           availableWidth * 18/100);
     }
     
     return (versionTable!= null && proceedButton != null);
   }


   
   public void parseAction(InstanceQuery query, String []args, int offset)
   {
     // Button presses take us here.
     if (offset > 2) {
       // Only a third argument of proceed, compared case-insensitively, starts the update. The
       // offset must exceed 2 before args[2] is read.
       if (args[2].equalsIgnoreCase("proceed"))
         startUpdate();
       
     }
     
   }
   
   /** Get initial focus... at the proceedButton.
    **/
   public InstanceQuery getInitialFocus() { return proceedButton; }

   /** Notification that the dialog has been made invisible.
    **/
   public void hide()
   {
     // Hiding the dialog only raises the worker's cancelled flag, which isComplete reports. A null
     // worker means no update was started.
     if (updateWorker != null)
       updateWorker.cancel();
     if (panel != null)
       panel.releaseModal();
   }  

   /** Notification that the dialog has been made visible.
    **/
   public void show()
   {
   }

   /**
    * Called from UpdateEntry.notifyChanged. Only the status cell of the entry's row is repainted,
    * because that is where state and percent appear. An entry that is not in the list is ignored.
    */
   protected void repaintEntry(UpdateEntry entry)
   {
     int index = entries.indexOf(entry);
     if (index >= 0) {
       Rectangle rect = versionTable.getCellRect(index, VersionTableModel.COL_STATUS, false);
       versionTable.repaint(rect);
     }
   }


   void startUpdate()
   {
     // Disabling the button first keeps a second press from starting another worker on the same
     // entries and the same temp file.
     proceedButton.setEnabled(false);


     updateWorker = new UpdateWorker();
     updateWorker.start();
   }

  /**
    Thread subclass to actually do the work of reading the files.
  */
  private class UpdateWorker extends Thread implements QNextServerLayer.UpdateListener
  {
    /**
     * failed and restartNeeded both end the run loop before the next entry; cancelled is only read
     * by isComplete.
     */
    boolean          cancelled    = false;
    boolean          failed       = false;
    boolean          restartNeeded= false;
    /**
     * Bytes received for the current file. openOutput resets it, so the percent and the rate
     * restart for each file.
     */
    private long               bytesWritten = 0;
    private FileOutputStream   outputStream = null;
    long                       startTime    = 0;
    long                       lastReportTime = 0;
    
    /**
     * Rate message template, in which %1 is replaced by the number and %2 by one of the two unit
     * texts below.
     */
    private String             transferText = client.skin.findStringTableEntry("controlpanel.version.transfer");
    private String             bytesPerSecText = client.skin.findStringTableEntry("controlpanel.version.Bps");
    private String             kbPerSecText    = client.skin.findStringTableEntry("controlpanel.version.KBps");
    
    /**
     * Entry currently being fetched; every callback and helper updates this one.
     */
    UpdateEntry       currentEntry = null;

    public UpdateWorker()
    {
    }

    public void cancel()
    {
      cancelled = true;
    }
    
    /**
     * Appends a chunk from the server layer to the temp file and updates the entry. A failed write
     * marks the entry FILE_ERROR and the run failed, then returns before any progress is reported.
     */
    public synchronized void receiveData(byte[] data, long byteCount)
    {
      long currentTime = 0;
      try {
        outputStream.write(data, 0, (int)byteCount);
        bytesWritten += byteCount;
      } catch (Throwable thrown) {
        thrown.printStackTrace();
        currentEntry.setState(UpdateEntry.STATE_FILE_ERROR);
        failed = true;
        return;
      }
      // Setting DOWNLOADING on each chunk replaces CONNECTING. The entry only repaints on an
      // actual change of state.
      currentEntry.setState(UpdateEntry.STATE_DOWNLOADING);
      currentEntry.setBytesDone(bytesWritten);
      
      currentTime = System.currentTimeMillis();
      // The first chunk sets both timestamps, so no rate appears until more than one second has
      // passed. By then the divisor below is always over 1000 ms.
      if (lastReportTime == 0)
        lastReportTime = currentTime;
      if (startTime == 0)
        startTime = currentTime;
      long timeElapsed = currentTime - lastReportTime;
      // Errors while formatting or showing the rate are swallowed, so they don't end the chunk
      // handling.
      try {
        if (timeElapsed > 1000) {
          // The rate is averaged since the first chunk, not since the last report. For example,
          // 300000 bytes after 2000 ms give 150000 B/s; that is 1024 or more, so it shows as 146
          // with the kilobyte text.
          long bytesPerSec = bytesWritten * 1000 / (currentTime - startTime);
          String bpsString = bytesPerSecText;
          if (bytesPerSec >= 1024) {
            bytesPerSec /= 1024;
            bpsString = kbPerSecText;
          }
          String transferString = Toolbox.replaceAll(
                                    Toolbox.replaceAll(transferText, "%1", Long.toString(bytesPerSec)),
                                    "%2", bpsString);
          panel.getStatusControl().setStatus(transferString);
          lastReportTime = currentTime;
        }
      } catch (Throwable thrown) {}
      
    }
    
    public boolean isComplete()
    {
      return !cancelled && !failed;
    }

    /**
     * Maps the server layer's transfer codes: 0 means connecting, 1 means validating and 2 means a
     * failed transfer; other codes are ignored. run installs an entry only if it is still
     * VALIDATING after the request, and every later chunk sets DOWNLOADING, so code 1 must arrive
     * after the last data.
     */
    public void setState(int state)
    {
      // Transfer state reported by the server layer.
      switch (state) {
        case 0 : 
          currentEntry.setState(UpdateEntry.STATE_CONNECTING);
          break;
        case 1 : 
          currentEntry.setState(UpdateEntry.STATE_VALIDATING);
          break;
        case 2 :
          failed = true;
          currentEntry.setState(UpdateEntry.STATE_INCOMPLETE);
          break;
      }
    }
       
    /**
     * Returns true only when target's file name is the client jar name plus the pending suffix (in
     * any case) and a control key exists for it. One of the semicolon-separated versions in that
     * key must also equal the current version of the resource found under the fixed jar name. Any
     * exception yields false.
     */
    private boolean isUpToDate(String target)
    {
        try {
            File f = new File(target);
            String pending = client.getJarName()
                             + PENDING_SUFFIX;        
            if (!pending.equalsIgnoreCase(f.getName())) {
                return false;
            }

            String controlSigns = client.qnextClient.getControlKey(target);
            if (controlSigns == null) {
                return false;
            }

            UpdateFile u = client.resourceLoader.findFile("qnext.jar");

            if (u == null) {
                return false;
            }

            Version currversion = u.getSource();
            int[] currparts = currversion.getParts();
  
                StringTokenizer st = new StringTokenizer(controlSigns, ";");

                while (st.hasMoreTokens()) {

                  u.getSource();

                  // parseParts always returns four values, so the length check below never skips a
                  // token.
                  int[] i = Version.parseParts(st.nextToken().trim());

                  if(i.length != currparts.length) {
                    continue;
                  }

                    boolean match = true;
                    for (int j = 0; j < i.length; j++) {
                        if (i[j] != currparts[j]) {
                            match = false;
                            break;
                        }
                    }

                    if (match)
                        return true;
                }
           
        } catch (Exception verifyThrown) {
            return false;
        }
        
        return false;
    }
    /**
     * A file that passes isUpToDate skips the signature check. Otherwise a verification exception
     * deletes the file, or schedules deletion on exit if delete fails. It then marks the entry
     * BAD_SIGNATURE and the run failed.
     */
    private void verifyJar(String target)
    {
      if(isUpToDate(target)) {
	return;
      }

      try {          
        client.qnextClient.verifyJar(target);
      } catch (Exception verifyThrown) {
        verifyThrown.printStackTrace();
        File f = new File(target);
        try {
          if (!f.delete())
            f.deleteOnExit();
        } catch (Exception nothing) {}
        currentEntry.setState(UpdateEntry.STATE_BAD_SIGNATURE);
        failed = true;
      }
      
    }
    
    /**
     * OS code 1 selects the .bat script, codes 2 and 4 select the .sh name, and any other code
     * skips post-processing. An existing script is run through the client's native link and then
     * deleted, or marked for deletion on exit.
     */
    private void runPostProcess(String targetPath)
    {
      String postFile;
      
      if (Toolbox.getOS() == 1)
        postFile = targetPath + POSTPROCESS_BAT_NAME;
      else if (Toolbox.getOS() == 2)
        postFile = targetPath + POSTPROCESS_SH_NAME;
      else if (Toolbox.getOS() == 4)
        postFile = targetPath + POSTPROCESS_SH_ALT_NAME;
      else
        return;
      
      File postprocess = new File(postFile);
      if (postprocess.exists()) {
        client.nativeLink.execute(postFile);
        if (!postprocess.delete())
          postprocess.deleteOnExit();
      }
    }
    
    /**
     * Writes one jar entry to installPath, replacing any existing file and creating missing parent
     * directories. Returns false only when the output file can't be opened, which the caller
     * treats as denied write access. A missing entry or a read error throws instead.
     */
    public boolean extractEntry(JarFile jarFile, 
                                String  entryName,
                                String  installPath) throws Exception
    {
      
      int                   size   = 0;
      int                   bytesRead  = 0; 
      FileOutputStream      output = null;
      InputStream           input  = null;
      
      File                  f      = null;
      
      
      try {
        f = new File(installPath);
        f.delete();
      } catch (Exception ignored) {
      }
      
      try {
        File subPath = f.getParentFile();
        if (subPath != null)
          subPath.mkdirs();
      } catch (Exception ignored) {}
      
      try {
        output = new FileOutputStream(f);
      } catch (Exception errorCreating) {
        output = null;
        return false;
      }
      
      try {
        ZipEntry entry = jarFile.getEntry(entryName);
        if (entry == null)
          throw new Exception("Version Update: Error unpacking " + entryName + 
                              " in " + jarFile.getName());
        size = (int)entry.getSize();
        
        byte[] buffer = new byte[8192];
        int    read   = 0;
        
          
          input = jarFile.getInputStream(entry);
          // Copies until exactly the entry's declared size has been read.
          while (bytesRead != size) {
            read = input.read(buffer, 0, buffer.length);
            output.write(buffer, 0, read);
            bytesRead += read;
          }

      } finally {
        try {
          if (output != null)
            output.close();
          if (input != null)
            input.close();
        } catch (IOException moot) {}
      }
      
      return true;
    }
    
    
    /**
     * Compares canonical paths with a trailing separator added to both. So /w/x is inside /w and
     * /w itself counts as inside, but /wx is not. Canonical form resolves .. segments before the
     * test.
     */
    private boolean isInside(File base, File file) throws IOException
    {
      String basePath = base.getCanonicalPath();
      if (!basePath.endsWith(File.separator))
        basePath += File.separator;
      return (file.getCanonicalPath() + File.separator).startsWith(basePath);
    }
    
    /**
     * Only names ending in jar are opened; any other file is complete once it is installed. The
     * jar is opened without verification; run calls unpackJar only after verifyJar has passed the
     * downloaded copy.
     */
    private void unpackJar(String target, String name)
    {

      if (name.endsWith("jar")==false) {
	     currentEntry.setState(UpdateEntry.STATE_COMPLETE);
        return;
       }

      JarFile jar = null;
      try {
        jar = new JarFile(target, false);
        
        /* Check for an unpack request. 
        */
          Attributes manifest = null;

          if (jar.getManifest() != null)
            manifest = 
              jar.getManifest().getMainAttributes();
          else
            manifest = null;
          
          if (manifest != null) {
            String unpackPath = manifest.getValue("Unpack-Directory");
            String installPath;
            // Unpack-Directory names a directory relative to the working directory, and * means
            // the working directory itself.
            if (unpackPath != null) {
              if (unpackPath.equals("*"))
                installPath = "";
              else
                installPath = unpackPath + "/";
              
              currentEntry.setState(UpdateEntry.STATE_UNPACKING);
              
              File workDir = new File(".").getAbsoluteFile();
              File unpackBase = new File(installPath.length() == 0 ? "." : installPath).getAbsoluteFile();
              // The unpack base must lie within the working directory, and each entry's path must
              // lie within the base. An entry that escapes with .. segments stops the unpack with
              // INCOMPLETE.
              if (!isInside(workDir, unpackBase))
                throw new Exception("Version Update: Invalid unpack directory "
                                    + unpackPath + " in " + target);
              
              Enumeration entries = jar.entries();
              while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().toString();
                // Files under META-INF and directory entries are skipped; extractEntry creates
                // parent directories as needed.
                if (entryName.toUpperCase().startsWith("META-INF")||
                    entryName.endsWith("/")||
                    entryName.endsWith("\\"))
                  continue;
                
                if (!isInside(unpackBase, new File(unpackBase, entryName)))
                  throw new Exception("Version Update: Invalid entry "
                                      + entryName + " in " + target);
                
                panel.getStatusControl().setStatus(entryName);
                
                // failed doubles as a local flag here. If the file can't be written, failed is
                // cleared and the entry is written beside it with the pending suffix instead. Only
                // if that also fails does the entry go INCOMPLETE and the unpack stop.
                if (!extractEntry(jar, entryName, installPath + entryName)) {
                  System.err.println("Write access denied (pending): " + installPath + entryName);
                  failed = true;
                }
                
                if (failed) {
                  failed = false;
                  if (!extractEntry(jar, entryName, installPath
                              + entryName + PENDING_SUFFIX)) {
                    currentEntry.setState(UpdateEntry.STATE_INCOMPLETE);
                    failed = true;
                  }
                  if (failed)
                    throw new Exception("Version Update: Error writing "
                                        + installPath + entryName + 
                                      " in " + target);
                }
              }
              
              // The post-process script runs from the unpack directory only after every entry has
              // been written.
              if (!failed)
                runPostProcess(installPath);
              
            }
          /* Check for a flagged update. 
          */
          unpackPath = manifest.getValue("Update-Modified");
          // Update-Modified holds a version. If the loaded copy of this file is older (compareTo
          // above zero), restartNeeded is set. That ends the run loop after this entry and selects
          // the restart request.
          if (unpackPath != null) {
              UpdateFile u = client.resourceLoader.findFile(name);
              if (u != null) {
                Version v = new Version(unpackPath);
                if (u.getSource().compareTo(v) > 0)
                  restartNeeded = true;
              }
          } 
          
          /* Check for another flagged update. 
          */
          unpackPath = manifest.getValue("Redetect");
          // Only the presence of Redetect matters: its value is ignored, and an empty redetect
          // file is created.
          if (unpackPath != null) 
              FileTools.createFile("redetect", new byte[0]);      
        }
        // Also reached for jars without a manifest or without an unpack request.
        currentEntry.setState(UpdateEntry.STATE_COMPLETE);
        
      } catch (Exception thrown) {
        thrown.printStackTrace();
        // Any failure, including a path outside the allowed directories, marks the entry
        // INCOMPLETE and the run failed.
        currentEntry.setState(UpdateEntry.STATE_INCOMPLETE);
        failed = true;
      } finally {
	 // Clears the entry name shown during unpacking and closes the jar whatever the outcome.
	 panel.getStatusControl().setStatus("");
	 if (jar != null) {
	   try {
	     jar.close();
	   } catch (IOException ignored) {}
	 }
      }
    }
    
    /**
     * Resets the per-file counters and starts a fresh temp file, deleting any leftover first. A
     * failure to open sets FILE_ERROR and failed, which makes run skip the request for this entry.
     */
    private void openOutput()
    {
      startTime  = 0;
      lastReportTime = 0;
      bytesWritten = 0;
      
      try {
        File f = new File(TEMP_FILE_NAME);
        f.delete();
        outputStream = new FileOutputStream(f);
      } catch (Throwable error) {
        error.printStackTrace();
        currentEntry.setState(UpdateEntry.STATE_FILE_ERROR);
        failed = true;
      }
    }
    
    /**
     * Closing before verification and renaming puts all received data into the file. The null
     * reset lets this be called safely again after a failed open.
     */
    private void closeOutput()
    {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (Throwable t) {
          t.printStackTrace();
        }
        outputStream = null;
      }
    }
    
    public void run()
    {
     QNextServerLayer layer = null;
     // A URLUP server parameter selects a separate update host, always given a trailing slash.
     // Without it, or if no layer could be created, the client's normal server layer is used.
     String     path = client.serverNotifier.getParameter("URLUP");

     if (path != null) {
         if (!path.endsWith("/"))
             path = path + "/";  
         layer = client.createServerLayer(path);
         if (client.isDebugToken("version"))
             System.out.println("Setting update host: " + path);
     }
     if (layer == null)
         layer = client.serverLayer;
      
      
      
      // Entries are fetched in list order. A failure or a restart request stops the loop before
      // the next entry, leaving later entries WAITING.
      for (int i = 0; i < entries.size() && !failed && !restartNeeded; i++)
        {
          currentEntry = (UpdateEntry)entries.get(i);
          openOutput();
        
          if(failed == false)
          {
             // The request feeds data and state back through receiveData and setState on this
             // worker. A result status other than 1 counts as a failed transfer.
             QNextServerLayer.ServerResponse result = layer.updateRequest(currentEntry.getUpdate().getName(), this);
             panel.getStatusControl().setStatus("");
                     
            if (result.getStatus() != 1) {
                    currentEntry.setState(UpdateEntry.STATE_INCOMPLETE);
                    failed = true;
                }
          }
        
          closeOutput();
          
          // Only an entry that the server layer left in VALIDATING is installed; failures set
          // other states and fall through.
          if (currentEntry.getState() == UpdateEntry.STATE_VALIDATING) {
            String target = client.getInstallPath() + currentEntry.getUpdate().getName();
            target = target.replace('\\', '/');
            
            
            if (!failed)
              verifyJar(TEMP_FILE_NAME);
            
            if (!failed) 
              {
                
                // Installing tries three ways in turn. First it deletes the old file and renames
                // the temp file over it; if that fails it copies onto the old file; failing that
                // it copies to target plus the pending suffix. In the last case target itself
                // changes, so unpackJar reads the pending copy.
                boolean renamed = false;
                
                try {
                  File o  = new File(TEMP_FILE_NAME);
                  File t = new File(target);
                  // An existing file that can't be deleted skips the rename and leaves the work to
                  // the copy.
                  if (!t.exists() || t.delete())
                    renamed = o.renameTo(t);
                } catch (Throwable renameError) {
		}
                
                boolean copied = false;
                try {
                  if (!renamed)
                    copied = FileTools.copyFile(new File(TEMP_FILE_NAME).getAbsolutePath(), 
                                       (new File(target)).getAbsolutePath());
                } catch (Throwable copyError) { 
		}
                         
                if (!renamed && !copied) {
                  target += PENDING_SUFFIX;
                  File pTarget = new File(target);
                  try { 
		      if(!FileTools.copyFile(new File(TEMP_FILE_NAME).getAbsolutePath(),
                                   pTarget.getAbsolutePath())) 
		      {
                        currentEntry.setState(UpdateEntry.STATE_INCOMPLETE);
	                failed = true;
		     } 
                  } catch (Throwable copyError) {
                    copyError.printStackTrace();
                    currentEntry.setState(UpdateEntry.STATE_INCOMPLETE);
                    failed = true;
		  }
                }
              }
            if (!failed) 
              unpackJar(target, currentEntry.getUpdate().getName());
          
          }
        }
  
      // The temp file is removed whether the run succeeded or not.
      try {
        File f = new File(TEMP_FILE_NAME);
        f.delete();
      } catch (Throwable ignored) {}
      


      // A run with no failure sets the panel's accessible state and requests VERSION_UPDATE when a
      // restart is needed, otherwise VERSION_UP. Any failure requests VERSION_ERROR.
      if (!failed) {
        panel.setAccessibleState(32);
        if (restartNeeded)
          panel.activateRequest("VERSION_UPDATE");
        else
          panel.activateRequest("VERSION_UP");
      } else {
        panel.activateRequest("VERSION_ERROR");
      }
    }
  }
  

}
