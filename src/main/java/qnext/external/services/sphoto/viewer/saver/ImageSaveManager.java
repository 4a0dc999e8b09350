/*
 * Saves viewer photos as JPEG files through two filter-chain workers and a progress dialog.
 * saveItems queues each photo's Tuid and target folder on worker 0, the prompter. The prompter
 * loads the photo properties, resolves the output path through SaveOutcome's chooser and overwrite
 * prompts, records it in pendingFiles and hands the Tuid to worker 1. Worker 1 builds an
 * ImageSaveView, waits under pendingLock until loading completes or the row is removed, then
 * writes the file. SaveProgressListener turns view progress into dialog row updates. Removing rows
 * drops their pendingFiles entries, which makes worker 1 abandon them.
 */
package qnext.external.services.sphoto.viewer.saver;

import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.overwrite.FileNameVerifier;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;
import com.zalrelix.skin.SkinException;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import qnext.external.services.common.app.context.ApplicationContext;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.gui.FileTransferManager;
import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.TransferListener;
import qnext.external.services.common.gui.filetransferdialog.rows.TransferRow;
import qnext.external.services.common.gui.filetransferdialog.skin.TransferDialogView;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.common.gui.table.model.TransferException;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.filesystem.listing.FileLister;
import qnext.external.services.lib.framework.filter.BufferedFilter;
import qnext.external.services.lib.framework.filter.DefaultRootFilter;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.framework.filter.FilterRequest;
import qnext.external.services.lib.framework.filter.FilterComponent;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.SampleProcessor;
import qnext.external.services.lib.framework.filter.RootFilter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;
import qnext.services.api.SkinAPI;

public class ImageSaveManager extends FilterComponent implements TransferListener {

  public static final String EXTENSION = "jpg"; //$NON-NLS-1$
  final static int WORKER_COUNT = 2;
  /**
   * saveItems resets this to 2, and the overwrite dialog's answer replaces it. With 3 the
   * existence check is skipped, with 4 existing files are cancelled, with 5 a unique name is used
   * without asking, and with 6 the prompter drops further messages.
   */
  private volatile int overwritePolicy;
  /**
   * Set only while an overwrite dialog is open. Any SaveOutcome then ignores data changes, so no
   * second prompt starts meanwhile.
   */
  private boolean dialogShowing = false;
  /**
   * Guards SaveOutcome's result fields. prepareItem waits on it and onDataChanged notifies it each
   * time a field is filled.
   */
  private final Object resultLock = new Object();

  private ApplicationContext host;
  /**
   * Replaced by the prompter from each message. Null makes SaveOutcome show a file chooser, and
   * that chooser stores the chosen file's parent here.
   */
  private String saveFolder;
  private SampleProcessor[] filterChains;
  private SaveWorker[] workers;
  private SaveProgressListener progressListener;
  private FileTransferDialog transferDialog;
  private final Object pendingLock = new Object();
  /**
   * Keyed by Long Tuid value. The prompter stores the resolved path, and worker 1 replaces it with
   * null once the view has loaded. Removing an entry cancels that item; pendingLock guards the
   * waits and notifies over it.
   */
  private final Map pendingFiles = (Collections.synchronizedMap(new TreeMap()));

  public ImageSaveManager(ApplicationContext application) {
    host = application;
    TransferDialogView fileTransferDialogBuilder = new TransferDialogView();
    fileTransferDialogBuilder.getContext().setSkinApi(host.getSkinApi());
    transferDialog = (FileTransferDialog) fileTransferDialogBuilder.createComponent(SaveReducedDialog.class);
    // The dialog is built once per manager, with one mode slot per worker.
    transferDialog.showDialogForMode(this, WORKER_COUNT);
  }

  public void saveItems(List items) {

    if (items == null || items.isEmpty()) {
      return;
    }
    String outputPath = null;

    // Several items share a folder chosen up front, for example "/photos" becoming "/photos/", so
    // each file name can be appended directly. A single item leaves outputPath null, so
    // SaveOutcome asks with a file chooser instead.
    if (items.size() > 1) {
      outputPath = FileTransferManager.chooseFolder(host);

      if (outputPath == null) {
        //do nothing
        return;
      }
      if (!outputPath.endsWith(File.separator)) {
        outputPath += File.separator;
      }

      //Show a dialog with progress bars
      transferDialog.setVisible(true);
    }

    // Reset per batch so that a cancel or overwrite choice from an earlier batch does not carry
    // over.
    this.overwritePolicy = 2;
    for (Iterator iter = items.iterator(); iter.hasNext(); ) {
      ViewerPhotoImage adapter = (ViewerPhotoImage) iter.next();
      Tuid tuid = adapter.getPhotoInfo().getIdentity();
      // Every item goes to the prompter; worker 1 receives only what the prompter forwards.
      // workers exists only after onStart.
      workers[0].receive(new ValueHolder(new Object[]{tuid, outputPath}));
    }

  }

