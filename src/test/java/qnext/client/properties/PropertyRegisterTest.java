/*
 * Checks that PropertyRegister sends its static enable query and trigger to the listener of the
 * registered tree that most recently gained focus. Focus is simulated by calling every focus
 * listener on the tree directly, which is how the register learns of it here. Each Tree counts its
 * own actions and reports enablement from its selected flag.
 */
package qnext.client.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTree;

import org.junit.Test;

/**
 * The Properties item of the main menu acts on the tree that last had the focus.
 */
public class PropertyRegisterTest {
    /**
     * Plays both roles, the registered component and its listener, so the component passed back
     * can be checked against the tree itself.
     */
    private static class Tree extends JTree implements PropertyRegister.PropertyListener {
        /**
         * Value returned by isPropertyEnabled; the test sets it directly to model a selection.
         */
        boolean selected;
        /**
         * Counts calls to propertyActionPerformed, so a trigger routed to the wrong tree shows up
         * as a count mismatch.
         */
        int shown;

        public void propertyActionPerformed(Component component) {
            assertTrue(component == this);
            shown++;
        }

        public boolean isPropertyEnabled(Component component) {
            return selected;
        }

        void focus() {
            FocusListener[] listeners = getFocusListeners();
            for (int i = 0; i < listeners.length; i++) {
                // Hands a FOCUS_GAINED event straight to each listener, so no window or real
                // keyboard focus is needed.
                listeners[i].focusGained(new FocusEvent(this, FocusEvent.FOCUS_GAINED));
            }
        }
    }

    @Test
    public void propertiesFollowTheFocusedTree() {
        Tree contacts = new Tree();
        Tree zones = new Tree();
        PropertyRegister.add(contacts, contacts);
        PropertyRegister.add(zones, zones);

        contacts.selected = true;
        contacts.focus();
        assertTrue(PropertyRegister.isEnabled());
        PropertyRegister.trigger();
        assertEquals(1, contacts.shown);

        // Focus moves to zones, whose selected flag is still false, so the register reports
        // disabled even though contacts is still selected.
        zones.focus();
        assertFalse(PropertyRegister.isEnabled());
        zones.selected = true;
        // Selecting after focusing still counts: the trigger goes to zones, and contacts stays at
        // 1.
        PropertyRegister.trigger();
        assertEquals(1, zones.shown);
        assertEquals(1, contacts.shown);
    }
}
