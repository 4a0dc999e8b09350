/*
 * One wizard step: a transparent JPanel that becomes the content pane of panelModel, with titles,
 * icon and descriptions read from that model. The hosting ConfigurationWizardPanel calls setLevel,
 * init and applyConfig for panels that are not yet ready. While a panel is active it also receives
 * the message listener, wizard and parent, which are reset to null when the step changes. Defaults
 * report an OK result, allow leaving and return empty messages, so subclasses override only what
 * they check. releaseResources detaches the JPanel from the skin dialog and drops every reference.
 */
package qnext.external.services.common.gui.wizard;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.common.gui.configpanel.ConfigItemBase;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.SkinDialogViewer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public abstract class ConfigurationPanel extends SkinDialogViewer {
	/**
	 * Result codes read by the wizard: OK advances, RETRY shows getErrorMessage, FAILED stays
	 * without a message.
	 */
	public static final int RESULT_OK = 50;
	public static final int RESULT_RETRY = 51;
	public static final int RESULT_FAILED = 52;

	/**
	 * Must be assigned by the subclass before init or any getter that reads the model.
	 */
	protected ConfigItemBase panelModel;
	protected SkinAPI skinApi;
	protected GuiConfiguration guiConfig;
	/**
	 * The wizard's navigator while this panel is active, null otherwise; showInfo and showWarning
	 * do nothing when it is null.
	 */
	protected WizardConstants messageListener;
	protected CreateWizard wizard;
	protected WizardStepPane parentPanel;
	protected boolean lastPanel = false;

	private JPanel panel;
	/**
	 * Set only after a successful attach, so a failed init can be retried and a successful one is
	 * not repeated.
	 */
	private boolean initialized = false;

	public ConfigurationPanel(final SkinAPI skinApi) {
		this.skinApi = skinApi;
		this.panel = new JPanel();
	}

   /**
    * Attaches only when the model is not already initialized; a failure is logged and rethrown,
    * leaving initialized false.
    */
   public void init() throws Exception {
	   if (false == this.initialized) {
		   this.panel.setOpaque(false);

		   try {
			   if (false == this.panelModel.isInitialized()) {
				   this.panelModel.getContext().setContentPane(panel);
				   this.panelModel.attachToFrame();
			   }
		   } catch(Exception e) {
			   DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);

			   throw e;
		   }

		   this.initialized = true;
	   }
   }

   public JPanel getPanel() {
	   return this.panel;
   }

   @Override
   public SkinComponentBase getSkinLayout() {
	  return panelModel;
  }

   public String getTitle(){
	   return "";
   }

   public void refreshLayout() {
	  getSkinLayout().getSkinContentPane2().resizeComponents();
	  getSkinDialog().repaint();
	}

   public void setGuiConfiguration(final GuiConfiguration guiConfiguration) {
	   this.guiConfig = guiConfiguration;
   }

   protected void setMessageListener(final WizardConstants messageListener) {
	   this.messageListener = messageListener;
   }

   /**
    * Info goes to the listener's title, while showWarning below writes the listener's message;
    * null strings are ignored.
    */
   public void showInfo(final String info){
       if (this.messageListener != null) {
         if(info != null)
          this.messageListener.setTitle(info);
      }
   }

   public void showWarning(final String warning){
       if (this.messageListener != null) {
         if (warning != null)
           this.messageListener.setMessage(warning);
      }
   }

   public boolean isLastPanel() {
	   return this.lastPanel;
   }

   public boolean canLeave() {
	   return true;
   }

   public void onClose() {
   }

   public void onCancel() {
   }

   /**
    * Pushes the GUI configuration with update(false); a missing configuration raises
    * IllegalStateException, which is logged and rethrown together with any update failure.
    */
   public void applyConfig() throws Exception {
	   try {
		   if (null != this.guiConfig) {
			   this.guiConfig.update(false);
		   } else {
			   throw new IllegalStateException("Cannot update null configuration.");
		   }
	   } catch (Exception e) {
		   DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);

		   throw e;
	   }
   }

   public ImageIcon getIcon() {
	   return this.panelModel.getIcon();
   }

   public String getDescription() {
	   return this.panelModel.getDisplayName();
   }

   public String getHint() {
	   return this.panelModel.getDescription2();
   }


   public String getSubtitle() {
	   return this.panelModel.getTitle2();
   }

   /**
    * This value is the name the wizard uses to look up and compare panels in its tree.
    */
   public String getName() {
	   return this.panelModel.getDescription();
   }

   /**
    * A ConfigurationException thrown here has its message shown as the wizard title and counts as
    * failed.
    */
   public int getResult() throws ConfigurationException {
	   return RESULT_OK;
   }

   /**
    * Get information message to display.
    * @return information message for displaying
    */
   public String getInfoMessage() {
	   return "";
   }

   public String getErrorMessage() {
	   return "";
   }

   /**
    * A WarningException thrown here has its message shown as the wizard title instead of a
    * message.
    */
   public String getWarning() throws WarningException {
	   return "";
   }

   public String getNotice() {
	   return "";
   }


   /**
    * When true, the wizard uses getAbortResult as its button state instead of its own.
    */
   public boolean isAborted() {
	   return false;
   }

   public int getAbortResult() {
	   return 0;
   }

   protected void setWizard(final CreateWizard wizard) {
	   this.wizard = wizard;
   }

   public void setParentPanel(final WizardStepPane parent) {
	   this.parentPanel = parent;
   }

   public void onBack() {
   }

   /**
    * Stored by the wizard as the panel to descend into when it finishes forward in mode 3.
    */
   public String getNextName() {
	   return getName();
   }

	public void setLevel(final int level) {
		getSkinLayout().setMode(level);
	}

   public String getAltName() {
	   return getSkinLayout().getDescription();
   }

	/**
	 * When true, the wizard skips setLevel, init and applyConfig for this panel.
	 */
	public boolean isReady() {
   		return getSkinLayout().isInitialized();
   }

	@Override
	protected void releaseResources(){
		// The flag passed to removeChildTemplate is true only while the panel still has a parent.
		if (null == panel.getParent())
			skinApi.getUtility().removeChildTemplate(getSkinDialog(), panel, false);
		else
			skinApi.getUtility().removeChildTemplate(getSkinDialog(), panel, true);

		this.guiConfig = null;
		this.messageListener = null;
		// After release getPanel returns null.
		this.panel = null;
		this.parentPanel = null;
		this.wizard = null;
	}
}
