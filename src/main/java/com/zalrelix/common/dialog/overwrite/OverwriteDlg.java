package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.services.api.SkinAPI;

public class OverwriteDlg implements ApplicationCallback, IAnsweringDialog {
    public static final int ANSWER_UPDATE = 0;
    public static final int ANSWER_SKIP = 1;
    public static final int ANSWER_RENAME = 2;
    public static final int ANSWER_UPDATE_ALL = 3;
    public static final int ANSWER_SKIP_ALL = 4;
    public static final int ANSWER_RENAME_ALL = 5;
    public static final int ANSWER_CANCEL = 6;
    
    /**
     * Button indices used by setDefaultButton. They are numbered differently from the answer
     * codes.
     */
    public static final int BTN_UPDATE = 0;
    public static final int BTN_SKIP = 1;
    public static final int BTN_UPDATE_ALL = 2;
    public static final int BTN_SKIP_ALL = 3;
    public static final int BTN_RENAME = 4;
    public static final int BTN_CANCEL = 5;

    private static final String SKIN_FILE = "overwrite_dlg.xml";
    private static final String PANEL_ID = "IDF_OVERWRITE_DIALOG_PANEL";
    private static final String RENAME_PANEL_KEY = "Panel.Rename";
    private static final String EXISTS_LABEL_KEY = "Label.Exists";
    private static final String ITEM_OLD_LABEL_KEY = "Label.ItemOld";
    private static final String REPLACE_LABEL_KEY = "Label.Replace";
    private static final String RENAME_LABEL_KEY = "Label.Rename";
    private static final String ABORTED_LABEL_KEY = "Label.Aborted";
    private static final String UPDATE_BUTTON_KEY = "Button.Update";
    private static final String SKIP_BUTTON_KEY = "Button.Skip";
    private static final String RENAME_BUTTON_KEY = "Button.Rename";
    private static final String RENAME_ALL_BUTTON_KEY = "Button.RenameAll";
    private static final String UPDATE_ALL_BUTTON_KEY = "Button.UpdateAll";
    private static final String SKIP_ALL_BUTTON_KEY = "Button.SkipAll";
    private static final String CANCEL_BUTTON_KEY = "Button.Cancel";
    private static final String ITEM_OLD_ATTRIBUTES_KEY = "Label.ItemOldAttributes";
    private static final String ITEM_NEW_ATTRIBUTES_KEY = "Label.ItemNewAttributes";
    private static final String EXISTS_ITEM_NAME_KEY = "Label.Exists.Itemname";
    private static final String DELAY_LABEL_KEY = "Label.Delay";
    private static final String STATUS_LABEL_KEY = "Label.Status";
    private static final String OLD_ICON_KEY = "Icon.OldItem";
    private static final String NEW_ICON_KEY = "Icon.New.Item";
    private static final String RENAME_EDIT_KEY = "TextEdit.Rename";

    private static final String DELAY_TEXT_KEY = "IDS_OWD_LABEL_DELAY";
    private static final String MISSING_COMPONENT_MESSAGE = "Overwrite Dialog: Component missing";
    
    /**
     * Defines which action the dialog was finished with:
     * 0=Update with current item (any)
     * 1=Skip current item (any)
     * 2=Rename current item (user)
     * 3=Update all items (any)
     * 4=Skip all items (any)
     * 5=Rename all (user)
     * 6=Abort/Cancel (user, any)
     */
    private int answerCode = ANSWER_CANCEL;

    private InstanceLabel existsLabel;
    private InstanceLabel itemOldLabel;
    private InstanceLabel replaceLabel;
    private InstanceLabel renameLabel;
    private InstanceLabel abortedLabel;
    private InstanceLabel existsItemNameLabel;
    private InstanceLabel itemOldAttributesLabel;
    private InstanceLabel itemNewAttributesLabel;
    private InstanceImage newIcon;
    private InstanceImage oldIcon;
    private InstanceButton updateButton;
    private InstanceButton updateAllButton;
    private InstanceButton skipButton;
    private InstanceButton skipAllButton;
    private InstanceButton renameButton;
    private InstanceButton renameAllButton;
    private InstanceButton cancelButton;
    private InstanceTextField renameField;
    private InstanceLabel delayLabel;
    private InstanceLabel statusLabel;
    private InstancePanel renamePanel;

