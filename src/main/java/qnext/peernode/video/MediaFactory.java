package qnext.peernode.video;

import com.sun.media.rtp.RTPSessionMgr;

import java.awt.Color;
import java.io.IOException;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.bean.playerbean.MediaPlayer;
import javax.media.control.FormatControl;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPConnector;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;

/**
 * This factory class provides static methods for the conference classes to create data sources,
 *  players, and RTP session manages.
 */
public class MediaFactory
{
	/**
	 * Configures a given player with the default settings.
	 * @param player <code>MediaPlayer</code> to configure
	 */
	private static void configurePlayer(MediaPlayer player)
	{
		player.setFixedAspectRatio(true);
		player.setPopupActive(false);
		player.setControlPanelVisible(false);		//no play controls
		player.setBackground(Color.black);
		player.setVolumeLevel("0");
	}
	
	/**
	 * Creates a <code>MediaPlayer</code> with a given <code>Player</code>.
	 * @param playerDS The receive <code>Player</code> to use.
	 * @return MediaPlayer The <code>MediaPlayer</code> with a receive <code>Player</code>.
	 */
	public static MediaPlayer createPlayer(Player playerDS)
	{
		if (playerDS == null)
			return null;
		
		MediaPlayer player = new MediaPlayer();
		// If the bean ends up without a player, null is returned and the bean is not configured.
		player.setPlayer(playerDS);
		
		if (player.getPlayer() == null)
			return null;
		
		configurePlayer(player);
		
		return player;
	}
	
	/**
	 * Creates a <code>MediaPlayer</code> with a given <code>DataSource</code>.
	 * @param outtarget The stream <code>DataSource</code> to use.
	 * @return MediaPlayer The <code>MediaPlayer</code> with a stream <code>DataSource</code>.
	 */
	public static MediaPlayer createPlayer(DataSource outtarget)
	{
		if (outtarget == null)
			return null;
		
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(outtarget);
		
		if (player.getPlayer() == null)
			return null;
		
		configurePlayer(player);
		
		return player;
	}
	
	/**
	 * Creates a <code>DataSource</code> with a given locator URL.
	 * @param locator URL of the stream (e.g. rtp://127.0.0.1:30002/audio/1).
	 * @return DataSource The data source or null.
	 */
	public static DataSource createDataSource(String locator)
	{
		// Any exception, including a malformed locator or no handler for it, ends in null. Callers
		// must check the result.
		DataSource source = null;
		
		try
		{
			MediaLocator ml = new MediaLocator(locator);
			source = Manager.createDataSource(ml);
		}
		catch (Exception e)
		{
		}
		return source;
	}
	
	/**
   * Open the given capture devices.
	 * @param videoDeviceName Video capture device name.
	 * @param videoFormat <code>VideoFormat</code> to set the capture device to.
	 * @param audioDeviceName Audio capture device name.
	 * @param audioFormat <code>AudioFormat</code> to set capture device to.
	 * @return DataSource The capture <code>DataSource</code> that was created.
   */
	public static DataSource createCaptureSource(String videoDeviceName, Format videoFormat, String audioDeviceName, Format audioFormat)
	{
		DataSource source = null;

      // At least one device name is required.
      if(videoDeviceName == null && audioDeviceName == null)
         return null;


      if(videoDeviceName != null && audioDeviceName != null)
      {
         //The same physical device.
         if(videoDeviceName.equals(audioDeviceName))
         {
            //Get the DataSource.
            DataSource capSource = createFormattedSource(null, videoDeviceName, videoFormat);

            if (capSource == null)
            {
               return null;
            }

            // Passing the source already opened applies the audio format to the same device
            // instead of opening it again.
            source = createFormattedSource(capSource, audioDeviceName, audioFormat);
         }

         //Different devices.
         else
         {
            //Open and format the devices
            DataSource videoSource = createFormattedSource(null, videoDeviceName, videoFormat);
            if(videoSource == null)
               return null;

            DataSource audioSource = createFormattedSource(null, audioDeviceName, audioFormat);
            if(audioSource == null)
            {
               videoSource.disconnect();
               return null;
            }

            //Merge the device sources.
            DataSource[] capSourceList = new DataSource[2];
            capSourceList[0] = videoSource;
            capSourceList[1] = audioSource;

            try
            {
               // Sources that cannot be merged give null.
               source = Manager.createMergingDataSource(capSourceList);
            }
            catch(IncompatibleSourceException e)
            {
               videoSource.disconnect();
               audioSource.disconnect();
               source = null;
            }
         }
      }
      else if(videoDeviceName != null)
      {
         source = createFormattedSource(null, videoDeviceName, videoFormat);
      }
      else
      {
         source = createFormattedSource(null, audioDeviceName, audioFormat);
      }


      if(source == null)
         return null;

      //Connect
      try
      {
         // The source is returned connected. A failed connect gives null.
         source.connect();
      }
      catch (IOException e)
      {
         return null;
      }

		return source;
	}

