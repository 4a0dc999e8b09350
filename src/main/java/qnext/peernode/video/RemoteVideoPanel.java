/*
 * Binds one remote slot of a skinned conference window to a ContactView, finding its components by
 * key prefixes followed by the slot number. Any component may be missing and is null-checked
 * before use. The volume slider stores a per-peer level and the toggle stores the force-off flag,
 * each followed by syncClientThread. A StatusPanel shows an icon and text under imageKey and
 * statusKey. The player's visual component is added to the video panel on the UI thread, and
 * resetToDefault removes it again.
 */
package qnext.peernode.video;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceToggleIcon;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.services.api.PeerMenuAPI;

public final class RemoteVideoPanel extends ContactView
{
	// skin info
	private static final String videoPrefix = "PN_VIDEO.remote.video.";
	private static final String labelPrefix = "PN_VIDEO.remote.label.";
	private static final String statusPrefix = "PN_VIDEO.remote.status.";
	private static final String imagePrefix = "PN_VIDEO.remote.image.";
	private static final String imageStatusPrefix = "Conf.Image.Status.";

	private InstancePanel videoPanel;
	private InstanceLabel textLabel;
	private String imageKey;
	private String statusKey;
	private InstanceSlider volumeSlider;
	private InstanceQuery closeControl;
	private InstanceToggleIcon volumeIcon;

	protected PlayerControl player = null;

	final String[] keys;

