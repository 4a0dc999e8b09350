/*
 * Edits a serialized poker settings string through a skinned dialog. The constructor builds a
 * PokerSettings from the string, buildDialog finds and wires the skin controls, the refresh
 * methods copy settings into the controls, and applyControls copies the controls back. OK applies
 * the controls and passes the new serialization to the caller's listener. Cancel passes an empty
 * command, reloads the last accepted string and resets the controls. The listening flag stops seat
 * combo box events raised by those code-driven resets from writing back into settings.
 */
package qnext.external.services.poker;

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

import qnext.external.services.poker.com.NumberFormatter;
import qnext.services.api.SkinAPI;

public class PokerPropertyDialog implements ApplicationCallback
{
	protected static final String RESOURCE_PATH = "qnext/external/services/poker";
	protected static final ActionEvent NO_EVENT = null;

	// the serialized settings object
	public PokerSettings settings = null;
	
	// the dialog controls
	private InstanceComboBox[] seatTypeBoxes = null;
	private InstanceLabel[] playerUidLabels = null;
	private InstanceTextField[] playerUidFields = null;
	private InstanceComboBox gameTypeBox = null;
	private InstanceComboBox stakesBox = null;
	private InstanceButton okButton = null;
	private InstanceButton cancelButton = null;
	
	/**
	 * Holds the last accepted serialization; Cancel reloads settings from it and OK overwrites it.
	 */
	public String data;
	public Skin skin;
	protected JFrame parentFrame;
	protected SkinDialog dialog = null;
	private StatusControl statusControl = null;
	
	SkinAPI api = null;
	ActionListener listener;
	/**
	 * Starts as the caller's alreadyVisible value and is cleared when the skin frame reports
	 * windowHide.
	 */
	boolean shown;
	/**
	 * While false, seat combo box events are ignored; OK and Cancel clear it while they change
	 * controls in code.
	 */
	boolean listening = true;
	
	int count = 0;
	
	NumberFormatter formatter = null;
	
