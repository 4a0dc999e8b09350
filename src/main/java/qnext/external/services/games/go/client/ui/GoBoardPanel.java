package qnext.external.services.games.go.client.ui;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;

import qnext.external.services.base.ui.skin.ComponentKeys;
import qnext.external.services.base.ui.skin.SkinPanel;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.games.go.common.GoGameInfo;

/**
 * Skinned Go board view. It holds the skin components, the button states, the player labels and
 * the grid geometry used to place stones.
 */
public final class GoBoardPanel extends SkinPanel {
	
	/**
	 * Shared by all panels, so each addChildTemplate call gets a counter value not used before in
	 * this process.
	 */
	private static int frameCounter = 0;
	
	private InstanceLabel blackPlayerNameLabel;
	private InstanceLabel whitePlayerNameLabel;
	private InstanceLabel statusLabel;
	private InstanceLabel rulesLabel;
	private InstanceLabel komiLabel;
	private InstanceLabel whitePlayerPointsLabel;
	private InstanceLabel blackPlayerPointsLabel;
	private InstanceTable observersTable;
	private InstanceTable moveHistoryTable;
	private InstancePanel boardPanel;
	private InstanceImage boardFrameImage;
	private InstancePanel gridPanel;
	private InstancePanel paintPanel;
	private InstancePanel vCoordinatesPanel;
	private InstancePanel hCoordinatesPanel;
	private InstanceTextField notificationsField;
	private InstanceImage blackTerritoryImage;
	private InstanceImage whiteTerritoryImage;
	private InstanceImage blackStoneImage;
	private InstanceImage whiteStoneImage;
	private InstanceImage blackStoneDeadImage;
	private InstanceImage whiteStoneDeadImage;
	private InstanceImage blackStoneLastImage;
	private InstanceImage whiteStoneLastImage;
	private Icon avatarIcon;
	private ComponentAdapter resizeListener;

	
	private boolean passEnabled = false;
	private boolean resignEnabled = false;
	private boolean playEnabled = false;
	private boolean finishGameEnabled = false;
	private boolean soundToggleEnabled = false;
	
