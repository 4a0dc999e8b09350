package qnext.external.services.games.go;

import com.zalrelix.skin.Wizard;

import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileSerializer;
import qnext.external.services.games.go.common.support.GoStrings;
import qnext.external.services.games.go.board.GoBoardPanel;
import qnext.external.services.games.go.board2.BoardView;
import qnext.external.services.games.go.setup.ui.PropertiesDialog;
import qnext.external.services.games.go.setup.ui.WizardPanel;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration panel for go client. Is capable of setting/reading profile
 * settings, described in qnext.external.services.games.go.common.config package.
 */
public class GoConfiguration extends DefaultConfiguration
{

    public String getName()
    {
        return GoStrings.get( GoStrings.CONFIGURATION_NAME );
    }

    public String getIdentification()
    {
        return GoGameInfo.getInstance().getConfigName();
    }

    public Insets getDefaultLocation()
    {
        return GoGameInfo.getInstance().getMargin();
    }

    public String getVersion()
    {
        return GoGameInfo.getInstance().getVersion();
    }

    /**
     * Debug flag.
     */
    private final static boolean DEBUG_MODE = false;

    /**
     * Profile store/retriever.
     */
    private ProfileSerializer profileStore ;

    /**
     * Current profile instance.
     */
    private Profile profile ;

    /**
     * Settings dialog
     */
    private PropertiesDialog propertiesDialog ;
    
    /**
     * The game board panel. A reference to it is required, so settings
     * pinned to the board can be applied.
     */
    private GoBoardPanel mainPanel ;

    @Override
    public boolean initializeConfiguration( JPanel panel , String data , String extraData )
    {
        super.initializeConfiguration( panel , data , extraData );

        System.currentTimeMillis();
        profileStore = new ProfileSerializer();
        Profile prof = null;

        try
        {
            // Null or empty data gives a fresh Profile. If deserialization throws, profile keeps
            // its previous value, or a fresh Profile when there is none, and the board panel
            // receives that value.
            if ( null != data && data.length() > 0 )
                prof = profileStore.deserialize( data );

            if ( null != prof )
            {
                if ( prof instanceof Profile )
                    profile = prof;
            }
            else
            {
                profile = new Profile();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            if ( null == profile )
                profile = new Profile();
        }

        try
        {
            // On failure, mainPanel and gameSettings keep their earlier values and the method
            // returns false.
            mainPanel = new GoBoardPanel( panel , api.skin , 11 , profile );
            gameSettings = mainPanel.getBoardController();
        }
        catch( Throwable t )
        {
            t.printStackTrace();
            return false;
        }
        System.currentTimeMillis();
        return true;
    }

    public void showProperties( JFrame f )
    {
        try
        {
            // The dialog is built once and reused, so a profile reassigned later, for example by
            // showWizardConfiguration, is not passed to it. Building it requires mainPanel from a
            // successful initializeConfiguration; otherwise the exception is printed.
            if ( null == propertiesDialog )
            {
                propertiesDialog = new PropertiesDialog( f, api.skin );
                propertiesDialog.setProfile( this.profile );
                propertiesDialog.setBoardView( gameSettings );
                propertiesDialog.setDialogManager( mainPanel.getDialogManager() );
            }
            propertiesDialog.setDialogVisible(true);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public boolean hasProperties()
    {
        return true ;
    }

    /**
     * Save the configuration. Serialize the current profile and persist it.
     */
    @Override
    public void saveConfiguration()
    {
        // The profile is persisted only after the properties dialog has been created. A null
        // serialization leaves data unchanged.
        if ( null != propertiesDialog )
        {
            String profileSettings = profileStore.serialize( profile );
            if ( null != profileSettings )
            {
                data = profileSettings ;
                api.setData( data );
            }
            propertiesDialog.setDialogVisible( false );
        }
        super.saveConfiguration();
    }

    /**
     * Unload this configuration panel, performing total cleanup of resources
     * used.
     */
    @Override
    public void closeConfiguration()
    {
        // The panel and dialog are closed and cleared before super.closeConfiguration, so repeated
        // calls skip them.
        if ( null != mainPanel )
        {
            mainPanel.close();
            mainPanel = null ;
        }
        if ( null != propertiesDialog )
        {
            propertiesDialog.close();
            propertiesDialog = null ;
        }
        super.closeConfiguration();
        api.skin.getUtility().removeChildTemplate( api.skin.getSkinFrame( 2 ) , this.layoutComponent );
    }

    /**
     * @return true - this is a main service.
     */
    public boolean isMainService()
    {
        return true;
    }

    /**
     * @return false - this is not a supporting service.
     */
    public boolean isSupportingService()
    {
        return false;
    }

    /**
     * Wizard-controlled configuration method: constructs the go-service
     * wizard panel for the given wizard.
     * 
     * @param ownerWizard
     *            the wizard invoking this call.
     * @param boat
     *            the wizard boat attached to the wizard.
     * @return true if the wizard configuration has been successful.
     */
    public boolean showWizardConfiguration( Wizard ownerWizard , CreateWizard boat )
    {
        // Created here when initializeConfiguration has not run.
        if ( null == profileStore )
            profileStore = new ProfileSerializer();

        Profile prof = null;

        String data = boat.getData();
        try
        {
            // Unlike initializeConfiguration, a deserialization failure here falls back to a fresh
            // Profile.
            if ( null != boat && boat.getData().length() > 0 )
                prof = profileStore.deserialize( data );

            if ( null != prof )
            {
                if ( prof instanceof Profile )
                    profile = prof;
            }
            else
            {
                profile = new Profile();
            }
        }
        catch( Exception e )
        {
            profile = new Profile();
        }

        try
        {
            // false is returned only when the wizard panel cannot be built.
            wizardPanel = new WizardPanel( ownerWizard , boat, api.skin );
            wizardPanel.setProfile( this.profile );
            return true;
        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }
        return false ;
    }

    /**
     * Wizard-specific go-service configuration panel.
     */
    private WizardPanel wizardPanel ;

    

    /**
     * Holder of preferences on the board level.
     */
    private BoardView gameSettings ;
}
