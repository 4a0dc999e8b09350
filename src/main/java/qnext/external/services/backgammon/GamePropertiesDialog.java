/*
 * Shows a skinned dialog for editing match settings: match points, game type and computer skill,
 * held in a MatchSettings built from a serialized settings string. The constructor parses the
 * string, looks up the dialog's controls by skin id, fills them from the settings and then shows
 * the dialog through setControlsVisible. OK copies the controls into the settings, re-serializes
 * them into settingsString and passes that string to the listener as the action command. Cancel
 * passes an empty command and reloads the settings from the last accepted string. Both buttons
 * only hide the dialog, so it can be shown again until disposeDialog is called.
 */
package qnext.external.services.backgammon;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.StatusControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class GamePropertiesDialog
    implements ApplicationCallback
{
    /**
     * Inclusive range that applySettings clamps typed match points into, so 500 becomes 128 and 0
     * becomes 1.
     */
    protected static final int  MAX_MATCH_POINTS = 128;
    protected static final int  MIN_MATCH_POINTS = 1;

    protected static final String PACKAGE_NAME  = "qnext/external/services/backgammon";

    protected static final ActionEvent NO_EVENT = null;

    /**
     * The model the controls edit; it changes when applySettings runs on OK, or when Cancel
     * reloads it from settingsString.
     */
    public  MatchSettings       settings            = null;

    private InstanceTextField   matchPointsField    = null;
    private InstanceComboBox    gameTypeBox         = null;
    private InstanceComboBox    skillBox            = null;
    private InstanceLabel skillLabel;
    private InstanceButton      okButton            = null;
    private InstanceButton      cancelButton        = null;
    /**
     * Serialized form of the last accepted settings; Cancel reloads from it, and OK replaces it
     * with the new settings before notifying the listener.
     */
    public  String              settingsString;

    public  Skin                skin;
    protected JFrame            parentFrame;
    protected SkinDialog        dialog              = null; 
    private   StatusControl     statusControl       = null;
    SkinAPI                     skinApi             = null;
    /**
     * Receives one ACTION_PERFORMED event per OK or Cancel click: the new settings string on OK,
     * an empty command on Cancel.
     */
    ActionListener              listener;
    /**
     * Set from the constructor argument and cleared by the skin frame's windowHide callback
     * registered in buildDialog.
     */
    boolean                     windowHidden;

    /**
     * Constructor of the GamePropertiesDialog object. 
     */
    public GamePropertiesDialog( ActionListener return_listener,
                                 SkinAPI skinApi,
                                 String  settingsString,
                                 boolean windowHidden,
                                 JFrame  parentFrame,
                                 boolean skillBoxControl )
    {
        this.skin           = skinApi.getSkin();

        this.skinApi        = skinApi;
        this.parentFrame    = parentFrame;
        this.listener       = return_listener;
        this.windowHidden   = windowHidden;

        this.settings       = new MatchSettings( settingsString );
        // An empty input string is replaced by what the freshly built settings serialize to, so
        // Cancel has a full string to reload rather than an empty one.
        if( settingsString.compareTo("") == 0 )
        {
            settingsString = settings.toString();
        }
        this.settingsString = settingsString;

        // construct dialog and components
        try {
           // Any exception while building is printed and swallowed, so the object is still
           // constructed, with controls that were not reached left null.
           buildDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Besides setting the skill controls' visibility, this call shows the dialog, so
        // constructing the object displays it.
        setControlsVisible( skillBoxControl );
    }

    /**
     * Shows or hides the skill label and combo together, and only when both were found; the dialog
     * is then shown whichever way visible is set, so calling this again re-displays a hidden
     * dialog.
     */
    public void setControlsVisible(boolean visible) {
        if (skillBox != null && skillLabel != null && visible) {
            skillBox.setVisible(true);
            skillLabel.setVisible(true);
        } else if (skillBox != null && skillLabel != null) {
            skillBox.setVisible(false);
            skillLabel.setVisible(false);
        }
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * Hiding keeps the dialog and its controls for reuse; disposeDialog is the call that releases
     * them.
     */
    public void hideDialog()
    {
        if(dialog != null)
        {
            dialog.hide();
        }
    }

    public void disposeDialog()
    {
        if(dialog != null)
        {
            dialog.dispose();
        }
    }


    /**
     * Skin callback that this dialog ignores; its buttons are handled by the mouse listeners added
     * in buildDialog.
     */
    public void parseAction( InstanceQuery query, String args[], int modifiers )
    {
    }

    private void buildDialog() throws Exception
    {
		SkinParser particleParser = null;
        // The skin extension describing the BACKGAMMON_PROPERTY frame is loaded only while that
        // frame does not exist yet. If loading returns null the method returns before creating the
        // dialog, leaving dialog and every control null, and the null checks in
        // setControlsVisible, hideDialog and disposeDialog turn those calls into no-ops.
        if( ! skinApi.getUtility().frameExists("BACKGAMMON_PROPERTY") )
        {
        	particleParser = skinApi.loadSkinExtension( this, PACKAGE_NAME+"/property.xml", PACKAGE_NAME );
            if( particleParser == null )
                return;
        }

		// 1. Create dialog
		dialog = new SkinDialog( skin, this, parentFrame, "BACKGAMMON_PROPERTY", "Default.Title", false, null );

		dialog.setResizable(false);

        // Controls are looked up by their ids in the loaded skin description and cast to the
        // requested class.
        matchPointsField = (InstanceTextField)dialog.getSkinContentPane()
            .findComponent( "BACKGAMMON_PROPERTY.TextMatchPoints", InstanceTextField.class);

        gameTypeBox = (InstanceComboBox)dialog.getSkinContentPane()
            .findComponent( "BACKGAMMON_PROPERTY.ComboBox.GameType", InstanceComboBox.class);

        skillLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("BACKGAMMON_PROPERTY.Label.ComputerSkill", InstanceLabel.class);
        skillBox   = (InstanceComboBox) dialog.getSkinContentPane().findComponent("BACKGAMMON_PROPERTY.ComboBox.ComputerSkill", InstanceComboBox.class);

        okButton = (InstanceButton)dialog.getSkinContentPane().findComponent( "BACKGAMMON_PROPERTY.Button.Ok", InstanceButton.class );
        cancelButton = (InstanceButton)dialog.getSkinContentPane().findComponent( "BACKGAMMON_PROPERTY.Button.Cancel", InstanceButton.class );

        // The field starts from the stored points; applySettings later reads this text back and
        // clamps it.
        matchPointsField.setText(Integer.toString(settings.getMatchPoints()));

        // Entry order in both combos matters, because the index-to-code mappings below and in
        // applySettings rely on it.
        skillBox.addItem(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_EASY"));
        skillBox.addItem(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_MEDIUM"));
        skillBox.addItem(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_HARD"));

        gameTypeBox.addItem(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_BACKGAMMON"));
        gameTypeBox.addItem(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_NACKGAMMON"));
        gameTypeBox.addItem(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_HYPERGAMMON"));
        gameTypeBox.addItem(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_HOME"));

        // Game type codes map to indexes 1→0, 2→1, 3→2, 5→3. Any other code clears the selection.
        // applySettings maps the indexes back the same way and stores 4 for any other index.
        if( settings.getGameType() == 1 )
        {
            gameTypeBox.setSelectedIndex(0);
        }
        else if( settings.getGameType() == 2 )
        {
            gameTypeBox.setSelectedIndex(1);
        }
        else if( settings.getGameType() == 3 )
        {
            gameTypeBox.setSelectedIndex(2);
        }
        else if( settings.getGameType() == 5 )
        {
            gameTypeBox.setSelectedIndex(3);
        }
        else
        {
            gameTypeBox.setSelectedIndex(-1);
        }

        // Skill codes map 3 to index 0, 2 to index 1 and anything else to index 2; applySettings
        // maps index 2 back to 1, so an unknown code such as 0 comes back as 1 after OK.
        if( settings.getComputerSkill()  == 3 )
        {
            skillBox.setSelectedIndex(0);
        }
        else if( settings.getComputerSkill()  == 2 )
        {
            skillBox.setSelectedIndex(1);
        }
        else// default value
        {
            skillBox.setSelectedIndex(2);
        }


        // add mouse and key listeners
        okButton.addMouseListener( new MouseAdapter() {
           // Bound to mouse clicks only, so the button reacts to the mouse and not to keyboard
           // activation.
           public void mouseClicked(MouseEvent e) 
           {
              // Settings must be applied first so that the string built next reflects the edited
              // values.
              applySettings();
              // Storing the new string makes it the baseline a later Cancel restores, and the same
              // string is the command passed to the listener.
              GamePropertiesDialog.this.settingsString = GamePropertiesDialog.this.settings.toString();
              listener.actionPerformed(
                            new ActionEvent(this,ActionEvent.ACTION_PERFORMED, GamePropertiesDialog.this.settingsString) );
              closeDialog();
            }
         });

        cancelButton.addMouseListener( new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent e) 
            {
                // An empty action command is how the listener tells Cancel apart from OK.
                listener.actionPerformed(
                    new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "") );
                // Reloads settings from the last accepted string and puts its match points back in
                // the field, dropping any typed text.
                settings.load( settingsString );
                matchPointsField.setText(Integer.toString(settings.getMatchPoints()));
                closeDialog();
            }
        });
       
        WeakReference weakRef = new WeakReference( okButton.getMouseListeners() );

        weakRef = new WeakReference( cancelButton.getMouseListeners() );

        weakRef = new WeakReference( dialog.getSkinContentPane() );

        dialog.addSkinFrameListener( new SkinFrameAdapter() {
                public void windowHide() 
                {
                    GamePropertiesDialog.this.windowHidden = false;
                }
            } );

    }

    public void handleAction( ActionEvent newAction )
    {
    }

    // general methods
   public void closeDialog() 
   {
      // Closing only hides, so setControlsVisible can show the same dialog again.
      hideDialog();
   }

    /**
     * Copies the field and combo choices into settings. If the match points text does not parse,
     * the points are not changed and the field reverts to the stored value; the combo choices are
     * still copied.
     */
    public void applySettings()
    {
        String newMatchPoints = matchPointsField.getText();
        try
        {
            // Parses decimal only; text that is not a plain integer, such as "" or "7 ", throws
            // and falls into the catch below. Parsed values outside 1..128 are clamped and written
            // back to the field, so "200" becomes 128.
            int     newPoints = Integer.parseInt(newMatchPoints, 10 );
            if( newPoints > MAX_MATCH_POINTS )
            {
                newPoints = MAX_MATCH_POINTS;
                matchPointsField.setText(Integer.toString(newPoints));
            }
            if( newPoints < MIN_MATCH_POINTS )
            {
                newPoints = MIN_MATCH_POINTS;
                matchPointsField.setText(Integer.toString(newPoints));
            }

            settings.setMatchPoints( newPoints );
        }
        catch( NumberFormatException ex )
        {
            // Unparsable text is replaced with the stored points, which stay unchanged.
            matchPointsField.setText(Integer.toString(settings.getMatchPoints()));
        }

        if( gameTypeBox.getSelectedIndex() == 0 )
        {
            settings.setGameType(1);
        }
        else if( gameTypeBox.getSelectedIndex() == 1 )
        {
            settings.setGameType(2);
        }
        else if( gameTypeBox.getSelectedIndex() == 2 )
        {
            settings.setGameType(3);
        }
        else if( gameTypeBox.getSelectedIndex() == 3 )
        {
            settings.setGameType(5);
        }
        else
        {
            settings.setGameType(4);
        }

        // Skill index 0 stores 3, index 1 stores 2, and any other index, including no selection
        // (-1), stores 1.
        if( skillBox.getSelectedIndex() == 0 )
        {
            settings.setComputerSkill(3);
        }
        else if( skillBox.getSelectedIndex() == 1 )
        {
            settings.setComputerSkill(2);
        }
        else
        {
           settings.setComputerSkill(1);
        }

        return;
    }
}
