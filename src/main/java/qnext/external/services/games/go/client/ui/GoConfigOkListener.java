/*
 * Calls applyProfile on the GoNewGameListener target when the first changed name of a query under
 * the bare PLGOCFG prefix is Ok; other names are ignored.
 */
package qnext.external.services.games.go.client.ui;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.base.ui.skin.SkinQueryListener;
import qnext.external.services.games.go.board.setup.GoNewGameListener;
import qnext.external.services.util.logging.ErrorLogger;

public class GoConfigOkListener extends SkinQueryListener {

	private final static String okValue = "Ok";

	@Override
	protected void queryChanged(InstanceQuery query, Collection changedList) {

		GoNewGameListener listener = (GoNewGameListener)target;
		
		// only the first changed property name is checked
		Iterator i = changedList.iterator();
		try {
			if (i.next().equals(okValue)) {
				listener.applyProfile();
			}
		} catch (NoSuchElementException e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	protected String getQueryPrefix() {
	    return GoConfigKeys.prefix;
	}
	
}
