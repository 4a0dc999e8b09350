package qnext.external.services.checkers;

import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
* CheckersConfiguration
* This is the configuration tool for controlling checkers.
*/
public class CheckersConfiguration extends DefaultConfiguration
{
	/**
	 * Stays null when initializeConfiguration gets no data string. The properties listener uses it
	 * directly.
	 */
	CheckersPanel window = null;
	/**
	 * Set once the dialog has been built and never cleared in this class, so later calls only
	 * re-show that dialog.
	 */
	boolean propertiesOpen = false;
	CheckPropertiesDialog propertiesDialog = null;
	
	/* ------------------------------------------------------------------------
		Informational methods
	------------------------------------------------------------------------ */
	
	/** 
	 * Return the name of this service.
	 */
	public String getName ( ) { return "Qnext Checkers"; }

	/**
	 * Return the 10-character unique identification string for this
	 * configuration tool.
	 */
	public String getIdentification ( ) { return "PLCHECKCFG"; }

	/**
	 * Return the 11-character version string for this configuration tool.
	 */
	public String getVersion ( ) { return "02.03.00.12"; }

	/**
	 * Return the default Inset position for this configuration screen.
	 */
	public Insets getDefaultLocation() { return new Insets(0,0,100,100); }

	/* ------------------------------------------------------------------------
		Selected property methods
	------------------------------------------------------------------------ */
	
	/**
	 * This configuration has a properties dialog.
	 */
	public boolean hasProperties(){ return true; }

	/**
	 * Shows the properties dialog, creating it the first time.  A chosen
	 * action command becomes the new data and is passed on to the game.
	 */
	public void showProperties ( JFrame frame )
	{
		// An existing dialog is re-shown instead of being rebuilt.
		if (propertiesOpen)
		{
			if (propertiesDialog != null)
				propertiesDialog.showDialog();
			return;
		}
		try
		{
			ActionListener al = new ActionListener(){
				public void actionPerformed(ActionEvent ae)  {
					// An empty action command leaves data and the game account unchanged. Any
					// other command replaces data and is passed to setAccount.
					if ( !"".equals(ae.getActionCommand()) )
					{
						data = ae.getActionCommand();
						window.game.setSettingsCode(data);
					}
				}
			};
			// propertiesOpen is still false here, because it is set only after the constructor
			// returns. If construction throws, the flag stays false and the next call tries again.
			propertiesDialog = new CheckPropertiesDialog(al, api.skin, data, propertiesOpen, frame, true);
			propertiesOpen = true;
			new WeakReference(propertiesDialog);
			new WeakReference(al);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/* ------------------------------------------------------------------------
		Initialization and disposal methods
	------------------------------------------------------------------------ */
	
	/** 
	 * Builds the configuration panel when a data string is given.
	 */
	public boolean initializeConfiguration ( JPanel panel, String dataString, 
		String customData )
	{
		super.initializeConfiguration(panel, dataString, customData);

		// The gray panel, not the given panel, becomes the parent of the checkers panel.
		GrayscalePanel grayPanel = GrayscalePanel.create ( panel, api.skin, 
			SkinWindow.getSkinFrame(panel) );
		new WeakReference(grayPanel);

		if (dataString != null)
		{
			try
			{
				// No client API and no broadcast node are passed, because this preview has no
				// network. Frame 2 and internal true set it apart from the client panel.
				window = new CheckersPanel(null, api.skin.getSkinFrame(2), 
					grayPanel, api.skin, null, dataString, true);
				new WeakReference(window);
				panel.setOpaque(false);
				panel.validate();
				window.game.disableLabels();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		// With a null data string nothing is built, window stays null, and false is returned.
		return dataString != null;
	}

	/**
	 * Removes the skin template used by this configuration tool.
	 */
	public void closeConfiguration ( )
	{
		super.closeConfiguration();
		// Frame 2 is the same skin frame the preview panel was built on.
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(2), layoutComponent);
	}

	/**
	 * This method is called when the user clicks Save.  Empty data is
	 * replaced by the default settings before it is stored.
	 */
	public void saveConfiguration () 
	{		
		// Only empty data is replaced. GameSettings keeps its defaults for it, so the stored value
		// becomes "1001101005".
		if ( "".equals(data) )
		{
			GameSettings temp = new GameSettings ( data );
			new WeakReference(temp);
			data = temp.toString();
		}
		api.setData ( data );
	}

	/* ------------------------------------------------------------------------
		Miscellaneous methods
	------------------------------------------------------------------------ */

	/**
	 * Shows the checkers wizard pane, loading the wizard skin first if
	 * needed.
	 *
	 * @param wizard The instance of the wizard calling you.
	 * @param dataContainer The wizard that receives the data.
	 * @return false if the wizard skin could not be loaded.
	 */
	public boolean showWizardConfiguration ( Wizard wizard, 
		CreateWizard dataContainer )
	{
		// Ensure skin is loaded.
		if ( !api.skin.getUtility().frameExists ( "PLCHECKCLNT_WIZARD" ) )
		{	// We want to load in our extension
			// The frame check keeps the extension from loading twice. A failed load ends the call
			// with false before any pane is built.
			if ( api.skin.loadSkinExtension ( this, 
				"qnext/external/services/checkers/wizard.xml", 
				"qnext/external/services/checkers" ) == null )
			{
				return false;
			}
		}
		CheckersTimeWizardPane panel = 
			new CheckersTimeWizardPane ( wizard, dataContainer ); 
			
		panel.initialize();
		
		return true;
	}

	/**
	 * This is a main service.
	 */
	public boolean isMainService()
	{
		return true;
	}

	/**
	 * This is not a supporting service.
	 */
	public boolean isSupportingService()
	{
		return false;
	}
}
