/*
 * Builds a non-modal wizard dialog for editing one account, with an account-details page and a
 * shared-applications page that are both bound to one AccountEditor. The constructor creates the
 * editor, the two pages and their container, and hooks two frame listeners. One re-enables and
 * refocuses the parent dialog when the wizard hides; the other removes itself and clears
 * wizardHolder on the event queue. reloadSelection then loads the account, resets the modified
 * flag and disables the parent, which stays blocked until the wizard hides. dispose closes the
 * wizard and drops its references, leaving reloadSelection, close and isDialogVisible nothing to
 * work on.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.configuration.ConfigurationContainer;
import qnext.external.services.common.gui.configuration.nosubtitle.NoSubtitleContainer;
import qnext.external.services.common.gui.configuration.separated.SeparatedContainer;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeNode;
import qnext.external.services.common.gui.configuration.wizard.KWizard;
import qnext.external.services.common.gui.configuration.wizard.WizardAdapter;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.SkinDescriptor;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.qnextmypc.MyPCApplicationInfo;
import qnext.external.services.qnextmypc.account.AccountDetailsGui;
import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.AccountEditor;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.external.services.qnextmypc.sharedapps.SharedAppsGui;
import qnext.services.api.SkinAPI;

/**
 * Plugin users wizard.
 */
public class UserPropertiesWizard {
    /** Switch for the panel container type. */
    private static final boolean TRACE_ENABLED = false;

    /** User chooser dialog. */
    private SkinDialog dialog;

    /** Wizard holder. */
    private WizardAdapter wizardHolder;
    
    /** Tree model. */
    private AccountEditor treeModel;
    
    /** Skin API. */
    private SkinAPI api;

    /** Confirmation model. */
    private PageModel model;

    /** Parent component. */
    private Component parentComponent;

    /** Show listener. */
    private SkinFrameAdapter showListener;

