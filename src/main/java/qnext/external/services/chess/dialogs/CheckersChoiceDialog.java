/*
 * Builds and immediately shows a skinned dialog with a message label above a centered row of
 * buttons, one button per label. It reports the pressed button to a caller-supplied ActionListener
 * as an ACTION_PERFORMED event whose command is the button's index as a string. The constructor
 * lays out the panels, creates the dialog around them, marks an optional default button, wires
 * every button and then calls showDialog. Pressing any button notifies the listener first and then
 * dismisses, which only hides the dialog; disposeDialog must be called separately to release it.
 */
package qnext.external.services.chess.dialogs;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * This class allows the user to choose one of many options.
 */
public class CheckersChoiceDialog implements ApplicationCallback {
    protected static final String resourcePath = "qnext/external/services/checkers";
    protected static final ActionEvent NO_EVENT = null;

    private InstanceButton spareButton = null;
    private InstanceButton spareButton2 = null;
    InstanceButton[] buttons = null;
    // Dialog components
    JPanel mainPanel = new JPanel(new BorderLayout());
    JPanel textPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    InstanceLabel messageLabel = null;
    SkinAPI skinApi = null;
    SkinDialog dialog = null; // The Dialog itself
    InstanceQuery defaultQuery = null; // The default button
    ActionListener listener;
    public Skin skin;
    protected JFrame ownerFrame; // The frame hosting the dialog
    protected SkinDialog parentDialog = null; // The optional parent dialog
    boolean modal; // Whether or not the dialog will be modal

    /**
     * Focus policy that hands focus to the default button whenever the dialog's focus cycle
     * starts, whatever root container is asked about.
     */
    private class DefaultButtonFocusPolicy extends DefaultFocusTraversalPolicy {
        InstanceQuery baseQuery = null; // The base for the default query

        public DefaultButtonFocusPolicy(final InstanceQuery query) {
            baseQuery = query;
        }

        public Component getDefaultComponent(final Container root){
            return (baseQuery.getBaseComponent());
        }
    }
    /**
     * Expects at least two labels, because buttons 0 and 1 get listeners without a length check;
     * an empty or one-element array throws ArrayIndexOutOfBoundsException before showDialog runs.
     */
    public CheckersChoiceDialog(final ActionListener listener, final SkinAPI skinApi, final JFrame frame, final String labelMessage, final String dialogTitle, final String[] buttonLabels, final int defaultButton, final int messageLabelWidth, final int messageLabelHeight){
        skin = skinApi.getSkin();
        this.skinApi = skinApi;
        this.ownerFrame = frame;
        this.listener = listener;
        this.modal = modal;


        // Makes the needed buttons and labels
        buttons = new InstanceButton[buttonLabels.length];
        final WeakReference refOfButtons = new WeakReference(buttons);
        for( int i = 0; i < buttonLabels.length; i++) {
            // Create Template button
            buttons[i] = skinApi.getUtility().createTemplateButton();
            buttons[i].setFocusable(true);
        }
        messageLabel = skinApi.getUtility().createTemplateLabel();

        // Sets the layout for the Dialog
        textPanel.setLayout(new BorderLayout());
        textPanel.setOpaque(false);
        messageLabel.setPreferredSize(new Dimension(messageLabelWidth, messageLabelHeight));
        messageLabel.setText(labelMessage);
        // Buttons are centered with 20 pixels between them and a 2-pixel vertical gap.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,20,2));
        buttonPanel.setOpaque(false);

        // Do the buttons
        for( int i = 0; i < buttonLabels.length; i++) {
            buttons[i].setText(buttonLabels[i]);
            buttonPanel.add(buttons[i], null); // let the default layout do its thing..
        }

        textPanel.add(messageLabel,BorderLayout.CENTER);
        textPanel.add(buttonPanel,BorderLayout.SOUTH);
        textPanel.add(Toolbox.createPlaceHolder(20, 1),BorderLayout.WEST);
        textPanel.add(Toolbox.createPlaceHolder(20, 1),BorderLayout.EAST);
        // Finishes the Dialog
        mainPanel.add(textPanel, BorderLayout.CENTER);
        mainPanel.add(Toolbox.createPlaceHolder(1, 5),BorderLayout.SOUTH);
        mainPanel.setOpaque(false);
        // The dialog is created only after mainPanel is filled. The default-button step below
        // needs the dialog to exist because it goes through the dialog's root pane.
        dialog = skinApi.createTemplateSkinFrame(dialogTitle, false, mainPanel, frame );
        // Marks at most one button as default. If defaultButton is negative or not less than the
        // label count, no button is marked and defaultQuery stays null, so showDialog installs no
        // focus policy. For example, defaultButton 1 with three labels makes the second button the
        // root pane's default button.
        for( int i = 0; i < buttonLabels.length; i++) {
            if( defaultButton == i) {
                buttons[i].setDefault(true);
                dialog.getRootPane().setDefaultButton(buttons[i]);
                defaultQuery = buttons[i];
            }
        }
        // Sets all the ActionListeners
        buttons[0].addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // The event source is the listener, not the dialog. The command is the button
                // index.
                listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"0"));
                dismiss();
            }
		});
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"1"));
                dismiss();
            }
		});

        // Index 2 is wired only when a third label exists.
        if(buttonLabels.length >= 3) {
       		buttons[2].addActionListener(new ActionListener() {
        	    public void actionPerformed(final ActionEvent event) {
        	        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"2"));
        	        dismiss();
        	    }
			});
        }
        // Buttons from index 3 upward each capture their own command string, so with five labels
        // the last button sends "4".
        for( int i = 3; i < buttonLabels.length; i++) {
            final String command = String.valueOf(i);
            buttons[i].addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,command));
                    dismiss();
                }
            });
        }
        // Constructing the object is enough to display it; callers do not need to call showDialog
        // themselves.
        showDialog();
    }

    public void showDialog(){
        if (dialog != null) {
            if( defaultQuery != null ) { // If there was a query then add the default focus policy
                dialog.setFocusTraversalPolicy(new DefaultButtonFocusPolicy(defaultQuery));
            }
            dialog.show();
        }
    }
    
    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void disposeDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Skin callbacks are ignored here and in onAction; choices are reported only through the
     * button listeners set up in the constructor.
     */
    public void parseAction(final InstanceQuery guiLink, final String[] actionStrings, final int modifiers){}

    public void onAction(final ActionEvent evt){
    }

    /**
     * Hides without disposing, so the same dialog can be shown again with showDialog, which
     * installs the default focus policy anew each time.
     */
    public void dismiss(){
        hideDialog();
    }

    /**
     * Replaces the label text after construction; the label keeps the preferred size given to the
     * constructor.
     */
    public void setMessage(final String message){
        messageLabel.setText(message);
    }
}
