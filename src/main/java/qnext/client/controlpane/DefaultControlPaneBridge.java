/*
 * Gives a do-nothing implementation of the skin control pane bridge. initialize reports false,
 * getInitialFocus returns null and every other callback is empty, so subclasses override only the
 * calls they need.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinControlPanel;

public class DefaultControlPaneBridge implements SkinControlPaneBridge
{
	public DefaultControlPaneBridge()
	{
	}
	
	/* SkinControlPaneBridge */
	public InstanceQuery getInitialFocus()
	{
		return null;
	}

	public boolean initialize( SkinControlPanel controlPanel, FrameTemplate template ) 
	{
		return false;
	}

	public void parseAction( InstanceQuery btn, String[] mainPath, int mainIndex )
	{
	}
	
	public void hide()
	{
	}
	
	public void show()
	{
	}
	
	public void activate()
	{
	}

	public void deactivate()
	{
	}
}
