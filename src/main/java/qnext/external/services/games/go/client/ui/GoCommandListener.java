/*
 * Turns changes in the board form's skin query into calls on the GoBoardListener held as target.
 * queryChanged compares the first name in the changed list with the fixed action names and calls
 * one listener method when it finds a match; an unknown name leads to no call.
 * GoBoardPanel.getBoardListener finds this listener among the form's builders to hand out its
 * target.
 */
package qnext.external.services.games.go.client.ui;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.base.ui.skin.SkinQueryListener;
import qnext.external.services.games.go.board.GoBoardListener;

public class GoCommandListener extends SkinQueryListener {

	private final static String passValue = "Pass";
	private final static String resignValue = "Resign";
	private final static String toggleSoundValue = "ToggleSound";
	private final static String playValue = "Play";
	private final static String finishGameValue = "FinishGame";
	private final static String clickValue = "Click";
	private final static String saveValue = "Save";

	private final static boolean enabledFlag = false;
	
	@Override
	protected void queryChanged(InstanceQuery query, Collection changedList) {

	    // Nothing is dispatched until a target has been set.
	    if (target == null) {
	        return;
	    }
	    
	    
		GoBoardListener listener = (GoBoardListener)target;
		
		// only the first changed property name is handled
		String propName = "";
		Iterator i = changedList.iterator();
		// An empty change list makes next throw; the exception is swallowed, so no listener method
		// is called.
		try {
			Object propNameObject = i.next();

			if (propNameObject.equals(passValue))
				listener.onRestart();
			else if (propNameObject.equals(resignValue))
				listener.onSave();
			else if (propNameObject.equals(playValue))
				listener.onNewGame();
			else if (propNameObject.equals(toggleSoundValue))
				listener.onToggleSound();
			else if(propNameObject.equals(clickValue)){
				listener.onButtonClick();
			}else if(propNameObject.equals(finishGameValue)){
				listener.onSkip();
			}else if(propNameObject.equals(saveValue)){
				listener.onLoad();
			}
			
		} catch (NoSuchElementException e) {
		}
	}

	@Override
	protected String getQueryPrefix() {
	    // Only queries under the Go client keys' listener prefix reach this listener.
	    return GoClientKeys.getInstance().getListenerPrefix();
	}
}