  public void onRowsRemoved(long[] fileIds, boolean naturalDeselect) {
    synchronized (pendingLock) {
      for (int ii = 0; ii < fileIds.length; ii++) {
        pendingFiles.remove(new Long(fileIds[ii]));
      }
      // Wakes the worker blocked in handleMessage so it re-checks whether its id is still pending.
      pendingLock.notify();
    }
  }

  public void onResume(long[] fileIds) {

  }

  /**
   * For each row whose progress state is 11, the status SaveProgressListener reports when loading
   * completes, the row's name text is passed to confirmView as a file.
   */
  public void onPause(long[] fileIds) {
    KFileTransfer handle = (KFileTransfer) host.getBuildGraph().getLocalEnvironment().findByClass(KFileTransfer.class);
    for(int ii = 0; ii < fileIds.length; ii++) {
      TransferRow adapter = transferDialog.getModel().getTransferById(fileIds[ii]); 
      if(adapter.getProgressValue().getState() == 11) {
        handle.confirmView(new File(adapter.getNameValue().getText()));
      }
    } 
  } 

  public void onClosed() {
  }

  @Override
  protected RootFilter createRootFilter() {

    return new DefaultRootFilter(this) {

      @Override
      public FilterState onDetach() {
        return super.onDetach();
      }

      @Override
      public FilterState onStart() {
        // Index 0 becomes the prompter; handleMessage and prepareItem depend on that.
        workers = new SaveWorker[WORKER_COUNT];
        filterChains = new SampleProcessor[WORKER_COUNT];
        for(int ii = 0; ii < WORKER_COUNT; ii++) {
          // One single-slot chain per worker, attached and started before the root filter reports
          // started.
          filterChains[ii] = new SampleProcessor(1, "ImageSaveManager");
          workers[ii] = new SaveWorker(ImageSaveManager.this, ii);
          filterChains[ii].attach(workers[ii]);
          filterChains[ii].start();
        }
        return super.onStart();
      }

      @Override
      public FilterState onStop() {
        transferDialog.hide();
        // Removing every id empties pendingFiles and notifies pendingLock, so a worker blocked in
        // its wait loop can leave.
        onRowsRemoved(transferDialog.getModel().getAllIds(), true);
        transferDialog.destroy();
        // Chains are detached and destroyed on their own thread, so onStop returns without waiting
        // for them.
        new Thread(new Runnable() {

          public void run() {

            for(int ii = 0; ii < WORKER_COUNT; ii++) {
              filterChains[ii].detach(workers[ii]);
              filterChains[ii].destroy();
              workers[ii].destroy();
            }
          }
        }, "sample processor stopper").start();
        return super.onStop();
      }
    };
  }

  private class SaveWorker extends BufferedFilter {

    private ViewerPhotoImage currentItem;
    private ImageSaveView currentView;
    final boolean isPrompter;

    public SaveWorker(FilterRequest input, int i) {
      super(input);
      isPrompter = i == 0;
    }

