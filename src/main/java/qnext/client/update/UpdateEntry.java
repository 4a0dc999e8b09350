/*
 * Tracks one file in an update run: its UpdateFile, a status code from the STATE_ constants, and a
 * download percentage derived from the bytes received. Each change of state or of whole percent
 * calls notifyChanged, which asks the owning VersionUpdateBridge to repaint that entry's status
 * cell. Setting an unchanged value causes no repaint.
 */
package qnext.client.update;

public class UpdateEntry {
    /**
     * Status codes that the worker sets as a file moves through download, check and install;
     * VersionTableModel turns each one into a status text.
     */
    protected static final int        STATE_WAITING    = 0;
    protected static final int        STATE_DOWNLOADING= 1;
    protected static final int        STATE_VALIDATING = 2;
    protected static final int        STATE_INCOMPLETE = 3;
    protected static final int        STATE_CONNECTING = 4;
    protected static final int        STATE_CANCELLED  = 5;
    protected static final int        STATE_UNPACKING  = 6;
    protected static final int        STATE_COMPLETE   = 7;
    
    protected static final int        STATE_BAD_SIGNATURE   = 8;
    protected static final int        STATE_FILE_ERROR      = 9;
    
    
    private UpdateFile       update  = null;
    private int              state   = STATE_WAITING;
    private VersionUpdateBridge         owner   = null;
    
    // Runtime stuff
    private int              percent    = 0;
    private long             bytesDone  = 0;

    
    public UpdateEntry(VersionUpdateBridge owner, UpdateFile update)
    {
        super();
        this.owner  = owner;
        this.update = update;
    }
    
    public UpdateFile getUpdate()
    {
        return update;
    }
    
    /**
     * A null owner makes this a no-op, so an entry can exist without a dialog.
     */
    public void notifyChanged()
    {
      if (owner != null)
        owner.repaintEntry(this);
    }
    
    public int getPercent() { return percent; }
    
    /**
     * Percent is bytes done divided by the file size, truncated: 512 of 2048 bytes gives 25. A
     * zero count or a zero size yields 0 instead of dividing by zero. Only a change in the whole
     * percent triggers a repaint, so many small chunks within the same percent cost nothing.
     */
    public void setBytesDone(long bytesDone)
    {
      this.bytesDone = bytesDone;
      
      int newPercent = 0;
      if ((this.bytesDone != 0) && (update.getSize() != 0))
        newPercent = (int)(((double)this.bytesDone / (double)update.getSize()) * 100.0);
      if (newPercent != percent) {
        percent = newPercent;
        notifyChanged();
      }
      
    }
    
    
    /**
     * Setting the current state again does not notify.
     */
    public void setState(int state)
    {
      if (this.state != state) {
        this.state = state;
        notifyChanged();
      }
    }
    
    public int getState()
    {
      return state;
    }
 }
