/*
 * Runs the shared lifecycle of a zone configuration module. It loads its objects through a
 * ConfigurationBinding in which it acts as the DataHolder, and shows them either in a standalone
 * properties window or inside the zone creation wizard. It saves them back by pushing the binding
 * and tears everything down in closeConfiguration. The inWizardMode flag, set by the two show
 * methods, decides whether data reads and writes go to the CreateWizard or to the inherited api
 * and fields. Disposal clears the binding, so the next show call builds and pulls a fresh one.
 */
package qnext.external.services.common.configuration;

import com.zalrelix.skin.SkinFrame;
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

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.binding.ConfigurationBinding;
import qnext.external.services.common.binding.DataHolder;
import qnext.external.services.common.binding.TypeDescriptor;
import qnext.external.services.common.binding.XmlBinding;
import qnext.external.services.common.gui.configuration.ConfigurationContainer;
import qnext.external.services.common.gui.configuration.WizardFrame;
import qnext.external.services.common.gui.configuration.nosubtitle.NoSubtitleContainer;
import qnext.external.services.common.gui.configuration.separated.SeparatedContainer;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeNode;
import qnext.external.services.common.gui.configuration.wizard.KWizard;
import qnext.external.services.common.gui.configuration.wizard.WizardAdapter;
import qnext.external.services.common.gui.skinsupport.Copyable;
import qnext.external.services.common.gui.skin.GrayscalePanel;
import qnext.external.services.debug.Debug;
import qnext.external.services.ui.MemoryUtils;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * This class is a default implementation of configuration provided by superclass.
 */
