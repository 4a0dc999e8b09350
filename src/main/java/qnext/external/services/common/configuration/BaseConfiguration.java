/*
 * Base for a service's configuration UI, shown either as a properties window in a skinned frame or
 * as a page in a creation wizard. showProperties and showWizardConfiguration each set up the store
 * through initConfiguration, take a working clone of the configuration and build a panel tree
 * through createPanel. Subclasses supply the tree, the constants and the peer parameters.
 * saveConfiguration applies the panel's edits, runs beforeSave, saves the store and closes the
 * frame container. closeConfiguration runs the teardown in doClose once, moving it to the Swing
 * event thread when called from another thread, and wizardMode decides whether the data accessors
 * go to the wizard or to the inherited api and data fields.
 */
package qnext.external.services.common.configuration;

import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.store.DataAccessor;
import qnext.external.services.common.store.DefaultServicePeer;
import qnext.external.services.common.store.PeerParams;
import qnext.external.services.common.store.ServicePeer;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.panel.PanelContainer;
import qnext.external.services.common.gui.panel.basic.BasicConfigurationPanel;
import qnext.external.services.common.gui.panel.cached.CachedConfigurationPanel;
import qnext.external.services.common.gui.panel.frame.FrameContainer;
import qnext.external.services.common.gui.panel.frame.SkinFrame;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.common.gui.panels.tree.PanelTreeNode;
import qnext.external.services.common.gui.skin.GrayscalePanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

public abstract class BaseConfiguration extends DefaultConfiguration implements ConstantProvider, DataAccessor {

