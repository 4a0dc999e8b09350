/*
 * Builds a skinned dialog with a message above a centered row of buttons, one per label, and shows
 * it as soon as it is constructed. The first two buttons report a click to the listener as action
 * command "0" or "1" and then hide the dialog. A default index becomes the root pane's default
 * button and, through ButtonFocusPolicy, the component that gets initial focus each time
 * showDialog runs. Closing only hides, so the instance can be reshown, with new text from
 * setMessage, until disposeDialog releases it.
 */
package qnext.external.services.backgammon.dialogs;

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

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * Dialog showing a message and a row of choice buttons.
 */
public class NarrowChoiceDialog implements ApplicationCallback
{
    //=============================================================================
    // constants
    //=============================================================================

    protected static final String       PACKAGE_NAME  = "qnext/external/services/backgammon";

    protected static final ActionEvent NO_EVENT = null;

    //=============================================================================
    // Class Fields
    //=============================================================================

    public Skin                 skin;

    protected JFrame            parentFrame;
    protected SkinDialog        unusedDialog      = null; 


    private InstanceButton      spareButtonA      = null;
    private InstanceButton      spareButtonB      = null;
    /**
     * One button per label, in label order, so a button's index equals the command it sends.
     */
    InstanceButton[]            buttons           = null;

    JPanel                      mainPanel         = new JPanel( new BorderLayout() );
    JPanel                      textPanel         = new JPanel( );
    JPanel                      buttonPanel       = new JPanel( );
    /**
     * Its preferred size is fixed to the dialogWidth by dialogHeight passed to the constructor,
     * which sets the size of the message area.
     */
    InstanceLabel               messageLabel      = null;

    SkinAPI                     skinApi        = null;
    SkinDialog                  dialog            = null;
    /**
     * Stays null unless defaultButt is a valid label index; showDialog installs a focus policy
     * only when it is set.
     */
    InstanceQuery               defaultButton     = null;
    /**
     * Receives the chosen button's index as the action command.
     */
    ActionListener              listener;

    boolean                     unusedFlag;

    /**
     * Constructor of the NarrowChoiceDialog object. 
     */
    public NarrowChoiceDialog( ActionListener returnListener,
                               SkinAPI skinApi,
                               JFrame  parentFrame,
                               String  message,
                               String  titleString,
                               String  labels[],
                               int     defaultButt,
                               int     dialogWidth,
                               int     dialogHeight )
    {  
        this.skin        = skinApi.getSkin();
        this.skinApi     = skinApi;
        this.parentFrame = parentFrame;
        this.listener    = returnListener;
        this.unusedFlag     = false;

        // labels needs at least two entries, because buttons[0] and buttons[1] are wired below
        // without a length check.
        buttons = new InstanceButton[labels.length];
        for( int i = 0; i < labels.length; i++ )
        {
            buttons[i] = skinApi.getUtility().createTemplateButton();
            // Buttons must be focusable for the focus policy to place initial focus on the default
            // one.
            buttons[i].setFocusable(true);
        }

        messageLabel = skinApi.getUtility().createTemplateLabel();

        textPanel.setLayout( new BorderLayout( ) );
        textPanel.setOpaque( false );

        messageLabel.setPreferredSize( new Dimension(dialogWidth, dialogHeight) );
        messageLabel.setText( message );

        // create button panel
        buttonPanel.setLayout( new FlowLayout(FlowLayout.CENTER, 5, 2) );
        // Transparent panels let the skinned dialog background show through.
        buttonPanel.setOpaque( false );

        // Label i goes on button i, and the buttons are added left to right in that order.
        for( int i = 0; i < labels.length; i++ )
        {
            buttons[i].setText( labels[i] );
            buttonPanel.add( buttons[i], null  );
        }

        textPanel.add( messageLabel, BorderLayout.CENTER );
        textPanel.add( buttonPanel, BorderLayout.SOUTH  );

        // 20-pixel-wide spacers keep the message and buttons off the left and right edges; a
        // 5-pixel-high one below pads the bottom.
        textPanel.add( Toolbox.createPlaceHolder( 20, 1 ), BorderLayout.WEST );
        textPanel.add( Toolbox.createPlaceHolder( 20, 1 ), BorderLayout.EAST );

        mainPanel.add( textPanel, BorderLayout.CENTER );
        mainPanel.add( Toolbox.createPlaceHolder( 1, 5 ), BorderLayout.SOUTH );
        mainPanel.setOpaque( false );

        // The dialog must exist before the default-button loop, which needs its root pane.
        dialog =skinApi.createTemplateSkinFrame( titleString, false, mainPanel, parentFrame );

        // A defaultButt outside 0..labels.length-1, such as -1, leaves no default button.
        for( int i = 0; i < labels.length; i++ )
            if( defaultButt == i )
            {
                buttons[i].setDefault(true);
                // As the root pane's default button it can be triggered by the Enter key while the
                // dialog has focus.
                dialog.getRootPane().setDefaultButton( buttons[i] );
                defaultButton = buttons[i];
            }
           
        buttons[0].addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The event's source is the anonymous listener, so the command string is what
                // tells the listener which button was chosen.
                listener.actionPerformed( new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"0") );
                // Action listeners fire for mouse clicks and keyboard activation alike, and each
                // choice hides the dialog after notifying.
                closeDialog();
            }
        });

        buttons[1].addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                listener.actionPerformed( new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"1") );
                closeDialog();
            }
        });

        showDialog();
    }

    /**
     * Focus policy whose default component is one given button, so that button gets initial focus
     * when the window is shown.
     */
    private class ButtonFocusPolicy
         extends DefaultFocusTraversalPolicy
    {
          InstanceQuery button;

          public ButtonFocusPolicy( InstanceQuery button )
          {
              this.button = button;
          }

          public Component getDefaultComponent (Container cont)
          {
              return button.getBaseComponent();
          }
    }

    /**
     * Reinstalls the focus policy before every show, so the default button gets focus again each
     * time the dialog is reused.
     */
    public void showDialog()
    {
        if( dialog != null )
        {
            if( defaultButton != null )
            {
                dialog.setFocusTraversalPolicy( new ButtonFocusPolicy(defaultButton) );
            }
            dialog.show();
        }
    }

    public void hideDialog()
    {
        if( dialog != null )
        {
            dialog.hide();
        }
    }

    /**
     * Releases the window; call it when the instance will not be shown again.
     */
    public void disposeDialog()
    {
        if( dialog != null )
        {
            dialog.dispose();
        }
    }

    /**
     * Skin callbacks are ignored here; the buttons use their own action listeners.
     */
    public void parseAction( InstanceQuery query, String arg[], int specialKeys )
    {
    }

    public void handleAction( ActionEvent newAction )
    {
    }


    public void closeDialog() 
    {
       // Hides rather than disposes, so showDialog can bring the same dialog back.
       hideDialog();
    }


    public void setMessage( String newMessage )
    {
        // Lets a reused dialog show new text; the label keeps the size fixed in the constructor.
        messageLabel.setText( newMessage );
    }
}
