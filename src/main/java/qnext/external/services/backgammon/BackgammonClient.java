/*
 * Runs the live backgammon board inside a host panel and passes network messages to it.
 * initializeClient builds a GameView on skin frame 1 from the service data, parseData hands each
 * message's text to the view's controller as a move, and closeClient shuts the controller down and
 * removes the frame's child template. The later methods read gameView, so they rely on a
 * successful initialization.
 */
package qnext.external.services.backgammon;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

public class BackgammonClient extends DefaultClient implements ActionListener
{
	GameView gameView = null;

	public BackgammonClient()
	{
	}

	@Override
	public String getName()
	{
		return "Qnext Backgammon Client";
	}

	@Override
	public String getIdentification()
	{
		return "PLBACKGAMMONCLNT";
	}

	@Override
	public String getVersion()
	{
		return "02.03.00.12";
	}

	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension(650, 420);
	}

	@Override
	public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor service)
	{
		super.initializeClient(node, panel, service);
		// A null descriptor or any exception while building the view returns false; the exception
		// is printed.
		if (service != null)
		{
			try
			{
				gameView = new GameView(api, api.skin.getSkinFrame(1), panel, api.skin, node, service.getData(), false);
				@SuppressWarnings("unused")
				WeakReference<GameView> viewRef = new WeakReference<GameView>(gameView);
				return true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void closeClient()
	{
		// Stops the game-loop, move and roll timers before saving, and skips the odds update and
		// idle marking when no game controller exists.
		super.closeClient();
		gameView.controller.gameLoopTimer.stop();
		gameView.controller.moveTimer.stop();
		gameView.controller.rollTimer.stop();
		if (gameView.controller.gameController != null)
			gameView.controller.gameController.updateOdds(true, false);
		gameView.controller.accountStore.save();
		if (gameView.controller.gameController != null)
			gameView.controller.gameController.markIdle();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(1), component);
	}

	@Override
	public boolean parseData(BroadcastNode node, Object data)
	{
		gameView.controller.applyMove(data.toString());
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		InstanceMenuItem item = (InstanceMenuItem) evt.getSource();

		System.err.println("Menu item: " + api.skin.getSkin().skinMenu.getMenuItemID(item));
	}

	/**
	 * Passes this object as the listener, so clicks on the item reach actionPerformed, which only
	 * logs the item's ID.
	 */
	private InstanceMenuItem createMenuItem(JComponent parent, String name, int item)
	{
		return api.skin.getSkin().skinMenu.constructMenuItem(name, "???", this, parent, item);
	}
}