    /**
     * Compile-time switch; while it is false, createPanel builds a BasicConfigurationPanel for
     * both styles.
     */
    protected static final boolean enableCache = false;
    /**
     * Paired with trace, whose body is empty, so trace messages produce no output.
     */
    protected static final boolean enableTrace = false;
    protected ConfigurationPanel panel;
    protected ServicePeer store;
    /**
     * Copy made by cloneConfiguration; it keeps its old value when configuration is null and
     * becomes null when cloning fails.
     */
    protected GuiConfiguration workingConfiguration;
    protected GuiConfiguration configuration;
    protected SkinFrame skinFrame;
    protected PanelContainer container;
    protected boolean wizardMode;
    protected CreateWizard wizard;
    private ConfigurationPanel wizardPanel;
    /**
     * 0 while open and 1 once closeConfiguration has claimed the close, which keeps doClose from
     * running again on later calls; only showWizardConfiguration resets it to 0.
     */
    private int closeState = 0;
    /**
     * True while a doClose posted by closeConfiguration from another thread is waiting in the
     * event dispatch thread's queue.
     */
    private boolean closePending;
    /**
     * Clone set by showProperties and put back into configuration when the properties window is
     * hidden after a cancel.
     */
    private GuiConfiguration backupConfiguration;
    /**
     * Added to the wizard panel in showWizardConfiguration and removed in doClose; it routes the
     * panel's close into closeConfiguration.
     */
    private ActionListener closeAction =
            new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            closeConfiguration();
        }
    };

    public String getIdentification() {
        String value = null;
        // Any Throwable, including one thrown by getConstant, is logged and makes the result null.
        try {
            ServiceConstants constants = getConstant();
            value = constants.getConfigurationIdentification();
        } catch (Throwable th) {
            Logger.logException(th, Logger.Level.EXCEPTION);
        }
        return (value);
    }

    public String getVersion() {
        String value = null;
        // Same null-on-failure handling as getIdentification.
        try {
            ServiceConstants constants = getConstant();
            value = constants.getVersion();
        } catch (Throwable th) {
            Logger.logException(th, Logger.Level.EXCEPTION);
        }
        return (value);
    }

    public boolean isMainService() {
        return true;
    }

    public boolean isSupportingService() {
        // Derived from isMainService, so a subclass that overrides only isMainService flips both
        // answers.
        return (false == isMainService());
    }

    public boolean hasProperties() {
        return (true);
    }

    public String getName() {
        return getConstant().getText(1);
    }

    public Insets getDefaultLocation() {
        ServiceConstants constants = getConstant();
        return (constants.getDefaultLocation());
    }

    protected static final void trace(String msg) {
    }

    public boolean initializeConfiguration(JPanel mainPanel, String sHost, String sPort) {
        boolean success = super.initializeConfiguration(mainPanel, sHost, sPort);
        // The panel is wrapped and initialized only when the superclass setup succeeded; otherwise
        // its false is returned as is.
        if (true == success) {
            // The wrapper returned by GrayscalePanel.create replaces the caller's panel, so
            // initConfigurationPanel fills the wrapper.
            mainPanel = GrayscalePanel.create(mainPanel, api.skin, SkinWindow.getSkinFrame(mainPanel));
            success = initConfigurationPanel(mainPanel);
        }
        return (success);
    }

    /**
     * Prepare configuration panel.
     * Add components to panel and do all measurment-dependent
     * layouting.
     */
    protected boolean initConfigurationPanel(JPanel mainPanel) {
        // The default adds nothing and reports success; a subclass returning false makes
        // initializeConfiguration fail.
        return (true);
    }

    /**
     * Hook called while the configuration is being closed.
     */
    protected void prepareConfiguration() {
    }

    /**
     * Release reference to all infrenquently
     * used windows.
     */
    protected void releaseWindows() {
        // Either one can still be null before the first showProperties or showWizardConfiguration
        // call.
        if (null != container) {
            container.release();
        }
        if (null != panel) {
            panel.release();
        }
    }

    public void saveConfiguration() {
        // Without a panel the whole save, including the superclass save, is skipped.
        if (null != panel) {
            panel.applyChanges();
            // must be called BEFORE saveToStore, but AFTER configuration() was set
            beforeSave();
            // data are always saved into ConfigurationParams
            saveToStore();
            // close skin container
            container.close();
            super.saveConfiguration();
        }
    }

    public void beforeSave() {
    }

    public void saveToStore() {
        // workingConfiguration is refreshed first; when no store is set, only a warning is logged
        // and nothing is written.
        cloneConfiguration();
        if (null != store) {
            store.save();
        } else {
            String str = "Attempt to save configuration was performed, "
                    + "but data are not set";
            Logger.logMessage(str, Logger.Level.WARNING, false);
        }
    }

    /**
     * Creare working copy of configuration.
     */
    protected void cloneConfiguration() {
        // Logs and returns without touching workingConfiguration, so an earlier copy stays in
        // place.
        if (null == configuration) {
            logNotInitialized();
            return;
        }
        try {
            workingConfiguration = (GuiConfiguration) configuration.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone leaves no working copy rather than a stale one.
            workingConfiguration = null;
        }
    }

    private void logNotInitialized() {
        // storing not yet initialyzed configuration object
        String str = "Trying to store " + "not initialyzed zoneConfiguration";
        Logger.logMessage(str, Logger.Level.WARNING, false);
    }

    protected void initConfiguration() {
        // An existing store is reused, so createStore is reached only on the first call or after
        // doClose or showWizardConfiguration has cleared store.
        if (null == store) {
            ServicePeer peer;
            try {
                peer = createStore();
            } catch (Throwable x) {
                // A failure in createStore is printed and leaves store null.
                x.printStackTrace();
                peer = null;
            }
            store = peer;
        }
        // Initialization runs on every call, for a reused store as well as a new one.
        store.initialize();
    }

    /**
     * Cleans up the configuration once; when called off the event
     * dispatch thread the cleanup is deferred to that thread.
     */
    public void closeConfiguration() {
        // The superclass close runs on every call, before the once-only guard below.
        super.closeConfiguration();
        // On the event thread while a posted close is pending, the flag is cleared and doClose
        // runs here directly.
        if (true == SwingUtilities.isEventDispatchThread()
                && true == closePending) {
            closePending = false;
        } else if (0 == closeState) {
            synchronized (this) {
                if (0 == closeState) {
                    closeState = 1;
                    // Off the event thread the cleanup is posted with invokeLater and this call
                    // returns; on the event thread, execution goes on to doClose below.
                    if (false == SwingUtilities.isEventDispatchThread()) {
                        closePending = true;
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                try {
                                    doClose();
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                } else {
                    return;
                }
            }
        } else if (1 == closeState) {
            return;
        }
        // Errors from doClose are printed instead of reaching the caller.
        try {
            doClose();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    protected void doClose() {
        // The wizard panel is detached from the store and from closeAction before disposal, so it
        // no longer calls back into closeConfiguration.
        if (null != wizardPanel) {
            wizardPanel.setStore(null);
            wizardPanel.removeCloseListener(closeAction);
        }
        // Order: the subclass hook, then window release, then disposal of the store, configuration
        // and wizard panel, then the references are cleared; panel and container are only
        // released, never set to null.
        prepareConfiguration();
        releaseWindows();
        CollectionUtil.dispose(new Object[]{
                    store, configuration, wizardPanel
                });
        store = null;
        configuration = null;
        workingConfiguration = null;
        backupConfiguration = null;
        wizard = null;
        wizardPanel = null;
        skinFrame = null;
    }

    public void showProperties(JFrame frame) {
        super.showProperties(frame);
        // Routes setData and the other data accessors to api and this object's fields while the
        // window is open.
        wizardMode = false;
        // The first showing creates the store and the working copy; later showings reuse them and
        // only release the previous windows.
        if (panel == null) {
            initConfiguration();
            cloneConfiguration();
        } else {
            releaseWindows();
        }
        // configuration is swapped for a clone while createPanel runs, so the new panel gets the
        // clone, which is also kept as backupConfiguration; the original is then put back and
        // passed through updateStore again.
        GuiConfiguration swapClone = configuration;
        if (configuration != null) {
            try {
                configuration = (GuiConfiguration) configuration.clone();
                backupConfiguration = configuration;
                updateStore();
            } catch (CloneNotSupportedException e) {
                // If cloning fails, configuration stays the original, no backup is kept and the
                // panel is built on the original.
                e.printStackTrace();
            }
        }
        skinFrame =
                createSkinFrame(frame);
        container = new FrameContainer(skinFrame);
        // Style 2 selects the frame variant in createPanel.
        panel = createPanel(container, skinFrame, 2);
        if (swapClone != null) {
            configuration = swapClone;
            updateStore();
        }
        container.getView().getWindow().addComponentListener(
                new ComponentAdapter() {

            // The listener removes itself on the first hide, so the restore runs at most once per
            // showing.
            public void componentHidden(ComponentEvent e) {
                container.getView().getWindow().removeComponentListener(this);
                // Only a cancelled panel with a backup present restores it, and the backup is
                // cleared afterwards.
                if (true == panel.isCancelled() && null
                        != backupConfiguration) {
                    // restore backup
                    configuration = backupConfiguration;
                    backupConfiguration = null;
                    updateStore();
                }
            }
        });
        container.show();
    }

    /**
     * Invoked each time showProperties replaces configuration.
     */
    protected abstract void updateStore();

    protected void setConfiguration(GuiConfiguration newConfiguration) {
        configuration = newConfiguration;
    }

    public boolean showWizardConfiguration(
            Wizard wizard,
            CreateWizard pWizard) {
        super.showWizardConfiguration(wizard, pWizard);
        // Resetting closeState lets a configuration that was already closed once be closed again
        // after a new wizard run.
        closeState = 0;
        this.wizard = pWizard;
        wizardMode = true;
        // Clearing store forces initConfiguration to build a fresh one through createStore.
        store = null;
        initConfiguration();
        cloneConfiguration();
        // Style 3 selects the wizard variant, and this panel is placed in a container built on the
        // wizard window instead of a SkinFrame.
        wizardPanel =
                createPanel(new FrameContainer(
                wizard),
                pWizard,
                3);
        wizardPanel.setStore(
                store);
        wizardPanel.addCloseListener(
                closeAction);
        // default panel of the panel tree
        String defaultPanel =
                wizardPanel.getTreeModel().getDefaultNode().getTitle();
        String panel;
        try {
            // panel stored in the wizard takes precedence
            panel =
                    (String) wizard.getUserObject("PLWIZARDPanelToSet"
                    + getConstant().getServiceKey());
        } catch (ClassCastException x) {
            panel =
                    null;
        }
        if (null == panel) {
            panel =
                    defaultPanel;
        }
        // A stored title the panel cannot show falls back to the tree's default node; the method
        // returns true in every case.
        if (false == wizardPanel.showPanel(panel)) {
            wizardPanel.showPanel(defaultPanel);
        }
        return (true);
    }

    protected ServicePeer createStore() {
        // The default store is built from this object, acting as its DataAccessor, together with
        // the two parameter sets the subclass supplies.
        return (new DefaultServicePeer(this,
                getClientServerConfigParams(), getServerConfigParams()));
    }

    protected ConfigurationPanel createPanel(PanelContainer container,
            CreateWizard wizard,
            int style) {
        // The subclass fills the root through createPanelTree before the model is built on it.
        PanelTreeNode treeRoot = PanelTreeNode.create();
        createPanelTree(treeRoot);
        PanelTreeModel treeModel = null;
        ConfigurationPanel panel = null;
        treeModel = new PanelTreeModel(treeRoot);
        // Each variant gets the current configuration field, the skin and the constants; any style
        // other than 2 or 3 throws IllegalArgumentException.
        if (3 == style) {
            if (true == enableCache) {
                panel = new ConfigurationPanel(container, wizard, treeModel,
                        configuration, style,
                        getAPI().skin, getConstant());
            } else {
                panel = new BasicConfigurationPanel(container, wizard, treeModel,
                        configuration, style,
                        getAPI().skin, getConstant());
            }
        } else if (2 == style) {
            if (true == enableCache) {
                panel = new CachedConfigurationPanel(container, wizard, treeModel,
                        configuration, style,
                        getAPI().skin, getConstant());
            } else {
                panel = new BasicConfigurationPanel(container, wizard, treeModel,
                        configuration, style,
                        getAPI().skin, getConstant());
            }
        } else {
            String errmsg = "Invalid interface mode";
            throw (new IllegalArgumentException(errmsg));
        }
        try {
            // Initialization errors are printed and the panel is returned anyway.
            panel.initialize();
        } catch (Exception x) {
            x.printStackTrace();
        }
        return (panel);
    }

    protected SkinFrame createSkinFrame(JFrame frame) {
        // The three sizes are read from the constants for the current skin and size the frame, its
        // header and its caption.
        Dimension frameSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 0);
        Dimension headerSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 1);
        Dimension captionSize = getConstant().getDimension(getAPI().skin.getSkin(), 1, 2);
        return new SkinFrame(
                getAPI().skin.getSkin(), frame, getWindowTitle(),
                frameSize, headerSize, captionSize, false, true);
    }

    protected String getWindowTitle() {
        // Overridable title; by default it is the service name.
        return getName();
    }

    protected abstract void createPanelTree(DefaultMutableTreeNode rootTreeNode);

    public abstract ServiceConstants getConstant();

    protected abstract PeerParams getClientServerConfigParams();

    protected abstract PeerParams getServerConfigParams();

    /**
     * In wizard mode the data goes to the wizard, otherwise to the inherited api.
     */
    public void setData(String data) {
        if (true == wizardMode) {
            wizard.setData(data);
        } else {
            api.setData(data);
        }
    }

    public String getData() {
        String data;
        if (true == wizardMode) {
            data = wizard.getData();
        } else {
            // Outside wizard mode the inherited data field is returned rather than asking api.
            data = this.data;
        }
        return (data);
    }

    public void setServerData(String data) {
        if (true == wizardMode) {
            wizard.setServerData(data);
        } else {
            api.setServerData(data);
        }
    }

    public String getServerData() {
        String data;
        if (true == wizardMode) {
            data = wizard.getServerData();
        } else {
            data = this.serverData;
        }
        return (data);
    }

    public boolean isWizardMode() {
        return (wizardMode);
    }

    /**
     * Both unsupported accessors throw IllegalStateException on every call.
     */
    public void setDataUnsupported(String data) {
        throw (new IllegalStateException());
    }

    public String getDataUnsupported() {
        throw (new IllegalStateException());
    }
}
