/*
 * Creates and at once displays a skinned choice dialog that shows a message label above a centred
 * row of buttons and reports the pressed button's index to the caller's listener. The constructor
 * makes the widgets through the skin utility, places them in nested panels with placeholder
 * padding, and hands the main panel to a skin frame. It then sets the default button and attaches
 * the click handlers. A click sends an event with the index as its command and then hides the
 * frame, which stays reusable until disposeDialog.
 */
package qnext.external.services.checkers.ui;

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

public class ChoiceDialog implements ApplicationCallback {
  protected static final String basePath = "qnext/external/services/checkers";
  protected static final ActionEvent nullEvent = null;
  private InstanceButton spareButton = null;
  private InstanceButton secondaryButton = null;
  /**
   * Holds the buttons in label order; the position of each one is the command string its handler
   * sends.
   */
  InstanceButton[] buttons = null;
  JPanel mainPanel = new JPanel(new BorderLayout());
  JPanel contentPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  InstanceLabel messageLabel = null;
  SkinAPI skinApi = null;
  SkinDialog dialog = null;
  /**
   * Set only when defaultButton falls inside the label range; while it is null, showDialog leaves
   * the frame's focus policy alone.
   */
  InstanceQuery focusButton = null;
  ActionListener listener;
  public Skin skin;
  protected JFrame owner;
  protected SkinDialog dialogHolder = null;
  boolean initialized;

  /**
   * buttonLabels must hold at least two entries, since buttons[1] is wired without a check; one
   * label makes the constructor throw ArrayIndexOutOfBoundsException. The width and height apply
   * to the message label only.
   */
  public ChoiceDialog(ActionListener listener1, 
                      SkinAPI skinAPIArg, 
                      JFrame owner, 
                      String message, 
                      String title, 
                      String[] buttonLabels, 
                      int defaultButton, 
                      int dialogWidth, 
                      int dialogHeight) {
    this.skin = skinAPIArg.getSkin();
    this.skinApi = skinAPIArg;
    this.owner = owner;
    this.listener = listener1;
    this.initialized = this.initialized;
  
    new WeakReference<>(buttons = new InstanceButton[ buttonLabels.length ]);
    for ( int buttonNum = 0; buttonNum < buttonLabels.length; buttonNum++ ) {
      this.buttons[ buttonNum ] = this.skinApi.getUtility().createTemplateButton();
      this.buttons[ buttonNum ].setFocusable ( true );
    }

    messageLabel = this.skinApi.getUtility().createTemplateLabel();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.setOpaque(false);
    // Fixing the label's preferred size here means later setMessage text has to fit this area; the
    // label is not resized.
    messageLabel.setPreferredSize(new Dimension ( dialogWidth, dialogHeight ) );
    messageLabel.setText(message);
    // Buttons are centred, 20 pixels apart horizontally and 2 pixels vertically.
    buttonPanel.setLayout(new FlowLayout( FlowLayout.CENTER, 20, 2));
    buttonPanel.setOpaque(false);

    for ( int buttonNum = 0; buttonNum < buttonLabels.length; buttonNum++ ) {
      buttons[ buttonNum ].setText( buttonLabels[ buttonNum ] );
      buttonPanel.add( buttons[ buttonNum ], null );
    }

    contentPanel.add( messageLabel, BorderLayout.CENTER);
    contentPanel.add( buttonPanel, BorderLayout.SOUTH);
    // Placeholders on both sides keep the content off the frame edges, and the one added to
    // mainPanel's south edge leaves a gap below the buttons.
    contentPanel.add( Toolbox.createPlaceHolder( 20, 1 ), BorderLayout.WEST);
    contentPanel.add( Toolbox.createPlaceHolder( 20, 1 ), BorderLayout.EAST);
    mainPanel.add( contentPanel, BorderLayout.CENTER);
    mainPanel.add( Toolbox.createPlaceHolder( 1, 5 ), BorderLayout.SOUTH);
    mainPanel.setOpaque(false);

    // The frame is built from the finished mainPanel, and the default-button loop below depends on
    // its root pane existing.
    dialog = this.skinApi.createTemplateSkinFrame( title, false, mainPanel, owner );

    // An out-of-range defaultButton leaves every button non-default and focusButton null.
    // Otherwise the chosen button becomes the root pane default, so Enter triggers it.
    for ( int buttonNum = 0; buttonNum < buttonLabels.length; buttonNum++ ) {
      if ( defaultButton == buttonNum ) {
          buttons[ buttonNum ].setDefault( true );
          dialog.getRootPane().setDefaultButton( buttons[ buttonNum ] );
          focusButton = buttons[ buttonNum ];
      }
      
    }

    // The source of the event is this handler, not the dialog or the button. The command string
    // carries the index. The listener runs before the dialog is hidden.
    buttons[ 0 ].addActionListener( new ActionListener() {    
      public void actionPerformed(ActionEvent e) {
        listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "0" ) );
        close();
      }
    });

    buttons[ 1 ].addActionListener( new ActionListener() {    
      public void actionPerformed(ActionEvent e) {
        listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "1" ) );
        close();
      }
    });

    // Only a third button, when present, gets a handler here; buttons at index 3 or higher have
    // none and do nothing when clicked.
    if ( buttonLabels.length >= 3 ) {
      buttons[ 2 ].addActionListener( new ActionListener() {    
        public void actionPerformed(ActionEvent e) {
          listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "2" ) );
          close();
        }
      });
    }

    // The constructor ends by showing the frame, so the dialog is on screen once the object
    // exists.
    showDialog();
  }

  /**
   * A new focus policy is set on every call, so reopening the dialog focuses the default button
   * again. It is a no-op if no frame exists.
   */
  public void showDialog() {
    if ( dialog != null ) {
      if ( focusButton != null )
          dialog.setFocusTraversalPolicy( new ChoiceFocusPolicy( focusButton  ) );
      dialog.show();
    }
  }

  public void hideDialog() {
    if ( dialog != null ) {
      dialog.hide();
    }
  }

  public void disposeDialog() {
    if ( dialog != null ) {
      dialog.dispose();
    }
  }

  public void parseAction(InstanceQuery numFrames,
                          String[] args,
                          int length) {
  }

  public void onAction(ActionEvent event) {
  }

  /**
   * Hides without disposing, so showDialog can bring the same dialog back.
   */
  public void close() {
    hideDialog();
  }

  /**
   * Changes the label text in place; the label keeps the size fixed in the constructor.
   */
  public void setMessage( String mess ) {
    messageLabel.setText( mess );
  }

  /**
   * Gives the default button the initial focus when the frame is shown. The cast throws
   * ClassCastException if the base component is not an AWT Component.
   */
  private class ChoiceFocusPolicy extends DefaultFocusTraversalPolicy {
    InstanceQuery target = null;
    public ChoiceFocusPolicy ( InstanceQuery button ) {
      target = button;
    }
    public Component getDefaultComponent(Container aContainer) {
      return (Component) target.getBaseComponent();
    }
  }
}