	protected RemoteVideoPanel(SkinDialog window, int thisID)
	{
	    videoPanel = (InstancePanel)window.getSkinContentPane().findComponent(videoPrefix + thisID);

		textLabel = (InstanceLabel)window.getSkinContentPane().findComponent(labelPrefix + thisID, InstanceLabel.class);

		closeControl = window.getSkinContentPane().findComponent("PN_VIDEO.close." + thisID);

		volumeSlider = (InstanceSlider)window.getSkinContentPane().findComponent("PN_VIDEO.volume." + thisID, InstanceSlider.class);
		volumeIcon = (InstanceToggleIcon)window.getSkinContentPane().findComponent("PN_VIDEO.volumeIcon." + thisID);
		
		if (volumeSlider != null)
		{
			volumeSlider.addChangeListener(new ChangeListener()
			{
				// Moving the slider leaves full screen when force-off is set, stores the level for
				// peerId, and deselects the toggle.
				public void stateChanged(ChangeEvent evt)
				{
					//disable full screen mode
					if (VideoManager.getInstance().getConfig().isForceOff())
					{
						VideoManager.getInstance().getActiveWindow().setFullScreen(false);
					}
					//set peer volume
					VideoManager.getInstance().getConfig().setLevel(peerId, volumeSlider.getValue());
					syncClientThread();
					
					//turning off muting feature
					if (volumeIcon != null && volumeIcon.isSelected())
						volumeIcon.setSelected(false);
				}
			});
		}
		if (volumeIcon != null)
		{
			volumeIcon.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The toggle's selected state is stored directly as the force-off setting.
					VideoManager.getInstance().getConfig().setForceOff(volumeIcon.isSelected());
					syncClientThread();
				}
			});
		}

		//setup status component

		imageKey = imagePrefix + thisID;
		statusKey = statusPrefix + thisID;
		keys = new String[] { imageKey, statusKey };

		// Numeric statuses are shown as the text returned by getStatusText.
		statusComponent = new StatusPanel (window, keys, Color.RED, Color.BLACK)
		{
			@Override
			public String formatNumber(Integer status)
			{
				return getStatusText(status);
			}
		};

		statusComponent.setIdleDelay(3000);
		statusComponent.setBlinkCount(0);

		statusComponent.setTooltipsEnabled(false);
		statusComponent.setQueueLimit(0);

		// BorderLayout is required because onCallbackSet adds the video component at
		// BorderLayout.CENTER.
		if (videoPanel != null)
			videoPanel.getBaseComponent().setLayout(new BorderLayout());
	}

	/**
	 * returns the panel component, used for adding the player component.
	 */
	protected InstanceQuery getVideoPanel()
	{
	    return videoPanel;
	}

	/**
	 * sets the conference (or peer's name, if in conference)
	 * When set, this is displayed in the label.
	 */
	@Override
	public void setConferenceName(final String name)
	{
		Toolbox.invokeLater(new Runnable()
		{
		    public void run()
		    {
		        // A null name leaves conferenceName and the label unchanged.
		        if (name != null && textLabel != null)
		        {
		        	conferenceName = name;
		            textLabel.setText(conferenceName);
		        }
		    }
		});
	}


	@Override
	public void setStatus(int status)
	{
		super.setStatus(status);

		// Without a status icon, the avatar is shown in its place.
		if (statusIcon == null)
		{
		    statusIcon = avatar;
		}

		// Status 8 adds 0x40 to the base 42, giving 106. The text always gets 0x80 on top, giving
		// 170 or 234.
		int flags = 42;

		if (status == 8)
		{
		    flags |= 0x40;
		}

		statusComponent.showIcon
		    (imageKey, statusIcon, flags);

		statusComponent.showText
		    (statusKey, statusLabel, "", "",
		     (flags | 0x80));
	}

	/**
	 * Stores the player and adds its visual component to the video panel.
	 */
	@Override
	public void onCallbackSet(PlayerControl callback)
	{
	    // Stored before the panel check, so applyFocus and setVolume callers can use the player
	    // even without a video panel.
	    player = callback;
	    if (videoPanel == null)
	    {
	        return;
	    }
		Toolbox.invokeLater(new Runnable()
		{
		    public void run()
		    {
				// Reads the field when the UI task runs, so a player replaced in the meantime is
				// the one whose component gets added.
				Component comp = player.getVisualComponent();
				if (comp != null)
				{
		            videoPanel.getBaseComponent().add(comp, BorderLayout.CENTER);
		            videoPanel.getBaseComponent().validate();
				}
			}
		});
	}

	@Override
	public void applyFocus(boolean canSee)
	{
		super.applyFocus(canSee);
		if(player == null)
			return;
		// Acts only when isUnset returns false: true stops playback, false starts it.
		if(!isUnset())
		{
			if(canSee)
				player.stop();
			else
				player.start();
		}
	}

	@Override
	public void onDispose()
	{
		PeerMenuAPI peerMenu = VideoManager.getInstance().getPeerMenu();

		boolean callActive = VideoManager.getInstance().getConferenceController().isCallActive();

		// For the client-thread peer the volume controls are hidden and their enabled state is
		// left as is. For others they are shown, and enabled only when peerId is not -1.
		boolean isClientThread = peerId == peerMenu.getClientThreadID();
		boolean peerSet = peerId != -1;
		boolean voiceControlsActive = !isClientThread;

		if (volumeSlider != null)
		{
			volumeSlider.setVisible(voiceControlsActive);
			if (!isClientThread)
				volumeSlider.setEnabled(peerSet);
		}
		if (volumeIcon != null)
		{
			volumeIcon.getBaseComponent().setVisible(voiceControlsActive);
			if (!isClientThread)
				volumeIcon.getBaseComponent().setEnabled(peerSet);
		}
		if (closeControl != null)
		{
			// The close control shows only during an active call, for a set peer that is not the
			// client thread.
			closeControl.getBaseComponent().setVisible(callActive && (peerId != -1) && !isClientThread);
		}
	}

	@Override
	public void setCallback(PlayerControl callback)
	{
		super.setCallback(callback);

		// The level is read on the calling thread; the final copy is applied to the slider later
		// on the UI thread.
		final int volume = VideoManager.getInstance().getConfig().getLevel(peerId);
		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				if(volumeSlider != null)
					volumeSlider.setValue(volume);
			}
		});
	}

	@Override
	public boolean resetToDefault()
	{
		// When the superclass handles the reset, the method returns true and leaves panel and
		// label alone. Otherwise both are cleared on the UI thread.
		if(super.resetToDefault())
			return true;
		
	    Toolbox.invokeLater(new Runnable()
        {
            public void run()
            {
            	if(videoPanel != null)
                   videoPanel.getBaseComponent().removeAll();
	            if(textLabel != null)
				   textLabel.setText("");
            }
        });
		return false;
	}

	@Override
	protected String getStringKeyPrefix(int index)
	{
		// Index 1 maps to the status-image prefix; every other index uses the inherited mapping.
		if(index == 1)
			return imageStatusPrefix;
		return super.getStringKeyPrefix(index);
	}

	public Component[] getComponents()
	{
		// The result parallels keys: element 0 is looked up by the image key, element 1 by the
		// status key.
		Component[] components = new Component[keys.length];
		for (int i = 0; i < components.length; i++)
		{
			components[i] = ((StatusPanel) statusComponent).findComponent(keys[i]);
		}
		return components;
	}
}
