/*
 * Backs the setup view of the service. initializeConfiguration builds a preview PokerWindow from
 * the stored settings string in skin frame 2, which closeConfiguration later detaches, and returns
 * whether data was non-null. showProperties opens a PokerPropertyDialog; its accepted result
 * replaces data and is applied to the preview through changeGame. saveConfiguration passes data to
 * the api.
 */
package qnext.external.services.poker;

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

public class PokerConfiguration extends DefaultConfiguration
{
	PokerWindow table = null;
	boolean propertiesOpen = false;
	PokerPropertyDialog propertiesDialog = null;
	
	public PokerConfiguration()
	{
		super();
	}
	
	public String getName()
	{
		return "Qnext Poker";
	}
	
	public String getIdentification()
	{
		return "PLPOKERCFG";
	}
	
	public String getVersion()
	{
		return "02.03.00.12";
	}
	
	public Insets getDefaultLocation()
	{
		return new Insets(0,0,100,100);
	}
	
	public void showProperties(JFrame frame)
	{
		// Only the first call builds the dialog. After that propertiesOpen stays true, and later
		// calls show the same dialog again.
		if (this.propertiesOpen)
		{
			if (this.propertiesDialog != null)
				this.propertiesDialog.showDialog();
		}
		else
		{
			try
			{
				ActionListener listener = new ActionListener(){
					public void actionPerformed(ActionEvent ev)
					{
						// Cancel in the dialog sends an empty command, which is ignored here; OK
						// sends the new serialized settings.
						if (!"".equals(ev.getActionCommand()))
						{
							data = ev.getActionCommand();
							table.pokerTable.changeGame(data);
						}
					}
				};
				propertiesDialog = new PokerPropertyDialog(listener,api.skin,data,propertiesOpen,frame);
				propertiesOpen = true;
				propertiesDialog.showDialog();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
	}
	
	public boolean initializeConfiguration(JPanel component,String data,String type)
	{
		super.initializeConfiguration(component,data,type);
		
		GrayscalePanel parent = GrayscalePanel.create(component,api.skin,SkinWindow.getSkinFrame(component));

		if (data != null)
		{
			try
			{
				// The preview gets a null api and node and a true last flag, where PokerClient
				// passes false, and its side panels are hidden.
				this.table = new PokerWindow(null,api.skin.getSkinFrame(2),parent,api.skin,null,data,true);
				WeakReference container = new WeakReference(table);
				component.setOpaque(false);
				component.validate();
				table.pokerTable.hidePanels();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return (data != null);
	}
	
	public void closeConfiguration()
	{
		super.closeConfiguration();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(2),layoutComponent);
	}
	
	public void saveConfiguration()
	{
		// Before it is stored, empty data is replaced by the serialization of a PokerSettings
		// built from that empty string.
		if ("".equals(data))
		{
			PokerSettings sett = new PokerSettings(data);
			data = sett.toString();
		}
		api.setData(data);
	}
	
	public boolean hasProperties()
	{
		return true;
	}
	
	public boolean isMainService()
	{
		return true;
	}
	
	public boolean isSupportingService()
	{
		return false;
	}
	
	public boolean showWizardConfiguration(Wizard wizard,CreateWizard createWizard)
	{
		// The wizard extension is loaded only if its frame is missing. If that load fails, the
		// method returns false and no setup pane is shown.
		if (api.skin.getUtility().frameExists("PLPOKERCLNT_WIZARD") || (api.skin.loadSkinExtension(this,"qnext/external/services/poker/wizard.xml","qnext/external/services/poker") != null))
		{
			new PokerSetupPane(wizard,createWizard,api.skin).initialize();
			return true;
		}
		return false;
	}
}
