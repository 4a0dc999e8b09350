/*
 * Provides the common configuration behaviour for a service: it shows the settings in a properties
 * dialog or as a page of a creation wizard, and it loads and saves them through a ConfigBinder.
 * Subclasses supply the constants, the config params, the panel tree and updateStore. The usual
 * order is initConfiguration, which loads the holder, then cloneOriginal, which snapshots the
 * settings, then createPanel, which hands originalConfiguration to the panel. The fields
 * originalConfiguration, backupConfiguration, panel, dialog and dataHolder are shared by the show,
 * save and close paths. inWizard decides whether text reads and writes go to the wizard or to the
 * api.
 */
package qnext.external.services.common.base;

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

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.config.ConfigBinder;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.TextConfig;
import qnext.external.services.common.config.XmlConfig;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.GrayscalePanel;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPanel;
import qnext.external.services.common.gui.wizard.WizardHost;
import qnext.external.services.common.gui.wizard2.SkinWizard;
import qnext.external.services.common.gui.wizard2.SkinWizardAdapter;
import qnext.external.services.common.gui.nosubtitle.NoSubtitlePanel;
import qnext.external.services.common.gui.separatored.SeparatoredPanel;
import qnext.external.services.common.gui.tree.PanelNode;
import qnext.external.services.common.gui.tree.PanelTreeModel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

public abstract class AbstractConfiguration extends DefaultConfiguration implements ServiceInfo, TextConfig {

   public boolean isMainService() {
      return true; 
   }

   public boolean isSupportingService() {
      // Defined as the negation, so a subclass that overrides only isMainService changes both
      // answers.
      return !isMainService();
   }

   public boolean hasProperties() {
      return true;
   }

   public abstract ServiceConstants getConstant();

   public String getName() {
      // Reads text entry 1 of the service constants, with no null check, so getConstant must not
      // return null here.
      return getConstant().getText(1);
   }

   public String getIdentification() {
      // Stays null when the constants throw; the failure is logged as a warning instead of being
      // passed to the caller.
      String id = null;
      try {
         id = getConstant().getConfigurationIdentification();
      } catch (Throwable ignored) {
         DebugLog.logThrowableAt(ignored, DebugLog.ErrorLevel.WARN);
      }
      return id;
   }

   public String getVersion() {
      String ver = null;
      try {
         ver = getConstant().getVersion();
      } catch (Throwable ignored) {
         DebugLog.logThrowableAt(ignored, DebugLog.ErrorLevel.WARN);
      }
      return ver;
   }

   public Insets getDefaultLocation() {
      return getConstant().getDefaultLocation();
   }

   protected final static void ignore(String message) {
   }

   @Override
   public boolean initializeConfiguration(JPanel containerPanel, String name,
         String dumpName) {
      boolean result = super.initializeConfiguration(containerPanel, name, dumpName);
      // The panel is wrapped by GrayscalePanel and passed to the subclass hook only when base
      // initialization succeeded; a false result is returned unchanged.
      if (true == result) {
         containerPanel = GrayscalePanel.create(containerPanel, api.skin,
                 SkinWindow.getSkinFrame(containerPanel));
         result = initConfigurationPanel(containerPanel);
      }
      return result;
   }

   protected boolean initConfigurationPanel(JPanel containerPanel) {
      return true;
   }

   protected void destroyConfigurationPanel() {
   }

   /**
    * Releases the dialog and the panel but leaves both fields set; showProperties assigns new ones
    * afterwards.
    */
   protected void disposeUi() {
      if (null != dialog) {
         dialog.dispose();
      }
      if (null != panel) {
         panel.destroy();
      }
   }

   /**
    * Does nothing unless a properties panel exists. The order matters: the panel first copies the
    * GUI values into the configuration, then onSave and storeData see those values, and only then
    * is the dialog hidden and the base save run.
    */
   public void saveConfiguration() {
      if (null != panel) {
         panel.updateGuiConfig();
         onSave();
         storeData();
         dialog.hide();
         super.saveConfiguration();
      }
   }