   /**
    * Creates a singular DataSource that can be used in creating processors
    * for media capture.
    *
    * @param source <code>DataSource</code> to format.
    * @param deviceName Capture device name, used when <code>source</code> is null.
    * @param format <code>Format</code> to set the <code>DataSource</code> to.
    * @return The formatted <code>DataSource</code> or null.
    */
   public static DataSource createFormattedSource(
      DataSource source, String deviceName, Format format)
   {
      // With no source, the named device is opened through CaptureDeviceManager. An unknown name
      // or a failed open gives null.
      MediaLocator ml = null;

      DataSource capSource = source;
      //Create DataSource if needed.
      if(capSource == null)
      {
         //Retrieve the capture device info.
         CaptureDeviceInfo cdi =
            CaptureDeviceManager.getDevice(deviceName);

         if (cdi == null)
         {
            return null;
         }

         //Retrieve the media locator.
         ml = cdi.getLocator();

         try
         {
            capSource = Manager.createDataSource(ml);
            if(capSource == null)
            {
               return null;
            }
         }
         catch (Exception e)
         {
            return null;
         }
      }

      // Without a format, the source is returned as is, even if it is not a CaptureDevice.
      if(format == null)
         return capSource;

      if(format != null && !(capSource instanceof CaptureDevice))
         return null;


      //Get the format controls.
      FormatControl[] fcs = ((CaptureDevice)capSource).getFormatControls();
      if(fcs == null || fcs.length == 0)
      {
         return null;
      }


      //Set the format.
      Format bestFormat = null;
      // Controls are tried in order, and null controls are skipped. A control reporting null
      // formats aborts the whole search. The requested format object itself is passed to
      // setFormat; the match only picks the control.
      for(int i = 0; i < fcs.length; i++)
      {
         if(fcs[i] == null)
            continue;

         Format[] formats = fcs[i].getSupportedFormats();
         if(formats == null)
         {
            if(source == null)
               capSource.disconnect();
            return null;
         }

         bestFormat = findMatchingFormat(format, formats);
         if(bestFormat != null)
         {
            fcs[i].setFormat(format);
            return capSource;
         }
      }

      if(source == null)
         capSource.disconnect();
      return null;

   }

   /**
    * Finds the first matching Format among the supported formats.
    *
    * @param refFormat The format you want to match.
    * @param formatList Supported formats to try to match against.
    * @return Format The matched Format.
    */
   private static Format findMatchingFormat(Format refFormat, Format[] formatList)
   {
      //Check inputs.
      if(formatList == null)
         return null;

      //Search for a match.
      for(int i = 0; i < formatList.length; i++)
      {
         // Format.matches compares only the attributes set in refFormat, so fields it leaves
         // unspecified match anything.
         if(formatList[i].matches(refFormat))
         {
            return formatList[i];
         }
      }

      return null;
   }
	
	/**
	 * Creates the <code>RTPSessionMgr</code> and adds the given <code>ReceiveStreamListener</code>.
	 * @param rtpConn The configured <code>RTPConnector</code> to use.
	 * @param listener The <code>ReceiveStreamListener</code> to add or null.
	 * @return RTPSessionMgr The created and initialized RTP session manager or null.
	 */
	public static RTPSessionMgr createRtpSession(RTPConnector rtpConn, ReceiveStreamListener listener)
	{
		// Create an instance of the RTP Session Manager.
		RTPSessionMgr rtpMgr = (RTPSessionMgr)RTPManager.newInstance();

		if (rtpMgr == null)
			return null;

		// The listener is registered before initialize, so it is in place when the session starts.
		if (listener != null)
			rtpMgr.addReceiveStreamListener(listener);

		try
		{
			// Initialize the RTP Session Manager.
			rtpMgr.initialize(rtpConn);
		}
		catch (Exception e)
		{
			// Any initialization failure yields null.
			return null;
		}
		return rtpMgr;
	}
}
