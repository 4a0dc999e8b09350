/*
 * Undo entry presented as "adjust links" whose undo and redo only flip one flag, so canUndo and
 * canRedo always report opposite states.
 */
package qnext.peernode.message;

import javax.swing.undo.CompoundEdit;

public class AdjustLinksEdit extends CompoundEdit {
    /**
     * True while the edit is in its done state; it starts true, so the first possible step is an
     * undo.
     */
    private boolean canUndoFlag = true;
    
    public AdjustLinksEdit(int start, int end) {
        super();
    }
    
    public String toString() {
        return getPresentationName();
    }
    
    public String getPresentationName() {
        return "adjust links";
    }
    
    public boolean canRedo() {
        return !canUndoFlag;
    }
    
    public boolean canUndo() {
        return canUndoFlag;
    }
    
    public void undo() {
        canUndoFlag = false;
    }
    
    public void redo() {
        canUndoFlag = true;
    }
}
