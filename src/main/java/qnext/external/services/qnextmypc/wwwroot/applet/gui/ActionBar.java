/*
 * A separate window that acts as a clipboard panel: a text area on top and a single row of four
 * image buttons (select all, send, clear, close) below. Text comes in through showText, which
 * either replaces the contents or inserts at the caret. Send hands the current selection to the
 * applet's sendCommand. Closing the window or pressing Close hides the frame and untoggles the
 * main panel's clipboard button, so the toggle and the window stay in step. A text listener caps
 * the contents at 500000 characters.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import qnext.external.services.qnextmypc.wwwroot.applet.KMyPCApplet;
import qnext.external.services.qnextmypc.wwwroot.applet.data.AppStyle;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;

public class ActionBar extends Frame implements WindowListener, ActionListener, TextListener {
    
    private        TextArea     textArea;
    private        ImageButton  sendButton,
                                selectAllButton,
                                clearButton,
                                closeButton;
    
    /**
     * Row indices into buttonLabels and buttonCodes, so both arrays must keep this same order.
     */
    private static final int selectAllIndex          = 0;
    private static final int sendIndex               = 1;
    private static final int clearIndex              = 2;
    private static final int closeIndex              = 3;
    
    private static final String[] buttonLabels = { "SelectAll", "Send", "Clear", "Close"};
    
    /**
     * Each row holds a single code; createButton reads only element 0 and passes it as the
     * factory's third argument.
     */
    private static final int[][] buttonCodes = { 
        { 8 }, 
        { 9 }, 
        { 10 }, 
        { 11 }
    };
    
    private KMyPCApplet applet;
    
    /**
     * Selects the showText mode. True replaces the whole text and false inserts at the caret. It
     * starts false.
     */
    private boolean replaceText = false;

    public ActionBar(KMyPCApplet applet, ButtonFactory buttonFactory) {
        // The title joins two resource strings with a single space.
        super(ResourceIds.getString(0) + " " + ResourceIds.getString(12));

        this.applet = applet;

        setBackground(AppStyle.WHITE);
        
        // The components must exist before pack so that pack sizes the frame from their preferred
        // sizes.
        buildLayout(buttonFactory);            
        
        pack();
        // Registering as its own window listener lets windowClosing hide the frame instead of
        // leaving it in an inconsistent state with the clipboard toggle.
        addWindowListener(this);
    }       
            
    private ImageButton createButton(ButtonFactory buttonFactory, int index) {
        // Every button gets this frame as its listener, so actionPerformed has to tell the buttons
        // apart by source identity.
        ImageButton button = buttonFactory.createBackgroundButton(buttonLabels[index], null, buttonCodes[index][0], -1, 0); 
        button.addActionListener(this);
        return button;
    }    
    
    private void buildLayout(ButtonFactory buttonFactory) {
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();

        // -------------------------------------------------------------------------
        // build text area

        c.gridwidth = GridBagConstraints.REMAINDER;
        // REMAINDER puts the text area alone on the first row. BOTH plus weighty 1.0 give it all
        // the extra space when the frame is resized.
        c.fill      = GridBagConstraints.BOTH;
        c.weighty   = 1.0;

        textArea = new TextArea(5, 40);
        textArea.setBackground(AppStyle.WHITE);
        textArea.addTextListener(this);
        
        layout.setConstraints(textArea, c);
        add(textArea);

        // -------------------------------------------------------------------------
        // build buttons

        c.fill = GridBagConstraints.HORIZONTAL;
        // One constraints object is reused for the buttons. gridwidth 1 keeps all four on one row,
        // weightx 1.0 splits the width evenly, and weighty 0.0 leaves the extra height to the text
        // area.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        
        selectAllButton = createButton(buttonFactory, selectAllIndex);
        // The insets are set once and apply to all four buttons, giving each a 2-pixel gap on its
        // left.
        c.insets = new Insets(0,2,0,0);
        layout.setConstraints(selectAllButton, c);
        add(selectAllButton);

        sendButton = createButton(buttonFactory, sendIndex);
        layout.setConstraints(sendButton, c);
        add(sendButton);

        clearButton = createButton(buttonFactory, clearIndex);
        layout.setConstraints(clearButton, c);
        add(clearButton);

        closeButton = createButton(buttonFactory, closeIndex);
        layout.setConstraints(closeButton, c);
        add(closeButton);
    }    

    public void showText(String text) {
        // In replace mode the new text is selected only while the frame is visible.
        if (true == replaceText) {
            textArea.setText(text);
            if (isVisible()) {
                textArea.selectAll();
            }                
        } else {
            // In insert mode the caret moves past the inserted text so that later calls continue
            // in order. For example, with the caret at 3, inserting "abc" leaves the caret at 6.
            int tatCursorPos = textArea.getCaretPosition();
            textArea.insert(text, tatCursorPos);
            textArea.setCaretPosition(tatCursorPos + text.length());
        }  
    }

    // window listener implementation -----------------------------------------------

    public void windowDeactivated(WindowEvent e) {}

    /**
     * The frame is hidden rather than disposed, so its text is kept. The clipboard toggle is reset
     * so the next press shows the window again.
     */
    public void windowClosing(WindowEvent e) {
        setVisible(false);
        applet.mainPanel.resetClipboardButton();
    }

    public void windowActivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    // ------------------------------------------------------------------------------
    
    
    public void actionPerformed(ActionEvent e) {
        
        // Dispatch compares the event source with each button field.
        if (e.getSource() == clearButton) {
                
            textArea.setText("");
            textArea.requestFocus();
            // After clearing, focus and the caret return to the start so typing can begin at once.
            textArea.setCaretPosition(0);
        
        } else if (e.getSource() == closeButton) {
        
            setVisible(false);
            applet.mainPanel.resetClipboardButton();
            
        } else if (e.getSource() == sendButton) {
            
            // Only the selected text is sent, and nothing is sent when the selection is empty.
            // Press Select All first to send everything.
            String selectedText = textArea.getSelectedText();
            if (selectedText.length() > 0) {
                applet.sendCommand(selectedText);
            }
        } else if (e.getSource() == selectAllButton) {
                
            textArea.selectAll();
            textArea.requestFocus();
        }
    }  

    public void textValueChanged(TextEvent e) {
        String text = textArea.getText();
        // Text beyond 500000 characters is cut off. For example, 500010 characters keep only the
        // first 500000.
        if (text.length() > 500000) {
            textArea.setText(text.substring(0, 500000));
        }
    }
}
