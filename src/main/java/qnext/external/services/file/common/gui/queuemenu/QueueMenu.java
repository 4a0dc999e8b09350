/*
 * Drives the transfer-queue popup menu of eight items, where each position in menuKeys lines up
 * with an index constant and an ActionListener that forwards one fixed command code, with a null
 * argument, to the ClientCommand. updateMenu folds selection and file-state inputs into a bit mask
 * for applyState, and newItem and applyItem wrap a component and two ints in an opaque object
 * later handed to showPopup.
 */
package qnext.external.services.file.common.gui.queuemenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.services.api.SkinAPI;

public class QueueMenu extends SkinMenuController {

    private static final String menuPrefix = "FileShare.MenuItem.Queue.";
    /**
     * Array order defines the index constants and listener slots; getItemCount takes its length,
     * so a new key needs a matching listener or getListener returns null for it.
     */
    private static final String[] menuKeys = {
            menuPrefix + "PauseSelected",
            menuPrefix + "ResumeSelected",
            menuPrefix + "RemoveSelected",
            menuPrefix + "PauseAll",
            menuPrefix + "ResumeAll",
            menuPrefix + "RemoveAll",
            "FileShare.MenuItem.ViewFile",
            menuPrefix + "RetryAgain"
    };

    private static final int PAUSE_SELECTED_INDEX = 0;
    private static final int RESUME_SELECTED_INDEX = 1;
    private static final int REMOVE_SELECTED_INDEX = 2;
    private static final int PAUSE_ALL_INDEX = 3;
    private static final int RESUME_ALL_INDEX = 4;
    private static final int REMOVE_ALL_INDEX = 5;
    private static final int VIEW_FILE_INDEX = 6;
    private static final int RETRY_AGAIN_INDEX = 7;

    /**
     * Stays null until initListeners fills it; getListener throws a NullPointerException if called
     * before that.
     */
    private ActionListener[] listeners = null;

    /**
     * Each constant is a distinct bit from 0x1 to 0x80; FLAG_FIRST and FLAG_SECOND also serve as
     * masks for reading properties and fileState.
     */
    private static final int FLAG_FIRST = 0x1;
    private static final int FLAG_SECOND = 0x2;
    private static final int FLAG_HAS_SELECTION = 0x4;
    private static final int FLAG_SINGLE_FILE = 0x8;

    private static final int FLAG_FILE_OPTIONS = 0x10;
    private static final int FLAG_BASE = 0x20;
    private static final int FLAG_FOLDER = 0x40;
    private static final int FLAG_ENABLED = 0x80;


    private ClientCommand logic;

    /**
     * Listeners are filled before initialize() is called, and each reads the logic field when
     * fired.
     */
    public QueueMenu(SkinAPI skinApi, ClientCommand logic) {
        super(skinApi, false);
        this.logic = logic;
        initListeners();
        initialize();
    }

    // Builds the item state mask from the selection and file state
    public void updateMenu(boolean first,
                           int clipboard,
                           boolean hasSelection,
                           int properties,
                           int fileState,
                           boolean queueSelected) {
        int flags = 0;

        // The first flag applies an empty mask, ignoring every other argument.
        if (true == first) {
            applyState(flags);
        } else {

            flags |= FLAG_BASE;
            // Property bits and FLAG_FOLDER are only added when clipboard is positive. Example:
            // clipboard 1, properties 3, fileState 0 and queueSelected true give
            // 0x20|0x4|0x1|0x2|0x40|0x80 = 0xE7.
            if (clipboard > 0) {
                flags |= FLAG_HAS_SELECTION;
                if (0 != (properties & FLAG_FIRST))
                    flags |= FLAG_FIRST;
                if (0 != (properties & FLAG_SECOND))
                    flags |= FLAG_SECOND;
                if (1 == clipboard) {
                    flags |= FLAG_FOLDER;
                }
            }

            // fileState bit 0x1 maps to FLAG_SINGLE_FILE and bit 0x2 to FLAG_FILE_OPTIONS.
            if (0 != (fileState & FLAG_FIRST))
                flags |= FLAG_SINGLE_FILE;
            if (0 != (fileState & FLAG_SECOND))
                flags |= FLAG_FILE_OPTIONS;
            if (true == queueSelected)
                flags |= FLAG_ENABLED;

            applyState(flags);
        }
    }


    /**
     * mask is stored as the item's state and state as its flags; applyItem passes them on in that
     * order, so showPopup receives mask then state.
     */
    public static Object newItem(JComponent source, int mask, int state) {
        return new MenuItemInfo(source, mask, state);
    }

    /**
     * Accepts only objects made by newItem; anything else fails the cast with a
     * ClassCastException.
     */
    public void applyItem(final Object itemInfo) {
        final MenuItemInfo info = (MenuItemInfo) itemInfo;
        showPopup((Component) info.getComponent(), info.getState(), info.getFlags());
    }

    @Override
    protected final int getItemCount() {
        return menuKeys.length;
    }

    @Override
    protected final ActionListener getListener(int index) {
        return listeners[index];
    }

    @Override
    protected String getItemName(int index) {
        return menuKeys[index];
    }

    protected void initListeners() {
        // The null check keeps the first set of listeners on repeated calls.
        if (null == listeners) {
            listeners = new ActionListener[menuKeys.length];
            listeners[PAUSE_SELECTED_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(54, null);
                }
            };
            listeners[RESUME_SELECTED_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(33, null);
                }
            };
            listeners[REMOVE_SELECTED_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(32, null);
                }
            };
            listeners[PAUSE_ALL_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(1301, null);
                }
            };
            listeners[RESUME_ALL_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(1300, null);
                }
            };
            listeners[REMOVE_ALL_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(34, null);
                }
            };
            listeners[VIEW_FILE_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(50, null);
                }
            };
            listeners[RETRY_AGAIN_INDEX] = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    logic.execute(52, null);
                }
            };
        }
    }

    @Override
    protected boolean isSeparator(String key) {
        // Only the two remove items answer true, matched by the string content of their keys.
        return key.equals(menuKeys[REMOVE_SELECTED_INDEX]) || key.equals(menuKeys[REMOVE_ALL_INDEX]);
    }


    private static class MenuItemInfo {

        private JComponent component;
        private int state;
        private int flags;

        public MenuItemInfo(JComponent source, int stateArg, int flagsArg) {
            component = source;
            state = stateArg;
            flags = flagsArg;
        }


        public JComponent getComponent() {
            return component;
        }

        public int getState() {
            return state;
        }

        public int getFlags() {
            return flags;
        }
    }

}