   public void onSave() {
   }

   /**
    * The data holder calls this before it writes the configuration (the panel has taken the shown
    * values already): onSave runs, also on the wizard's Finish, so that its changes are written.
    */
   public void refreshPanel() {
      onSave();
   }

   /**
    * Snapshots the current configuration into storedConfiguration before the holder writes; with
    * no holder, only an INFO message is logged.
    */
   public void storeData() {
      cloneOriginal();
      if (null != dataHolder) {
         dataHolder.saveAll();
      } else {
         DebugLog.log("Attempt to save configuration was performed, but data are not set",
               DebugLog.ErrorLevel.INFO, false);
      }
   }

   protected void cloneOriginal() {
      if (null == originalConfiguration) {
         reportNotInitialized();
      } else {
         try {
            // A configuration that cannot be cloned leaves storedConfiguration null rather than
            // keeping an older snapshot.
            storedConfiguration = (GuiConfiguration) (originalConfiguration.clone());
         } catch (CloneNotSupportedException ignored) {
            storedConfiguration = null;
         }
      }
   }

   private void reportNotInitialized() {
      DebugLog.log("Trying to store not initialyzed zoneConfiguration",
            DebugLog.ErrorLevel.INFO, false);
   }

   protected GuiConfiguration originalConfiguration;
   protected GuiConfiguration storedConfiguration;
   protected ConfigurationWizardPanel panel;
   protected SkinWizard frameInfo;

   protected WizardHost dialog;
   protected boolean inWizard;
   protected ConfigBinder dataHolder;
   private boolean pendingClose;
   protected static final boolean USE_BASIC_PANEL = false;
   protected static final boolean USE_NO_SUBTITLE_PANEL = false;
   protected CreateWizard wizard;

   /**
    * Creates the holder only once. If creation throws, the holder stays null, so loadAll is
    * skipped and the next call tries to create it again.
    */
   protected void initConfiguration() {
      if (null == dataHolder) {
         ConfigBinder holder;
         try {
            holder = createDataHolder();
         } catch (Throwable e) {
            e.printStackTrace();
            holder = null;
         }
         dataHolder = holder;
      }

      if (null != dataHolder) {
         dataHolder.loadAll();
      }
   }

   /**
    * 0 until a close call claims it, 1 once claimed; showWizardConfiguration resets it to 0 so a
    * later close can run.
    */
   private int closeState = 0;

