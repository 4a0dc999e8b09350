/*
 * Runs a configuration wizard inside a skinned dialog, with a navigation tree beside the active
 * panel. The constructors only fill a DialogOptions holder. buildDialog, which showTitle runs on
 * its first call, uses those options to create the dialog through ConfigurationDialogView, wires a
 * TreeController and a selection listener, then drops the options. Each tree click goes through
 * onTreeSelectionChanged to the attached BaseWizardPanel. That panel may refuse the move, and then
 * the last accepted node is selected again. attachContainer swaps the active panel in the content
 * area, close only hides the dialog, and validate tears everything down.
 */
package qnext.external.services.common.gui.configuration.tree;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.EventListener;

import javax.swing.JFrame;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import qnext.external.services.common.gui.configuration.BaseWizardPanel;
import qnext.external.services.common.gui.configuration.WizardFrame;
import qnext.external.services.common.gui.configuration.dialog.ConfigurationDialog;
import qnext.external.services.common.gui.configuration.dialog.ConfigurationDialogView;
import qnext.external.services.common.gui.skinsupport.BaseSkinScreen;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.SkinScreen;
import qnext.services.api.SkinAPI;

public class ConfigDialog extends BaseSkinScreen implements WizardFrame {
    private SkinDialog dialog;
    protected TreeController treeController;
    protected BaseWizardPanel selectedNode;
    private java.util.Hashtable properties;    
    private String lastValidSelection;        
    private boolean shown = false;
    private DialogOptions options;
    private EventListener selectionListener;
    
    /**
     * Always makes the dialog resizable. The min and max sizes only take effect in buildDialog,
     * and only when both are non-null.
     */
    public ConfigDialog(SkinAPI api,JFrame frame,String title,Dimension size,Dimension minSize, Dimension maxSize, boolean modal) {
        this(api,frame,title,size,modal,true);                                                    
        this.options.resizable=true;                
        this.options.minSize=minSize;
        this.options.maxSize=maxSize;            
    }
    
    /**
     * A non-null size makes buildDialog set explicit bounds instead of keeping the builder's
     * default size.
     */
    public ConfigDialog(SkinAPI api,JFrame frame,String title,Dimension size, boolean modal, boolean resizable) {
        this(api,frame,title,modal,resizable);
        this.options.size=size;
    }
    
    /**
     * Without this constructor the title stays the empty string held in DialogOptions.
     */
    public ConfigDialog(SkinAPI api,JFrame frame,String title) {
        this(api,frame);        
        this.options.title=title;        
    }            
    
    public ConfigDialog(SkinAPI api,JFrame frame,String title,boolean modal,boolean resizable) {
        this(api,frame,title);        
        this.options.modal=modal;
        this.options.resizable=resizable;
    }        
    
    /**
     * Every other constructor chains down to this one, so options exists from construction until
     * buildDialog clears it.
     */
    public ConfigDialog(SkinAPI api,JFrame frame) {
        this.properties=new java.util.Hashtable();
        this.options=new DialogOptions(api,frame);                
    }
    
