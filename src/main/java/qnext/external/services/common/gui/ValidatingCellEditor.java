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

import qnext.external.services.common.gui.skin.AbstractSkin;

/**
 * Description of the class <b>ValidatingCellEditor</b><br/>
 * Cell editor with the given validator. The validation itself
 * is left to the child class.
 */
public abstract class ValidatingCellEditor extends DefaultCellEditor {

    /**
     * Set by the delegate's stopCellEditing() and cleared on focus loss, so a focus loss that
     * follows an explicit stop does not stop editing a second time.
     */
    public boolean stopping;

    protected InstanceTextField textField;

    protected String originalValue;
    
    /**
     * Returns currently edited value (as the orginal).
     * @return Current value
     */
    protected abstract String getCurrentValue();

    /**
     * Method for customized validation of the value
     * @param originalValue Old value
     * @param newValue Value to be checked
     * @return <code>true</code> if value is valid
     */
    protected abstract boolean isValid(String originalValue, String newValue);
    
    /**
     * Called when a changed but invalid value is rejected
     */
    protected abstract void onMismatch();

    /**
     * Constructor convenience method with default skin.
     * @param skin the skin layout whose skin makes the text field
     */
    public ValidatingCellEditor(AbstractSkin skin){
        this(skin.getSkinApi().getUtility().createTemplateTextField());
    }

    /**
     * Constructor convenience methot with default validating
     * method implementation
     * @param textField TextField to be used
     */
    public ValidatingCellEditor(InstanceTextField textField){
        super(textField);
        this.textField = textField;
        // Editing starts only on a triple click.
        this.setClickCountToStart(3);
        // Replaces the delegate built by super() so start, stop and cancel go through validation
        // and keep originalValue.
        this.delegate = new ValidatingDelegate();
    }

    /**
     * Install all listener needed to process
     * user input
     */
    public void installListeners(){
        // Refers to the editor from inside the anonymous listeners below.
        final ValidatingCellEditor self = this;

        textField.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
                    self.cancelCellEditing();
                }
            };
        });

        this.getComponent().addFocusListener(new FocusListener(){

            public void focusGained(FocusEvent e){

            }

            public void focusLost(FocusEvent e){
                //if we lost focus and we are not editing YET
                if(false == self.stopping){
                    self.stopCellEditing();
                }
                // Reset after every focus loss so the next edit starts with stopping cleared.
                self.stopping = false;
            }
        });
    }
    
    protected class ValidatingDelegate extends DefaultCellEditor.EditorDelegate {

        protected ValidatingDelegate(){
        };

        /**
         * Save the original value of the label
         * @param editEvent Event object
         * @return result of the default implementation
         */
        public synchronized boolean startCellEditing(EventObject editEvent) {
            // Taken before the default start so stop and cancel can compare with or restore it.
            originalValue = getCurrentValue();
            return super.startCellEditing(editEvent);
        }

        public boolean stopCellEditing(){
            stopping = true;

            String newValue = ((JTextField)ValidatingCellEditor.this.editorComponent).getText();
            // originalValue is set by setValue() or startCellEditing(); null means neither ran.
            if(null == originalValue){
                throw new NullPointerException("delegate.setValue() is not called properly!");
            }
            
            //trim the new value
            newValue = newValue.trim();
            //if we dont have a valid data
            if( false == isValid(originalValue, newValue) ){
                //if the value is unchanged
                if(0 == originalValue.compareTo(newValue)){
                    super.stopCellEditing();
                    return true;
                }else{
                    // A changed invalid value is reported, and editing still stops, but the caller
                    // gets false.
                    onMismatch();
                    super.stopCellEditing();
                    return false;
                }
            }else{
                //we change all the way - we need to store the new value
                //to return a proper value in getCellEditorObject
                setValue(newValue);
            }
            return super.stopCellEditing();
        }

        public void cancelCellEditing(){
            // setValue() restores the text field from originalValue.
            setValue(originalValue);
            super.cancelCellEditing();
        }

        public void setValue(Object anObject){
            String text = (anObject != null) ? anObject.toString() : "";
            ((JTextField)ValidatingCellEditor.this.editorComponent).setText(text);
            // For a JLabel the original is its text, not its toString().
            if(anObject instanceof JLabel){
                originalValue = ((JLabel)anObject).getText();
            }else{
                originalValue = "" + text;
            }
            super.setValue(anObject);
        }

    }


}