    private long delayTime = 30;
    private Timer delayTimer;

    private final SkinAPI skinApi;
    private final IOverwriteItem oldItem;
    private final IOverwriteItem newItem;
    private INameVerifier nameVerifier = null;
    private SkinDialog dialog;
    /**
     * New name that the overwrite dialog will provide in case of rename
     */
    private String newName;
    private Runnable hideCallback;
    private boolean initialized = false;
    private JFrame frame;
    private boolean visible;

    public OverwriteDlg(SkinAPI skinApi, JFrame frame, IOverwriteItem oldItem, IOverwriteItem newItem) throws HeadlessException {
        this(skinApi, frame, oldItem, newItem, null, null);
    }

    public OverwriteDlg(SkinAPI skinApi, JFrame frame, IOverwriteItem oldItem, IOverwriteItem newItem, String newName, INameVerifier nameVerifier) throws HeadlessException {
        this.skinApi = skinApi;
        this.oldItem = oldItem;
        this.newItem = newItem;
        this.newName = newName;
        this.nameVerifier = nameVerifier;
        this.frame = frame;
    }

    /**
     * Initializes the dialog with OldItem and NewItem data, once. The rename
     * controls are only shown when a new name was supplied in the constructor.
     * 
     * @throws SkinException
     */
    private void initDialog() throws SkinException {
        // Runs at most once. setLabels and setButtons call it too, so texts can be set before the
        // first show.
        if (!initialized) {
            loadSkinIfMissing();

            // The rename layout uses its own size entry, with 380 by 390 as the default.
            String dialogCfgName = null != newName ? "OverwriteDlg.Rename" : "OverwriteDlg";
            Dimension size = CommonResourceLoader.getDimension(skinApi, dialogCfgName, 380, 390);
            dialog = skinApi.getUtility().createSkinDialog(this, frame, PANEL_ID, false, size);
            if (null == dialog) {
                throw new SkinException(MISSING_COMPONENT_MESSAGE);
            }
            bindComponents();

            // OldItem name:
            FontMetrics fontMetrics = existsItemNameLabel.getFontMetrics(existsItemNameLabel.getFont());
            // The old name is shortened to fit the dialog width less a 35 pixel margin.
            String name = StringUtils.ensureLimitedWidth(oldItem.getName(), fontMetrics,
                    dialog.getWidth() - 35);
            existsItemNameLabel.setText(name);

            itemOldAttributesLabel.setText(oldItem.getAttributes());
            itemNewAttributesLabel.setText(newItem.getAttributes());
            
            Icon icon = oldItem.getIcon();
            // Only ImageIcon instances can be placed in the image component. Any other Icon type
            // clears it.
            if (icon instanceof ImageIcon) {
                oldIcon.setIcon((ImageIcon) icon);
            } else {
                oldIcon.setIcon(null);
            }
            icon = newItem.getIcon();
            if (icon instanceof ImageIcon) {
                newIcon.setIcon((ImageIcon) icon);
            } else {
                newIcon.setIcon(null);
            }

            // Without a suggested name the rename controls are hidden. Cancel takes the rename
            // button's x position, and the rename panel collapses to zero height.
            if (null == newName) {
                cancelButton.getComponentBounds().setX(renameButton.getComponentBounds().getX());
                renamePanel.getComponentBounds().setHeight("0");
                renameButton.setVisible(false);
                renameAllButton.setVisible(false);
                renameField.setVisible(false);
                renameLabel.setVisible(false);
            } else {
                renameField.setText(newName);
                renameField.addKeyListener(new KeyListener() {
                    public void keyTyped(KeyEvent e) {
                    }

                    public void keyReleased(KeyEvent e) {
                    }

                    // Any key hides an earlier rename error. Enter acts like pressing the rename
                    // button.
                    public void keyPressed(KeyEvent e) {
                        statusLabel.setVisible(false);
                        if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                            renameButton.doClick();
                        }
                    }
                });
                renameField.addFocusListener(new FocusListener() {
                    // While the rename field has focus the countdown is paused and hidden. On
                    // leaving the field it restarts from the seconds still remaining.
                    public void focusGained(FocusEvent e) {
                        delayTimer.stop();
                        delayLabel.setVisible(false);
                    }

                    public void focusLost(FocusEvent e) {
                        statusLabel.setVisible(false);
                        delayLabel.setVisible(true);
                        delayTimer.restart();
                    }
                });
            }

            focusDefaultButton(updateButton);

            dialog.getSkinContentPane().revalidate();
            dialog.addComponentListener( new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent e) {
                    // The timer is stopped first so it cannot fire after the dialog is gone. The
                    // callback runs before the flag is cleared.
                    if (null != delayTimer && delayTimer.isRunning()) {
                        delayTimer.stop();
                    }
                    if (null != hideCallback) {
                        hideCallback.run();
                    }
                    visible = false;
                }
            });

            initialized = true;
        }
    }

    public void setDefaultButton(int response) {
        switch (response) {
        case BTN_UPDATE:
            focusDefaultButton(updateButton);
            break;
        case BTN_SKIP:
            focusDefaultButton(skipButton);
            break;
        case BTN_UPDATE_ALL:
            focusDefaultButton(updateAllButton);
            break;
        case BTN_SKIP_ALL:
            focusDefaultButton(skipAllButton);
            break;
        case BTN_RENAME:
            focusDefaultButton(renameButton);
            break;
        case BTN_CANCEL:
            focusDefaultButton(cancelButton);
            break;
        // Unknown indices fall back to the update button.
        default:
            focusDefaultButton(updateButton);
            break;
        }
    }

    /**
     * The barrier flag selects a modal dialog. The hide callback replaces any earlier one.
     */
    private void showDialog(boolean barrier, Runnable hideCallback) throws IllegalStateException {
        // A second show while the dialog is visible is refused, rather than creating a new timer
        // and callback.
        if (visible) {
            throw new IllegalStateException("OverwriteDlg cannot be shown if already visible.");
        }
        visible = true;
        
        setOnHide(hideCallback);

        try {
            initDialog();
        } catch (SkinException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
        
        // The answer is reset before every show, so closing the dialog by any route other than a
        // button or the timer reports cancel.
        answerCode = ANSWER_CANCEL;
        updateDelayLabel();
        // The timer ticks once per second on the event thread. With the default 30 the label first
        // shows 30, the 29th tick shows 1, and the 30th tick ends the dialog with ANSWER_UPDATE.
        delayTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                --delayTime;

                // A value of 1 or less finishes on the first tick. The remaining value is not
                // reset here, so a second show continues from whatever is left.
                if (0L >= delayTime) {
                    answerCode = ANSWER_UPDATE;
                    hideDialog();
                } else {
                    updateDelayLabel();
                }
            }
        });
        delayTimer.start();
        
        this.dialog.setModal(barrier);
        this.dialog.show();

    }

    /* (non-Javadoc)
     * @see com.zalrelix.common.dialog.overwrite.IAnsweringDialog#show(java.lang.Runnable)
     */
    public void show(Runnable hideCallback) {
        // Calls from other threads are reposted to the event thread. The method returns at once,
        // and the callback can read the result with getAnswerCode.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                
                public void run() {
                    OverwriteDlg.this.show(hideCallback);
                }
            });
            return;
        }
        showDialog(false, hideCallback);
    }

    /* (non-Javadoc)
     * @see com.zalrelix.common.dialog.overwrite.IAnsweringDialog#show()
     */
    public int show() {
        if (SwingUtilities.isEventDispatchThread()) {
            // On the event thread the answer is read right after show returns. This path therefore
            // expects the modal show to block until the dialog is hidden.
            showDialog(true, null);
            return getAnswerCode();
        }
        try {
            // Off the event thread, the dialog is shown non-modal and this thread blocks instead.
            // The waiter becomes the hide callback, clears the visible flag and wakes the waiting
            // thread.
            final VisibilityWaiter monitor = new VisibilityWaiter();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    showDialog(false, monitor);
                }
            });
            synchronized (monitor) {
                // The loop re-checks the flag under the monitor's lock, so a hide that happens
                // before wait() starts is not missed and a spurious wakeup waits again.
                while (visible) {
                    monitor.wait();
                }
            }
            return getAnswerCode();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    private class VisibilityWaiter implements Runnable {
        public void run() {
            // The flag is cleared and the notify sent under the same lock the waiting loop holds.
            // This keeps the flag change and the wakeup together.
            synchronized (this) {
                visible = false;
                notify();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zalrelix.common.dialog.overwrite.IAnsweringDialog#hide()
     */
    public void hide() {
        // Hiding from outside always reports cancel, and dispose does the same.
        answerCode = ANSWER_CANCEL;
        hideDialog();
    }
    
    /* (non-Javadoc)
     * @see com.zalrelix.common.dialog.overwrite.IAnsweringDialog#dispose()
     */
    public void dispose() {
        hide();
        dialog.dispose();
    }

    /**
     * Sets the time in seconds for the delay feature. It basically
     * means what happens if the user does nothing with the dialog for
     * the supplied time. If time parameter is 1 or less then action will
     * be triggered at the first timer tick; if it's a very big number then it means
     * that the user has to intervene with the dialog. The default value is
     * 30 seconds.
     * @param time Time in seconds to wait
     */
    public void setDelayTime(long time) {
        this.delayTime = time;
    }

    /**
     * Returns the new name in case the Rename functionality was used.
     * The answer of this method makes sense only if the dialog returned
     * 2 as answer code, meaning the user chose to rename. Otherwise the
     * return value will be either null or the same as the new name
     * supplied in the constructor.
     */
    public String getNewName() {
        return newName;
    }

    /**
     * Sets the text for the main labels. Null arguments keep the current text.
     * Initialization is done before applying the texts.
     * 
     * @param existsText
     * @param oldText
     * @param replaceText
     * @param abortedText
     * @throws SkinException
     */
    public void setLabels(String existsText, String oldText, String replaceText,
            String abortedText) throws SkinException {
        initDialog();
        setLabels(existsText, oldText, replaceText, null, abortedText);
    }

    /**
     * Sets the text for the main labels. Null arguments keep the current text.
     * 
     * Initialization is done before applying the texts.
     * 
     * @param existsText
     *            The text stating that the item already exists
     * @param oldText
     *            The text for the existing item
     * @param replaceText
     *            The replacement text: "Do you want to replace the existing
     *            file?"
     * @param renameText
     *            The renaming text: "If you do not want to replace this file, you can type a new name below:"
     * @param abortedText
     *            Might be empty
     * @throws SkinException
     */
    public void setLabels(String existsText, String oldText, String replaceText,
            String renameText, String abortedText) throws SkinException {
        initDialog();
        if (null != existsText) {
            existsLabel.setText(existsText);
        }
        if (null != replaceText) {
            replaceLabel.setText(replaceText);
        }
        if (null != oldText) {
            itemOldLabel.setText(oldText);
        }
        if (null != renameText) {
            renameLabel.setText(renameText);
        }
        if (null != abortedText) {
            abortedLabel.setText(abortedText);
        }
    }

    /**
     * Sets the text for the buttons. Null arguments keep the current text.
     * Initialization is done before applying the texts.
     * 
     * @param btnUpdate
     * @param btnUpdateAll
     * @param btnSkip
     * @param btnSkipAll
     * @param btnCancel
     * @throws SkinException
     */
    public void setButtons(String btnUpdate, String btnUpdateAll, String btnSkip, String btnSkipAll, String btnCancel) throws SkinException {
        initDialog();
        setButtons(btnUpdate, btnUpdateAll, btnSkip, btnSkipAll, btnCancel, null, null);
    }

    /**
     * Sets the text for the buttons. Null arguments keep the current text.
     * Initialization is done before applying the texts. Rename buttons
     * can be ignored and current ones will remain applied.
     * 
     * @param btnUpdate
     * @param btnUpdateAll
     * @param btnSkip
     * @param btnSkipAll
     * @param btnCancel
     * @param btnRename
     *            This is renameButton
     * @param btnRenameAll
     *            This is renameAllButton
     * @throws SkinException
     */
    public void setButtons(String btnUpdate, String btnUpdateAll, String btnSkip,
            String btnSkipAll, String btnCancel, String btnRename, String btnRenameAll) throws SkinException {
        initDialog();
        if (null != btnUpdate) {
            updateButton.setText(btnUpdate);
        }
        if (null != btnSkip) {
            skipButton.setText(btnSkip);
        }
        if (null != btnRename) {
            renameButton.setText(btnRename);
        }
        if (null != btnUpdateAll) {
            updateAllButton.setText(btnUpdateAll);
        }
        if (null != btnSkipAll) {
            skipAllButton.setText(btnSkipAll);
        }
        if (null != btnRenameAll) {
            renameAllButton.setText(btnRenameAll);
        }
        if (null != btnCancel) {
            cancelButton.setText(btnCancel);
        }

    }

    private void setOnHide(Runnable callback) {
        hideCallback = callback;
    }

    /**
     * @return the answerCode
     */
    public int getAnswerCode() {
        return answerCode;
    }

    /* ################# The private stuff ################### */
    
    private void loadSkinIfMissing() {
        // The skin file is loaded only when the panel frame is not registered yet.
        if (!skinApi.getUtility().frameExists(PANEL_ID)) {
            CommonResourceLoader.loadSkinExtension(skinApi, this, SKIN_FILE);
        }
    }
    
    /**
     * @param id relative ID from IDF_OVERWRITE_DIALOG_PANEL
     * @param cls expected type
     * @return InstanceQuery of the component
     * @throws ClassCastException if the searched component class is not equal to the provided one in the parameter
     * @throws SkinException if the component cannot be found in the map
     */
    private InstanceQuery findComponent(String id, Class cls) throws ClassCastException, SkinException {
        // Ids are relative to the panel, e.g. "Button.Update" is looked up as
        // "IDF_OVERWRITE_DIALOG_PANEL.Button.Update".
        InstanceQuery query = dialog.getSkinContentPane().findComponent(PANEL_ID + "." + id, cls);
        if (null == query) {
            throw new SkinException("Cannot find component: " + id);
        }
        // An exact class match is required, so a subclass of the expected type is rejected as
        // well.
        if (!cls.equals(query.getClass())) {
            throw new ClassCastException("Component id=" + id
                    + "; Expected: " + cls + "; found: " + query.getClass());
        }
        return query;
    }

    private InstanceLabel findLabel(String id) throws ClassCastException, SkinException {
        return (InstanceLabel) findComponent(id, InstanceLabel.class);
    }

    private InstanceButton findButton(String id) throws ClassCastException, SkinException {
        return (InstanceButton) findComponent(id, InstanceButton.class);
    }
    
    private void bindComponents() throws SkinException {
        renamePanel = (InstancePanel) findComponent(RENAME_PANEL_KEY, InstancePanel.class);
        existsLabel = findLabel(EXISTS_LABEL_KEY);
        itemOldLabel = findLabel(ITEM_OLD_LABEL_KEY);
        replaceLabel = findLabel(REPLACE_LABEL_KEY);
        renameLabel = findLabel(RENAME_LABEL_KEY);
        abortedLabel = findLabel(ABORTED_LABEL_KEY);
        itemOldAttributesLabel = findLabel(ITEM_OLD_ATTRIBUTES_KEY);
        itemNewAttributesLabel = findLabel(ITEM_NEW_ATTRIBUTES_KEY);
        existsItemNameLabel = findLabel(EXISTS_ITEM_NAME_KEY);
        delayLabel = findLabel(DELAY_LABEL_KEY);
        statusLabel = findLabel(STATUS_LABEL_KEY);
        
        updateButton = findButton(UPDATE_BUTTON_KEY);
        skipButton = findButton(SKIP_BUTTON_KEY);
        renameButton = findButton(RENAME_BUTTON_KEY);
        updateAllButton = findButton(UPDATE_ALL_BUTTON_KEY);
        skipAllButton = findButton(SKIP_ALL_BUTTON_KEY);
        renameAllButton = findButton(RENAME_ALL_BUTTON_KEY);
        cancelButton = findButton(CANCEL_BUTTON_KEY);
        
        oldIcon = (InstanceImage) findComponent(OLD_ICON_KEY, InstanceImage.class);
        newIcon = (InstanceImage) findComponent(NEW_ICON_KEY, InstanceImage.class);
        renameField = (InstanceTextField) findComponent(RENAME_EDIT_KEY, InstanceTextField.class);
    }
    
    public void parseAction(InstanceQuery query, String[] action, int level) {
        if (0 != action[1].compareTo(PANEL_ID)) {
            // This action is not for the panel, leaving
            return;
        }
        // The skin action carries only the suffix, so "Skip" becomes "Button.Skip" and maps to
        // ANSWER_SKIP. Unknown names are ignored.
        String actionName = "Button." + action[2];
        if (actionName.equals(UPDATE_BUTTON_KEY)) {
            finish(ANSWER_UPDATE);
        } else if (actionName.equals(SKIP_BUTTON_KEY)) {
            finish(ANSWER_SKIP);
        } else if (actionName.equals(RENAME_BUTTON_KEY)) {
            tryRename();
        } else if (actionName.equals(UPDATE_ALL_BUTTON_KEY)) {
            finish(ANSWER_UPDATE_ALL);
        } else if (actionName.equals(SKIP_ALL_BUTTON_KEY)) {
            finish(ANSWER_SKIP_ALL);
        } else if (actionName.equals(RENAME_ALL_BUTTON_KEY)) {
            finish(ANSWER_RENAME_ALL);
        } else if (actionName.equals(CANCEL_BUTTON_KEY)) {
            finish(ANSWER_CANCEL);
        }
    }

    private void focusDefaultButton(InstanceButton button) {
        button.setDefault(true);
        button.requestFocus();
    }

    /**
     * The first "%time%" in the resource text is replaced by the remaining seconds.
     */
    private void updateDelayLabel() {
        String delayMsg = CommonResourceLoader.getString(skinApi, DELAY_TEXT_KEY);
        delayMsg = StringUtils.replaceFirst(delayMsg, "%time%", String.valueOf(delayTime));

        delayLabel.setText(delayMsg);
    }

    private void hideDialog() {
        dialog.hide();
    }

    private void tryRename() {
        // The countdown stops for good here, so a rejected name never lets the timer pick update
        // on its own.
        delayTimer.stop();
        delayLabel.setVisible(false);

        // The verifier receives a StringBuffer, so it may change the typed name before it is
        // accepted. A null result means the name is allowed. Without a verifier any text is
        // accepted, including an empty one.
        StringBuffer newName = new StringBuffer(renameField.getText());
        boolean success = true;
        String errorMsg = null;
        if (null != nameVerifier) {
            errorMsg = nameVerifier.canRename(newName, oldItem.getName());
            success = null == errorMsg;
        }
        if (success) {
            // Everything is fine, we have new name now! (original newName
            // is StringBuffer just for the sake of external verifier)
            this.newName = newName.toString();
            finish(OverwriteDlg.ANSWER_RENAME);
            return;
        }
        if (null != nameVerifier) {
            // Sorry, renaming is not possible for the specific reason
            statusLabel.setText(errorMsg);
            // The error text can change height, so components are relaid before the label is
            // shown. Returning focus to the field keeps the timer paused.
            dialog.getSkinContentPane().resizeComponents();
            statusLabel.setVisible(true);
        }
        renameField.requestFocus();
    }

    private void finish(int answerCode) {
        // The answer is stored before hiding so the hide listener and any callback it runs already
        // see the final code.
        this.answerCode = answerCode;
        hideDialog();
    }
}