    public void handleMessage(final FilterMessage holder) {
      // Messages still queued after the manager stops are dropped.
      if(false == ImageSaveManager.this.isStarted()) {
        return;
      }
      Tuid tuid;
      if(isPrompter) {
        if(overwritePolicy == 6) {
          return;
        }
        Object[] props = (Object[])holder.getValue();
        tuid = (Tuid)props[0];
        // Each message overwrites the shared saveFolder with its own outputPath, so folder choice
        // is per message.
        saveFolder = (String)props[1];
      } else {
        tuid = (Tuid)holder.getValue();
      }

      long id = tuid.getTuid().longValue();
      try {
        if(!isPrompter) {
          // A fresh listener per item starts with running true; the wait loop below reads this
          // shared field.
          progressListener = new SaveProgressListener();
        }
        //Prepare the item for saving
        if(false == prepareItem(tuid, isPrompter)) {
          return;
        }
        //If the item is fully prepared, hand it off for saving
        if(isPrompter) {
          // Worker 1 gets only the Tuid. The path travels through pendingFiles.
          workers[1].receive(new ValueHolder(tuid)); 
        } else {
          boolean result;
          synchronized(pendingLock) {
            //If this item was cancelled,
            //then its name was removed, so we should break cycle here
            while (true) {
              // result is true when the id was removed, meaning cancelled. The loop ends on that
              // or once status 11 has set running to false. Otherwise it waits for notifications
              // from onRowsRemoved or SaveProgressListener.
              result = !pendingFiles.containsKey(new Long(id));
              if (!progressListener.running || result) {
                break;
              }
              pendingLock.wait();
            }
            if (result == false) {
              // The id stays in pendingFiles with a null path. The prompter's check then lets a
              // later save of the same photo go ahead, while worker 1 finds no path for it.
              pendingFiles.put(new Long(id), null);
            }
          }
          if (result == false) {
            for (;;) {
              // When saveImage succeeds this stays -4 and nothing is reported here. A failed write
              // answered with anything but retry is reported as status 10.
              int saveResult = -4;
              if (false == currentView.saveImage()) {
                // Error
                SkinAPI host = ImageSaveManager.this.host.getSkinApi();
                String title = SkinStrings.getStringFromApi(host, SkinStrings.DLG_TITLE_DISK_WRITE_ERROR_ID);
                String message = SkinStrings.getStringFromApi(host, PhotoLocaleSkin.errSaveViewId);
                saveResult = CommonDialog.showRetrySkipCancelDialog(host, transferDialog.getFrame(), title, message, 1);
                if (saveResult == -6) {
                  //retry;
                  continue;
                }
              }
              if (saveResult != -4) {
                progressListener.onProgress(id, 10, null);
              }
              break;
            }
          } 
        }
      } catch (Throwable ex) {
        //Log the error and go on with the next request
        DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
      } finally {
        //Release resources again
        try {
          // Runs after every message, including the prompter's handoff. releaseItem nulls both
          // fields, so a second call after prepareItem already released does nothing.
          releaseItem();
        } catch (Throwable ex) {
          DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
        }
      }
    }

    //Prepares the item; the prompting worker resolves the target file,
    //the other worker builds the view that writes it.
    private boolean prepareItem(Tuid tuid, boolean reducedData) {
      // With reducedData the prompter loads only properties and resolves the path; without it
      // worker 1 loads the view. A false return always ends handling of that message.
      long id = tuid.getTuid().longValue();

      int extraViewStatus = 0;
      final DynamicFilter dynamicFilter = host.getDynamicFilter();
      try {

        String saveAsPath = null;
        if (!reducedData) {
          // No path means the row was removed after the prompter recorded it, so the item is
          // skipped.
          saveAsPath = (String)pendingFiles.get(new Long(id));
          if (null == saveAsPath) {
            return false;
          }
        } else {
          // A non-null path means this photo is already recorded and not yet loaded by worker 1,
          // so a duplicate request is ignored.
          if (null != pendingFiles.get(new Long(id))) {
            return false;
          }
        }

        currentItem = new ViewerPhotoImage(4, tuid);
        currentItem.setBuildGraph(host.getBuildGraph());
        dynamicFilter.bind(currentItem, "getInUpdateProperty", "setOutSelectProperty");
        // The bind is made here, and the attach is run on the event thread through invokeAndWait,
        // so the item is attached before initialize.
        Toolbox.invokeAndWait(new Runnable() {
          public void run() {
            dynamicFilter.attach(currentItem);
          }
        });

        SaveOutcome props = null;
        if (reducedData) {
          props = new SaveOutcome();
          // The listener is registered before initialize so that the first property updates reach
          // it.
          currentItem.getPhotoInfo().addListener(props);
        }
        currentItem.initialize();

        if (reducedData) {
          long size;
          int width;
          String filePath;
          boolean cncl;
          synchronized (resultLock) {
            // All three results must be present. Each notify from onDataChanged wakes this loop to
            // re-check.
            while ((null == props.filePath) || (props.sizeBytes == -1) || (props.widthPixels == -1)) {
              resultLock.wait();
            }
            size = props.sizeBytes;
            filePath = props.filePath;
            cncl = props.cancelled;
            width = props.widthPixels;
          }
          if (cncl) {
            releaseItem();
            return false;
          }
          // An existing row for this id is removed on the event thread before the new path is
          // stored and its row is filled.
          if (pendingFiles.containsKey(new Long(id))) {
            SwingUtilities.invokeAndWait(new Runnable() {
              public void run() {
                transferDialog.getModel().removeRow(id);
              }
            });
          }
          pendingFiles.put(new Long(id), filePath);
          final long finalSize = size;
          final String finalFilePath = filePath;
          final int finalWidth = width;
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              try {
                transferDialog.getModel().replaceTransfer(id,
                    finalFilePath, 0, "***", finalSize,
                    0, 0, -1, null);
              } catch (TransferException e) {
                e.printStackTrace();
              }
              // Rows with a positive width get status 6; others get 10 and are released here
              // without reaching worker 1.
              transferDialog.getModel().setStatus(id, finalWidth > 0 ? 6 : 10);
            }
          });
          if (finalWidth <= 0) {
            releaseItem();
            return false;
          }
          return true;
        }

