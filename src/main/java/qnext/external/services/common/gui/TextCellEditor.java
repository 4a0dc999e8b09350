package qnext.external.services.common.gui;

import com.zalrelix.skin.InstanceTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTextField;

import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * Editor that records the value at the start of an edit, trims the input and has the subclass
 * validate it. A rejected edit calls onRejected.
 */
public abstract class TextCellEditor extends DefaultCellEditor {    

    protected InstanceTextField textField;
    protected String originalValue;
    /**
     * Set when the delegate stops, so the focus loss after an explicit stop does not stop a second
     * time. Cleared on every focus loss.
     */
    public boolean stopping;

    protected abstract String currentValue();

    protected abstract boolean validate(String originalValue, String newValue);

    protected abstract void onRejected();

    public TextCellEditor(SkinComponentBase component) {
        this(component.getSkinApi().getUtility().createTemplateTextField());
    }

    public TextCellEditor(InstanceTextField textField) {
        super(textField);

        this.textField = textField;
        // Editing starts only after three clicks.
        setClickCountToStart(3);

        // Use our own delegate so the original value is kept before editing
        this.delegate = new TextEditorDelegate();
    }

    /**
     * Not called by the constructor; the owner must install these listeners. Escape cancels and
     * restores the original text.
     */
    public void addListeners() {
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelCellEditing();
                }
            }
        });

        getComponent().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                if (false == stopping) {
                    stopCellEditing();
                }
                stopping = false;
            }
        });
    }


    /*
    Use the delegate to represent our needs. This allows us to override the setValue so that
    we can save the old value before editing happens.
     */
    protected class TextEditorDelegate extends EditorDelegate {

        protected TextEditorDelegate() {
            super();
        }

        @Override
        public synchronized boolean startCellEditing(EventObject anEvent) {
            // The original value is captured before the base editor starts.
            originalValue = currentValue();
            return super.startCellEditing(anEvent);
        }

        @Override
        public boolean stopCellEditing() {
            stopping = true;
            String newValue = ((JTextField) editorComponent).getText();
            // Fails if no value was ever recorded through setValue or startCellEditing.
            if (null == originalValue) {
                throw new NullPointerException("delegate.setValue() is not called properly!");
            }
            String value = newValue.trim();
            // Text the validator rejects still ends the edit. If it equals the original, this
            // counts as success; otherwise onRejected runs and false is returned.
            if (!validate(originalValue, value)) {
                // Check again if original is the same as the value,
                // in which case we allow editing to be stopped
                // and return it as valid
                if (0 == originalValue.compareTo(value)) {
                    super.stopCellEditing();
                    return true;
                }
                onRejected();
                super.stopCellEditing();
                return false;
            } else {
                // setValue also makes the accepted text the new originalValue.
                setValue(value);
            }
            return super.stopCellEditing();
        }

        @Override
        public void cancelCellEditing() {
            setValue(originalValue);
            super.cancelCellEditing();
        }

        /**
         * Overwrites originalValue too. For a JLabel both the editor text and the original are the
         * label's text.
         */
        @Override
        public void setValue(Object obj) {
            // If the object is a JLabel, then take its text, otherwise just
            // use the object as a string
            if (obj instanceof JLabel)
                originalValue = ((JLabel) obj).getText();
            else
                originalValue = "" + obj.toString();
            ((JTextField) editorComponent).setText(originalValue);
            super.setValue(obj);
        }
    }
}