    /** Close listener. */
    private SkinFrameAdapter closeListener;
    
    
    /**
     * Constructor.
     * 
     * @param skinApi skin API.
     * @param pageModel page model.
     * @param pseudoParent parent dialog.
     */
    public UserPropertiesWizard(SkinAPI skinApi, PageModel pageModel, SkinDialog pseudoParent) {
        // The parent is kept as a plain Component so that reloadSelection can disable it.
        model = pageModel;
        api = skinApi;
        parentComponent = pseudoParent;
        // Must run before addNodes, which binds both page views into this editor.
        createTreeModel();

        final Skin skin = api.getSkin();

        // Sizes come from the skin key "MyPC.UserProperties" at default, minimum and maximum
        // levels, falling back to the application's dialog sizes.
        final Dimension defaultSize = ComponentLayouts.findDimension(skin,
                "MyPC.UserProperties", 0,
                MyPCApplicationInfo.DEFAULT_DIALOG_SIZE);

        final Dimension smallSize = ComponentLayouts.findDimension(skin,
                "MyPC.UserProperties", SkinDescriptor.LEVEL_MIN,
                MyPCApplicationInfo.SMALL_DIALOG_SIZE);

        final Dimension largeSize = ComponentLayouts.findDimension(skin,
                "MyPC.UserProperties", SkinDescriptor.LEVEL_MAX,
                MyPCApplicationInfo.LARGE_DIALOG_SIZE);

        final String title = MyPCResource
                .getString(MyPCResource.ACCOUNTS_TITLE);
        // The wizard is owned by the parent dialog's frame.
        final KWizard wizard = new KWizard(skin, pseudoParent.getFrame(),
                title, defaultSize, smallSize, largeSize, false, true);
        wizardHolder = new WizardAdapter(wizard);
        // dialog and wizardHolder's frame are the same window, cast to SkinDialog. Both listeners
        // below are added to it.
        dialog = (SkinDialog) wizardHolder.getFrame();

        ConfigTreeNode root = ConfigTreeNode.emptyNode();
        
        /** Add inner nodes */
        addNodes(root);
        
        // The tree holds the two pages added in addNodes, in this order: account details, then
        // shared apps.
        final ConfigTreeModel configurationModel = new ConfigTreeModel(root);
        
        final ConfigurationContainer container;
        if (TRACE_ENABLED == !TRACE_ENABLED) {
               container = new NoSubtitleContainer(wizardHolder, wizard, configurationModel,
                       treeModel, 2, api,
                       MyPCApplicationInfo.getInstance());
        } else {
            container = new SeparatedContainer(wizardHolder, wizard, configurationModel,
                    treeModel, 2, api,
                    MyPCApplicationInfo.getInstance());   
        }
        // The container is initialized before any listener is attached or any selection is loaded.
        container.initialize();

        showListener = new SkinFrameAdapter() {
            public void windowHidden() {
                // Undoes the setEnabled(false) from reloadSelection whenever the wizard window
                // hides.
                pseudoParent.setEnabled(true);
                pseudoParent.getSkinContentPane().requestFocus();
            }
        };
        dialog.addSkinFrameListener(showListener);

        // The holder is taken here, because the hide event may arrive after dispose has
        // cleared wizardHolder.
        final WizardAdapter holder = wizardHolder;
        closeListener = new SkinFrameAdapter() {
            public void windowHidden() {
                // Cleanup runs later on the event queue, and the listener removes itself so it
                // fires once.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (null == holder) {
                            Debug.log("Core bug: windowHidden is called twice", ErrorLevel.INFO, false);
                            return;
                        }

                        // Removing itself stops a later hide of the same frame from running this
                        // cleanup again.
                        holder.getFrame().removeSkinFrameListener(closeListener);
                        holder.validate();

                        // wizardHolder is cleared only if it still refers to this wizard's holder.
                        // After dispose it is already null and stays so.
                        if (wizardHolder == holder) {
                            wizardHolder = null;
                        }
                    }
                });
            }
        };
        wizardHolder.getFrame().addSkinFrameListener(closeListener);        
    }
    
    /**
     * Both pages get the page model and are bound into the AccountEditor, so they show and edit
     * the account it holds.
     */
    private void addNodes(DefaultMutableTreeNode root) {
        final AccountDetailsGui accountDetails = new AccountDetailsGui(api, model);
        final SharedAppsGui shares = new SharedAppsGui(api, model);
        
        treeModel.bindAccountView(accountDetails);
        treeModel.bindShareView(shares);

        ConfigTreeNode account = new ConfigTreeNode(accountDetails);

        ConfigTreeNode shareNode = new ConfigTreeNode(shares);
        
        root.add(account);
        root.add(shareNode);
    }
    
    /**
     * Called from the constructor, so the editor exists before the page views are bound to it.
     */
    protected void createTreeModel() {
        treeModel = new AccountEditor();
    }
     
    /**
     * Dispose resources.
     */
    public void dispose() {
        // Closing hides the wizard window, and that hide triggers the frame listeners.
        if (null != wizardHolder) {
            wizardHolder.close();
        }

        /**
         * Remove dialog listener.
         */
        if (null != dialog) {
            // Only the show listener is removed here. The close listener removes itself when the
            // hide it waits for is handled.
            dialog.removeSkinFrameListener(showListener);
        }

        // After this point the public methods find null fields, so a disposed wizard cannot be
        // reloaded; ChoosePage builds a new one instead.
        treeModel = null;
        wizardHolder = null;
        parentComponent = null;
        model = null;
        dialog = null;
        showListener = null;
    }

    /**
     * ReLoad the user's selection.
     * 
     * @param selection user selection.
     */
    public void reloadSelection(Account selection) {
        // null means a new account, as openAddWizard passes. The account is set before the layout
        // is refreshed.
        treeModel.setAccountToEdit(selection);
        wizardHolder.refreshLayout();
        // Cleared after loading, so the loaded values do not count as user edits.
        treeModel.setModified(false);
        // The parent dialog stays disabled until the wizard hides and the show listener enables it
        // again.
        parentComponent.setEnabled(false);
    }

    /**
     * Close the wizard.
     */
    public void close() {
        // Requires that neither dispose nor the deferred hide cleanup has cleared wizardHolder.
        wizardHolder.close();
    }

    /**
     * Check wizard visibility.
     * 
     * @return visibility state.
     */
    public boolean isDialogVisible() {
        // Reads the wizard window's visibility; requires that dispose has not cleared dialog.
        return dialog.isVisible();
    }

}
