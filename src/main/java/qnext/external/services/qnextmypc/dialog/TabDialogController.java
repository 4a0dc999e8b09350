/*
 * Builds and runs the plugin's tabbed configuration dialog, whose three pages (global settings,
 * the page window and shared mode) all share the PageModel given to setHost. show builds a new
 * dialog each time, and hide closes it later on the event queue. After the window is hidden, a
 * frame listener drops the dialog and page references so the next show starts fresh. Closing is
 * guarded in two places, the window-closing listener and the overridden closeDialog: when the
 * plugin is enabled with no accounts, the user is asked first and can go to the page window to
 * start adding an account. setHost must be called before show, since building the pages and every
 * close check read the model.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import qnext.external.services.common.gui.configuration.ConfigurationContainer;
import qnext.external.services.common.gui.configuration.WizardFrame;
import qnext.external.services.common.gui.configuration.separated.SeparatedContainer;
import qnext.external.services.common.gui.configuration.tabbed.TabbedConfigDialog;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeNode;
import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.common.gui.skinsupport.SkinDescriptor;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.qnextmypc.MyPCApplicationInfo;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * MyPC tabbed dialog controller.
 */
class TabDialogController implements DialogController {
    /** Skin API. */
    private final SkinAPI api;

    /** Frame listener. */
    private SkinFrameAdapter frameListener;

    /** Page model. */
    private PageModel model;

    /** Tabbed dialog. */
    private TabDialog tabDialog;

    /** Choose page configuration container. */
    private SimpleWindow pageConfig;

    /**
     * Constructor.
     * 
     * @param skin skin invoker.
     */
    TabDialogController(SkinAPI skin) {
        // Only the skin API is set here; the model comes later through setHost.
        api = skin;
    }

    public void show() {
        // Each call builds a new dialog and overwrites the tabDialog and pageConfig references.
        buildDialog();
    }

    public void hide() {
        // Closing goes through disposeDialog, which defers it to the event queue.
        disposeDialog();
    }

    public void handleError(Throwable e) {
        // Errors are only logged as warnings; the dialog is left open.
        Debug.logExceptionAt(e, ErrorLevel.WARN);
    }

    public void setHost(PageModel host) {
        // Stored without checks. The pages built in show and the close checks read this value, so
        // it must be set first.
        model = host;
    }

    public PageModel getHost() {
        return model;
    }

    /**
     * Dispose the tabbed dialog.
     */
    private void disposeDialog() {
        // Deferred so the close runs later on the event queue. By then tabDialog may have been
        // cleared by the hide cleanup or never built, hence the null check.
        ComponentLayouts.invokeLater(new Runnable() {
            public void run() {
                if (null != tabDialog) {
                    tabDialog.close();
                }
            }
        });
    }

