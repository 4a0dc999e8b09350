/*
 * Sets up and drives one seat's poker client inside a skin frame. The constructor finds the seat's
 * avatar image and main panel by seat-suffixed component names, and builds one shared table that
 * shows either the player roster or the chat log. setup then creates the game state, the inner
 * panel and the table view. Unless memory is adjusted, it also starts a one-second tick timer and
 * a 50 ms animation timer. Chat lines are stored in a fixed array by addMessage and copied into
 * the table by refreshLog, while roster entries go through refreshAvatars, each acting only when
 * the table view's viewMode matches its mode.
 */
package qnext.external.services.poker;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

import qnext.external.services.poker.menu.PokerMenu;
import qnext.external.services.poker.com.CenterRectangleLayout;
import qnext.external.services.poker.com.KeyValueTable;
import qnext.external.services.poker.com.PokerGameState;
import qnext.external.services.poker.com.ProfileStore;
import qnext.external.services.poker.com.TableView;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public class PokerPanel{

    //members
    Color 								coolColor     = new Color(242-25, 244-2, 249-2);
    /**
     * Background for log lines starting with "***"; coolColor is used for lines starting with
     * "**".
     */
    Color 								warnColor     = new Color(244-2, 247-3, 182-4);
    SkinFrame 							skinFrame	  = null;

    public SkinAPI						skinApi        = null;
    public BroadcastNode				broadcastNode  = null;			

    int									seatIndex;						//index used in the skin component names
    public SeatHoverListener			dragHandler;					//mouse motion listener
    public PokerSettings						settings;						//game settings
	public JTable						playerTable    = null;
	public JScrollPane					tableScroll    = null;
	ColorCellRenderer					cellRenderer   = null;
	String								gameKey;						//settings key. replaced when switching games
	public InstanceImage				avatarImage	   = null;
	public PokerTableModel  			avatarModel	   = null;
	public RowTableModel  				logModel	   = null;
	/**
	 * Counts filled slots of the 210-slot messages array; addMessage trims it to 100 once it
	 * reaches 200 and stops it at 205 while splitting long text, so its writes stay inside the
	 * array.
	 */
	public int 							messageCount   = 0;				//-the number of chat msgs in the log
	public String[] 					messages;						//-array of chat msgs
    public KeyValueTable				peerRoster     = null;			//peers shown in the roster
	/**
	 * When true, the log's resize handler leaves the scroll position alone instead of jumping to
	 * the newest line.
	 */
	public boolean						userScrolled   = false;
	/**
	 * One-slot holder reused by refreshAvatars for the avatar currently being copied.
	 */
	ImageIcon [] iconHolder;
	public ProfileStore					accountStore   = null;
	public boolean						paused		   = false;
    public PokerGameState						gameState      = null;
	Timer								refreshTimer   = null;			//fires once a second
	Timer								animTimer	   = null;			//the heartbeat of the animation		
	public boolean						showAnimation  = true;
	public boolean						muted		   = false;
	public boolean						hidden		   = false;
	public boolean						showMoves	   = true;
	public boolean						started		   = false;
	public JPanel						innerPanel     = null;
	public TableView					tableView      = null;
	public boolean						enabled		   = true;

	public  InstancePanel    	   panel = null;
    CenterRectangleLayout  			layout = null;
	
	 ClientAPI clientApi;
	 /**
	  * Cache of Class objects filled lazily through scm$class$ the first time each is needed.
	  */
	 static Class scm$class$com$qnext$skin$InstanceImage,scm$class$com$qnext$skin$InstancePanel,scm$class$java$lang$Object;

    //ctor
    public PokerPanel(ClientAPI _qOSInterface,SkinAPI _skinApi,SkinFrame _skinFrame,int _seatIndex,String _filename)
    {
       	// The seat index is stored before the skin lookups below because both append it to the
       	// component name, e.g. seat 2 looks up "PLPOKERCLNT.Avatar.2".
       	clientApi = _qOSInterface;
    	this.skinFrame = _skinFrame;
    	this.seatIndex    = _seatIndex;
    	this.skinApi      = _skinApi;
    	this.gameKey  	 = _filename;
       	new WeakReference<>(this.iconHolder  = new ImageIcon[1]);

       	//members
        new WeakReference<>(coolColor);
        new WeakReference<>(warnColor);
        new WeakReference<>(settings = new PokerSettings(gameKey));        	//the game settings
		new WeakReference<>(peerRoster = new KeyValueTable());
		new WeakReference<>(cellRenderer 			= new ColorCellRenderer());

		//sub tree is defined in main template, so I can retrieve a pointer
		InstanceImage t = (InstanceImage)_skinFrame.getSkinContentPane().findComponent("PLPOKERCLNT.Avatar." + this.seatIndex, scm$class$com$qnext$skin$InstanceImage != null ? scm$class$com$qnext$skin$InstanceImage :  (scm$class$com$qnext$skin$InstanceImage  = PokerPanel.scm$class$ (("com.zalrelix.skin.InstanceImage"))));
        // This lookup must succeed, because its icon seeds the roster model's placeholder row a
        // few lines down.
        avatarImage = t;
        new WeakReference<>(messages = new String[210]);

		new WeakReference<>(playerTable = new JTable());
		new WeakReference<>(tableScroll = new JScrollPane(playerTable));
	    tableScroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    
	    //init log viewer
	    Object[][] data = new Object[][] {{"1"}};
	    // Placeholder one-row models; RowTableModel reads the column class from row 0, so row 0
	    // must not be null.
	    new WeakReference<>(logModel = new RowTableModel(data));

	    //init roster viewer
	    Object[][] avatarData = new Object[][] {{avatarImage.getIcon(), "1"}};
	    new WeakReference<>(avatarModel = new PokerTableModel(avatarData));
	    // Runs after avatarModel is created, since configureAvatarTable installs that model on the
	    // shared table.
	    configureAvatarTable();

		//mouse listeners
		new WeakReference<>(dragHandler = new SeatHoverListener(this));

	   	// Main panel for this seat; setup later installs the layout and the inner panel on it.
	   	this.panel = (InstancePanel)_skinFrame.getSkinContentPane().findComponent("PLPOKERCLNT.Main." + this.seatIndex, scm$class$com$qnext$skin$InstancePanel != null ? scm$class$com$qnext$skin$InstancePanel :  (scm$class$com$qnext$skin$InstancePanel  = PokerPanel.scm$class$ (("com.zalrelix.skin.InstancePanel"))));
    }
    //func: setup the whole animation engine and table
    public void setup(JPanel panel,SkinFrame skinFrame, int id, BroadcastNode broadcastNode,boolean bMemoryAdjusted){

    	this.broadcastNode = broadcastNode;

    	// The panel parameter only takes focus; the layout and inner panel go onto this.panel, the
    	// seat panel found in the constructor.
    	panel.setFocusable(true);
    	panel.requestFocus();

        //gamestate: drives the table refresh and the animation
        new WeakReference<>(this.gameState     = new PokerGameState(this));

    	//layout 
        new WeakReference<>(layout = new CenterRectangleLayout());
        this.panel.setLayout(layout);
        
        new WeakReference<>(innerPanel = new JPanel());
        innerPanel.setFocusable(true);
        innerPanel.setOpaque(false);
        // innerPanel is created here, so addListeners must run after setup or it dereferences
        // null.
        this.panel.add(innerPanel,null);      
       	new WeakReference<>(tableView  = new TableView(this,gameState,skinFrame,id,bMemoryAdjusted));	//use the game state as a "model"
        
        // With memory adjusted, the table is drawn once with controls disabled and no timers
        // start, so started stays false and nothing here ever calls tick.
        if(bMemoryAdjusted)
        {
    		tableView.setControlsEnabled(false);
    		tableView.updateStatus("",0);
    		tableView.refreshTable();

    	    this.panel.updateUI();

        }//small mem
        else
        {
        	 // Only the full-memory path loads the profile store from the client's account path.
        	 new WeakReference<>(accountStore = new ProfileStore(clientApi.getAccountPath()));

        	//refresh timer
        	int watchRefresh = 1 * 1000;
        	java.awt.event.ActionListener refreshAction = new java.awt.event.ActionListener() 
        	{
        	    public void actionPerformed(java.awt.event.ActionEvent e) {
        	    	// Swing timers fire on the event dispatch thread, so tick and the animation
        	    	// steps run on the same thread as painting and never overlap each other.
        	    	gameState.tick();
        	    }
        	};
        	new WeakReference<>(refreshAction);
        	refreshTimer = new Timer(watchRefresh, refreshAction);
        	refreshTimer.start();
        	new WeakReference<>(refreshTimer);


            //animation timer
            int animRefresh = 50;
            java.awt.event.ActionListener animationAction = new java.awt.event.ActionListener() 
            {
            	public void actionPerformed(java.awt.event.ActionEvent e) {
            		//paint cards and chips changes
            		gameState.processPendingEvents();
            		gameState.runStateMachine();
            	}
            };
            new WeakReference<>(animationAction);
            animTimer = new Timer(animRefresh, animationAction);
            animTimer.start();
            new WeakReference<>(animTimer);

        	started = true;
        }//big mem
    }//setup

    //func: called to add listeners required for a proper functioning poker client
    public void addListeners(){
		
    	//------------------------------%---------------------------------
        innerPanel.addMouseMotionListener
        (
        		dragHandler 
        );

        //------------------------------%---------------------------------
        innerPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) { 
                maybeShowPopup(e);
            }
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }
            private void maybeShowPopup(MouseEvent e) {
            	// The popup check runs on click, press and release because platforms differ in
            	// which event reports the popup trigger; requiring BUTTON3 limits it to the right
            	// button.
            	if (e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON3) {
            		showPopupMenu(e);
            	}
            }
        });
    }//add listeners

    
  //------------------------------%---------------------------------
    //menu listeners
    private void showPopupMenu(MouseEvent e)
    {
        ActionListener menuListener = new ActionListener() 
        {
		    public void actionPerformed(ActionEvent event) 
		    {
		    	// The command is matched against localized skin strings, where compareTo returning
		    	// zero means an exact match; unmatched commands do nothing.
		    	String text = event.getActionCommand();
		    	if(text.compareTo(skinApi.getSkin().findStringTableEntry("IDS_POKER_SOUND"))==0){
	    	        // Passing false selects the plain icon pair after toggling.
	    	        updateSoundIcon(false);//toggle
		    	}else if(text.compareTo(skinApi.getSkin().findStringTableEntry("IDS_POKER_AUTO_BLIND"))==0){
		    		toggleAutoBlind();
		    	}else if(text.compareTo(skinApi.getSkin().findStringTableEntry("IDS_POKER_AUTO_MUCK"))==0){
		    		toggleAutoMuck();
		    	}else if(text.compareTo(skinApi.getSkin().findStringTableEntry("IDS_POKER_ANIMATION"))==0){
		    		toggleAnimation();
		    	}else if(text.compareTo(skinApi.getSkin().findStringTableEntry("IDS_POKER_MOVES"))==0){
		    		toggleMoves();
		    	}
		    }
        };

       PokerMenu menu = new PokerMenu(menuListener,skinFrame,seatIndex,skinApi,e,gameState,this);
       new WeakReference<>(menuListener);
       new WeakReference<>(menu);
    }
    private void toggleAutoBlind(){
    	tableView.roomController.toggleAutoBlind();
    }
    private void toggleAutoMuck(){
    	tableView.roomController.toggleAutoMuck();
    }
    private void toggleMoves(){
    	this.showMoves = !this.showMoves;
    }
    //------------------------------%---------------------------------
    public void toggleAnimation(){
    	this.showAnimation = !this.showAnimation;    	
    }
    //------------------------------%---------------------------------
    public void updateSoundIcon(boolean init){

     	// Sound is toggled on every call, including with init set; init only picks icons 1 and 3
     	// instead of 0 and 2 for the enabled and disabled states.
     	gameState.sounds.toggleEnabled();

    	if(init){
  	       	if(gameState.sounds.isEnabled()){
  	        	 tableView.soundButton.setIcon(tableView.soundIcons[1]);
  	        }
  	        else{
  	        	 tableView.soundButton.setIcon(tableView.soundIcons[3]);
  	        }
    	}
    	else{
 	       	if(gameState.sounds.isEnabled()){
  	   	        tableView.soundButton.setIcon(tableView.soundIcons[0]);
  	        }
  	        else{
  	   	        tableView.soundButton.setIcon(tableView.soundIcons[2]);
  	        }
    	}

    }

    
    public void broadcast(String in){
    	broadcastNode.broadcast(in);
    }
    
    //write in chat msg from outside the jar
    public void appendChat(String _message){
		gameState.messageHandler.queueMessage(_message);
    }

    public void changeGame(String s){

    	 	new WeakReference<>(settings = new PokerSettings(s));        	//the game settings
    	 	gameKey = s;
			//now reset the whole table
	    	gameState.table.reset(); 
	    	tableView.refreshTable();
	    	tableView.setControlsEnabled(false);
	    	tableView.hideEmptySeats();
	    	
	    	// Game type 1 selects two seats and the Texas name; any other type falls back to four
	    	// seats and the Omaha Hi name.
	    	if(settings.getGameType() == 1){
	    		gameState.seatCount = 2;
	    		gameState.variantName = skinApi.getSkin().findStringTableEntry("IDS_POKER_GAME_TEXAS");
	    	}
	    	else{
	    		gameState.seatCount = 4;
	    		gameState.variantName = skinApi.getSkin().findStringTableEntry("IDS_POKER_GAME_OMAHA_HI");
	    	}
	    	
	    	tableView.updateStatus("",0);

    	    this.panel.updateUI();
    }

   public void hidePanels()
   {
	   tableView.centerImage.setVisible(false);
	   tableView.rightImage.setVisible(false);
	   playerTable.setVisible(false);
   }

   //rounds a bet amount down to the cent, or up when the remainder is above 0.8 of a cent.
   public double roundAmount(double x) {
	   // Example: 2.349 gives whole part 2, cents 0.349 and hundredths 34; 34.9 minus 34 is 0.9,
	   // above 0.8, so the result is 2.35, while 2.345 stays at 2.34.
	   double fraction = Math.floor(x);
		double cents = x - fraction;
		double hundredths = Math.floor(cents*100);
		if( (cents*100)-hundredths>0.8)
			hundredths+=1;
		return fraction + hundredths/100;
	}

    
 //func: called by the constructor to setup the avatar table formatting

     public void configureAvatarTable(){

   		// Roster layout uses 30-pixel rows and a 30-pixel first column, the same minimum
   		// refreshAvatars starts from; the table stays hidden until a refresh fills it.
   		playerTable.setModel(this.avatarModel);
   		playerTable.setVisible(false);
		playerTable.setFocusable(false);
		playerTable.setFocusable(false);
		playerTable.setShowVerticalLines(false);
		playerTable.setShowHorizontalLines(false);
		playerTable.setRowHeight(30);
		TableColumn col = playerTable.getColumnModel().getColumn(0);
        col.setPreferredWidth(30); 

	 }
    
    
 //func: sets up the log table formatting
    
    public void configureLogTable(){
  	
    	// Swaps the shared table over to the log model, so the roster and the log never show at
    	// once.
    	playerTable.setModel(this.logModel);
   		playerTable.setVisible(false);
		playerTable.setFocusable(false);
		playerTable.setShowVerticalLines(false);
		playerTable.setShowVerticalLines(false);
		playerTable.setShowHorizontalLines(false);
		
		playerTable.setRowHeight(17);

		//set font
	    Font labelFont = skinApi.getUtility().createTemplateLabel().getFont();
		playerTable.setFont(labelFont);

		playerTable.setAutoscrolls(true);
		playerTable.setIntercellSpacing (new java.awt.Dimension (0,0));//no borders on cells
		
        // Registering for Object makes cellRenderer draw every column, so the row colors set in
        // refreshLog apply.
        playerTable.setDefaultRenderer((scm$class$java$lang$Object != null ? scm$class$java$lang$Object :  (scm$class$java$lang$Object  = PokerPanel.scm$class$ (("java.lang.Object")))), cellRenderer);
        playerTable.setIntercellSpacing (new java.awt.Dimension (0,0));//no borders on cells
        
        //keep the last message in view unless the user scrolled
    	playerTable.addComponentListener(new java.awt.event.ComponentAdapter() {
 	     public void componentResized(ComponentEvent e)  {
 	    	 
 	    	if(tableView.viewMode != 1){
 	 	     	return;//only while the log is shown
 	    	}
 	    	 
 	    	 if(messageCount > 0){
 	    		 if(!userScrolled) {
 	    			// Row messageCount is one past the last row, so JTable returns a rectangle at
 	    			// the table's bottom edge and this scrolls to the end.
 	    			playerTable.scrollRectToVisible(playerTable.getCellRect(messageCount, 0, true));
 	    		 }
 	    	 }//log has items
 	     }
 	   });
   }

    public void refreshLog(){

    	if(tableView.viewMode != 1){
  	     	return;//only while the log is shown
     	}
 	 
    	if(messageCount != 0)
        {
	 	   Object[][] temp = new Object[messageCount][1];

		   //load rows into table and set cell coloring
		   int nn;	
		   for(nn = 0; nn < messageCount; nn++){

			   temp[nn][0] = messages[nn];
			   // The "***" test comes first because those lines also start with "**".
			   // setColumnColor stores its color under the row-wide key "nn:-1", so colorAt colors
			   // the whole log row.
			   if(messages[nn].startsWith("***")){
				   cellRenderer.setColumnColor(nn,warnColor);
			   }
			   else if(messages[nn].startsWith("**")){
				   cellRenderer.setColumnColor(nn,coolColor);
			   }
			   else{
				   cellRenderer.setColumnColor(nn,Color.WHITE);
			   }

		   }//per message

   		   logModel.setRows(temp);
	   	   playerTable.setVisible(true);

      }//messageCount
      else
      {
		  // An empty placeholder row keeps row 0 non-null for the model's column-class lookup
		  // while the table is hidden.
		  Object[][] temp = new Object[][] {{""}};
		  logModel.setRows(temp);
	   	  playerTable.setVisible(false);
      }//0 msgs

	  playerTable.updateUI();
	  
    }//refreshLog

    /**
     * Trims at 200 lines: lines from 100 up move to the front and the count drops by 100. Text longer than
     * 32 characters is split at spaces, each word keeping a trailing space.
     */
    public void addMessage(String in){
    	
    	//housekeeping
    	if(messageCount >= 200){
    		//trim off the top half and compress up
    		int total = messageCount;
    		messageCount = 100;
    		int il;
    		int k = 0;
    		// messageCount is 100 here, so this copies the newer lines. k ends at total - 100.
    		for(il = messageCount; il < total; il++){
    			messages[k] = messages[il];
    			k++;
    		}
    		// Clears the vacated slots: for a total of 200, slots 100 to 199 become null and only
    		// the 100 moved lines remain.
    		for(il = k; il < total; il++){
    			messages[il] = null;
    		}
   			messageCount = k;//adjust message pointer
    	}
    	
    	// Text of up to 32 characters is stored as one line, without a trailing space.
    	if(in.length() > 32){
    		//split into lines of at most 32 characters
			StringTokenizer st = new StringTokenizer(in, " ");
			String out = "";
			String temp = "";
			while (st.hasMoreTokens()) {
				temp  = st.nextToken().toString();
				temp  += " ";
				// A line is flushed only when it already holds something, so one word longer than
				// 32 characters gets its own line with no empty line before it.
				if(out.length() > 0 && out.length() +temp.length() > 32){
					
					messages[messageCount] = out;
					
					// The count stops at 205 here, so a very long message keeps overwriting slot
					// 205 instead of running past the array.
					if(messageCount<205){
						messageCount++;
					}

					out = "";//reset
				}
				
				out += temp;
			}//multiline
			// Each word carries a trailing space, so any leftover word passes this length test and
			// only an empty remainder is skipped.
			if(out.length()>1){

				messages[messageCount] = out;
				messageCount++;
			}
    	}//big message
    	else{
 			
    		messages[messageCount] = in;
       		messageCount++;

    	}
    	
    }
    
    //func: we use this method to display buddy icons when they are available
    
    public void refreshAvatars(){

    	if(tableView.viewMode != 0){
  	     	return;//only while the roster is shown
     	}

      	int nRows           = peerRoster.size();

		if(nRows!=0){
		
	 	   Object[][] temp = new Object[nRows][2];

		   Image    icon;

		   int nn;
		   // Row height and first-column width start at 30 pixels and grow to fit the largest
		   // avatar; for example, avatars 48 and 24 pixels high give rows 48 pixels high.
		   int maxWidth = 30;
		   int maxHeight = 30;
	
		   for(nn=0;nn<nRows;nn++)
		   {
			   // Roster keys must be decimal seat numbers, since Integer.valueOf throws
			   // NumberFormatException otherwise.
			   int currentSeat = Integer.valueOf(peerRoster.keyAt(nn));
			   if(clientApi.getPeerAvatar(currentSeat)!=null){
				   if(clientApi.getPeerAvatar(currentSeat).getIconWidth() > maxWidth){
					   	maxWidth = clientApi.getPeerAvatar(currentSeat).getIconWidth();
				   }
				   if(clientApi.getPeerAvatar(currentSeat).getIconHeight() > maxHeight){
					   maxHeight = clientApi.getPeerAvatar(currentSeat).getIconHeight();
				   }
			   }
		   }
		   playerTable.setRowHeight(maxHeight);
		   playerTable.setRowSelectionAllowed(false);
		   
		   //get image icons
		   for(nn=0;nn<nRows;nn++)
		   {
			   int currentSeat = Integer.valueOf(peerRoster.keyAt(nn));
			   if(clientApi.getPeerAvatar(currentSeat)!=null)
			   {

				iconHolder[0] = clientApi.getPeerAvatar(currentSeat);
				int iconHeight = iconHolder[0].getIconHeight();
				int iconWidth = iconHolder[0].getIconWidth();		
						
				// Cropping at the full icon size copies the avatar into a new image through the
				// default toolkit before the skin wraps it as an icon.
				CropImageFilter f = new CropImageFilter(0, 0, iconWidth, iconHeight);
				new WeakReference<>(f);
				FilteredImageSource fil = new FilteredImageSource(iconHolder[0].getImage().getSource(), f);
				new WeakReference<>(fil);
				icon = Toolkit.getDefaultToolkit().createImage(fil);
				new WeakReference<>(icon);
				ImageIcon avatarIcon = skinApi.getUtility().createImageIcon(icon);
				new WeakReference<>(avatarIcon);
				temp[nn][0] = avatarIcon;
			   }
			   else{
			  	   // Peers without an avatar show the default seat avatar image.
			  	   temp[nn][0] = avatarImage.getIcon();
			   }

			   temp[nn][1] = peerRoster.valueAt(nn);
			   // Resets each roster row's background to white under the row-wide key, overriding
			   // any log color left at that index in the shared map.
			   cellRenderer.setColumnColor(nn,Color.WHITE);
			   TableColumn col = playerTable.getColumnModel().getColumn(0);
			   col.setPreferredWidth(maxWidth);  

		   }//per user

   		   avatarModel.setRows(temp);
	   	   playerTable.setVisible(true);

      }//nRows
      else{
		  Object[][] temp = new Object[][] {{"", ""}};
		  avatarModel.setRows(temp);
	   	  playerTable.setVisible(false);
      }//0 items

  	  playerTable.updateUI();
  	  
    }//refreshAvatars
    
              
    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so callers
     * need no checked-exception handling.
     */
    static Class scm$class$ (String x){
    	try{
    	return Class.forName(x);
    	}catch(ClassNotFoundException y){
    	throw new NoClassDefFoundError(y.getMessage());
    	}

    }//scm$class$    
}//CLASS
