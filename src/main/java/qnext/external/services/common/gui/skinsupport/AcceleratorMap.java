package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/**
 * Collects the key shortcuts declared in the Accelerator property of InstanceQuery components
 * under a container. When a dispatched key event matches a shortcut, this fires the component's
 * action listeners.
 */
public class AcceleratorMap {

	/**
	 * The 'Accelerator' property name. This property
	 * stores all accelerator keys set for the widget.
	 */
	private static final String ACCELERATOR_KEY = "Accelerator";

	/**
	 * Accelerator keys separator. If more than one accelerator key is set,
	 * they must be separated by the ';' (semicolon).
	 */
	private static final String SEPARATOR = ";";

	/**
	 * List of accelerators defined for panel gui components.
	 * Each accelerator entry is represented by
	 * <code>AcceleratorEntry</code> class.
	 * @see AcceleratorEntry
	 */
	private List entries;

	/**
	 * Initializes <code>entries</code> array, checks every gui component
	 * of the screen's content pane for the 'Accelerator' value and
	 * creates <code>AcceleratorEntry</code> object for each one. List of
	 * created objects is stored in <code>entries</code> array.
	 */
    public AcceleratorMap(SkinScreen sk) {

        entries = new LinkedList();

        // In mode 2 the components are read from the context's content pane instead of the skin
        // frame's.
        JComponent c;
        // we have different content pane !
		if (2 == sk.getMode())
			c = sk.getContext().getContentPane();
		else
			c = sk.getSkinFrame().getSkinContentPane();

    	registerAccelerators(c);
    }

	/**
	 * Constructs AcceleratorMap...
	 */
    public AcceleratorMap(Container sk) {

        entries = new LinkedList();

    	if (null == sk)
    		throw new IllegalArgumentException(
       			"Cannot construct accelerator for null conponent's container!");

    	registerAccelerators(sk);
    }

	private void registerAccelerators(Container c) {

		// The search is depth first: a component that is both an InstanceQuery and a Container
		// contributes its own accelerators, then its children's. Entries are added in this
		// traversal order.
		Component components[] = c.getComponents();
		for (int i = 0; i < components.length; i++) {
			// process instance query...
			if (components[i] instanceof InstanceQuery) {

				InstanceQuery iq = (InstanceQuery) components[i];
		    	String accelerators =
		    		iq.getFrameComponent().getProperty(ACCELERATOR_KEY);
		    	if (null != accelerators) {
		    		// create entries
		    		parseAccelerators(iq, accelerators);
		    	}
			}
			// recursive search in child containers
			if (components[i] instanceof Container)
				registerAccelerators((Container)components[i]);
		}
	}