    /**
     * Build the tabbed dialog.
     */
    private void buildDialog() {
        final String title = MyPCResource.getString(MyPCResource.TABDLG_TITLE);

        // Each size is looked up under the same skin key at a different level. The application's
        // default, small or large size is the fallback when the skin gives none.
        final Dimension defaultSize = ComponentLayouts.findDimension(
                api.getSkin(), "MyPC.TabDialog",
                0,
                MyPCApplicationInfo.DEFAULT_DIALOG_SIZE);

        final Dimension smallSize = ComponentLayouts.findDimension(
                api.getSkin(), "MyPC.TabDialog",
                SkinDescriptor.LEVEL_MIN,
                MyPCApplicationInfo.SMALL_DIALOG_SIZE);

        final Dimension largeSize = ComponentLayouts.findDimension(
                api.getSkin(), "MyPC.TabDialog",
                SkinDescriptor.LEVEL_MAX,
                MyPCApplicationInfo.LARGE_DIALOG_SIZE);

        // The dialog is created non-modal. It must be assigned before createConfigurator, because
        // createConfigurationModel reads tabDialog.getFrame() for every page.
        tabDialog = new TabDialog(api, api.getFrame(1), title,
                defaultSize, smallSize, largeSize, false);
        tabDialog.buildDialog();
        // The container is built around the three-page tree model and initialized before the
        // dialog is centred and laid out.
        createConfigurator(tabDialog, null,
                2).initialize();

        // The frame is cast to SkinDialog here and below, so this controller relies on
        // TabbedConfigDialog using one.
        ComponentLayouts.centerOnScreen((SkinDialog) tabDialog.getFrame());
        tabDialog.refreshLayout();

        // Actions already bound on the content pane are removed before the Escape bindings are
        // added.
        tabDialog.getFrame().getSkinContentPane()
                .getActionMap().clear();

        // Escape is bound for three focus conditions: ancestor of the focused component, focused,
        // and in the focused window. Each binding routes through closeDialog, so the no-accounts
        // confirmation still applies.
        tabDialog.getFrame().getSkinContentPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        tabDialog.closeDialog();
                    }
                }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        tabDialog.getFrame().getSkinContentPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        tabDialog.closeDialog();
                    }
                }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_FOCUSED);

        tabDialog.getFrame().getSkinContentPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        tabDialog.closeDialog();
                    }
                }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        ((SkinDialog) tabDialog.getFrame()).addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The model is read on each close attempt, so the check follows its current state.
                final Collection accounts = model.getItems(PageModel.KEY_ACCOUNTS);
                // Example: the plugin is enabled with zero accounts. closeDialog shows the
                // confirmation, and setting DO_NOTHING_ON_CLOSE stops Swing from hiding the window
                // after this listener returns, which leaves the decision to the confirmation.
                if (true == ((Boolean) model.getValue(PageModel.KEY_ENABLED))
                        .booleanValue()
                        && accounts.size() == 0) {
                    tabDialog.closeDialog();
                    ((SkinDialog) tabDialog.getFrame())
                            .setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                } else {
                    // In any other state, a DO_NOTHING_ON_CLOSE left from an earlier guarded
                    // attempt is switched back to HIDE_ON_CLOSE, so this close hides the window
                    // normally.
                    if (WindowConstants.DO_NOTHING_ON_CLOSE == ((SkinDialog) tabDialog
                            .getFrame()).getDefaultCloseOperation()) {
                        ((SkinDialog) tabDialog.getFrame())
                                .setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                    }
                }
            }
        });

        // The listener runs once per dialog: it removes itself and clears the references so the
        // next show builds from scratch.
        frameListener = new SkinFrameAdapter() {
            public void windowHidden() {
                // Cleanup is deferred to the event queue, after the hide has been processed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // When the references are already cleared, a repeated hide only logs and
                        // returns.
                        if (null == tabDialog) {
                            Debug.log("Core bug: windowHidden is "
                                            + "called twice",
                                    ErrorLevel.INFO, false);
                            return;
                        }

                        tabDialog.getFrame().removeSkinFrameListener(
                                frameListener);
                        tabDialog.validate();

                        // pageConfig is cleared together with tabDialog because closeDialog
                        // navigates to pageConfig.
                        tabDialog = null;
                        pageConfig = null;
                    }
                });
            }
        };
        tabDialog.getFrame().addSkinFrameListener(frameListener);
    }

    /**
     * Create a wizard.
     * 
     * @param frame holder frame.
     * @param wizard parent wizard panel.
     * @param size dialog size.
     * 
     * @return wizard panel.
     */
    private ConfigurationContainer createConfigurator(WizardFrame frame,
            CreateWizard wizard, int size) {

        // The tree model is built first; building it creates the three pages and sets pageConfig.
        ConfigTreeModel treeModel = createConfigurationModel();

        ConfigurationContainer panelContainer = new SeparatedContainer(
                frame, wizard, treeModel, size, api, null);
        return panelContainer;
    }

    /**
     * Creates configuration tree model.
     * 
     * @return tree model.
     */
    private ConfigTreeModel createConfigurationModel() {
        ConfigTreeNode root = ConfigTreeNode.emptyNode();

        GlobalConfigDialog globalGUI = new GlobalConfigDialog(api, getHost(),
                tabDialog.getFrame());
        // Kept in a field because closeDialog later jumps to this page by name and sends it the
        // account-add token.
        pageConfig = new SimpleWindow(api, getHost(), tabDialog.getFrame());

        SharedModeDialog sharedDialog = new SharedModeDialog(api,
                getHost(), tabDialog.getFrame());
        ConfigTreeNode globalNode = new ConfigTreeNode(globalGUI);
        ConfigTreeNode pageNode = new ConfigTreeNode(pageConfig);
        ConfigTreeNode sharedNode = new ConfigTreeNode(sharedDialog);

        // The nodes are added under an empty root in this order: global, page window, shared mode.
        root.add(globalNode);
        root.add(pageNode);
        root.add(sharedNode);

        return new ConfigTreeModel(root);
    }

    /**
     * Multi containers tabbed dialog.
     */
    private class TabDialog extends TabbedConfigDialog {
        /**
         * Constructor.
         * 
         * @param api skin API.
         * @param holder frame holder.
         * @param title frame title.
         * @param defaultSize default size.
         * @param smallSize small size.
         * @param largeSize large size.
         * @param modal modal flag.
         */
        public TabDialog(SkinAPI api, JFrame holder, String title,
                Dimension defaultSize, Dimension smallSize,
                Dimension largeSize, boolean modal) {
            // The only constructor used here; buildDialog calls it with modal set to false.
            super(api, holder, title, defaultSize, smallSize, largeSize, modal);
        }

        /**
         * Constructor.
         * 
         * @param api skin API.
         * @param holder frame holder.
         * @param title frame title.
         * @param size dialog size.
         * @param maximized flag.
         * @param fixedSize fixed flag.
         */
        public TabDialog(SkinAPI api, JFrame holder, String title,
                Dimension size, boolean maximized, boolean fixedSize) {
            super(api, holder, title, size, maximized, fixedSize);
        }

        /**
         * Constructor.
         * 
         * @param api skin API.
         * @param holder frame holder.
         * @param title frame title.
         */
        public TabDialog(SkinAPI api, JFrame holder, String title) {
            super(api, holder, title);
        }

        /**
         * Constructor.
         * 
         * @param api skin API.
         * @param holder frame holder.
         * @param title frame title.
         * @param modal modal flag.
         * @param fixedSize fixed size flag.
         */
        public TabDialog(SkinAPI api, JFrame holder, String title,
                boolean modal, boolean fixedSize) {
            super(api, holder, title, modal, fixedSize);
        }

        /**
         * Constructor.
         * 
         * @param api skin API.
         * @param holder frame holder.
         */
        public TabDialog(SkinAPI api, JFrame holder) {
            super(api, holder);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void closeDialog() {
            // Runs for the Escape bindings and from the window-closing listener. The same
            // enabled-with-no-accounts test used there decides whether to ask before closing.
            final Collection accounts = model.getItems(PageModel.KEY_ACCOUNTS);
            if (true == ((Boolean) model.getValue(PageModel.KEY_ENABLED)).booleanValue()
                    && accounts.size() == 0) {
                final String message = MyPCResource
                        .getString(MyPCResource.CONFIRM_CLOSE_NO_ACCOUNTS);

                // The confirmation uses this controller's skin API, this dialog's frame as owner
                // and the localized no-accounts message.
                final CommonDialog dialog = CommonDialog
                        .createConfirmationDialog(TabDialogController.this.api,
                                (SkinDialog) getFrame(), null, message);

                // The first button is the default.
                dialog.setDefaultButtonIndex(0);
                dialog
                        .show(1, new IHideListener() {
                            public void hidden(AbstractShowable sender) {
                                final int id = ((CommonDialog) sender)
                                        .getResult();
                                // A result of -2 keeps the dialog open: the page window is
                                // selected in the container and as the tab, then its current page
                                // is sent the AccountAdd token. Any other result closes the
                                // dialog.
                                if (id == -2) {
                                    selectedNode
                                            .goToPanel(pageConfig.getName());
                                    setSelectedTab(
                                            pageConfig.getName());
                                    pageConfig.currentPage.applyToken(null,
                                            "AccountAdd");
                                } else {
                                    close();
                                }
                            }
                        });
            } else {
                // With accounts present or the plugin disabled, the dialog closes without asking.
                close();
            }
        }
    }
}
