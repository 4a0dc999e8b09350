/*
 * Builds a find dialog from a skin definition the first time it is needed, then shows it again and
 * again while keeping the user's options between openings. The constructors only store the
 * starting text, history and options, and ensureDialogCreated builds the components once on first
 * use. show opens it non-modal and reports each answer to the listener. showAndWait instead
 * returns one answer, either by a modal show on the event thread or, from another thread, by
 * blocking on this object's monitor until the hide handler clears showing. Button actions and the
 * Enter key both pass through parseAction to doFindNext or cancelDialog, and the component-hidden
 * handler is where waiters are woken and answers delivered.
 */
package com.zalrelix.common.dialog.find;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.GuiUtils;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceRadioButton;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import qnext.services.api.SkinAPI;

/**
 * Klasa <code>FindDlg</code> reprezentuje okno dialogowe <b>Wyszukaj</b>
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FindDlg implements ApplicationCallback
{
	// direction
	public static final int DIRECTION_FORWARD = 0;
	// Values stored in initialDirection and returned by getDirection.
	public static final int DIRECTION_BACKWARD = 1;
	// scope
	public static final int SCOPE_GLOBAL = 0;
	// Values for initialScope and getScope; the shorter constructors pass -1 instead, which hides
	// the scope and origin panels.
	public static final int SCOPE_SELECTED = 1;
	// origin
	public static final int ORIGIN_FROM_CURSOR = 0;
	// Values for initialOrigin and getOrigin; -1 from the shorter constructors hides these
	// options.
	public static final int ORIGIN_ENTIRE_SCOPE = 1;
	
	private InstanceLabel findLabel;
	private InstanceComboBox findCombo; 
	private InstanceCheckBox caseSensitiveBox;  
	private InstanceCheckBox wholeWordsBox;  
	private InstanceCheckBox regexBox;  
	private InstancePanel optionsPanel;
	private InstancePanel directionPanel;
	private InstancePanel scopePanel;
	private InstancePanel originPanel;
	private InstancePanel dummyPanel;
	
	private InstanceRadioButton forwardButton;
	private InstanceRadioButton backwardButton;
	private InstanceRadioButton globalButton;
	private InstanceRadioButton selectedButton;
	private InstanceRadioButton fromCursorButton;
	private InstanceRadioButton entireScopeButton;
	
	// Skin extension loaded by loadDialogSkin only when the frame is not yet known to the skin.
	private static final String FIND_DLG_XML = "find_dlg.xml";
	// IDS
	private static final String FIND_DIALOG_PANEL_ID = "IDF_FIND_DIALOG_PANEL";
	private static final String LABEL_FIND_WHAT = "Label.FindWhat";
	private static final String TEXT_EDIT_FIND = "TextEdit.Find";
	private static final String PANEL_OPTIONS = "Panel.Options";
	private static final String CHECKBOX_CASE_SENSITIVE = "CheckBox.CaseSensitive";
	private static final String CHECKBOX_WHOLE_WORDS = "CheckBox.WholeWords";
	private static final String CHECKBOX_REGULAR_EXPRESSIONS = "CheckBox.RegularExpressions";
	private static final String PANEL_DIRECTION = "Panel.Direction";
	private static final String RADIO_FORWARD = "RadioButton.Forward";
	private static final String RADIO_BACKWARD = "RadioButton.Backward";
	private static final String PANEL_SCOPE = "Panel.Scope";
	private static final String RADIO_GLOBAL = "RadioButton.Global";
	private static final String RADIO_SELECTED = "RadioButton.Selected";
	private static final String PANEL_ORIGIN = "Panel.Origin";
	private static final String RADIO_FROM_CURSOR = "RadioButton.FromCursor";
	private static final String RADIO_ENTIRE_SCOPE = "RadioButton.EntireScope";
	private static final String PANEL_DUMMY = "Panel.Dummy";
	private static final String BUTTON_CANCEL = "Button.Cancel";
	// Action ids compared with argv[2] in parseAction; FIND_NEXT is also sent by the Enter key
	// handler.
	private static final String FIND_NEXT = "FindNext";
	private static final String CANCEL = "Cancel";
	
	// messages		
	private static final String COMPONENT_MISSING_MESSAGE = "Find Dialog: Component missing";

	// answer results
	private static final int RESULT_FIND_NEXT = 0;
	// Codes held in result; it is reset to RESULT_CANCEL on every opening, so closing the window
	// by any means other than Find Next counts as a cancel.
	private static final int RESULT_CANCEL = 1;

	private final Component owner;
	private final String currentText;
	// Read only while the dialog is first built, to seed the combo box model.
	private String[] history;
	
	// Applied to the controls on every opening and overwritten by saveCurrentStates after each
	// Find Next, so a reopened dialog shows the user's last choices.
	private boolean initialCaseSensitive;  
	private boolean initialWholeWords;  
	private boolean initialRegex;
	private int initialDirection;
	private int initialScope;
	private int initialOrigin;
	
	// Set once the components are built; dispose clears it so the next opening builds them again.
	private boolean created = false;
	
	private final SkinAPI skinApi;
	private SkinDialog dialog;
	// False only while the dialog is open; deliverAnswer sends nothing once it is true.
	private boolean hidden = true;  
	private IFindDlgAnswerListener answerListener;
	// Set on each opening; only show passes true, so the two showAndWait paths never call the
	// listener.
	private boolean notifyListener;  
	// When false and the listener is notified, Find Next delivers an answer and leaves the dialog
	// open.
	private boolean hideOnFindNext = true;  
	private int result = RESULT_CANCEL;
	// True from opening until the hide handler runs; guarded by this.
	private boolean showing = false;

	// Uses the skin's frame 0 as owner and -1 for scope and origin, so the advanced options are
	// hidden.
	public FindDlg(SkinAPI api, String currentText, String[] history,
			boolean initialCaseSensitive, boolean initialWholeWords,
			boolean initialRegex, int initialDirection) throws HeadlessException {
		this(api, api.getFrame(0), currentText, history,
				initialCaseSensitive, initialWholeWords,
				initialRegex, initialDirection, -1, -1);  
	}

	public FindDlg(SkinAPI api, String currentText, String[] history,
			boolean initialCaseSensitive, boolean initialWholeWords,
			boolean initialRegex, int initialDirection, int initialScope,
			int initialOrigin) throws HeadlessException {
		this(api, api.getFrame(0), currentText, history,
				initialCaseSensitive, initialWholeWords,
				initialRegex, initialDirection, initialScope, initialOrigin);  
	}

	public FindDlg(SkinAPI api, Component owner, String currentText, String[] history,
			boolean initialCaseSensitive, boolean initialWholeWords, boolean initialRegex,
			int initialDirection) throws HeadlessException
	{
		this(api, owner, currentText, history, initialCaseSensitive, initialWholeWords,
				initialRegex, initialDirection, -1, -1);  
	}

	// Only stores its arguments; no Swing component is touched until the dialog is first needed.
	public FindDlg(SkinAPI api,
			Component owner, String currentText, String[] history,
			boolean initialCaseSensitive, boolean initialWholeWords,
			boolean initialRegex, int initialDirection,
			int initialScope, int initialOrigin) 
			throws HeadlessException
	{
		this.skinApi = api;
		this.owner = owner;
		this.currentText = currentText;
		this.history = history;
		this.initialCaseSensitive = initialCaseSensitive;
		this.initialWholeWords = initialWholeWords;
		this.initialRegex = initialRegex;
		this.initialDirection = initialDirection;
		this.initialScope = initialScope;
		this.initialOrigin = initialOrigin;
	}

	// Builds the dialog once. The skin must be loaded before the dialog is created, and
	// initComponents must run before any field below is used.
	@SuppressWarnings("deprecation")
	private void ensureDialogCreated()throws SkinException
	{
		if(false == created)
		{
			loadDialogSkin();
			dialog = GuiUtils.createSkinDialog(skinApi, this, owner, FIND_DIALOG_PANEL_ID, false/*modal*/, null);
			if(null == dialog) 
			{
				throw new SkinException(COMPONENT_MISSING_MESSAGE);
			}
			initComponents();
			// Set borders
			String optionsTitle = CommonResourceLoader.getString( skinApi, "IDS_FD_LABEL_OPTIONS" );
			optionsPanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), optionsTitle, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, findLabel.getFont(), findLabel.getForeground() ) );
			String directionTitle = CommonResourceLoader.getString( skinApi, "IDS_FD_LABEL_DIRECTION" );
			directionPanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), directionTitle, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, findLabel.getFont(), findLabel.getForeground() ) );
			// Connect radio buttons into groups
			ButtonGroup directionGroup = new ButtonGroup();
			directionGroup.add( forwardButton );
			directionGroup.add( backwardButton );
			// Check if advanced options should be added
			if( -1 != initialScope && -1 != initialOrigin )
			{
				// Add advanced options
				String scopeTitle = CommonResourceLoader.getString( skinApi, "IDS_FD_LABEL_SCOPE" );
				scopePanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), scopeTitle, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, findLabel.getFont(), findLabel.getForeground() ) );
				String originTitle = CommonResourceLoader.getString( skinApi, "IDS_FD_LABEL_ORIGIN" );
				originPanel.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), originTitle, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, findLabel.getFont(), findLabel.getForeground() ) );
				// Connect radio buttons into groups
				ButtonGroup scopeGroup = new ButtonGroup();
				scopeGroup.add( globalButton );
				scopeGroup.add( selectedButton );
				ButtonGroup originGroup = new ButtonGroup();
				originGroup.add( fromCursorButton );
				originGroup.add( entireScopeButton );
			}
			else
			{
				// Disable advanced options
				dummyPanel.getComponentBounds().setHeight( "0" );
				dummyPanel.setVisible( false );				
			}
			// Resize dialog window to its size
			Dimension dlgSize = dialog.getSize();
			dialog.getSkinContentPane().resizeComponents();
			InstanceButton reference = (InstanceButton)findComponent(BUTTON_CANCEL, InstanceButton.class);
			// add extra bottom offset
			int bottomOffset = CommonResourceLoader.getIntProperty(skinApi, "dlg.offset.bottom", 0);
			dlgSize.height += reference.getY() + reference.getHeight() + bottomOffset - __DLG_HEIGHT;
			dialog.setSize( dlgSize );
			// add "Enter" key detection 
			KeyListener enterListener = new KeyAdapter()
			{
				// Enter acts only while the popup is closed, so Enter inside the popup still picks
				// an item. Typed text is copied into the selection so selectedText sees it, and
				// then the same argv a skin action would send is passed to parseAction.
				public void keyPressed( java.awt.event.KeyEvent evt )
				{
					if( KeyEvent.VK_ENTER == evt.getKeyCode() )
					{
						if( false == findCombo.isPopupVisible() )
						{
							findCombo.setSelectedItem( findCombo.getEditor().getItem() );	// update selected item
							String[] argv = new String[ 3 ];
							argv[0] = "application";
							argv[1] = FIND_DIALOG_PANEL_ID;
							argv[2] = FIND_NEXT;
							parseAction( findCombo, argv, 3 );
						}
					}
				}
			};
			findCombo.getEditor().getEditorComponent().addKeyListener(enterListener);
			// A null history gives an empty model.
			DefaultComboBoxModel model = null != history ? new DefaultComboBoxModel( history ) : new DefaultComboBoxModel();
			findCombo.setModel( model );
			findCombo.setEditable(true);
			// append current item to the head of history list if not empty
			if( null != history && 0 != history.length )
			{
				// compareTo is called on each entry with currentText, so here both must be
				// non-null. A match anywhere in the list keeps currentText from being inserted
				// again.
				boolean found = false;
				for( int i=0; i<history.length; ++i )
				{
					if( 0 == history[i].compareTo( currentText ) )
					{
						found = true;
					}
				}
				if( false == found )
				{
					findCombo.insertItemAt( currentText, 0 );
				}
			}
			else
				findCombo.addItem( currentText );
			// update with current text
			findCombo.setSelectedItem( currentText );
			// add clean-up code
			ComponentListener adapter = new ComponentAdapter()
				{
					// Order matters: wakeWaiters releases a blocked showAndWait, and deliverAnswer
					// runs before hidden is set because it only sends while hidden is false.
					public void componentHidden( ComponentEvent evt )
					{
						wakeWaiters();
						deliverAnswer();
						hidden = true;
					}
				};
			dialog.addComponentListener( adapter );
			// commit dialog layout
			dialog.getSkinContentPane().revalidate();
			dialog.getSkinContentPane().repaint();
			created = true;
		}
	}
	
	// Ignores null or empty text. Otherwise it builds the dialog if needed and turns a skin
	// failure into IllegalStateException.
	public void setCurrentText( String currentText ) throws IllegalStateException
	{
		if( null != currentText && currentText.length() > 0 )
		{
			try {
				ensureDialogCreated();
			} catch (SkinException e) {
				e.printStackTrace();
				throw new IllegalStateException( e.getMessage() );
			}
			findCombo.setSelectedItem( currentText );
		}
	}

	// Any value other than the forward, global or from-cursor constant selects the opposite
	// button, so a -1 scope selects the selected-text button and a -1 origin selects entire scope.
	protected void setCurrentStates()
	{
		caseSensitiveBox.setSelected( initialCaseSensitive );
		wholeWordsBox.setSelected( initialWholeWords );
		regexBox.setSelected( initialRegex );
		if( DIRECTION_FORWARD == initialDirection )
			forwardButton.setSelected( true );
		else
			backwardButton.setSelected( true );
		if( SCOPE_GLOBAL == initialScope )
			globalButton.setSelected( true );
		else
			selectedButton.setSelected( true );
		if( ORIGIN_FROM_CURSOR == initialOrigin )
			fromCursorButton.setSelected( true );
		else
			entireScopeButton.setSelected( true );
		findCombo.requestFocus();
	}
	
	// Adds the chosen text to the top of the combo list when it is not already there, then copies
	// every control's state back into the initial fields.
	private void saveCurrentStates()
	{
		// save current text to the top of the history
		String newText = selectedText();
		if( null != newText && newText.length() > 0 )
		{
			DefaultComboBoxModel model = (DefaultComboBoxModel)findCombo.getModel();
			if( -1 == model.getIndexOf( newText ) )
				findCombo.insertItemAt( newText, 0 );
		}
		// save entry states
		initialCaseSensitive = caseSensitiveBox.isSelected();
		initialWholeWords = wholeWordsBox.isSelected();
		initialRegex = regexBox.isSelected();
		if( forwardButton.isSelected() )
			initialDirection = DIRECTION_FORWARD;
		else
			initialDirection = DIRECTION_BACKWARD;
		if( globalButton.isSelected() )
			initialScope = SCOPE_GLOBAL;
		else
			initialScope = SCOPE_SELECTED;
		if( fromCursorButton.isSelected() )
			initialOrigin = ORIGIN_FROM_CURSOR;
		else
			initialOrigin = ORIGIN_ENTIRE_SCOPE;
	}
	
	public void setAnswerListener( IFindDlgAnswerListener listener )
	{
		answerListener = listener;
	}
	
	public void setHideOnFindNext( boolean hideOnFindNext )
	{
		this.hideOnFindNext = hideOnFindNext;
	}

	// Marks hidden before hiding, so the hidden handler delivers nothing to the listener. The
	// dialog must already have been created.
	public void hide()
	{
		hidden = true;
		dialog.hide();
	}
	
	// Does nothing before the first build.
	public void dispose()
	{
		if( created )
		{
			hide();
			dialog.dispose();
			created = false;
		}
	}
	
	// Returns at once. Called off the event thread, it reposts itself to that thread, and there it
	// opens non-modal with listener notification on.
	@SuppressWarnings("deprecation")
	public void show() throws IllegalStateException
	{
		if( SwingUtilities.isEventDispatchThread() )
			// cannot wait for answer
			openDialog( false, true );
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					show();
				}
			});
		}
	}
	
	// Blocks until the dialog is closed and returns the result and text at that point.
	public FindDlgAnswer showAndWait() throws IllegalStateException
	{
		if( SwingUtilities.isEventDispatchThread()){
			return showAndWaitOnEventThread();
		}
		return showAndWaitOffEventThread();
	}

	// The modal show blocks until the dialog is hidden. Because notifyListener is false, result
	// still holds what doFindNext or cancelDialog set.
	private FindDlgAnswer showAndWaitOnEventThread() throws IllegalStateException
	{
		openDialog( true, false );
		
		dialog.setModal( false );
		return new FindDlgAnswer( result, selectedText() );
	}

	// Opens the dialog non-modal on the event thread and then waits on this object until the hide
	// handler clears showing. If the opening step is interrupted or fails, it returns the current
	// result straight away.
	private FindDlgAnswer showAndWaitOffEventThread() throws IllegalStateException
	{
		try 
		{
			SwingUtilities.invokeAndWait( new Runnable()
			{
				public void run()
				{
					openDialog( false, false );
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
			return new FindDlgAnswer( result, selectedText() );
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return new FindDlgAnswer( result, selectedText() );
		}
		
		synchronized(this)
		{
			try 
			{
				// The loop returns at once if the dialog was already hidden, and it waits again
				// after a wakeup while showing is still true. An interrupt ends the wait early.
				while( showing )
					this.wait();
			} catch (InterruptedException e) {
			}
		}
		return new FindDlgAnswer( result, selectedText() );
	}
	
	// Controls are reset from the initial fields on every opening. showing is set under the lock
	// before show, so a thread that waits afterwards cannot miss the state.
	private void openDialog( boolean waitForAnswer, boolean notifyListener ) throws IllegalStateException
	{
		try {
			ensureDialogCreated();
		} catch (SkinException e) {
			e.printStackTrace();
			throw new IllegalStateException( e.getMessage() );
		}
		setCurrentStates();		
		this.notifyListener = notifyListener;
		result = RESULT_CANCEL;
		hidden = false;
		synchronized(this)
		{
			showing = true;
		}
		dialog.setModal( waitForAnswer );
		dialog.show();
	}
	
	// Returns null when nothing is selected; the cast assumes every item is a String.
	private String selectedText()
	{
		return (String)findCombo.getSelectedItem();
	}
		
	// These getters read the live controls, so the dialog must have been created.
	public boolean isCaseSensitive()
	{
		return caseSensitiveBox.isSelected();
	}

	public boolean isWholeWords()
	{
		return wholeWordsBox.isSelected();
	}
	
	public boolean isRegularExpressions()
	{
		return regexBox.isSelected();
	}
	
	public int getDirection()
	{
		if( forwardButton.isSelected() )
			return DIRECTION_FORWARD;
		else
			return DIRECTION_BACKWARD;
	}
	
	// Returns -1 when neither button is selected.
	public int getScope()
	{
		if( globalButton.isSelected() )
			return SCOPE_GLOBAL;
		else if( selectedButton.isSelected() )
			return SCOPE_SELECTED;
		else
			return -1;
	}
	
	// Returns -1 when neither button is selected.
	public int getOrigin()
	{
		if( fromCursorButton.isSelected() )
			return ORIGIN_FROM_CURSOR;
		else if( entireScopeButton.isSelected() )
			return ORIGIN_ENTIRE_SCOPE;
		else
			return -1;
	}
	
	private void loadDialogSkin()
	{
		if( false == skinApi.getUtility().frameExists( FIND_DIALOG_PANEL_ID ) )
		{
			CommonResourceLoader.loadSkinExtension(skinApi, this, FIND_DLG_XML);
		}
	}
	
	// Looks up the id prefixed with the panel id and a dot, for example
	// IDF_FIND_DIALOG_PANEL.Button.Cancel. The class must match exactly, so a subclass of the
	// expected type is rejected.
	private  InstanceQuery findComponent( String componentId, Class type ) throws ClassCastException, SkinException
	{
		final InstanceQuery component = dialog.getSkinContentPane().findComponent(FIND_DIALOG_PANEL_ID + '.' + componentId, type);
		if(null == component)
			throw new SkinException( "Cannot find component: " + componentId );
		if( false == type.equals( component.getClass() ) )
			throw new ClassCastException( "Component id=" + componentId + "; Expected: " + type + "; found: " + component.getClass() );
		return component;
	}
	
	private InstanceCheckBox findCheckBox( String componentId ) throws ClassCastException, SkinException
	{
		return (InstanceCheckBox)findComponent( componentId, InstanceCheckBox.class );
	}
	
	private InstanceRadioButton findRadioButton( String componentId ) throws ClassCastException, SkinException
	{
		return (InstanceRadioButton)findComponent( componentId, InstanceRadioButton.class );
	}
	
	private InstancePanel findPanel( String componentId ) throws ClassCastException, SkinException
	{
		return (InstancePanel)findComponent( componentId, InstancePanel.class );
	}
	
	// Stops at the first component that is missing or of the wrong type; the fields already set
	// stay set.
	private void initComponents() throws SkinException 
	{
		findLabel = (InstanceLabel)findComponent( LABEL_FIND_WHAT, InstanceLabel.class );
		findCombo = (InstanceComboBox)findComponent( TEXT_EDIT_FIND, InstanceComboBox.class );
		caseSensitiveBox = findCheckBox( CHECKBOX_CASE_SENSITIVE );
		regexBox = findCheckBox( CHECKBOX_REGULAR_EXPRESSIONS );
		wholeWordsBox = findCheckBox( CHECKBOX_WHOLE_WORDS );
		forwardButton = findRadioButton( RADIO_FORWARD );
		backwardButton = findRadioButton( RADIO_BACKWARD );
		globalButton = findRadioButton( RADIO_GLOBAL );
		selectedButton = findRadioButton( RADIO_SELECTED );
		fromCursorButton = findRadioButton( RADIO_FROM_CURSOR );
		entireScopeButton = findRadioButton( RADIO_ENTIRE_SCOPE );
		
		optionsPanel = findPanel( PANEL_OPTIONS );
		directionPanel = findPanel( PANEL_DIRECTION );
		scopePanel = findPanel( PANEL_SCOPE );
		originPanel = findPanel( PANEL_ORIGIN );
		dummyPanel = findPanel( PANEL_DUMMY );
	}
	
	/**
	 * callback od jednego z komponentow
	 */
	public void parseAction( InstanceQuery query, String[] argv, int argsCount )
	{
		if( 0 != argv[1].compareTo( FIND_DIALOG_PANEL_ID ) )
		{
			return;
		}
		String id = argv[2];
		if( id.equals( FIND_NEXT ) )
		{
			doFindNext();
		}
		else if( id.equals( CANCEL ) )
		{
			cancelDialog();
		}
	}
	
	// Same as pressing Find Next; the dialog must have been created.
	public void performFindNext()
	{
		doFindNext();
	}

	protected String getFrameToken()
	{
		return FIND_DIALOG_PANEL_ID;
	}

	// Saves the options first so the next opening shows them. With hideOnFindNext false and a
	// notified listener, the answer is sent while the dialog stays open. Otherwise hiding it lets
	// the hidden handler send the answer and wake any waiter.
	private void doFindNext()
	{
		saveCurrentStates();
		result = RESULT_FIND_NEXT;
		if (hideOnFindNext || !notifyListener) {
			dialog.hide();
		}
		else {
			deliverAnswer();
		}
	}
	
	// The answer itself is produced by the hidden handler.
	private void cancelDialog()
	{
		result = RESULT_CANCEL;
		dialog.hide();
	}
	
	// After a delivery result goes back to RESULT_CANCEL. So if a Find Next is sent while the
	// dialog stays open, closing it later sends a cancel answer.
	private void deliverAnswer()
	{
		if( false == hidden )
		{
			if( null != answerListener && notifyListener)
			{
				FindDlgAnswer answer = new FindDlgAnswer( result, selectedText() );
				answerListener.performFindDlgAnswer( answer );
				result = RESULT_CANCEL;
			}
		}
	}
	
	// Clears showing under the monitor and wakes every thread waiting in
	// showAndWaitOffEventThread.
	private void wakeWaiters()
	{
		synchronized(this)
		{
			showing = false;
			this.notifyAll();
		}
	}
	
	// constant default values
	private static final int __DLG_HEIGHT = 100;

}
