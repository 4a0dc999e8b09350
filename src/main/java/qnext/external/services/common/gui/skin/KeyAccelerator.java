package qnext.external.services.common.gui.skin;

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
 * Collects the keyboard shortcuts declared in the "Accelerator" property of skin components. When
 * a key event that matches a binding is passed in, it fires the action listeners of the owning
 * component.
 */
public class KeyAccelerator
{
    /**
     * This constant represents the property, usually defined in
     * supplemental files. This property, if defined for component
     * contains list of accelerators and actions to be fired when accelerator
     * is pressed.
     * */
    private static final String ACCELERATOR_PROPERTY = "Accelerator";

    /**
     * Separates accelerator commands.
     * */
    private static final String SEPARATOR = ";";

    /**
     * The core of this class is a list of bindings between keys and components
     * which should be "clicked".
     * */
    private List bindings = new LinkedList(); // list of AcceleratorBinding

    /**
     * Standard constructor for this class. In mode 2 the content pane of the
     * context is scanned, otherwise the content pane of the skin frame.
     * @param skinComponent component for which accelerator is constructed.
     * */
    public KeyAccelerator(SkinComponentBase skinComponent)
    {
        JComponent component = null;

        if (2 == skinComponent.getMode())
        {
            component = skinComponent.getContext().getContentPane();
        }
        else
        {
            component = skinComponent.getSkinFrame().getSkinContentPane();
        }

        // Normally, real processing should only occur below.
        registerAccelerators(component);
    }

    /**
     * Builds bindings for every component nested anywhere inside the given container. A null
     * container is rejected before any scanning starts.
     */
    public KeyAccelerator(Container container)
    {
        // Argument check.
        if (null == container)
        {
            throw new IllegalArgumentException("Cannot construct accelerator for null conponent's container!");
        }

        // Normally, real processing should only occur below.
        registerAccelerators(container);
    }

    /**
     * Recursive driver to register all accelerators from components.
     * @param container container which components should be preprocessed.
     * */
    private void registerAccelerators(Container container)
    {
        // Walks the tree depth-first. A component that is both an InstanceQuery and a Container
        // gets its own bindings before those of its children.
        Component[] components = container.getComponents();

        // Iterate the components.
        for (int i = 0; i < components.length; i++)
        {
            // Obtain appropriate property.
            if (components[i] instanceof InstanceQuery)
            {
                InstanceQuery query = (InstanceQuery)components[i];
                String commands = query.getFrameComponent().getProperty(KeyAccelerator.ACCELERATOR_PROPERTY);
                // A null property means this component declares no accelerators, but its children
                // are still scanned.
                if (null != commands)
                {
                    parseAccelerators(query, commands);
                }
            }

            // Dive into recursion.
            if (components[i] instanceof Container)
            {
                registerAccelerators((Container)components[i]);
            }
        }
    }

    /**
     * Preprocesses accelerator commands.
     * @param query component which both accepts pressed keys and
     *              also should be clicked of trigger updated.
     * @param commands all accelerator commands for particular query.
     * */
    private void parseAccelerators(InstanceQuery query, String commands)
    {
        // Each semicolon-separated token becomes one binding, and StringTokenizer skips empty
        // tokens between adjacent separators. For example, "CTRL+VK_S;ALT+X" yields two bindings.
        StringTokenizer tokenizer = new StringTokenizer(commands, KeyAccelerator.SEPARATOR);
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();

            // Build modifiers mask.
            int modifiers = 0;
            // Modifier names are matched as substrings anywhere in the token, so their order and
            // the text between them do not matter. Each name adds its mask at most once, so "+="
            // acts as a bitwise OR.
            if (-1 != token.indexOf("CTRL"))
            {
                modifiers += InputEvent.CTRL_MASK;
            }
            if (-1 != token.indexOf("ALT"))
            {
                modifiers += InputEvent.ALT_MASK;
            }
            if (-1 != token.indexOf("SHIFT"))
            {
                modifiers += InputEvent.SHIFT_MASK;
            }

            // Try to find VK thing.
            int keyCode = findKeyCode(token);
            // 65535 equals KeyEvent.CHAR_UNDEFINED and marks a binding that is matched by key code
            // rather than by character.
            char keyChar = (char)65535;
            // Without a VK_ name, the last character of the token is the key, upper-cased so that
            // "ctrl+s" and "CTRL+S" bind alike.
            if (-1 == keyCode)
            {
                // If no VK, try to build char from the last char of the string.
                keyChar = KeyAccelerator.toUpperCase(token.charAt(token.length() - 1));

                // One more chance - if ctrl is present and last symbol is a char - use
                // appropriate VK. If not - use the char :)
                if (InputEvent.CTRL_MASK == (modifiers & InputEvent.CTRL_MASK) && true == KeyAccelerator.isLetter(keyChar))
                {
                    // Example: "CTRL+s" becomes VK_S with CTRL_MASK and no character, so it
                    // matches on the key code instead of the typed char.
                    keyCode = findKeyCode("VK_" + keyChar);
                    keyChar = (char)65535;
                }

                // Shift is ignored for character bindings.
                if (InputEvent.SHIFT_MASK == (modifiers & InputEvent.SHIFT_MASK) )
                {
                    // Dropping SHIFT here mirrors matches(), which drops SHIFT from the event for
                    // char bindings. Both sides must agree or the modifier comparison fails.
                    modifiers -= InputEvent.SHIFT_MASK;
                }
            }

            // Attach the binding to array.
            bindings.add(new AcceleratorBinding(keyChar, keyCode,
                                                modifiers, query));
        }