	/**
	 * Dispatches given <code>accelerators</code> String to
	 * several accelerators, creates <code>AcceleratorEntry</code>
	 * for every one formed from the component's property
	 * and adds them to <code>entries</code> array.
	 */
	private void parseAccelerators(InstanceQuery iq, String acc) {

		String s;
		// StringTokenizer skips empty tokens, so "CTRL+S;;ALT+X" yields two entries and s is never
		// empty below. Modifier names are found anywhere in the token by substring.
		StringTokenizer st = new StringTokenizer(acc, SEPARATOR);
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			int modifiers = 0;
			if (-1 != s.indexOf("CTRL"))
				modifiers +=InputEvent.CTRL_MASK;
			if (-1 != s.indexOf("ALT"))
				modifiers +=InputEvent.ALT_MASK;
			// SHIFT adds 1, which is the value of InputEvent.SHIFT_MASK. The subtraction below
			// removes the same bit.
			if (-1 != s.indexOf("SHIFT"))
				modifiers ++;

			char key = '\uffff';
			// A VK_ name must end the token. Any trailing text makes the lookup fail, and the
			// token's last character is used instead.
			int keyCode = parseKeyCode(s);
			if (-1 == keyCode) {
				key = s.charAt(s.length()-1);
				key = toUpperCase(key);
				// For example, "CTRL+s" gives modifiers CTRL_MASK (2) and key 'S', then keyCode
				// VK_S with key reset to undefined. "ALT+x" keeps key 'X' with keyCode -1.
				if ((modifiers & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
					&& true == isAsciiLetter(key)) {
					// convert char to VK_...
					keyCode =
						parseKeyCode(new StringBuffer().append("VK_").append(key).toString());
					key = '\uffff';
				}
				// shift is not part of the stored combination for character keys
				if (-1 == keyCode
						&& (modifiers & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {
					modifiers -= 1;
				}
			}

			AcceleratorEntry ai = new AcceleratorEntry(key, keyCode,
					modifiers, iq);

			entries.add(ai);
		}
	}

	private static final char toUpperCase(char key) {
		// Only ASCII a-z are changed; other characters are returned as they are.
		return ((key >= 'a') & (key <= 'z')) ? (char) (key + 'A' - 'a') : key;
	}

	/**
	 * Checks if the given character is an ascii letter.
	 */
	private static final boolean isAsciiLetter(char c) {
		return ((c >= 'a') & (c <= 'z')) || ((c >= 'A') & (c <= 'Z'));
	}

	/**
	 * Parses the given String to know whether it specifies KeyEvent's
	 * key code. Property files may contain information about a specific
	 * key code (except the key char itself), e.g. VK_ESCAPE, VK_SHIFT etc.
	 * The key code is an integer value of the KeyEvent field with the specified
	 * String name. The name must have the 'VK_' prefix.
	 *
	 * @param s is a parsable String.
	 * @return the keycode if parser knows about such, otherwise -1.
	 * @see KeyEvent#getKeyCode
	 */
	private int parseKeyCode(String s) {

	    int keyCode = -1;

		// lastIndexOf takes the final VK_ name in the token, so "CTRL+VK_F4" yields "VK_F4".
		int begin = s.lastIndexOf("VK_");
		if (-1 == begin)
			return keyCode; // wrong field

		String keyField = s.substring(begin);

		try {
			/* Get a Field object for the specified name.
			 * @see KeyEvent#getKeyCode
			 */
			Field keyCodeField = KeyEvent.class.getField(keyField);

	        /* Get the value of the given keyCode field
	         * #see java.lang.reflect.Field
	         */
			keyCode = keyCodeField.getInt(null);

		} catch (Exception ex) {
			// A name that is not a KeyEvent field ends up here and yields -1 after the stack trace
			// is printed.
			ex.printStackTrace();
			keyCode = -1;
		}

		return keyCode;
	}

	/**
	 * Notifies the accelerators about the recently pressed
	 * Key by calling its
	 * <code>AcceleratorEntry.handleKeyEvent(KeyEvent)</code> method.
	 *
	 * @param keyEvent original keyEvent dispatched to the Accelerator map.
	 */
	public void dispatchKeyEvent(KeyEvent keyEvent) {

		// Every entry is checked, so one key event can fire several entries. A consumed event
		// still reaches the remaining entries.
		Iterator it = entries.iterator();
		AcceleratorEntry entry = null;
		while (it.hasNext()) {
			entry = ((AcceleratorEntry) it.next());
			entry.handleKeyEvent(keyEvent);
		}
	}

	/**
	 * Stores data about the KeyAccelerator: key, key code, modifiers and
	 * wrapped component. Provides methods for checking whether the given
	 * KeyEvent matches this entry, of for the firing entry - when matching
	 * KeyEvent is generated at the KeyBoard.
	 *
	 * The matching procedure depends on the right representation of the
	 * combination.
	 */
	protected class AcceleratorEntry {

	    /** the expected key character. */
	    private char key;

	    /**
	     * This field holds one of the key codes passed to one of the KeyEvent
	     * constructors.
	     */
	    private int keyCode;

		/** the expected modifiers combination. */
		private int modifiers;

		/**
		 * component to which the accelerator belongs.
		 */
		private InstanceQuery iq;

		/**
		 * Constructs <code>AcceleratorEntry</code> instance according to
		 * the given parameters.
		 * @param key recentpressed key.
		 * @param keyCode of the recently pressed key.
		 * @param modifiers modfiers' state.
		 * @param iq target component of the key combination (accelerator).
		 */
		public AcceleratorEntry(char key, int keyCode, int modifiers,
				InstanceQuery iq) {

			this.key = key;
			this.keyCode = keyCode;
			this.modifiers = modifiers;
			this.iq = iq;
		}

       /**
        * Checks if the given KeyEvent presents the same key combination,
        * that is represented by this entry. The 'right' combination is the
        * modifiers + some lexene carried by the KeyEvent, and/or it's
        * integer-valued keyCode;
        */
		protected boolean matches(KeyEvent keyEvent) {

 			// This local copy holds the event's modifiers; this.modifiers is the stored
 			// combination.
 			int modifiers = keyEvent.getModifiers();

 			// first check if the correct keyCode is fired,
 			// correct keyCode = the keyCode requested in the entire
 			// entry, or the char gained from the key event.
 			if (-1 != keyCode) {
 				if (keyCode != keyEvent.getKeyCode())
 					return false;
 			} else {
 				// Character entries match either case. SHIFT is removed from the event's modifiers
 				// because it was removed when the entry was stored.
 				if (key != toUpperCase(keyEvent.getKeyChar()))
 					return false;

 				if ((modifiers
 						& InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK)
 					modifiers -= 1;
 			}

 			// The remaining modifiers must be exactly equal, so an extra modifier prevents a
 			// match.
 			if (modifiers != this.modifiers)
 				return false;

			return true;
		}

		/**
		 * Performs the action as if items were selected by user through the
		 * menu.
		 * @param ic Instancequerry corresp for the accalerator components.
		 */
		public void fire(InstanceQuery ic) {
			// disabled ?
			if (false == ic.getBaseComponent().isEnabled())
				return;

			// The component's class or a superclass must declare getActionListeners returning an
			// ActionListener array.
			ActionListener[] listeners = (ActionListener[])
				invokeMethod(ic, ic.getClass(),
						  "getActionListeners", (Object[])null);

			// The event source is the InstanceQuery and the action command is null.
			ActionEvent ae = new ActionEvent(ic,
					ActionEvent.ACTION_PERFORMED, null);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].actionPerformed(ae);
			}
		}

		/**
		 * Notifies the <code>AcceleratorEntry</code> about the recently
		 * pressed Key event. If the entry, stored in the
		 * <code>AcceleratorEntry</code>
		 * instance matches the key event recently pressed, the entry's
		 * <code>fire()</code> method is called and the related KeyEvent
		 * is consumed.
		 */
		public void handleKeyEvent(KeyEvent keyEvent) {
			if (false == matches(keyEvent))
				return;

			fire(iq);

			// The event is consumed only after the listeners have run.
			keyEvent.consume();
		}
	}

	//---------- utilities -----------------------------------------------

	public static Object invokeMethod
	(Object component, Class clazz, String methodName, Object[] parameters) {

		Object resultObject = null;

		if (clazz == null) {
			return resultObject;
		}

		boolean foundFlag = false;

		// Methods match by name only, taking the first declared method with that name whatever its
		// parameters. A failed invocation leaves foundFlag false, so the search continues in the
		// superclass. Past Object, clazz is null and null is returned.
		Method[] methods = clazz.getDeclaredMethods();
		for (int counter = 0; counter < methods.length; counter++) {
			if (methods[counter].getName().compareTo(methodName) == 0) {  //we have found method
				try {
					resultObject = methods[counter].invoke(component, parameters);
					foundFlag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		if (!foundFlag) { // we will try to invoke parent's method...
			return invokeMethod(component,
					clazz.getSuperclass(), methodName, parameters);
		}

		return resultObject;

	}

}
