/*
 * Tallies GUI transfer snapshots by state into counts and byte sizes, on top of the totals kept by
 * StatisticsAccumulator. Each accumulate call adds one item, resetStatistics zeroes every figure,
 * and setLimits records the active and queued limits for the getters.
 */
package qnext.external.services.file.client.logic.transferqueue;

public class TransferStatistics extends qnext.external.services.lib.util.stats.StatisticsAccumulator
{
    private int           completedCount  =  0;
    private int           waitingCount    =  0;
    private long          completedSize   = 0L;
    private long          waitingSize     = 0L;
    private int           pausedCount     =  0;
    private int           cancelledCount  =  0;
    private int           uploadCompletedCount   =  0;
    private int           downloadCompletedCount   =  0;
    private int           skippedCount    =  0;
    private int           errorCount      =  0;
    private int           maxActive       =  0;
    private int           maxQueued       =  0;
    
    /**
     * Set by the constructor and left unchanged by resetStatistics.
     */
    public boolean           uploadMode      =  false;
    
    public TransferStatistics(boolean u)
    {
        uploadMode = u;
    }
    
    /**
     * obj is cast to KFSGuiTransferInfo, so any other type throws ClassCastException. Every item
     * adds to totalCount and totalSize. State 4 counts as waiting, 5 as completed, and 6 as
     * completed for an upload (type 1) or as waiting otherwise. States 12, 11, 10 and -102 add to
     * the cancelled, skipped, error and paused counts without adding size, and any other state
     * reaches only the totals.
     */
    public void accumulate(Object obj, int clientType)
    {
        KFSGuiTransferInfo info         = (KFSGuiTransferInfo) obj;
        int    state        = info.getState();
        boolean isUploadItem   = info.getTypeOfTransfer() == 1;
        long   size         = info.getSize();
    
        totalCount++  ;
        totalSize  += size;
    
        switch (state)
        {
            case 4:
                 waitingCount++          ;
                 waitingSize += size     ;
                 break;

            case 5:
                 completedCount++        ;
                 completedSize += size   ;
                 break;
            
            case 6:
                 // A download of size 100 in state 6 adds 1 to waitingCount and
                 // downloadCompletedCount and 100 to waitingSize; an upload adds to the completed
                 // figures instead.
                 if(isUploadItem == true)
                 {
                    completedCount++        ;
                    completedSize += size   ;
                    uploadCompletedCount++   ;
                 }
                 else
                 {
                     waitingCount++          ;
                     waitingSize += size     ;
                     downloadCompletedCount++;                             
                 }
                 break;
                
            case 12:
                 cancelledCount++    ;
                 break;
            
            case 11:
                 skippedCount++  ;
                 break;
          
            case 10:
                 errorCount++;
                 break;

            case -102:
                 pausedCount++   ;
                 break;
        }
    }

    /**
     * The inherited totals and the limits are zeroed too, so setLimits must be called again after
     * a reset; uploadMode is kept.
     */
    public void resetStatistics()
    {
        totalCount     =  0;
        totalValue     =  0;
        maxValue       =  0;
        totalSize      = 0L;
        completedCount =  0;
        waitingCount   =  0; 
        completedSize  = 0L;
        waitingSize    = 0L;
        pausedCount    =  0;
        cancelledCount =  0; 
        uploadCompletedCount = 0;
        downloadCompletedCount = 0;
        skippedCount   =  0;
        errorCount     =  0;
        maxActive      =  0;
        maxQueued      =  0;
    }

    /**
     * Stored only for the getters; accumulate does not compare counts against them.
     */
    public void setLimits(int active, int queued)
    {
        maxActive = active;
        maxQueued = queued;
    }
    
    public int    getCompletedCount()
    {
        return completedCount;
    }
    
    public int    getWaitingCount()
    {
        return waitingCount;
    }

    public long   getCompletedSize()
    {
        return completedSize;
    }

    public long   getWaitingSize()
    {
        return waitingSize;
    }

    public int    getPausedCount()
    {
        return pausedCount;
    }
  
    public int getUploadCompletedCount()
    {
    	return uploadCompletedCount;
    }

    public int getDownloadCompletedCount()
    {
    	return downloadCompletedCount;
    }
    
    public int    getSkippedCount()
    {
        return skippedCount;
    }
    
    public int    getCancelledCount()
    {
        return cancelledCount;
    }

    public int    getErrorCount()
    {
        return errorCount;
    }    

    public int   getMaxActive()
    {
        return maxActive;
    }    
    
    public int   getMaxQueued()
    {
        return maxQueued;
    }    
    
}