    /**
     * Must run only once, because it sets options to null at the end. showTitle guards it with the
     * shown flag.
     */
    public void buildDialog() {
        // build dialog & tree controller
        ConfigurationDialogView builder=createBuilder();                                
        // API, frame and callback go into the context before showDialog, the call that produces
        // the skin frame read below.
        builder.getContext().setSkinAPI(this.options.api);
        builder.getContext().setFrame(this.options.frame);        
        builder.getContext().setCallback(this);        
        builder.showDialog();        
                                        
        // adjust dialog
        this.dialog=(SkinDialog)builder.getSkinFrame();
        this.dialog.getSkinContentPane().setTitle(this.options.title);
        this.dialog.setModal(this.options.modal);
        this.dialog.setResizable(this.options.resizable);
        if (null!=this.options.size) {            
            java.awt.Rectangle parentBounds=this.options.frame.getBounds();
            // Centres on the parent frame, e.g. a parent at x=100 with width 800 and a dialog
            // width of 400 gives x = 100 + (800-400)/2 = 300.
            int x=(int)(parentBounds.getX()+(parentBounds.getWidth()-this.options.size.getWidth())/2.0);
            int y=(int)(parentBounds.getY()+(parentBounds.getHeight()-this.options.size.getHeight())/2.0);
            this.dialog.setBounds(x,y,(int)this.options.size.getWidth(),(int)this.options.size.getHeight());
            // Passing null recentres the dialog on the usable screen area, so the parent-based
            // position computed just above is replaced.
            this.centerOn(null);     
        }
        
        // Only the min/max constructor fills both limits, so the other constructors never turn on
        // skin sizing here.
        if ((null != this.options.minSize) && (null != this.options.maxSize)) {
            this.dialog.getSkinContentPane().
            	setSizeable(true,
            	(int)this.options.minSize.getWidth(),(int)this.options.minSize.getHeight(),
            	(int)this.options.maxSize.getWidth(),(int)this.options.maxSize.getHeight());
        }
        
        // The controller needs the dialog, so it is created only after the dialog exists, and then
        // handed to the builder.
        this.treeController = this.createTreeController(this.dialog);
        builder.addComponents(this.treeController);                                                                                         
        // A width passed to setTreeWidth before the controller existed was parked in options (-1
        // means none). It is applied now.
        if (this.options.width!=-1) {
            this.setTreeWidth(this.options.width);
        }
                                                                                
        // The instance is kept so validate can remove this exact listener later.
        this.selectionListener = this.createSelectionListener();
        this.treeController.addSelectionListener(this.selectionListener);
                        
        this.shown=true;
        // release opts
        this.options=null;    
    }
    
    protected ConfigurationDialogView createBuilder() {
        return new ConfigurationDialogView();
    }
        
    protected TreeController createTreeController(SkinDialog dialog) {        
        return new TreeController(dialog);
    }
    