   /**
    * Example: a first call from a worker thread moves closeState from 0 to 1, sets pendingClose,
    * queues closeNow on the EDT and returns. Later calls with state 1 do nothing, unless they come
    * on the EDT while pendingClose is set; such a call clears the flag and closes at once. A first
    * call made on the EDT claims the state and closes directly.
    */
   public void closeConfiguration() {
      super.closeConfiguration();
      boolean closeNow;
      if (( true == SwingUtilities.isEventDispatchThread()) && (true == pendingClose)) {
         pendingClose = false;
         closeNow = true;
      } else if (closeState == 0) {
         synchronized (this) {
            // Checked again inside the lock so that only one of two racing threads can claim state
            // 0.
            if (closeState == 0) {
               closeState = 1;
               if (false ==   SwingUtilities.isEventDispatchThread() ) {
                  pendingClose = true;
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        try {
                           closeNow();
                        } catch (Throwable e) {
                           e.printStackTrace();
                        }
                     }
                  });
                  return;
               } else {
                  closeNow = true;
               }

            } else {
               closeNow = false;
            }
         }
      } else if (closeState == 1) {
         closeNow = false;
      } else {
         closeNow = true;
      }
      try {
         if (closeNow) {
            closeNow();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Detaches the finish and close listeners first, so that disposing the wizard panel cannot call
    * closeConfiguration again. Then come the subclass hook, the UI release and the disposal of
    * holder, configuration and wizard panel. Clearing the references last means a later wizard
    * show starts from a fresh holder.
    */
   protected void closeNow() {
      if (null != wizardPanel) {
         wizardPanel.setFinishListener(null);
         wizardPanel.removeActionListener(closeListener);
      }

      destroyConfigurationPanel();
      disposeUi();
      Disposer.dispose(new Object[]{dataHolder, originalConfiguration,
              wizardPanel});
      dataHolder = null;
      originalConfiguration = null;
      storedConfiguration = null;
      backupConfiguration = null;
      wizard = null;
      wizardPanel = null;
      frameInfo = null;
   }

   /**
    * On the first show it loads the data and takes a snapshot; on a later show it releases the
    * previous dialog and panel. The panel is built against a clone, which is also kept as
    * backupConfiguration, and the original object is put back right after, so edits reach the
    * clone only.
    */
   public void showProperties(JFrame frame) {
      super.showProperties(frame);
      inWizard = false;
      if ( null == panel) {
         initConfiguration();
         cloneOriginal();
      } else {
         disposeUi();
      }
      // Keeps the unedited instance so it can be restored once the panel has been built on the
      // clone.
      GuiConfiguration bakConfiguration = originalConfiguration;
      if (null != originalConfiguration) {
         try {
            originalConfiguration = (GuiConfiguration) originalConfiguration.clone();
            backupConfiguration = originalConfiguration;
            updateStore();

         } catch (CloneNotSupportedException ignored) {
            ignored.printStackTrace();
         }
      }
      frameInfo = createFrameInfo(frame);
      dialog = new SkinWizardAdapter(frameInfo);

      // Page number 2 makes createPanel build the dialog variant of the panel.
      panel = createPanel(dialog, frameInfo,
              2);
      if (null != bakConfiguration) {
         originalConfiguration = bakConfiguration;
         updateStore();
      }
      dialog.getSkinFrame().getWindow().addComponentListener(new ComponentAdapter() {
         public void componentHidden(ComponentEvent e) {
            // The listener removes itself on the first hide, so each show installs exactly one.
            dialog.getSkinFrame().getWindow().removeComponentListener(this);
            // Only a finished panel promotes the edited clone to originalConfiguration. Closing
            // without finishing keeps the pre-edit object, and backupConfiguration stays set.
            if (( true == panel.isFinished()) && (null != backupConfiguration)) {
               originalConfiguration = backupConfiguration;
               backupConfiguration = null;
               updateStore();
            }
         }
      });
      dialog.showCurrentPanel();
   }

   protected abstract void updateStore();

   protected void setOriginalConfiguration(GuiConfiguration data) {
      originalConfiguration = data;
   }

   /**
    * Wizard mode always rebuilds the holder, since dataHolder is cleared before initConfiguration.
    * The page-3 panel uses the holder as its finish listener and closeListener as its action
    * listener, which together let Finish save and then close. It always returns true.
    */
   public boolean showWizardConfiguration(Wizard skinWizard, CreateWizard wizard) {
      super.showWizardConfiguration(skinWizard, wizard);
      closeState = 0;
      this.wizard = wizard;
      inWizard = true;
      dataHolder = null;
      initConfiguration();
      cloneOriginal();
      wizardPanel = createPanel(new SkinWizardAdapter(skinWizard), wizard,
              3);
      wizardPanel.setFinishListener(dataHolder);
      wizardPanel.addActionListener(closeListener);

      String startupPanel = wizardPanel.getTreeModel().getFirstPanel().getName();
      String reqPanel;

      // A non-String user object is treated as if none had been set, and the first panel of the
      // tree is used.
      try {
         // FIXME: hardcoded text
         reqPanel = (String) skinWizard.getUserObject("PLWIZARDPanelToSet"
                 + getConstant().getServiceKey());
      } catch (ClassCastException ignored) {
         reqPanel = null;
      }

      if (null == reqPanel) {
         reqPanel = startupPanel;
      }

      // If the requested panel is refused, the wizard panel falls back to the first panel; the
      // result of that fallback is not checked.
      if (false == wizardPanel.canMoveTo(reqPanel)) {
         wizardPanel.canMoveTo(startupPanel);
      }

      return true;
   }

   private ConfigurationWizardPanel wizardPanel;
   private GuiConfiguration backupConfiguration;
   /**
    * Routes the wizard panel's action events to closeConfiguration; closeNow removes it again.
    */
   private ActionListener closeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         closeConfiguration();
      }
   };

   protected abstract ConfigParams getClientServerConfigParams();

   protected abstract ConfigParams getServerConfigParams();

   /**
    * The default holder gets this object as its TextConfig, so it reads and writes through the
    * text methods below.
    */
   protected ConfigBinder createDataHolder() {
      return new XmlConfig(this, getClientServerConfigParams(), getServerConfigParams());
   }

   /**
    * The subclass fills an empty root. Page 3 builds the wizard variant, page 2 the dialog
    * variant, and any other value throws IllegalArgumentException. With both flags false, both
    * pages get a SeparatoredPanel. If initialize fails, the error is printed and the panel is
    * still returned.
    */
   protected ConfigurationWizardPanel createPanel(WizardHost dialog,
                                                  CreateWizard wizard, int pageNumber) {
      PanelNode root = PanelNode.empty();
      createPanelTree(root);

      PanelTreeModel treeModel = new PanelTreeModel(root);

      ConfigurationWizardPanel configuration;
      if (3 == pageNumber) {
         if (true == USE_BASIC_PANEL) {
            configuration = new ConfigurationWizardPanel(dialog, wizard, treeModel,
                    originalConfiguration, pageNumber, getAPI().skin, getConstant());
         } else {
            configuration = new SeparatoredPanel(dialog, wizard, treeModel,
                      originalConfiguration, pageNumber, getAPI().skin, getConstant());
         }
      } else if (2 == pageNumber) {
         if (USE_NO_SUBTITLE_PANEL == true) 
            configuration = new NoSubtitlePanel(dialog, wizard, treeModel,
                    originalConfiguration, pageNumber, getAPI().skin, getConstant());
         else   
            configuration = new SeparatoredPanel(dialog, wizard, treeModel,
                    originalConfiguration, pageNumber, getAPI().skin, getConstant());
      } else {
         throw new IllegalArgumentException("Invalid interface mode");
      }

      try {
         configuration.initialize();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return configuration;
   }

   protected SkinWizard createFrameInfo(JFrame parent) {
      // Dimension indexes 0, 1 and 2 of group 1 become the window's minimum, base and maximum
      // sizes.
      Dimension min = getConstant().getDimension(getAPI().skin.getSkin(), 1,
              0);
      Dimension base = getConstant().getDimension(getAPI().skin.getSkin(), 1,
              1);
      Dimension max = getConstant().getDimension(getAPI().skin.getSkin(), 1,
              2);
      return new SkinWizard(getAPI().skin.getSkin(), parent, getWizardTitle(), min, base, max, false, true);
   }

   protected String getWizardTitle() {
      return getName();
   }

   protected abstract void createPanelTree(DefaultMutableTreeNode root);

   /**
    * Writes the data slot, which getServiceText reads back. getConfigText reads the server-data
    * slot, which setServiceText writes.
    */
   public void setConfigText(String dataString) {
      if (true == inWizard) {
         wizard.setData(dataString);
      } else {
         api.setData(dataString);
      }
   }

   public String getServiceText() {
      if (true == inWizard) {
         return wizard.getData();
      } else {
         return data;
      }
   }

   public void setServiceText(String dataString) {
      if (true == inWizard) {
         wizard.setServerData(dataString);
      } else {
         api.setServerData(dataString);
      }
   }

   public String getConfigText() {
      if (true == inWizard) {
         return wizard.getServerData();
      } else {
         return serverData;
      }
   }

   /**
    * Client text is not supported, and both accessors always throw.
    */
   public void setClientText(String data) {
      throw new IllegalStateException();
   }

   public String getClientText() {
      throw new IllegalStateException();
   }

   public boolean isInWizard() {
      return inWizard;
   }
}