public abstract class AbstractConfigurationModule
    extends DefaultConfiguration
    implements ConfigurationSource, DataHolder {

    protected static final boolean SKIP_LOADING = false;
    protected static final boolean SKIP_SAVING = false;

    protected ConfigurationContainer configurationPanel;

    /**
     * Created lazily by ensureDataBinding and cleared by disposeResources. showProperties treats a
     * null value here as the signal that it must reload.
     */
    protected ConfigurationBinding dataBinding;

    /**
     * clonedConfiguration holds the snapshot taken on load and on save. originalConfiguration is
     * the object handed to new panels and shown by restoreConfiguration.
     */
    protected Copyable clonedConfiguration;
    protected Copyable originalConfiguration;

    protected KWizard wizardPanel;
    protected WizardFrame wizardSettings;

    /**
     * Decides where the DataHolder methods read and write: true routes to the CreateWizard held in
     * field wizard, false to the inherited api and data fields.
     */
    protected boolean inWizardMode;
    protected CreateWizard wizard;
    private ConfigurationContainer wizardConfiguration;
    private int closeState = 0; // 0 - initial state; 1 - closing has started

    /**
     * Set when a close arrives off the event dispatch thread and disposal has been queued. The
     * next close on that thread clears it and disposes directly.
     */
    private boolean closingInProgress;
    /**
     * The clone made by showProperties; it becomes originalConfiguration once the panel reports
     * finished.
     */
    private Copyable backupConfiguration;


    public AbstractConfigurationModule() {
    }

    //
    // overriding methods of DefaultConfiguration
    //

    public String getIdentification() {
        // Any failure, including a null descriptor, is logged as a warning and yields null.
        String result = null;
        try {
            ServiceBase base = getDescriptor();
            result = base.getConfigName();
        }
        catch (Throwable ignore) {
            Debug.logExceptionAt(ignore, Debug.ErrorLevel.WARN);
        }
        return result;
    }

    public String getVersion() {
        String result = null;
        try {
            ServiceBase base = getDescriptor();
            result = base.getAltVersion();
        }
        catch (Throwable ignore) {
            Debug.logExceptionAt(ignore, Debug.ErrorLevel.WARN);
        }
        return result;
    }

    /**
     * Returns true by default.
     */
    public boolean isMainService() {
        return true;
    }

    /**
     * Returns the opposite of isMainService().
     */
    public boolean isSupportingService() {
        return ! isMainService();
    }

    /**
     * Returns true by default.
     */
    public boolean hasProperties() {
        return true;
    }

    /**
     * Unlike getIdentification, failures here propagate to the caller.
     */
    public String getName() {
        ServiceBase base = getDescriptor();
        return base.getLocationName(1);
    }

    public Insets getDefaultLocation() {
        ServiceBase base = getDescriptor();
        return base.getInsets();
    }

    protected static final void handleMessage(String message) {
    }

    /**
     * Initializes zone configuration and creates GUI.
     *
     * @param component Parent component to attach GUI.
     * @return Value of true indicates that initialization is completed.
     */
    public boolean initializeConfiguration(JPanel component, String resourceLocation,
                                           String id) {
        // Wrapping happens only after the superclass succeeds. The component is passed through
        // GrayscalePanel.create, and validatePanel checks the returned panel, not the original
        // component.
        boolean result = super.initializeConfiguration(component, resourceLocation, id);
        if (true == result) {
            SkinFrame frame = SkinWindow.getSkinFrame(component);
            JPanel target = GrayscalePanel.create(component, api.skin, frame);
            result = validatePanel(target);
        }
        return result;
    }

    protected boolean validatePanel(JPanel component) {
        // do nothing by default
        return true;
    }

    /**
     * Invoked when the resources are released.
     */
    protected void onInitialize() {
        // do nothing by default
    }

    /**
     * Releases the wizard frame and the configuration panel.
     * Can be overridden to add custom actions.
     */
    protected void releaseResources() {
        // showProperties calls this before building a replacement frame and panel, and
        // disposeResources calls it during teardown.
        if (null != wizardSettings) {
            wizardSettings.validate();
        }
        if (null != configurationPanel) {
            configurationPanel.dispose();
        }
    }

    /**
     * Saves configuration changes and calls
     * DefaultConfiguration.saveConfiguration()
     */
    public void saveConfiguration() {
        // Does nothing unless a properties panel exists. Otherwise it marks the panel busy, lets
        // the subclass prepare, snapshots and pushes through the binding, closes the window, and
        // finally lets the superclass finish. When the binding's holder is this module and takes
        // pushAll's configuration branch, onSave runs a second time inside saveAndApply, so
        // overrides should allow repeated calls.
        if (null != configurationPanel) {
            configurationPanel.setBusy();

            onSave();

            saveAndApply();

            wizardSettings.close();

            super.saveConfiguration();
        }
    }

    /**
     * Invokked before calling saveAndApply.
     * Can be overriden to add some custom actions to
     * be executed before pushing data to binding.
     */
    public void onSave() {
        // do nothing by default
    }

    /**
     * Saves the zone configuration through the data binding.
     */
    public void saveAndApply() {
        // The snapshot is taken before pushing, so clonedConfiguration matches the state being
        // written, even when no binding exists.
        snapshotConfiguration();
        if (null != dataBinding) {
            dataBinding.pushAll();
        } else {
            Debug.log("Attempt to save configuration was performed"
                      + ", but data are not set",
                      Debug.ErrorLevel.INFO, false);
        }
    }

    /**
     * Duplicates the original configuration and stores
     * it.
     */
    protected void snapshotConfiguration() {
        if (null == originalConfiguration) {
            reportNotInitialized();
            return;
        }
        try {
            // A CloneNotSupportedException leaves no snapshot rather than a stale one.
            clonedConfiguration = (Copyable) originalConfiguration.clone();
        }
        catch (CloneNotSupportedException exc) {
            clonedConfiguration = null;
        }
    }

    private void reportNotInitialized() {
        Debug.log("Trying to store not initialyzed zoneConfiguration",
                  Debug.ErrorLevel.INFO, false);
    }

    /**
     * Creates the data binding if it is not set yet and
     * pulls all stored data from it.
     */
    protected void ensureDataBinding() {
        // The binding is built once and reused, but every call pulls again, so its values reflect
        // the holder's current strings. A creation error is printed.
        if (null == dataBinding) {
            ConfigurationBinding binding;
            try {
                binding = createDataBinding();
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                binding = null;
            }
            dataBinding = binding;
        }
        dataBinding.pullAll();
    }

    /**
     * Creates the XML binding for this configuration.
     */
    protected ConfigurationBinding createDataBinding() {
        // The module passes itself as the holder, so the binding's pushes and pulls end up in this
        // class's setData, getData, setServerData and getServerData.
        return new XmlBinding(this, getServerDescriptor(), getPrimaryDescriptor());
    }

    /**
     * Hides the configuration panel.
     */
    public void closeConfiguration() {
        super.closeConfiguration();
        boolean needToQuit = false;
        // Disposal must happen only once and on the event dispatch thread. A first call off that
        // thread sets closeState to 1 and queues disposeResources; a first call on that thread
        // disposes immediately. Later calls do nothing, except an event-thread call while
        // closingInProgress is set, which clears the flag and disposes. closeState returns to 0
        // only in showWizardConfiguration.
        if (true == SwingUtilities.isEventDispatchThread() &&
                true == closingInProgress) {
            closingInProgress = false;
            needToQuit = true;
        }
        else if (0 == closeState) {
            synchronized (this) {
                // Checked again under the lock, so two threads entering together cannot both claim
                // the first close.
                if (0 == closeState) {
                    closeState = 1;

                    if (! SwingUtilities.isEventDispatchThread()) {
                        closingInProgress = true;
                        // release all the resources
                        // using EventDispatch thread
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    disposeResources();
                                }
                                catch (Throwable ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        );
                    }
                    else {
                        needToQuit = true;
                    }
                }
                else {
                    // Another thread set closeState between the two checks and chose how
                    // disposal happens, so there is nothing to do here.
                }
            }
        }
        else if (1 == closeState) {
            // nothing to do - closeConfiguration was already called
        }
        else {
            // Any closeState other than 0 or 1 also leads to immediate disposal.
            needToQuit = true;
        }

        if (needToQuit) {
            try {
                disposeResources();
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void disposeResources() {

        // Detach the callback and close listener first, so the wizard container can no longer
        // reach this module or trigger another close while resources are released.
        if (null != wizardConfiguration) {
            wizardConfiguration.setCompletionCallback(null);
            wizardConfiguration.removeListener(closeListener);
        }
        onInitialize();
        releaseResources();
        // The objects go to MemoryUtils before their fields are cleared. configurationPanel and
        // wizardSettings keep their references, but the null dataBinding makes the next
        // showProperties reload.
        MemoryUtils.disposeAll(new Object[] {
                dataBinding,
                originalConfiguration,
                wizardConfiguration});
        dataBinding = null;
        originalConfiguration = null;
        clonedConfiguration = null;
        backupConfiguration = null;
        wizard = null;
        wizardConfiguration = null;
        wizardPanel = null;
    }

    /**
     * Lets the wizard container close the module through closeConfiguration.
     */
    private ActionListener closeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            closeConfiguration();
        }
    };

    /**
     * Shows configuration panel.
     */
    public void showProperties(JFrame frame) {
        super.showProperties(frame);
        inWizardMode = false;
        // The binding and snapshot are set up for the first panel and after disposal. Other calls
        // release the previous frame and panel instead.
        if (configurationPanel == null || null == dataBinding) {
            ensureDataBinding();
            snapshotConfiguration();
        }
        else {
            releaseResources();
        }

        // Keep a reference to the loaded object, swap in a clone for the new panel to be built
        // with, then point originalConfiguration back at the loaded object. The container is thus
        // built with the clone, which is also held as backupConfiguration, while the loaded object
        // stays current until the window is hidden.
        Copyable savedConfiguration = this.originalConfiguration;
        if (this.originalConfiguration != null) {
            // 1. backup current configuration
            try {
                backupConfiguration =
                        this.originalConfiguration = (Copyable) this.originalConfiguration.clone();
                // 2. set the backup's values to show
                restoreConfiguration();
            }
            catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // Built after the clone is in place, so createConfigurationPanel gives the clone to the
        // container; context 2 selects the properties layout.
        wizardPanel = createWizard(frame);

        wizardSettings = new WizardAdapter(wizardPanel);
        configurationPanel =
                createConfigurationPanel(wizardSettings, wizardPanel,
                                         2);

        // 3. restore configuration
        if (savedConfiguration != null) {
            this.originalConfiguration = savedConfiguration;
            restoreConfiguration();
        }
        // Fires once per window because the listener removes itself. If the panel reports
        // finished, the clone replaces originalConfiguration and is shown. Otherwise the loaded
        // object stays current and backupConfiguration is left set.
        wizardSettings.getFrame().getWindow().addComponentListener(new
                ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                wizardSettings.getFrame().getWindow().
                        removeComponentListener(this);
                if (configurationPanel.isFinished() &&
                        backupConfiguration != null) {
                    // 4. restore configuration from backup.
                    originalConfiguration = backupConfiguration;
                    backupConfiguration = null;
                    restoreConfiguration();
                }
            }
        });
        wizardSettings.refreshLayout();
    }

    protected KWizard createWizard(JFrame frame) {
        // Three sizes for skin location 1, indices 0 to 2, are read from the descriptor and passed
        // to KWizard in that order.
        Dimension firstDimension = getDescriptor().getSkinSize(getAPI().skin.getSkin(), 1, 0);
        Dimension secondDimension = getDescriptor().getSkinSize(getAPI().skin.getSkin(), 1, 1);
        Dimension thirdDimension = getDescriptor().getSkinSize(getAPI().skin.getSkin(), 1, 2);
        return new KWizard(getAPI().skin.getSkin(), frame, getWizardTitle(),
                           firstDimension, secondDimension, thirdDimension, false, true);
    }

    /**
     * Returns the title of the wizard window.
     */
    protected String getWizardTitle() {
        return getName();
    }

    protected ConfigurationContainer
            createConfigurationPanel(WizardFrame wizardFrame,
                                     CreateWizard createWizard,
                                     int configurationContext) {
        // The subclass fills the tree through buildConfigTree before the model and container are
        // built.
        ConfigTreeNode root = ConfigTreeNode.emptyNode();
        buildConfigTree(root);
        ConfigTreeModel model = new ConfigTreeModel(root);
        ConfigurationContainer container;
        // Context 3 comes from showWizardConfiguration and context 2 from showProperties; any
        // other value throws IllegalArgumentException. Both accepted values end in a
        // SeparatedContainer built with the current originalConfiguration.
        if (3 == configurationContext) {
            if (1 == 0) {
                container = new ConfigurationContainer(wizardFrame, createWizard, model,
                        originalConfiguration, configurationContext, getAPI().skin, getDescriptor());
            }
            else {
                container = new SeparatedContainer(wizardFrame, createWizard, model,
                        originalConfiguration, configurationContext, getAPI().skin, getDescriptor());
            }
        }
        else {
            if (2 != configurationContext) {
                throw new IllegalArgumentException("Invalid interface mode");
            }
            if (1 == 0) {
                container = new NoSubtitleContainer(wizardFrame, createWizard, model,
                        originalConfiguration, configurationContext, getAPI().skin, getDescriptor());
            }
            else {
                container = new SeparatedContainer(wizardFrame, createWizard, model,
                        originalConfiguration, configurationContext, getAPI().skin, getDescriptor());
            }
        }
        // An initialization failure is only printed, and the container is returned anyway.
        try {
            container.initialize();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return container;
    }

    /**
     * Adds the configuration panels to the given tree root.
     */
    protected abstract void buildConfigTree(DefaultMutableTreeNode root);

    /**
     * Shows the values of the original configuration in the GUI.
     */
    protected abstract void restoreConfiguration();

    /**
     * Stores original configuration object.
     */
    protected void setConfiguration(Copyable source) {
        this.originalConfiguration = source;
    }

    /**
     * Shows configuration panel integrated into Zone Wizard.
     */
    public boolean showWizardConfiguration(Wizard wizard,
                                           CreateWizard createWizard) {
        super.showWizardConfiguration(wizard, createWizard);
        // Reset so that a close after this wizard session disposes resources again.
        closeState = 0;
        // wizard and inWizardMode must be set before the binding pulls, so the DataHolder getters
        // read from the CreateWizard.
        this.wizard = createWizard;
        inWizardMode = true;

        // Dropping the old binding forces a new one for each wizard session.
        dataBinding = null;

        ensureDataBinding();

        snapshotConfiguration();

        wizardConfiguration =
                createConfigurationPanel(new WizardAdapter(wizard), createWizard,
                                         3);

        // The binding becomes the container's completion callback; disposeResources detaches it
        // again.
        wizardConfiguration.setCompletionCallback(dataBinding);
        wizardConfiguration.addListener(closeListener);

        String defaultPanel =
                wizardConfiguration.getConfigTree().
                getFirstPanel().getName();
        String panelToShow;
        try {
            // The wizard may carry a preferred panel under a key built from the product code. A
            // missing or non-String entry falls back to the first panel of the tree, and so does a
            // name that goToPanel rejects.
            panelToShow = (String) wizard.getUserObject(
                    "PLWIZARDPanelToSet" + getDescriptor().getProductCode());
        }
        catch (ClassCastException ex) {
            panelToShow = null;
        }

        if (null == panelToShow) {
            panelToShow = defaultPanel;
        }

        if (false == wizardConfiguration.goToPanel(panelToShow)) {
            wizardConfiguration.goToPanel(defaultPanel);
        }
        return true;
    }

    /**
     * Returns the descriptor of the server data type.
     */
    protected abstract TypeDescriptor getServerDescriptor();

    /**
     * Returns the descriptor of the primary data type.
     */
    protected abstract TypeDescriptor getPrimaryDescriptor();

    /**
     * Writes go to the CreateWizard in wizard mode and to api otherwise.
     */
    public void setData(String data) {
        if (true == inWizardMode) {
            wizard.setData(data);
        }
        else {
            api.setData(data);
        }
    }

    public String getData() {
        if (true == inWizardMode) {
            return wizard.getData();
        }
        // Outside wizard mode the inherited data field is returned, not a value read back from
        // api.
        return data;
    }

    public void setServerData(String serverData) {
        if (true == inWizardMode) {
            wizard.setServerData(serverData);
        }
        else {
            api.setServerData(serverData);
        }
    }

    public String getServerData() {
        if (true == inWizardMode) {
            return wizard.getServerData();
        }
        return serverData;
    }

    public boolean isInWizardMode() {
        return inWizardMode;
    }

    /**
     * This module keeps no settings; both settings accessors throw IllegalStateException on every
     * call.
     */
    public void setSettings(String settings) {
        throw new IllegalStateException();
    }

    public String getSettings() {
        throw new IllegalStateException();
    }

}