	private String currentBoardName;
	
	
	/**
	 * Loads controls from the actual skin.
	 */
	@Override
	protected void loadComponents() {
		super.loadComponents();
		
		// Every lookup here casts componentKeys to GoClientKeys, so the keys in use must be of
		// that type.
		komiLabel = (InstanceLabel) findComponent(((GoClientKeys)componentKeys).komiLabel);
		rulesLabel = (InstanceLabel) findComponent(((GoClientKeys)componentKeys).rulesLabel);
		whitePlayerNameLabel = (InstanceLabel) findComponent(((GoClientKeys)componentKeys).whitePlayerNameLabel);
		blackPlayerNameLabel = (InstanceLabel) findComponent(((GoClientKeys)componentKeys).blackPlayerNameLabel);
		whitePlayerPointsLabel = (InstanceLabel) findComponent(((GoClientKeys)componentKeys).whitePlayerPointsLabel);
		blackPlayerPointsLabel = (InstanceLabel) findComponent(((GoClientKeys)componentKeys).blackPlayerPointsLabel);
		statusLabel = (InstanceLabel) findComponent(((GoClientKeys)componentKeys).statusLabel);
		observersTable = (InstanceTable) findComponent(((GoClientKeys)componentKeys).observersTable);
		moveHistoryTable = (InstanceTable) findComponent(((GoClientKeys)componentKeys).moveHistoryTable);
		boardPanel = (InstancePanel) findComponent(((GoClientKeys)componentKeys).boardPanel);
		boardFrameImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).boardFrameImage);
		gridPanel = (InstancePanel) findComponent(((GoClientKeys)componentKeys).gridPanel);
		paintPanel = (InstancePanel) findComponent(((GoClientKeys)componentKeys).paintPanel);
		vCoordinatesPanel = (InstancePanel) findComponent(((GoClientKeys)componentKeys).vCoordinatesPanel);
		hCoordinatesPanel = (InstancePanel) findComponent(((GoClientKeys)componentKeys).hCoordinatesPanel);
		notificationsField = (InstanceTextField) findComponent(((GoClientKeys)componentKeys).notificationsField);
		blackTerritoryImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).blackTerritoryImage);
		whiteTerritoryImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).whiteTerritoryImage);
		blackStoneImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).blackStoneImage);
		whiteStoneImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).whiteStoneImage);
		blackStoneDeadImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).blackStoneDeadImage);
		whiteStoneDeadImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).whiteStoneDeadImage);
		blackStoneLastImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).blackStoneLastImage);
		whiteStoneLastImage = (InstanceImage) findComponent(((GoClientKeys)componentKeys).whiteStoneLastImage);
		
		// Only the avatar's icon is kept, not the image component.
		avatarIcon = ((InstanceImage)findComponent(((GoClientKeys)componentKeys).avatarImage)).getIcon();
		
		resizeListener = new BoardResizeListener();
		// Run once by hand with a null event, so the frame bounds fit the current size before any
		// real event. componentResized never reads the event.
		resizeListener.componentShown(null);
		boardPanel.addComponentListener(resizeListener);
	}

	protected String getResourcePath() {
		return GoGameInfo.getInstance().getSkinDirectory();
	}

	public ComponentKeys getClientKeys() {
		return componentKeys;
	}

	/** The target of the form's command listener: the board's controller. */
	public Object getBoardListener() {
		for (int i = 0; i < builder.size(); i++) {
			if (builder.get(i) instanceof GoCommandListener) {
				return ((GoCommandListener) builder.get(i)).getTarget();
			}
		}
		return null;
	}

	public boolean canPass() {
		return passEnabled;
	}

	/** The game keeps no moves to take back. */
	public boolean canUndo() {
		return false;
	}

	/** The game has no hints to give. */
	public boolean canHint() {
		return false;
	}

	public boolean canScore() {
		return finishGameEnabled;
	}

	/** Marked stones are always shown. */
	public boolean isMarksHidden() {
		return false;
	}

	/** The skin table the move list is shown in. */
	public InstanceTable getMoveListPanel() {
		return moveHistoryTable;
	}

	public java.awt.Font getMoveListStyle() {
		return moveHistoryTable.getFont();
	}

	public javax.swing.ListSelectionModel getSelectionModel() {
		return observersTable.getSelectionModel();
	}

	/**
	 * Provides the default keys for the GUI components.
	 */
	@Override
	protected ComponentKeys getDefaultKeys() {
		return GoClientKeys.getInstance();
	}

	/**
	 * Sets the player on move.
	 */
	public void setPlayerOnMove(String playerName) {
		//refresh only when the value has changed
		if (true == setProperty(GoClientKeys.playerOnMoveProperty, playerName)) {
			refresh();
		}
	}
	
	/**
	 * Sets whether pass button will be enabled.
	 */
	public void setPassEnabled(boolean enabled) {
		// The field is stored even when the property does not change, so the getter always
		// reflects the last call.
		passEnabled = enabled;
		setPropertyAndRefresh(GoClientKeys.passButtonEnabledProperty, enabled);
	}

	/**
	 * Sets whether resign button will be enabled.
	 */
	public void setResignEnabled(boolean enabled) {
		resignEnabled = enabled;
		setPropertyAndRefresh(GoClientKeys.resignButtonEnabledProperty, enabled);
	}

	/**
	 * Sets whether play button will be enabled.
	 */
	public void setPlayEnabled(boolean enabled) {
		playEnabled = enabled;
		setPropertyAndRefresh(GoClientKeys.playButtonEnabledProperty, enabled);
	}

	/**
	 * Sets whether finish game button will be enabled.
	 */
	public void setFinishGameEnabled(boolean enabled) {
		finishGameEnabled = enabled;
		setPropertyAndRefresh(GoClientKeys.finishGameButtonEnabledProperty, enabled);
	}

	/**
	 * Sets whether sound toggle button will be enabled.
	 */
	public void setSoundToggleEnabled(boolean enabled) {
		soundToggleEnabled = enabled;
		setPropertyAndRefresh(GoClientKeys.soundToggleButtonEnabledProperty, enabled);
	}

	/**
	 * Sets whether sound toggle button will be selected.
	 */
	public void setSoundToggleSelected(boolean enabled) {
		setPropertyAndRefresh(GoClientKeys.soundToggleButtonSelectedProperty, enabled);
	}
	
	/**
	 * @return Observers table.
	 */
	public InstanceTable getObserversTable() {
		return observersTable;
	}
	
	/**
	 * @return Notifications field.
	 */
	public InstanceTextField getNotificationsField() {
		return notificationsField;
	}
	
	/**
	 * @return Move history table.
	 */
	public InstanceTable getMoveHistoryTable() {
		return moveHistoryTable;
	}
	
	/**
	 * @return Paint panel placed on the grid.
	 */
	public InstancePanel getGridPanel() {
    	return paintPanel;
	}
	/**
     * @return Vertical axis panel.
     */
	public InstancePanel getVCoordinatesPanel(){
	    return vCoordinatesPanel;
	}

    /**
     * @return Horizontal axis panel.
     */
	public InstancePanel getHCoordinatesPanel(){
	    return hCoordinatesPanel;
	}

	/**
	 * @return Black territory image.
	 */
	public InstanceImage getBlackTerritoryImage() {
		return blackTerritoryImage;
	}

	/**
	 * @return White territory image.
	 */
	public InstanceImage getWhiteTerritoryImage() {
		return whiteTerritoryImage;
	}

	/**
	 * @return Black stone image.
	 */
	public InstanceImage getBlackStoneImage() {
		return blackStoneImage;
	}

	/**
	 * @return White stone image.
	 */
	public InstanceImage getWhiteStoneImage() {
		return whiteStoneImage;
	}

	/**
	 * @return Dead black stone image.
	 */
	public InstanceImage getBlackStoneDeadImage() {
		return blackStoneDeadImage;
	}

	/**
	 * @return Dead white stone image.
	 */
	public InstanceImage getWhiteStoneDeadImage() {
		return whiteStoneDeadImage;
	}

	/**
	 * @return Last placed black stone image.
	 */
	public InstanceImage getBlackStoneLastImage() {
		return blackStoneLastImage;
	}

	/**
	 * @return Last placed white stone image.
	 */
	public InstanceImage getWhiteStoneLastImage() {
		return whiteStoneLastImage;
	}
	
	/**
	 * @return True if the button is enabled.
	 */
	public boolean isPassEnabled() {
		return passEnabled;
	}

	/**
	 * @return True if the button is enabled.
	 */
	public boolean isResignEnabled() {
		return resignEnabled;
	}

	/**
	 * @return True if the button is enabled.
	 */
	public boolean isPlayEnabled() {
		return playEnabled;
	}

	/**
	 * @return True if the button is enabled.
	 */
	public boolean isFinishGameEnabled() {
		return finishGameEnabled;
	}

	/**
	 * @return True if the button is enabled.
	 */
	public boolean isSoundToggleEnabled() {
		return soundToggleEnabled;
	}
	
	/**
	 * Read from the skin property, not a field. Any value other than "true" (any case), including
	 * a missing property, yields false.
	 */
	public boolean isSoundToggleSelected() {
		
		return Boolean.valueOf(getProperty(GoClientKeys.soundToggleButtonSelectedProperty));
	}
	
	/**
	 * Sets name of the black player accordingly to the specified string.<br>
	 * 
	 * @param txt the desired name
	 */
	public void setBlackPlayerName(String txt) {
		fitLabelText(blackPlayerNameLabel, txt);
	}
	
	/**
	 * Sets name of the white player accordingly to the specified string.<br>
	 * 
	 * @param txt the desired name
	 */
	public void setWhitePlayerName(String txt) {
		fitLabelText(whitePlayerNameLabel, txt);
	}
	
	/**
	 * Sets text in the status label.
	 * 
	 * @param txt text of the status
	 */
	public void setStatus(String txt) {
		fitLabelText(statusLabel, txt);
	}
	
	/**
	 * Sets text in the rules label.
	 * 
	 * @param txt text of the rules
	 */
	public void setRules(String txt) {
		fitLabelText(rulesLabel, txt);
	}
	
	/**
	 * Sets text in the komi label.
	 * 
	 * @param txt text of the komi
	 */
	public void setKomi(String txt) {
		fitLabelText(komiLabel, txt);
	}
	
	/**
	 * Sets points of the white player to the specified string.<br>
	 * 
	 * @param txt points of the white player
	 */
	public void setWhitePoints(String txt) {
		fitLabelText(whitePlayerPointsLabel, txt);
	}
	/**
	 * Sets points of the black player to the specified string.<br>
	 * 
	 * @param txt points of the black player
	 */
	public void setBlackPoints(String txt) {
		fitLabelText(blackPlayerPointsLabel, txt);
	}
	/**
	 * Sets text to the specified label accordingly to it's width.
	 * 
	 * @param label the label
	 * @param txt the text
	 * @throws NullPointerException if <code>txt</code> is a null reference
	 */
	private void fitLabelText(InstanceLabel label, String txt) {
		if (null == txt) {
		    throw new NullPointerException("Cannot set null txt!");
		}

		//compare to max width, cut the ending if necessary
		FontMetrics fontMetrics = getRootComponent().getFontMetrics(getTextFont());
		// Example: if 10 characters are too wide and 6 fit, the loop cuts to 8 and then to 6. The
		// last three of those are then replaced, giving 3 characters plus "...".
		if (fontMetrics.stringWidth(txt) > label.getWidth()) { //txt too long?
			//cut the txt such that it fits the label
			while (fontMetrics.stringWidth(txt) > label.getWidth()) {
				// Two characters are dropped per pass, so the cut can go one character further
				// than needed.
				txt = txt.substring(0, Math.max(0, txt.length() - 2));		
			}
			//add the dots at the ending of the txt
			txt = txt.substring(0, Math.max(0, txt.length() - 3)).concat("...");
		}

		label.setText(txt);
	}

	/**
	 * Write the value and refresh screen if need.
	 * 
	 * @param propName name of the property
	 * @param propVal value of the property
	 */
	private void setPropertyAndRefresh(String propName, boolean propVal) {
		// Refreshes only when setProperty reports a change, so repeating the same value does not
		// refresh.
		if (true == setProperty(propName, String.valueOf(propVal))) {
			refresh();
		}
	}
	
	/**
	 * Only sizes 9, 13 and 19 are accepted, each with its own board template name. Any other size
	 * throws IllegalArgumentException.
	 */
	public void setBoardSize(int size) {
		String boardName;
		switch (size) {
			case 9:
				boardName = "PLGOCLNTBoard9";
				break;
			case 13:
				boardName = "PLGOCLNTBoard13";
				break;
			case 19:
				boardName = "PLGOCLNTBoard19";
				break;
			default:
				throw new IllegalArgumentException("Illegal board size!");
		}
		
		// load the board skin on first use
		if (!getSkinManager().getSkin().frameExists(boardName)) {
			String skinPath = GoGameInfo.getInstance().getSkinDirectory();
			// The path is skinPath, "/", boardName and ".xml", for example
			// "skins/PLGOCLNTBoard9.xml" for directory "skins". The capacity is only a hint, and
			// the buffer grows as needed.
			StringBuffer sb = new StringBuffer(skinPath.length() + (boardName+"xml").length() + 1);
			sb.append(skinPath);
			sb.append('/');
			sb.append(boardName);
			sb.append(".");
			sb.append("xml");

			getSkinManager().loadSkinExtension(this, sb.toString(), skinPath);
		}
		
		SkinFrame skinFrame = getSkinHost();
		// The previous template is removed before the new one is added. paintPanel is added back
		// so it stays on the grid after the removal.
		if (currentBoardName != null) {
			try {
				getSkinManager().getSkin().utility.removeChildTemplate(skinFrame, gridPanel, false);
				gridPanel.add(paintPanel);
			} catch (NullPointerException e) {
				currentBoardName = null;
			}
		}
		// currentBoardName names the template now on the grid. It is null when adding fails, so
		// the next call skips removal.
		if (getSkinManager().getSkin().utility.addChildTemplate(skinFrame, null, boardName, gridPanel, frameCounter++)) {
			currentBoardName = boardName;
		} else {
			currentBoardName = null;
		}
		
	}
	
	public int getMoveNumColumnWidth() {
		// A missing or non-numeric skin property throws NumberFormatException.
		String moveNumColumnWidthStr = serviceContext.getServicesApi().getUtility().getSkin().getProperty(GoClientKeys.moveNumColumnWidthProperty);
		return Integer.parseInt(moveNumColumnWidthStr);
	}
	
	public Icon getAvatarIcon() {
		return avatarIcon;
	}
	
	/**
	 * Pixels between grid lines are the span less 2, divided by the gaps, in integer division.
	 * Example: width 380 and size 19 give span 360, so 358 / 18 = 19. Size must be at least 2.
	 */
	public int getHorizontalSpacing(int size) {
		return (getHorizontalSpan(size) - 2) / (size - 1);
	}
	
	public int getVerticalSpacing(int size) {
		return (getVerticalSpan(size) - 2) / (size - 1);
	}
	
	/**
	 * The first column sits half a cell in, plus half the pixels left over after integer spacing.
	 * Example: width 380 and size 19 give 380 / 38 = 10, plus (360 - 344) / 2 = 8, so x is 18.
	 */
	public int getColumnX(int size) {
		return	gridPanel.getWidth() / (size * 2)
				+ (getHorizontalSpan(size) - (getHorizontalSpacing(size) * (size - 1) + 2)) / 2;
	}
	
	public int getRowY(int size) {
		return	gridPanel.getHeight() / (size * 2)
				+ (getVerticalSpan(size) - (getVerticalSpacing(size) * (size - 1) + 2)) / 2;
	}
	
	/**
	 * Grid width less one cell, truncated. Example: width 380 and size 19 give 380 - 20 = 360.
	 */
	private int getHorizontalSpan(int size) {
		return (int) (gridPanel.getWidth() - ((double) gridPanel.getWidth() / (double) size));
	}
	
	private int getVerticalSpan(int size) {
		return (int) (gridPanel.getHeight() - ((double) gridPanel.getHeight() / (double) size));
	}
	
	/**
	 * Switches the board frame bounds between the wide and the tall layout.
	 */
	private class BoardResizeListener extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent e) {
			int width = boardPanel.getWidth();
			int height = boardPanel.getHeight();

			ComponentBounds componentBounds = boardFrameImage.getComponentBounds();
			Skin skin = serviceContext.getServicesApi().getUtility().getSkin();
			// A square or taller panel takes the HGEW bounds.
			if (width > height) {
				componentBounds.setX(skin.getProperty(GoClientKeys.wghXProperty));
				componentBounds.setY(skin.getProperty(GoClientKeys.wghYProperty));
				componentBounds.setWidth(skin.getProperty(GoClientKeys.wghWidthProperty));
				componentBounds.setHeight(skin.getProperty(GoClientKeys.wghHeightProperty));
			} else {
				componentBounds.setX(skin.getProperty(GoClientKeys.hgewXProperty));
				componentBounds.setY(skin.getProperty(GoClientKeys.hgewYProperty));
				componentBounds.setWidth(skin.getProperty(GoClientKeys.hgewWidthProperty));
				componentBounds.setHeight(skin.getProperty(GoClientKeys.hgewHeightProperty));
			}
			
			// Component resizing is queued with SwingHelper.invokeLater rather than run inside
			// this callback.
			SkinUtils.invokeLater(new Runnable() {
				public void run() {
					getWindow().resizeComponents();					
				}
			});
		}
		
		@Override
		public void componentShown(ComponentEvent e) {
			// Showing the panel makes the same bounds choice as a resize.
			componentResized(e);
		}
	}
}
