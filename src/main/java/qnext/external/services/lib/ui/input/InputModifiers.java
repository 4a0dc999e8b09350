package qnext.external.services.lib.ui.input;

import java.awt.Toolkit;
import java.awt.event.InputEvent;

/**
 * The modifier keys of input events as the platform means them.
 */
public class InputModifiers
{
    /**
     * True when the key that adds to or removes from a selection is down: the menu shortcut key
     * of the platform (Ctrl, or Command on a Mac).
     */
    public static boolean isToggleDown(InputEvent event)
    {
        return 0 != (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