    /**
     * TreeController casts the listener to TreeSelectionListener, so an override must keep
     * returning that type.
     */
    protected EventListener createSelectionListener() {
        return new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {                                                                    
                onTreeSelectionChanged(e);
            }
        };     
    }
    
    /**
     * Does nothing until a panel is attached. A null name, which occurs when nothing is selected,
     * counts as a refused move. Example: last valid "A", the user clicks "B", goToPanel("B")
     * returns false, so "A" is selected again. That reselection runs this handler once more, this
     * time with "A".
     */
    protected void onTreeSelectionChanged(java.util.EventObject evt) {
        boolean canNavigate=false;
        if (null!=selectedNode) {            
            String nodeName=this.treeController.getSelectedNodeName();
            if (nodeName!=null) {
                canNavigate=selectedNode.goToPanel(nodeName);
            }
            if (false==canNavigate) {
                // The equality check stops a reselect when the refused node already is the last
                // valid one. A null nodeName never equals it, so an empty selection always falls
                // back.
                if ((null!=lastValidSelection) &&
                        (false==lastValidSelection.equals(nodeName))) {                    
                    // selectNode selects the root before the target, so this handler also sees the
                    // root step, where the root resolves to its first child's name.
                    this.treeController.selectNode(this.lastValidSelection);
                }
            } else {                
                this.lastValidSelection=nodeName;
            }
        }
    }
    
    /**
     * Shown through the timed status path, which clears any persistent status first.
     */
    public void setHeader(String header) {
        this.treeController.showTimedStatus(header);
    }
    
    public int getButtonState() {
        // Returns a fixed value, and setButtonState ignores whatever it is given.
        return 2;
    }
    
    public void setMessage(String msg) {
        this.treeController.showStatus(msg);
    }        
            
    /**
     * Requires an attached panel. It reopens the dialog on the first panel of that panel's tree.
     */
    public void refreshLayout() {
        this.showTitle(this.selectedNode.getConfigTree().getFirstPanel().getName());        
    }
            
    /**
     * panelName must name a node in the current model. selectNode fails on a name it cannot find.
     */
    public void showTitle(String panelName) {
        if (false==this.shown) {
            this.buildDialog();            
        }        
        if (null!=this.dialog) {            
            this.treeController.selectNode(panelName);            
            this.dialog.setVisible(true);
        }
    }
    
    /**
     * Only hides the dialog. The window and the attached panel stay alive until validate.
     */
    public void close() {
        if ((true==this.shown)&&
           (null!=this.dialog)) {
            this.dialog.setVisible(false);
        }
    }
    
    /**
     * Requires buildDialog to have run. The listener is removed first, so the teardown steps below
     * send no selection events to onTreeSelectionChanged.
     */
    public void validate() {
        this.treeController.removeSelectionListener(this.selectionListener);
                                
        if (null!=this.selectedNode) {
            this.selectedNode.deactivate();
            this.selectedNode=null;
        }        
        if (null!=this.dialog) {
            ComponentLayouts.disposeWindow(this.dialog);            
        }
    }
    
    public void setButtonState(int buttonState) {        
    }            
    
    /**
     * Before buildDialog the width waits in options. After that it goes straight to the
     * controller.
     */
    public void setTreeWidth(int width) {
        if (this.treeController!=null) {
            this.treeController.setTreeWidth(width);
        } else {
            this.options.width=width;
        }
    }
        
    /**
     * The old panel is deactivated and its template removed before the new one is added. A null
     * screen just detaches the current panel.
     */
    public void attachContainer(SkinScreen pane, BaseWizardPanel screen) {
        if (this.selectedNode != null) {
            this.selectedNode.deactivate();
            this.treeController.removeChildTemplate(pane.getScreenName());
            this.selectedNode = null;
        }

        if (screen != null) {
            this.treeController.addChildTemplate(pane.getScreenName(),screen);
            this.selectedNode = screen;
            this.selectedNode.activate();
        }
    }                    
    
    /**
     * Returns null until buildDialog has created the dialog.
     */
    public SkinFrame getFrame() {
        return this.dialog;
    }        
    
    /**
     * Requires buildDialog to have run, since treeController is created there.
     */
    public void setConfigTree(ConfigTreeModel configTree) {
        this.treeController.setTreeModel(configTree);
    }
        
    /**
     * Backed by a Hashtable, so a null name or value throws NullPointerException.
     */
    public Object getProperty(String name)  {
        return this.properties.get(name);
    }
    
    public void setProperty(String name, Object value)  {
        this.properties.put(name,value);
    }
    
    protected void onQueryResults(InstanceQuery query,java.util.Collection results) {
    }
    
    protected String getDefaultTitle() {
        return ConfigurationDialog.getInstance().getPrefix();
    }
    
    /**
     * With no component, only the width and height of the screen area are used. Example: area
     * 1920x1040 and dialog 400x300 give x=760, y=370. A dialog larger than the area gets a
     * negative offset.
     */
    public void centerOn(Component component) {        
        java.awt.Dimension size=this.dialog.getSize();
        int width=(int)size.getWidth();
        int height=(int)size.getHeight();        
        int x=0;
        int y=0;        
        java.awt.Rectangle bounds;
        if (null!=component) {
            bounds=component.getBounds();
            x=(int)(bounds.getX()+(bounds.getWidth()-size.getWidth())/2.0);
            y=(int)(bounds.getY()+(bounds.getHeight()-size.getHeight())/2.0);
        } else {
            bounds=java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            x=((int)(bounds.getWidth()-size.getWidth()))/2;
            y=((int)(bounds.getHeight()-size.getHeight()))/2;
        }        
        this.dialog.setBounds(x,y,width,height);        
    }
    
    /**
     * Holds the constructor settings until buildDialog reads them. width -1 means no tree width
     * was requested.
     */
    private class DialogOptions {
        private final SkinAPI api;
        private final javax.swing.JFrame frame;
        private String title="";
        private boolean modal=false;        
        private boolean resizable=false;
        private java.awt.Dimension size=null;
        private java.awt.Dimension minSize=null;
        private java.awt.Dimension maxSize=null;
        private int width=-1;
        
        public DialogOptions(SkinAPI api,javax.swing.JFrame frame) {
            this.api=api;
            this.frame=frame;
        }                
    }                   
}
