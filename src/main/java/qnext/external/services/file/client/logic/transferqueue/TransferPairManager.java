/*
 * Keeps the client's transfer queue. Every TransferItem lives in a TransferPairStore keyed by file
 * ID, waiting IDs sit in order in the priorities list, and started ones move into an ActivePairSet
 * keyed by their tag path. addTransfer queues an ID, and activateNextTransfer moves the first
 * unpaused queued ID into the active set. removeTransfer or applyCommand drops an ID from the
 * active set and the queue and detaches it from the store. addTransfer and setPriorities skip IDs
 * that are already active, so an ID is kept out of the queue while it runs. GUI callers read
 * snapshots, pause or resume pairs, reorder the queue and, through TransferAction, match stored
 * pairs against a path pair with a permission check.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public class TransferPairManager
{
  private TransferPairStore pairStore; // Store all input pairs for each
                                        // src-dst tags
  private ActivePairSet activePairs; // Currently active pairs
  /**
   * File IDs waiting to start, head first; activateNextTransfer scans from the head and the
   * priority methods reorder the list in place.
   */
  private LinkedList priorities;
  /**
   * Asked by isIdle once nothing is queued or active, and told to toggle transfers by clear.
   */
  private TransferManager listener;

  private PermissionManager permissions;


  /**
   * Shared by the priority search, where UNSET means an item is not queued, and by TransferAction,
   * where NONE, FIRST and UNSET are the action codes returned in ActionResult.
   */
  static final int NONE = 0;
  static final int FIRST = 1;
  static final int UNSET = -1;
  
  public TransferPairManager(TransferManager _listener, PermissionManager _permissions, FileTransfer _fileIO, int maxActive)
  {
    listener = _listener;
    permissions = _permissions;
    activePairs = new ActivePairSet();
    pairStore = new TransferPairStore(_fileIO, maxActive);
    priorities = new LinkedList();
  }


  /**
   * The ID goes to the tail unless it is already queued or active, so a repeated add keeps its
   * place. The item starts paused when allInactive reports that every active pair is paused, which
   * is never the case while nothing is active. The store entry is replaced, and the returned state
   * is the replaced item's state if there was one, otherwise the new item's.
   */
  synchronized int addTransfer(Long fileID, TransferItem info)
  {
    FileTransfer.log("KFSTransferPairManager.addTransfer(): " + info.getSrcTagFullName() + " -> " + info.getDestTagFullName());
    if (!priorities.contains(fileID) && !activePairs.containsId(fileID))
      priorities.add(fileID);
    if(true == allInactive())
      info.setPaused(true);
   
    
    TransferItem prevInfo = null;
    prevInfo = pairStore.put(fileID, info);

    int state = 0;
    
    if(prevInfo == null){
    	state = info.getState();
    }
    else{
    	state = prevInfo.getState();
    }
    
    return state;
  }

  /**
   * The tag path is preferred for the active-set removal because the set is keyed by path. After
   * that, the ID is detached from the store with the true flag and taken off the queue.
   */
  synchronized void removeTransfer(Long fileID, SystemPath tagPath)
  {

    if (tagPath != null){  	
    	activePairs.removeByPath(tagPath);
    }
    else	{    	
    	activePairs.removeById(fileID);
    }

    pairStore.detach(fileID, true);
    priorities.remove(fileID);

  }

  /**
   * Ends a transfer with a result code. Code -102 marks the item completed, 10 marks it skipped
   * and 11 marks it failed; any other code changes no flag. The item then leaves the queue and is
   * detached with the false flag, unlike removeTransfer, which passes true.
   */
  synchronized void applyCommand(Long fileID, SystemPath path, int state)
  {
    if (path != null) activePairs.removeByPath(path);
    else              activePairs.removeById(fileID);

    TransferItem info = pairStore.get(fileID);
    if (null != info)
    {
        switch (state)
        {
            case -102:
            	info.setCompleted();
                break;
            case 10:
            	info.setSkipped();
                break;
            case 11:
            	info.setFailed();
                break;
            default:
                break;
        }
    }
    
    pairStore.detach(fileID, false);
    priorities.remove(fileID);
  }

  TransferItem getPair(Long fileID)
  {
    return pairStore.get(fileID);
  }

  /**
   * Gives the stored item only while its ID is in the active set, so a queued or finished ID gives
   * null.
   */
  TransferItem getActivePair(Long fileID)
  {
    TransferItem result = null; 
    if (activePairs.containsId(fileID))
    {
      result = pairStore.get(fileID);
    }
    return result;
  }

  SystemPath getActivePath(Long fileID)
  {
    return activePairs.getPathById(fileID);
  }
  
  /**
   * The lookup goes through the active set, so only an active pair can be found by tag path.
   */
  TransferItem getPairByPath(SystemPath tagPath)
  {
    TransferItem result = null;
    Long fileID = activePairs.getIdByPath(tagPath);
    if (fileID != null)  result = pairStore.get(fileID);
    return result;
  }

  
  /**
   * Scans the queue from the head for the first ID whose item exists and is not paused, takes it
   * off the queue and stops; paused and missing items are stepped over and keep their place. The
   * taken item joins the active set under its tag path, and is told that path, only if it has one
   * for this client type; otherwise it leaves the queue without becoming active.
   */
  synchronized TransferItem activateNextTransfer(FileTransfer _fileIO, int _clientType)
  {
    TransferItem info = null;

    FileTransfer.log("KFSTransferPairManager.activateNextTransfer(): priorities.size() = " + priorities.size());
    
    ListIterator it = priorities.listIterator();

    while (it.hasNext())
    {
      Long nextFileID = (Long) it.next();
      info = pairStore.get(nextFileID);
      if ((info != null) && (false == info.isPaused()))
      {
        it.remove();
        if (info.hasTagPathFor(_fileIO, _clientType))
        {
          SystemPath path = info.getTagPath(_fileIO, _clientType);
          activePairs.add(path, new ActivePairEntry(nextFileID));
          info.notifySrcPath(path);
        }

        break;
      }
    }

    return info;
  }

  /**
   * Builds one snapshot per pair: active ones first in set order, then queued ones in queue order.
   * The array is sized to the whole store, so slots after the last filled one stay null; a store
   * of 5 with 2 active and 1 queued pair gives 3 entries and 2 nulls. IDs with no stored item are
   * skipped.
   */
  synchronized KFSPersistentPairInfo[] getPairInfos(FileTransfer _fileIO, int _clientType)
  {
    KFSPersistentPairInfo[] pairInfos = new KFSPersistentPairInfo[pairStore.size()];
    int index = 0;

    ActivePairSet.ActivePairIterator it = activePairs.iterator();
    while (it.hasNext())
    {
      SystemPath tagPath = it.next();

      Long fileID = (Long) activePairs.getIdByPath(tagPath);

      TransferItem info = (TransferItem) pairStore.get(fileID);

      if (null != info)
      {
        pairInfos[index++] = info.createPairInfo(_fileIO, _clientType);
      }
    }

    ListIterator listIt = priorities.listIterator();
    while (listIt.hasNext())
    {
      Long fileID = (Long) listIt.next();

      TransferItem info = (TransferItem) pairStore.get(fileID);

      if (null != info)
      {
        pairInfos[index++] = info.createPairInfo(_fileIO, _clientType);
      }
    }
    
    return pairInfos;
  }

  int getPairCount()
  {
    return pairStore.size();
  }

  int getTotalCount()
  {
    // Queued plus active transfers.
    return priorities.size() + activePairs.size();
  }

  /**
   * Idle only when nothing is queued or active and the listener also reports idle.
   */
  boolean isIdle()
  {
    if (getTotalCount() > 0)
    {
      return false;
    }
    else
    {
      return listener.isIdle();
    }
  }

  int getActiveCount()
  {
    return activePairs.size();
  }

  /**
   * Needs a free slot below maxTransfers, a non-empty queue and active pairs that are not all
   * paused. For example, 2 active pairs under a limit of 3 with 4 queued gives true unless both
   * active pairs are paused.
   */
  boolean canActivateMore(int maxTransfers)
  {
    return (activePairs.size() < maxTransfers && priorities.size() > 0 && false == allInactive());
  }

  boolean isActive(Long fileID)
  {
    return activePairs.containsId(fileID);
  }

  /**
   * The unpause flag is passed on as the paused value that collectTransferInfos applies to each
   * affected pair.
   */
  KFSGuiTransferInfo[] getTransferInfos(boolean unpause, FileTransfer fileIO, int clientType, ClientCommand cmd)
  {
    return collectTransferInfos(unpause, fileIO, clientType, cmd);
  }

  /**
   * Gives false when no pair is active; otherwise true only if every active pair that is still
   * stored is paused. Active IDs with no stored item are ignored.
   */
  boolean allInactive()
  {
    if (0 == getActiveCount())
      return false;
    
    Enumeration it = getActiveEnumeration();

    while (it.hasMoreElements())
    {
      ActivePairEntry entry = (ActivePairEntry) it.nextElement();
      Long fileID = entry.getId();
      TransferItem pair = pairStore.get(fileID);
      if(null != pair)
      {
        if (false == pair.isPaused())
          return false;
      }
    }
    
    return true;
  }

  /**
   * Gives false when no pair is active; otherwise true unless some stored active pair is paused.
   */
  public boolean allActive()
  {
    if (0 == getActiveCount())
      return false;

    Enumeration it = getActiveEnumeration();
    boolean active = true;

    while (it.hasMoreElements())
    {
      ActivePairEntry entry = (ActivePairEntry) it.nextElement();
      Long fileID = entry.getId();
      TransferItem pair = pairStore.get(fileID);
      if(null != pair)
      {
        if (true == pair.isPaused())
        {
          active = false;
          break;
        }
      }
    }

    return active;
  }

  /**
   * Applies the given value as the paused flag to pairs that have not started and to active pairs
   * that have not ended, and returns GUI snapshots of the not-started pairs only. For each
   * not-started pair, command 55 (value true) or 56 (value false) is sent only when the flag
   * actually changed. Active pairs that are failed, skipped or completed are left as they are.
   */
  private synchronized KFSGuiTransferInfo[] collectTransferInfos(boolean always, FileTransfer _fileIO, int _clientType, ClientCommand _cmd)
  {
    LinkedList infoList = new LinkedList();
    PairIterator it = pairStore.iterator();

    int cmd = always ? 55 : 56;

    while (it.hasNext())
    {
      TransferItem pair = (TransferItem) it.next();

      if ((pair != null))
      {
        // First, setup each pair object and state:
        if(false == pair.isStarted())
        {
          // Read before updateRunState so that the check below compares against the flag the pair
          // had on entry.
          boolean wasPaused = isPairRunning(pair.getId());
          updateRunState(pair.getId(), always);

          KFSGuiTransferInfo info = new KFSGuiTransferInfo();
          info.setTransferData(pair, _fileIO, _clientType);

          // Send command only if the state does not coincide
          if (always != wasPaused)
          {
            _cmd.send(cmd, info);
          }
          
          // Second, add the updated pair info to the return array:
          infoList.add(info);
        }
      }
    }
    
    // Set the pause flag for all of the active pairs:
    Enumeration activeIt = getActiveEnumeration();
    while (activeIt.hasMoreElements())
    {
      ActivePairEntry entry = (ActivePairEntry) activeIt.nextElement();
      Long fileID = entry.getId();
      TransferItem pair = pairStore.get(fileID);
      if(null != pair)
      {
        if (false == pair.isFailed() && 
            false == pair.isSkipped() && 
            false == pair.isCompleted())
      {
        if(pair.isPaused() != always)
          pair.setPaused(always);
      }

      }
    }

    // Copies the list into an array, keeping the store's iteration order.
    KFSGuiTransferInfo[] infoArray = new KFSGuiTransferInfo[infoList.size()];

    int index = 0;
    ListIterator listIt = infoList.listIterator();

    while (listIt.hasNext())
    {
      infoArray[index++] = (KFSGuiTransferInfo) listIt.next();
    }

    return infoArray;
  }

  /**
   * Sets the paused flag to runState and returns the item, or null if the ID is not stored.
   * Pausing first resets the resume offset of a matching active entry to 0, which
   * updateResumeOffset does only for items in state 4 or 5.
   */
  TransferItem updateRunState(Long fileID, boolean runState)
  {
    TransferItem pair = getPair(fileID);

    if(runState)
    {
      updateResumeOffset(fileID, 0);
    }

    if (null != pair)  pair.setPaused(runState);
  
    return pair;
  }

  /**
   * Gives the item's paused flag, or false when the ID is not stored; collectTransferInfos uses it
   * as the pair's flag on entry.
   */
  boolean isPairRunning(Long fileID)
  {
    TransferItem pair = getPair(fileID);
    if (null != pair) return pair.isPaused();
    else              return false;
  }

  //------------------------ Handle Prioritization ---------------

  private int findFirstPriority(Long[] items)
  {
        // Gives the smallest queue index among the items, or UNSET when the array is empty or any
        // item is not queued. With a queue [7, 3, 9] and items {9, 3}, the indices are 2 and 1,
        // giving 1.
        int first = UNSET;

        int cnt = items.length;
        if (cnt > 0)
        {
            first = priorities.indexOf(items[0]);
            for (int i=0; i<cnt; i++)
            {
                Long fileID = (Long) items[i];

                int next = priorities.indexOf(fileID);

                if (next < 0) return UNSET;

                if (first > next) first = next;    
            }
        }
    
        return first;
  }

  private int findLastPriority(Long[] items)
  {
      // Works like findFirstPriority but keeps the largest queue index; items {9, 3} on queue [7,
      // 3, 9] give 2.
      int last = UNSET;

      int cnt  = items.length;    
      if (cnt > 0)
      {
        last = priorities.indexOf(items[0]);
        for (int i=0; i<cnt; i++)
        {
            Long fileID = (Long) items[i];

            int next = priorities.indexOf(fileID);
                  
            if (next < 0) return UNSET;
      
            if (last < next) last = next;    
        }
      }

      return last;
  }


  /**
   * Moves each item one place toward the head, in array order, but only if every item is queued
   * and none is already at the head (smallest index above NONE). Otherwise nothing moves and false
   * is returned. Queue [A, B, C] with items {B, C} becomes [B, A, C] after B, then [B, C, A] after
   * C.
   */
  synchronized boolean raisePriority(Long[] items)
  {
    boolean result = false;
   
    int cnt = items.length;
    if (cnt > 0 && findFirstPriority(items) > NONE)
    {
        for (int i=0; i<cnt; i++)
        {
            Long fileID = (Long) items[i];
          
            TransferItem pair = getPair(fileID);
            if((pair != null) && (false == activePairs.containsId(fileID)))
            {
                int index = priorities.indexOf(fileID);
                priorities.remove(index);
                priorities.add(index - 1, fileID);            
            }            
        }
        
        result = true;
    }

    return result;
  }

  /**
   * Moves each item one place toward the tail, in array order, only when every item is queued and
   * none is last; an UNSET result fails the first bound. For example, queue [A, B, C] with item
   * {B} gives last index 1, which is below 2, and becomes [A, C, B].
   */
  synchronized boolean lowerPriority(Long[] items)
  {
      boolean result = false;
    
      int cnt = items.length;    
      if (cnt > 0)
      {
          int last = findLastPriority(items);
            
          if (last >= NONE && last < priorities.size() - 1)
          {
            for (int i=0; i<cnt; i++)
            {
                Long fileID = (Long) items[i];

                TransferItem pair = getPair(fileID);
                if((pair != null) && (false == activePairs.containsId(fileID)))
                {
                    int index = priorities.indexOf(fileID);
                    priorities.remove(index);
                    priorities.add(index + 1, fileID);            
                }            
            }
            
            result = true;
          }
      }

      return result;
  }
  
  /**
   * Replaces the queue with the given IDs in the given order, keeping only IDs that are stored and
   * not active, so that running pairs stay out of the queue.
   */
  synchronized void setPriorities(Long[] fileIDs)
  {
    priorities.clear();
  
    for (int i = 0; i < fileIDs.length; i++)
    {
      Long id = (Long) fileIDs[i];
    
      if (pairStore.contains(id) && (!activePairs.containsId(id)))
      {
        priorities.add(id);
      }
    }
  }

  /**
   * The listener is notified before the store, the active set and the queue are emptied; the log
   * afterwards should show all three at zero.
   */
  synchronized void clear()
  {
    listener.toggleTransfers();
  
    pairStore.clear();
    activePairs.clear();
    priorities.clear();

    FileTransfer.log("KFSTransferPairManager.clear(): all = " + pairStore.size() + "; active = " + activePairs.size() + "; priorities = " + priorities.size());
  }
  
  //-------------------- Transfer Pair Iterators --------------------

  ActivePairSet.ActivePairIterator getActiveIterator()
  {
    return activePairs.iterator();
  }

    /**
     * Pairs a stored item with one of the action codes NONE, FIRST or UNSET chosen by
     * TransferAction.
     */
    class ActionResult
    {
        private TransferItem pair;
        private int             action;
      
        public ActionResult(TransferItem pair, int action)
        {
            this.pair   = pair;
            this.action = action;
        }
      
        public TransferItem  getPair()   
        { 
          return pair;   
        }
        
        public int getCode() 
        { 
          return action; 
        }
    }

    /**
     * Walks every stored pair once and decides for each whether it matches a given virtual/local
     * path pair in the given direction. It holds a single iterator over the store, so each pass
     * needs a fresh instance from createTransferAction.
     */
    class TransferAction
    {
        private PairIterator    all;
        private KPath    virtualPath;
        KPath                  localPath;
        boolean                isUpload;
        private int             mode;    
        private FileTransfer      fileIO;
      
        public TransferAction(PairIterator  all   , 
                              KPath  virtual, 
                              KPath local, 
                              boolean           upload, 
                              int               mode  , 
                              FileTransfer        fio)
        {
            this.all         = all    ;
            this.virtualPath = virtual;
            this.localPath   = local  ;
            this.isUpload    = upload ;
            this.mode        = mode   ;
            this.fileIO      = fio    ;
        }
    
        public boolean hasNext()
        {
          return all.hasNext();
        }
      
        /**
         * Call only after hasNext returns true. Gives NONE for a pair in state 11, for a pair with
         * no tag path for this mode (logged as a warning), or for a tag path other than the one
         * resolved here. On a path match it gives FIRST when the pair's direction fits and
         * permissions allow it, otherwise UNSET. For uploads the local path is resolved and the
         * pair must be a download; otherwise the virtual path is resolved and the pair must not be
         * a download.
         */
        public ActionResult nextResult()
        {
            int action = NONE;
          
            TransferItem pair = (TransferItem) all.next();
          
            if (11 != pair.getState())
            {
                if (isUpload)
                {
                    if (pair.hasTagPathFor(fileIO, mode))
                    {
                        SystemPath tagPath = fileIO.findSystemPath(mode, localPath);
                        // Permissions are checked against the virtual path
                        VirtualPath2 pathVal = VirtualPath2.create(virtualPath, "%%");
                  
                        if (pair.getTagPath(fileIO, mode).equals(tagPath))
                        {
                            boolean allowed = permissions.check(pathVal, pair.createTagPath());
                            if (pair.isDownload() && allowed)
                            {
                                action = FIRST;
                            }                        
                            else
                            {
                                action = UNSET;
                            }
                        }
                    }
                    else
                    {
                        Logger.log("A local path is not found for a given virtual path due error : " + virtualPath, Logger.LogLevel.WARNING, false);
                    }
                }
                else
                {
                    // Permissions are checked against the local path
                    VirtualPath2 pathVal = VirtualPath2.create(localPath, "%%");
                  
                    if (pair.hasTagPathFor(fileIO, mode))
                    {
                        SystemPath tagPath = fileIO.findSystemPath(mode, virtualPath);
                        if (pair.getTagPath(fileIO, mode).equals(tagPath))
                        {
                            boolean allowed = permissions.check(pathVal, pair.createTagPath());
                            if (!pair.isDownload() && allowed)
                            {
                                action = FIRST;
                            }
                            else
                            {
                                action = UNSET;
                            }
                        }
                    }
                    else
                    {
                        Logger.log("A local path is not found for a given virtual path due error : " + virtualPath, Logger.LogLevel.WARNING, false);
                    }
                }
            }

            return new ActionResult(pair, action);
        }
    }

    TransferAction createTransferAction(KPath  virtual, 
                                        KPath local, 
                                        boolean           upload, 
                                        int               mode  , 
                                        FileTransfer        fio)
    {
      return new TransferAction(pairStore.iterator(), virtual, local, upload, mode, fio);
    }

  //-------------------- Pair Iterators --------------------

  PairIterator getPairIterator()
  {
    return pairStore.iterator();
  }

  //-------------------- Active Pair Iterators --------------------

  Enumeration  getActiveEnumeration()
  {
    return activePairs.entries();
  }
  
  /**
   * Finds the active entry for the ID and sets its resume offset, but only when the stored item is
   * in state 4 or 5. A missing stored item is logged, and an ID that is not active changes
   * nothing. Only the first matching entry is touched.
   */
  public void updateResumeOffset(Long fileID, long newOffset)
  {
    Enumeration it = activePairs.entries();
    
    while (it.hasMoreElements())
    {
      ActivePairEntry entry = (ActivePairEntry) it.nextElement();
      Long currFileID = entry.getId();
      if (currFileID.equals(fileID))
      {
        TransferItem pair = getPair(fileID);
        if(null != pair)
        {
          int state = pair.getState();
          if(5 == state || 4 == state)
            entry.setResumeOffset(newOffset);
        }
        else
            Logger.log("Can't find transfer pair info for fileID " + fileID, Logger.LogLevel.WARNING, false);
        break;
      }
    }
  }
}