	public PokerPropertyDialog(ActionListener applicationListener,SkinAPI skinAPI,String serializedSettings,boolean alreadyVisible,JFrame frame)
	{
		this.skin = skinAPI.getSkin();
		this.api = skinAPI;
		this.parentFrame = frame;
		this.listener = applicationListener;
		this.shown = alreadyVisible;
		
		this.formatter = new NumberFormatter();
		
		this.playerUidFields = new InstanceTextField[8];
		this.playerUidLabels = new InstanceLabel[8];
		this.seatTypeBoxes = new InstanceComboBox[8];
		WeakReference container;
		
		container = new WeakReference(this.formatter);
		container = new WeakReference(this.playerUidFields);
		container = new WeakReference(this.playerUidLabels);
		container = new WeakReference(this.seatTypeBoxes);
		
		// When the input is empty, data holds the serialization of the settings built from it
		// instead of the empty string.
		this.settings = new PokerSettings(serializedSettings);
		container = new WeakReference(this.settings);
		if (serializedSettings.compareTo("") == 0)
		{
			serializedSettings = settings.toString();
		}
		this.data = serializedSettings;
		
		// Exceptions from buildDialog are printed and swallowed. The object still exists even if
		// dialog was never set, which is why showDialog and hideDialog check dialog for null.
		try
		{
			buildDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showDialog()
	{
		this.listening = true;
		if (this.dialog != null)
		{
			this.dialog.show();
		}
	}
	
	public void hideDialog()
	{
		this.listening = true;
		if (this.dialog != null)
		{
			this.dialog.hide();
		}
	}
	
	public void disposeDialog()
	{
		if (this.dialog != null)
		{
			this.dialog.dispose();
		}
	}
	
	public void parseAction(InstanceQuery query,String[] argument_v,int argument_c) {}
	
	@SuppressWarnings("unchecked")
	private void buildDialog() throws Exception
	{
		WeakReference container;
		
		SkinParser parser = null;
		
		// The skin extension is loaded only if the POKER_PROPERTY frame is not already defined. A
		// failed load returns early with dialog still null.
		if (!this.api.getUtility().frameExists("POKER_PROPERTY"))
		{
			parser = this.api.loadSkinExtension(this,"qnext/external/services/poker/property.xml",RESOURCE_PATH);
			if (parser == null)
			{
				return;
			}
			container = new WeakReference(parser);
		}

		this.dialog = new SkinDialog(this.skin,this,this.parentFrame,"POKER_PROPERTY","Default.Title",false,null);
		container = new WeakReference(this.dialog);
		this.dialog.setResizable(false);

		// Each lookup passes the control class, which loadClass caches in a static field on first
		// use.
		this.gameTypeBox = (InstanceComboBox) this.dialog.getSkinContentPane().findComponent("POKER_PROPERTY.ComboBox.GameType",comboBoxClass == null ? (comboBoxClass = loadClass("com.zalrelix.skin.InstanceComboBox")) : comboBoxClass);
		this.stakesBox = (InstanceComboBox) this.dialog.getSkinContentPane().findComponent("POKER_PROPERTY.ComboBox.Stakes",comboBoxClass == null ? (comboBoxClass = loadClass("com.zalrelix.skin.InstanceComboBox")) : comboBoxClass);
		for (int i=0;i < 8;i++)
		{
			this.seatTypeBoxes[i] = (InstanceComboBox) this.dialog.getSkinContentPane().findComponent(new StringBuffer().append("POKER_PROPERTY.ComboBox.SeatType").append(Integer.toString(i + 1)).toString(),comboBoxClass == null ? (comboBoxClass = loadClass("com.zalrelix.skin.InstanceComboBox")) : comboBoxClass);
			// The seat index is stored as the component name so the shared seat listener can
			// recover it with Integer.valueOf.
			this.seatTypeBoxes[i].setName(Integer.toString(i));
		}
		for (int i=0;i < 8;i++)
		{
			this.playerUidLabels[i] = (InstanceLabel) this.dialog.getSkinContentPane().findComponent(new StringBuffer().append("POKER_PROPERTY.Label.PlayerUID").append(Integer.toString(i + 1)).toString(),labelClass == null ? (labelClass = loadClass("com.zalrelix.skin.InstanceLabel")) : labelClass);
		}
		for (int i=0;i < 8;i++)
		{
			this.playerUidFields[i] = (InstanceTextField) this.dialog.getSkinContentPane().findComponent(new StringBuffer().append("POKER_PROPERTY.TextPlayerUID").append(Integer.toString(i + 1)).toString(),textFieldClass == null ? (textFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")) : textFieldClass);
		}

		this.okButton = (InstanceButton) this.dialog.getSkinContentPane().findComponent("POKER_PROPERTY.Button.Ok",buttonClass == null ? (buttonClass = loadClass("com.zalrelix.skin.InstanceButton")) : buttonClass);
		this.cancelButton = (InstanceButton) this.dialog.getSkinContentPane().findComponent("POKER_PROPERTY.Button.Cancel",buttonClass == null ? (buttonClass = loadClass("com.zalrelix.skin.InstanceButton")) : buttonClass);
		
		this.gameTypeBox.addItem(this.api.getSkin().findStringTableEntry("IDS_POKER_GAME_TEXAS"));
		this.gameTypeBox.addItem(this.api.getSkin().findStringTableEntry("IDS_POKER_GAME_OMAHA_HI"));

		// Stakes entries are filled only for game types 1 and 2, each labeled $a-$b with b twice
		// the table value. For any other type the box stays empty.
		if (this.settings.getGameType() == 1)
		{
			for (int i=0;i < 14;i++)
			{
				String str = new StringBuffer().append("$").append(this.formatter.formatDouble(PokerStrings.STAKES[i])).append("-$").append(this.formatter.formatDouble(PokerStrings.STAKES[i] * 2.0d)).toString();
				this.stakesBox.addItem(str);
			}
		}
		else if (this.settings.getGameType() == 2)
		{
			for (int i=0;i < 14;i++)
			{
				String str = new StringBuffer().append("$").append(this.formatter.formatDouble(PokerStrings.LIMITS[i])).append("-$").append(this.formatter.formatDouble(PokerStrings.LIMITS[i] * 2.0d)).toString();
				this.stakesBox.addItem(str);
			}
		}

		this.refreshGameType();

		for (int i=0;i < 8;i++)
		{
			this.seatTypeBoxes[i].addItem(this.api.getSkin().findStringTableEntry("IDS_POKER_HUMAN"));
			this.seatTypeBoxes[i].addItem(this.api.getSkin().findStringTableEntry("IDS_POKER_COMPUTER"));
			this.seatTypeBoxes[i].addItem(this.api.getSkin().findStringTableEntry("IDS_POKER_RESERVED"));
			// Every seat box gets three entries in a fixed order, so index 0, 1 and 2 match the
			// choices refreshSeat selects.
			this.refreshSeat(i);
		}
		
		this.listening = true;

		for (int i=0;i < 8;i++)
		{
			this.seatTypeBoxes[i].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ev)
				{
					if (!PokerPropertyDialog.this.listening)
						return;
					
					// The controls are applied before the refresh, so the seat's new type is
					// already in settings when refreshSeat shows or hides its UID field.
					PokerPropertyDialog.this.applyControls();
					int ndx = Integer.valueOf(((InstanceComboBox) ev.getSource()).getName());
					PokerPropertyDialog.this.refreshSeat(ndx);
				}
			});
		}

		this.okButton.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent ev)
			{
				// Listening is off while the controls are read and the listener runs, so seat
				// events raised meanwhile do not apply the controls again.
				PokerPropertyDialog.this.listening = false;
				PokerPropertyDialog.this.applyControls();
				String gameData = PokerPropertyDialog.this.settings.toString();
				PokerPropertyDialog.this.data = gameData;
				// The command carries the new serialization; only a non-empty command is accepted
				// by PokerConfiguration's listener.
				PokerPropertyDialog.this.listener.actionPerformed(new ActionEvent((Object) this, ActionEvent.ACTION_PERFORMED, gameData));
				PokerPropertyDialog.this.listening = true;
				PokerPropertyDialog.this.closeDialog();
			}
		});

		this.cancelButton.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent ev){
				// Cancel reports an empty command, then restores settings from data and resets
				// every control with listening off, so the resets do not write back into settings.
				PokerPropertyDialog.this.listener.actionPerformed(new ActionEvent((Object) this, ActionEvent.ACTION_PERFORMED,""));
				PokerPropertyDialog.this.listening = false;
				PokerPropertyDialog.this.settings.load(PokerPropertyDialog.this.data);
				
				for (int i=0;i < 8;i++)
				{
					PokerPropertyDialog.this.refreshSeat(i);
				}
				PokerPropertyDialog.this.refreshGameType();
				
				PokerPropertyDialog.this.listening = true;
				
				PokerPropertyDialog.this.closeDialog();
			}
		});
		
		this.dialog.addSkinFrameListener(new SkinFrameAdapter(){
			public void windowHide()
			{
				PokerPropertyDialog.this.shown = false;
			}
		});
	}

	public void handleEvent(ActionEvent ev) {}

	// indexing logic for combobox callback functions
	
	public void refreshGameType()
	{
		// Game type 1 selects the first game entry and type 2 the second; any other type leaves
		// both boxes unchanged. The stakes index is the last table entry within 0.001 of the small
		// blind, or 0 if none matches. For example, a blind equal to STAKES[3] under type 1
		// selects index 3.
		int gameType = this.settings.getGameType();
		
		if (gameType == 1)
		{
		    this.gameTypeBox.setSelectedIndex(0);
		    
		    double blindVal = this.settings.getSmallBlind();
		    int index = 0;
		    for (int i=0;i < 14;i++)
		    {
		    	if (Math.abs(blindVal - PokerStrings.STAKES[i]) < 0.001d)
		    	{
		    		index = i;
		    	}
		    }

		    this.stakesBox.setSelectedIndex(index);
		}
		else if (gameType == 2)
		{
		    this.gameTypeBox.setSelectedIndex(1);

		    double blindVal = this.settings.getSmallBlind();
		    int index = 0;
		    for (int i=0;i < 14;i++)
		    {
		    	if (Math.abs(blindVal - PokerStrings.LIMITS[i]) < 0.001d)
		    	{
		    		index = i;
		    	}
		    }

		    this.stakesBox.setSelectedIndex(index);
		}
	}
	
	public void refreshSeat(int seatNum)
	{
		String name = this.settings.getSeatName(seatNum);
		this.playerUidFields[seatNum].setText(this.settings.getSeatName(seatNum));
		
		// Seat type 2 selects index 0 and type 5 selects index 1, and both hide the UID label and
		// field. Any other type selects index 2 and shows them, so only that choice takes a UID.
		if (this.settings.getSeatType(seatNum) == 2)
		{
			this.playerUidLabels[seatNum].setVisible(false);
			this.playerUidFields[seatNum].setVisible(false);
			this.seatTypeBoxes[seatNum].setSelectedIndex(0);
		}
		else if (this.settings.getSeatType(seatNum) == 5)
		{
			this.playerUidLabels[seatNum].setVisible(false);
			this.playerUidFields[seatNum].setVisible(false);
			this.seatTypeBoxes[seatNum].setSelectedIndex(1);
		}
		else
		{
			this.playerUidLabels[seatNum].setVisible(true);
			this.playerUidFields[seatNum].setVisible(true);
			this.seatTypeBoxes[seatNum].setSelectedIndex(2);
		}
	}
	
	public void closeDialog()
	{
		this.hideDialog();
	}
	
	/**
	 * Reverses the refresh methods. Game index 0 or 1 becomes type 1 or 2, and seat index 0, 1 or
	 * anything else becomes type 2, 5 or 1. So a seat stored as type 3 comes back as 1 after a
	 * refresh and apply. At the end the serialized string inside settings is rebuilt.
	 */
	public void applyControls()
	{
		// apply the game type and stakes
		if (this.gameTypeBox.getSelectedIndex() == 0)
			this.settings.setGameType(1);
		else if (gameTypeBox.getSelectedIndex() == 1)
			this.settings.setGameType(2);
		
		int selectedIndex = this.stakesBox.getSelectedIndex();
		// The small blind is read from STAKES at the selected index and the big blind is set to
		// twice it; a value of 0.5 would give blinds of 0.5 and 1.0.
		this.settings.setSmallBlind(PokerStrings.STAKES[selectedIndex]);
		this.settings.setBigBlind(PokerStrings.STAKES[selectedIndex] * 2.0d);

		// apply the seat and user-id values
		for (int i=0;i < 8;i++)
		{
			if (this.seatTypeBoxes[i].getSelectedIndex() == 0)
				this.settings.setSeatType(i,2);
			else if (this.seatTypeBoxes[i].getSelectedIndex() == 1)
				this.settings.setSeatType(i,5);
			else
				this.settings.setSeatType(i,1);
			
			String seatName = this.playerUidFields[i].getText();
			try
			{
				// The UID text must parse as a base-10 int. Anything else, including an empty
				// field, becomes "1" in both the field and settings.
				Integer.parseInt(seatName,10);
			}
			catch (NumberFormatException e)
			{
				seatName = "1";
				this.playerUidFields[i].setText(seatName);
			}
			this.settings.setSeatName(i,seatName);
		}
		
		// modify the serialized string
		this.settings.updateSerialized();
	}
	
	// class loading logic

	static Class comboBoxClass;
	static Class labelClass;
	static Class textFieldClass;
	static Class buttonClass;

	/**
	 * Wraps Class.forName and turns ClassNotFoundException into an unchecked NoClassDefFoundError
	 * with the same message.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