        currentView = (ImageSaveView)currentItem.getView();
        dynamicFilter.bind(currentView, "getInUpdateView", "setOutSelectView");
        Toolbox.invokeAndWait(new Runnable() {
          public void run() {
            dynamicFilter.attach(currentView);
          }
        });
        // Both are set before initialize because ImageSaveView's onResize calls the listener
        // without checking for null.
        currentView.setProgressListener(progressListener);
        currentView.setOutputPath(saveAsPath);
        currentView.initialize();
        return true;

      } catch (Exception ex) {
        // Any failure while preparing is printed and treated as a skip; the finally in
        // handleMessage still releases the item.
        ex.printStackTrace();
        return false;
      }
    }

    private void releaseItem() {
      //Release the view and the item
      final DynamicFilter dynamicFilter = host.getDynamicFilter();
      if (null != currentView) {
        Toolbox.invokeAndWait(new Runnable() { 
          public void run() {
            dynamicFilter.detach(currentView);
          } 
        });
        currentView = null;
      }
      if (null != currentItem) {
        // The item is detached only when its photo info exists; otherwise a warning is logged and
        // the reference is still dropped.
        if (null != currentItem.getPhotoInfo()) {
          Toolbox.invokeAndWait(new Runnable() { 
            public void run() {
              dynamicFilter.detach(currentItem);
            } 
          });
        } else {
          DebugLog.logMessage("Image is null", DebugLog.LogLevel.WARNING, true); //$NON-NLS-1$
        }
        currentItem = null;
      }

    }
  }

  /**
   * Collects the target path, byte size and pixel width from the photo's property updates for one
   * prompter item. Each field is filled once and published under resultLock.
   */
  private class SaveOutcome extends DataChangeListener {

    public String filePath;
    public boolean cancelled;
    public long sizeBytes = -1;
    public int widthPixels = -1;
    private boolean choosing;

    @Override
    public void onDataChanged(Object item) {
      // choosing guards this listener's own file chooser, and dialogShowing guards any overwrite
      // dialog, so nested updates do not prompt twice.
      if(dialogShowing || choosing) {
        return;
      }

      PropertySet props = (PropertySet)item;

      if(filePath == null) {
        String baseFileName = props.getString("Name");
        SkinAPI host = ImageSaveManager.this.host.getSkinApi();
        if (null != baseFileName) {
          boolean cancel = false;
          // Append extension if necessary
          baseFileName = FileUtils.ensureExtension(baseFileName, EXTENSION);
          // Single-item case: for example a chosen "/pics/beach.jpg" becomes the path and "/pics"
          // becomes saveFolder. Dismissing the chooser cancels the item.
          if(saveFolder == null) {
            choosing = true;
            File[] files = FileChooserDialog.showCustomDialog(host,
                host.getFrame(1), ImageSaveManager.this.host.getString(PhotoLocaleSkin.saveViewTitleId),
                CommonResourceLoader.getString(host, "IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON"), null, false, new FileFilter[]{ new DefaultExtensionFileFilter(EXTENSION.toUpperCase())}, null, baseFileName, 1);
            choosing = false;
            if (files == null) {
              cancel = true;
            } else {
              baseFileName = files[0].getPath();
              saveFolder = files[0].getParent();
              transferDialog.setVisible(true);
            }
          } else {
            baseFileName = saveFolder + baseFileName;
          }
          // Policy 3 skips this check, 4 cancels without asking, 5 takes FileLister's unique name
          // silently, and any other value shows the overwrite dialog.
          if ((overwritePolicy != 3) && (new File(baseFileName).exists())) {
            if (overwritePolicy == 4) {
              cancel = true;
            } else {
              File newFile = new File(baseFileName);
              OverwriteDlg dlg =  null;
              String name = FileLister.uniqueFile(newFile).getName();
              if (overwritePolicy == 5) {
                baseFileName = new File(newFile.getParentFile(), name).getPath();
              } else {
                dlg = new OverwriteDlg(host,
                    transferDialog.getFrame(), new OverwriteItemFile(host, newFile),
                    new OverwriteItemFileUnknown(host, baseFileName), name,
                    new FileNameVerifier(host, new File(saveFolder)));
                dialogShowing = true;
                // The answer becomes the policy for the rest of the batch. Answers 1, 4 and 6
                // cancel the item, 2 and 5 use the name typed in the dialog, and others keep the
                // original path.
                overwritePolicy = dlg.show();
                dialogShowing = false;
                switch (overwritePolicy) {
                  case 1: 
                  case 4: 
                  case 6: cancel = true; break;
                  case 2: 
                  case 5: baseFileName = new File(newFile.getParentFile(), dlg.getNewName()).getPath(); break;
                  default: break;
                }
              }
            }
          }
          //Release wait threads
          synchronized (resultLock) {
            filePath = baseFileName;
            cancelled = cancel;
            resultLock.notify();
          }
        }
      }

      if(sizeBytes == -1) {
        // -1 stands for "not known yet", so the property is read again on each update until it
        // appears.
        long size = props.getLong("Size [Bytes]", -1L);
        if (size != -1) {
          //Release wait threads
          synchronized (resultLock) {
            sizeBytes = size;
            resultLock.notify();
          }
        }
      }

      if(widthPixels == -1) {
        int width = props.getInt("Width [Pixels]", -1);
        if (width != -1) {
          //Release wait threads
          synchronized (resultLock) {
            widthPixels = width;
            resultLock.notify();
          }
        }
      }
    }
  }

  private class SaveProgressListener implements ImageSaveView.ProgressListener {

    private long startTime;
    /**
     * Cleared at status 11 and read in worker 1's wait loop under pendingLock.
     */
    public boolean running = true;

    public void onProgress(final long id, final int aStatus, TileRange settings) {

      long time = System.currentTimeMillis();
      double progress = 0;
      // Status 11 finishes the item and wakes worker 1. Status 5 computes a fraction, for example
      // start 0, end 200, current 50 giving 0.25. Status 7 records the start time.
      switch (aStatus) {
        case 11 : 
          synchronized (pendingLock) {
            running = false;
            pendingLock.notify();
          }
          progress = 1.0;
          break; 
        case 5 : progress = (double)(settings.getCurrent() - settings.getStart()) / (settings.getEnd() - settings.getStart()); break;
        case 7 : startTime = time; break;
      }
      // Elapsed time since the status 7 call of this listener.
      final long millis = time - startTime;
      final double finalProgress = progress;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {

          switch (aStatus) {
            case 5  : 
            case 11 : 
              TransferRow adapter = transferDialog.getModel().getTransferById(id);
              if (adapter != null) {
                // Bytes per second estimated from the fraction done; for example 0.25 of 400000
                // bytes in 500 ms gives 200000.
                int speed = millis == 0 ? 0 : (int)Math.round(finalProgress * adapter.getSizeValue().getBytes() * 1000.0 / millis);
                transferDialog.getModel().updateProgressById(id, finalProgress, aStatus, speed);
              }
              break;
            default :
              transferDialog.getModel().setStatus(id, aStatus);
          }
          transferDialog.updateButtonStates();
        }
      });

    }
  }

  public static final class SaveReducedDialog extends FileTransferDialog {

    public SaveReducedDialog(SkinContext skin) throws SkinException {
      super(skin);
    }

    @Override
    protected void initButtonStates() {
      super.initButtonStates();
      // Turns off button state 3 for this dialog, on top of the states set by the base class.
      buttonStates[3] = false;
    }
  }
}
