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
public class ChoiceDialog implements ApplicationCallback {
    protected static final String resourcePath = "qnext/external/services/chess";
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
     * Gives the chosen default button the initial focus when the dialog is shown.
     */
    private class DefaultButtonFocusPolicy extends DefaultFocusTraversalPolicy {
        InstanceQuery baseQuery = null; // The base for the default query

        public DefaultButtonFocusPolicy(final InstanceQuery query) {
            baseQuery = query;
        }

        public Component getDefaultComponent(final Container root){
            // baseQuery must not be null. showDialog installs this policy only when a default
            // button exists.
            return (baseQuery.getBaseComponent());
        }
    }

    /**
     * Constructor
     * @param listener the ActionListener to register events
     * @param skinApi the SkinAPI object to work with
     * @param frame the JFrame on which the dialog resides
     * @param labelMessage the main message to be displayed on the dialog
     * @param dialogTitle the title of the dialog
     * @param buttonLabels labels for the possible actions to be taken
     * @param defaultButton the index in buttonLabels of the button considered to be the default
     * @param messageLabelWidth the preferred width of the message label
     * @param messageLabelHeight the preferred height of the message label
     */
    public ChoiceDialog(final ActionListener listener, final SkinAPI skinApi, final JFrame frame, final String labelMessage, final String dialogTitle, final String[] buttonLabels, final int defaultButton, final int messageLabelWidth, final int messageLabelHeight){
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
        // The label keeps the caller's preferred size even if a later setMessage supplies longer
        // text.
        messageLabel.setPreferredSize(new Dimension(messageLabelWidth, messageLabelHeight));
        messageLabel.setText(labelMessage);
        // Buttons are centred with 20 pixel horizontal gaps and 2 pixel vertical gaps.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,20,2));
        buttonPanel.setOpaque(false);

        // Do the buttons
        for( int i = 0; i < buttonLabels.length; i++) {
            buttons[i].setText(buttonLabels[i]);
            buttonPanel.add(buttons[i], null); // let the default layout do its thing..
        }

        textPanel.add(messageLabel,BorderLayout.CENTER);
        textPanel.add(buttonPanel,BorderLayout.SOUTH);
        // The 20 pixel wide placeholders pad the message on the left and right.
        textPanel.add(Toolbox.createPlaceHolder(20, 1),BorderLayout.WEST);
        textPanel.add(Toolbox.createPlaceHolder(20, 1),BorderLayout.EAST);
        // Finishes the Dialog
        mainPanel.add(textPanel, BorderLayout.CENTER);
        // A 5 pixel strip under the content gives bottom spacing.
        mainPanel.add(Toolbox.createPlaceHolder(1, 5),BorderLayout.SOUTH);
        mainPanel.setOpaque(false);
        // The frame parameter becomes the owner of the dialog. It must be built before the default
        // button can be set on its root pane.
        dialog = skinApi.createTemplateSkinFrame(dialogTitle, false, mainPanel, frame );
        for( int i = 0; i < buttonLabels.length; i++) {
            // If defaultButton is outside 0 to length - 1, no button becomes the default,
            // defaultQuery stays null and no focus policy is installed.
            if( defaultButton == i) {
                buttons[i].setDefault(true);
                // This lets the Enter key trigger this button through the root pane.
                dialog.getRootPane().setDefaultButton(buttons[i]);
                defaultQuery = buttons[i];
            }
        }
        // Sets all the ActionListeners
        buttons[0].addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // The command is the button index as a string, and the event source is the
                // listener. Only indexes 0 to 2 report a choice.
                listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"0"));
                // dismiss only hides the dialog, so the same instance can be shown again.
                dismiss();
            }
		});
        buttons[1].addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"1"));
                dismiss();
            }
		});

        // The third handler is attached only when a third label was supplied.
        if(buttonLabels.length >= 3) {
       		buttons[2].addActionListener(new ActionListener() {
        	    public void actionPerformed(final ActionEvent event) {
        	        listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"2"));
        	        dismiss();
        	    }
			});
        }
        showDialog();
    }

    /**
     * Shows the dialog
     */
    public void showDialog(){
        if (dialog != null) {
            if( defaultQuery != null ) { // If there was a query then add the default focus policy
                // The policy is set before show so that the default button gets focus as the
                // window opens.
                dialog.setFocusTraversalPolicy(new DefaultButtonFocusPolicy(defaultQuery));
            }
            dialog.show();
        }
    }

    /**
     * Hides the dialog
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * Disposes the dialog
     */
    public void disposeDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * This is an ApplicationCallback method implementation that is used to handle events from the skin manager for this dialog
     *
     * @param guiLink the InstanceQuery object that represents the element that forked the event
	 * @param actionStrings array of applet defined strings
     * @param modifiers set of modifiers from the event (like right button, CTRL, ALT etc.
	 */
    public void parseAction(final InstanceQuery guiLink, final String[] actionStrings, final int modifiers){}


    /**
	 * Does nothing
	 * @param evt The base-supplied action event
	 */
	public void onAction(final ActionEvent evt){
	}

    /**
	 * Dismiss the dialog
	 */
	public void dismiss(){
		// Hiding does not release the window. Call disposeDialog for that.
		hideDialog();
	}

    /**
     * Sets the text of the label contained within the dialog
     */
    public void setMessage(final String message){
        // This can be called while the dialog is visible. messageLabel is always created by the
        // constructor.
        messageLabel.setText(message);
    }
}