        return;
    }

    /**
     * Returns upper case of the character, if needed.
     * @param c character to be converted.
     * @return converted char.
     * */
    private static final char toUpperCase(char c)
    {
        // Only ASCII a-z are converted; every other character, accented letters included, passes
        // through unchanged. For example, 'q' gives 'Q'.
        boolean lower = (c >= 'a') & (c <= 'z');
        if (true == lower)
        {
            c = (char)(c + 'A' - 'a');
        }

        return c;
    }

    /**
     * Checks if the passed char is in fact the letter.
     * @param c char to be tested.
     * @return true, if the passed char is letter, false if not.
     * */
    private static final boolean isLetter(char c)
    {
        // Only ASCII letters count here.
        boolean letter = ( (c >= 'a') & (c <= 'z') ) ||
                        ( (c >= 'A') & (c <= 'Z') );
        return letter;
    }

    /**
     * Finds key code for VK_XXX constant in the string passed.
     * @param s the string where VK_XXX code is supposed to be.
     * @return found key code, -1 if none.
     * */
    private int findKeyCode(String s)
    {
        int keyCode = -1;

        // The last "VK_" wins and everything after it is taken as the field name, so the VK name
        // must end the token. "CTRL+VK_F5" resolves; "VK_F5+CTRL" looks up "VK_F5+CTRL" and yields
        // -1.
        int start = s.lastIndexOf("VK_");

        // No code at all?
        if (-1 == start)
        {
            return -1;
        }

        // Normally, real processing should occur below.
        String fullCode = s.substring(start);
        try
        {
            // The name is read as a public static field of KeyEvent. An unknown name prints the
            // exception and returns -1.
            Field code = KeyEvent.class.getField(fullCode);

            // Try to get field value.
            keyCode = code.getInt(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return keyCode;
    }

    /**
     * Processes the passed key event.
     * @param event event to be processed.
     * */
    public void processKeyEvent(KeyEvent event)
    {
        // Every binding is tried, even after an earlier one consumed the event, so several
        // bindings for the same key all fire.
        Iterator iterator = bindings.iterator();
        while (iterator.hasNext())
        {
            AcceleratorBinding binding = (AcceleratorBinding)iterator.next();
            binding.handle(event);
        }

        return;
    }

    /**
     * Initiates call of the method of the object of certain class through recursion.
     * @param aObject to make a call on.
     * @param classOfTheObject class or superclass of the passed object.
     * @param methodName name of the method to be invoked.
     * @param arguments arguments to be passed.
     * */
    public static Object invokeMethod(Object aObject, Class classOfTheObject, String methodName, Object[] arguments)
    {
        // Searches from the given class up through its superclasses and invokes the first declared
        // method with that name, whatever its parameters. Returns null when no class declares it.
        Object retVal = null;

        // Have a reached the top of hierachie?
        if (classOfTheObject == null)
        {
            return retVal;
        }

        // Ok, process contents.
        boolean methodIsFound = false;
        // getDeclaredMethods has no defined order, so with overloads the one invoked is not fixed.
        // If the invocation throws, the search goes on in the superclass.
        Method[] methodArray  = classOfTheObject.getDeclaredMethods();
        for (int i=0; i<methodArray.length; i++)
        {
            // Continuing.
            if (methodArray[i].getName().compareTo(methodName) != 0)
            {
                continue;
            }

            try
            {
                retVal = methodArray[i].invoke(aObject, arguments);

                // Yes, method is found.
                methodIsFound = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            break;
        }

        // Ok, recurse the superclass class.
        if (methodIsFound == false)
        {
            retVal = invokeMethod(aObject, classOfTheObject.getSuperclass(),
                                  methodName, arguments);
        }

        return retVal;
    }

    /**
     * Inner class to represent the binding of component and key.
     * This class is responsible for actual "honest" press.
     * */
    protected class AcceleratorBinding
    {
        /**
         * Character and key code determines singular keys in AWT event,
         * modifiers - all prerequisites for key pressing.
         * */
        private char keyChar;
        private int keyCode;
        private int modifiers;

        /**
         * Component which should be pressed (all its action listeners should be called).
         * */
        private InstanceQuery query;

        /**
         * Creates binding of the key(s) and component, to be pressed when the key
         * is pressed :)
         * @param keyChar char to be simulated.
         * @param keyCode VK_XXX code to be simulated.
         * @param modifiers all prerequisites for pressing (only ANDed boolean masks).
         * @param query component to be pressed.
         * */
        public AcceleratorBinding(char keyChar, int keyCode, int modifiers, InstanceQuery query)
        {
            this.keyChar = keyChar;
            this.keyCode = keyCode;

            this.modifiers = modifiers;

            this.query = query;

            return;
        }
        /**
         * Method to test if this binding is activated by the passed key event.
         * @param event key event to compared with this binding.
         * @return true if the event is associated with binding and hence should
         *         fire the click of the appropriate button.
         * */
        protected boolean matches(KeyEvent event)
        {
            // Works on a local copy so SHIFT can be dropped for char bindings without touching the
            // event.
            int modifiers = event.getModifiers();

            // First, let's compare the key attributes.
            if (keyCode != -1)
            {
                // A binding with a key code ignores the event's char. One without compares the
                // upper-cased char instead.
                if (keyCode != event.getKeyCode())
                {
                    return false;
                }
            }
            else
            {
                if (keyChar != KeyAccelerator.toUpperCase(event.getKeyChar()) )
                {
                    return false;
                }

                // Shift is ignored for character bindings.
                if (InputEvent.SHIFT_MASK == (modifiers & InputEvent.SHIFT_MASK) )
                {
                    modifiers -= InputEvent.SHIFT_MASK;
                }
            }

            // Modifiers must match exactly, so a CTRL binding does not fire for CTRL+ALT.
            if (modifiers != this.modifiers)
            {
                return false;
            }

            return true;
        }

        /**
         * Simulates click on the buttons associated with the passed
         * component.
         * @param query component to be clicked.
         * */
        public void fire(InstanceQuery query)
        {
            // A disabled component is not clicked, although handle() still consumes the event.
            if (false == query.getBaseComponent().isEnabled() )
            {
                return;
            }

            // Build an event.
            final ActionEvent actionEvent = new ActionEvent(query, ActionEvent.ACTION_PERFORMED, null);

            // Iterate registered pressers.
            ActionListener[] listeners = (ActionListener[])KeyAccelerator.invokeMethod(query, query.getClass(),
                                                                                       "getActionListeners", null);

            // The listeners come from a reflective getActionListeners call on the runtime class.
            // invokeMethod returns null if no class in the chain declares it.
            for (int i = 0; null != listeners && i < listeners.length; i++)
            {
                listeners[i].actionPerformed(actionEvent);
            }

            return;
        }

        /**
         * Processes the passed key event and fires the component if conditions
         * are met.
         * @param event the key event.
         * */
        public void handle(KeyEvent event)
        {
            // Only a matching event fires the component and is consumed.
            if (false == matches(event) )
            {
                return;
            }

            // Ok, fire if we are here.
            fire(query);

            // Consume the event.
            event.consume();
        }
    }
}
