/*
 * Sets up conference audio and video capture on a daemon thread and tears it down again. run()
 * takes the static lock and starts two background tasks. Each task builds a cloneable capture
 * source, wraps it in a MediaPipeline, reports 0 (success) or 1 (failure) to the listener, and
 * sets its ready flag; run() waits on monitor until both flags are set. close() stops transmitters
 * at once, then on a background task forces both flags so an unfinished startup ends, waits for
 * the lock, and closes and clears every pipeline. updateProcessors pauses or resumes pipelines
 * under the same lock.
 */
package qnext.peernode.video;

import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.LockObject;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.media.CaptureDeviceInfo;
import javax.media.Manager;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;

import qnext.services.api.PeerMenuAPI;

public final class CaptureThread extends Thread
{
	/**
	 * Holds the MediaPipeline instances added by the configuration tasks. close and
	 * updateProcessors read it from other threads, which is why it is a synchronized list.
	 */
	private List processors = Collections.synchronizedList(new ArrayList());
	// flags that video and audio processors are ready
	private static LockObject lock = new LockObject();
	/**
	 * Static, so started and completed describe the latest capture run of any instance; close
	 * resets both to false.
	 */
	private static boolean started = false;
	private static boolean completed = false;

	private ConferenceStateListener listener;
	private boolean audioEnabled;
	private boolean videoEnabled;

	/**
	 * Guards videoReady and audioReady. A set flag means the configuration task finished or close
	 * has asked to abort. Start methods check the flag under this monitor before adding a
	 * pipeline, so one built after close is discarded rather than leaked.
	 */
	private Object monitor = new Object();
	private boolean videoReady = false;
	private boolean audioReady = false;

	protected CaptureThread(ConferenceStateListener listener, boolean audioEnabled, boolean videoEnabled)
	{
		super(VideoManager.threadGroup, "Conference Capture Initiation");
		setDaemon(true);
		this.audioEnabled = audioEnabled;
		this.videoEnabled = videoEnabled;
		this.listener = listener;
	}

	/**
	 * state is 0 for success and 1 for failure as passed by run(); audio tells which stream it
	 * concerns. With a null listener the result is dropped.
	 */
	protected void onCaptureResult(int state, boolean audio)
	{
		if(listener != null)
			listener.setConferenceState(state, audio);
	}

	protected static boolean isStarted()
	{
		return started;
	}

	protected static boolean isCompleted()
	{
		return completed;
	}

	private boolean startVideoProcessor()
	{
		// A disabled video setting counts as success, so run() reports state 0 without opening any
		// device.
		if (!VideoManager.getInstance().getConfig().isVideoEnabled())
			return true;

		DataSource videoSource = null;
		try
		{
			VideoLog.logInfo(11, "Creating a cloneable video source");
			// Get a clonable video data source
			videoSource = createVideoSource();
			if(videoSource == null)
			{
				VideoLog.logWarning(11, "Failed to create clonable video data source");
				return false;
			}

			PeerMenuAPI peerMenu = VideoManager.getInstance().getPeerMenu();
			VideoLog.logInfo(11, "Creating a video processor");
			MediaPipeline processor = new MediaPipeline(this, videoSource, false, "video."+peerMenu.getClientThreadID());

			synchronized(monitor)
			{
				// A true flag here means close() already forced it. The new pipeline is closed
				// instead of added, so close() cannot miss it.
				if (videoReady)
				{
					VideoLog.logInfo(11, "Video capture aborted");
					processor.close();
					return false;
				}
				processors.add(processor);
			}

			// start video processor
			VideoLog.logInfo(11, "Starting video processor");
			processor.start();
			return true;

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Disconnecting releases the capture device when anything after source creation
			// throws.
			if(videoSource != null)
				videoSource.disconnect();
			return false;
		}
	}

	private boolean startAudioProcessor()
	{
		if (!VideoManager.getInstance().getConfig().isAudioEnabled())
			return true;

		DataSource audioSource = null;
		try
		{
			VideoLog.logInfo(11, "Creating a cloneable audio source");
			audioSource = createAudioSource();
			if(audioSource == null)
			{
				VideoLog.logWarning(11, "Failed to create clonable audio data source");
				return false;
			}

			PeerMenuAPI peerMenu = VideoManager.getInstance().getPeerMenu();
			VideoLog.logInfo(11, "Creating an audio processor");
			MediaPipeline processor = new MediaPipeline(this, audioSource, true, "audio."+peerMenu.getClientThreadID());
			synchronized(monitor)
			{
				// Same abort check as for video: once close() has set audioReady, the pipeline is
				// closed and not kept.
				if (audioReady)
				{
					VideoLog.logInfo(11, "Audio capture aborted");
					processor.close();
					return false;
				}
				processors.add(processor);
			}

			// start audio processor
			VideoLog.logInfo(11, "Starting audio processor");
			processor.start();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			if(audioSource != null)
				audioSource.disconnect();
			return false;
		}

	}

	private DataSource createVideoSource()
	{
		if (!VideoManager.isJavaMediaAvailable())
			return null;

		DataSource mergedSource = null;
		DataSource videoSource = null;
		CaptureDeviceInfo videoDeviceInfo = null;
		VideoFormat videoFormat = null;

		// The config's encode index selects the frame rate and size from
		// VideoManager.videoFormats. An out-of-range index throws here, and startVideoProcessor
		// catches it and returns false.
		int formatIndex = VideoManager.getInstance().getConfig().getEncode();
		float fps = VideoManager.videoFormats[formatIndex].frameRate;
		Dimension size = VideoManager.videoFormats[formatIndex].size;
		
		CaptureDevices captureSettings = VideoManager.getInstance().getCapabilities();
		try
		{
			videoDeviceInfo = captureSettings.getVideoDevice();
			videoFormat = captureSettings.getVideoFormat(size);
		}
		catch (VideoCaptureException e)
		{
			VideoLog.logErrorWithCause(11, null, e);
			return null;
		}

		// Only the frame rate is specified (nulls and -1 are unspecified). Intersecting with the
		// device format fills the other attributes from the device and keeps the configured fps.
		VideoFormat sourceFormatSpec = new VideoFormat(null, null, -1, null, fps);
		VideoFormat preferredVideoFormat = (VideoFormat) sourceFormatSpec.intersects(videoFormat);

		VideoLog.logInfo(11, "Base Video Device: "+videoDeviceInfo.getName());
		VideoLog.logInfo(11, "Base Video Format: "+preferredVideoFormat);

		String videoDeviceName = (videoDeviceInfo != null ? videoDeviceInfo.getName() : null);
		
		if(videoDeviceName != null)
		{
			// Only one device name is non-null, so createCaptureSource opens, formats and connects
			// that single device. The result is then made cloneable for the pipeline.
			mergedSource = MediaFactory.createCaptureSource(null, null, videoDeviceName, preferredVideoFormat);
			if(mergedSource != null)
			{
				videoSource = Manager.createCloneableDataSource(mergedSource);
			}
		}

		return videoSource;
	}

	private DataSource createAudioSource()
	{
		if (!VideoManager.isJavaMediaAvailable())
			return null;

		DataSource mergedSource = null;
		DataSource audioSource = null;
		CaptureDeviceInfo audioDeviceInfo = null;
		AudioFormat audioFormat = null;

		//Format retrieval.
		CaptureDevices captureSettings = VideoManager.getInstance().getCapabilities();
		try
		{
			audioDeviceInfo = captureSettings.getAudioDevice();
			audioFormat = captureSettings.getAudioFormat();
		}
		catch (VideoCaptureException e)
		{
			VideoLog.logErrorWithCause(11, null, e);
			return null;
		}

		VideoLog.logInfo(11, "Base Audio Device: "+audioDeviceInfo.getName());
		VideoLog.logInfo(11, "Base Audio Format: "+audioFormat);

		String audioDeviceName = (audioDeviceInfo != null ? audioDeviceInfo.getName() : null);

		if(audioDeviceName != null)
		{
			mergedSource = MediaFactory.createCaptureSource(audioDeviceName, audioFormat, null, null);
			if(mergedSource != null)
			{
				audioSource = Manager.createCloneableDataSource(mergedSource);
			}
		}

		return audioSource;
	}

	/**
	 * Transmitters stop synchronously so sending ends immediately. The rest runs on a background
	 * task because it may have to wait for run() to release the lock.
	 */
	protected void close(final Updatable callback)
	{
		synchronized(processors)
		{
			for(int i = 0; i < processors.size(); i++)
			{
				((MediaPipeline)processors.get(i)).stopTransmitter();
			}
		}
		(new BackgroundTask(VideoManager.threadGroup,"Capture Close",true){
			public void performTask()
			{
				try
				{
					// When startup has not completed, setting both flags ends run()'s wait loop
					// and makes tasks still building a pipeline discard it.
					if(!completed)
					{
						synchronized(monitor)
						{
							audioReady = true;
							videoReady = true;
							monitor.notify();
						}
					}
					// Blocks until run() has finished startup, so pipelines are not closed while
					// still being added.
					lock.waitForLock();
					VideoLog.logInfo(11, "Closing Started...");
					for(int i = 0; i < processors.size(); i++)
					{
						((MediaPipeline)processors.get(i)).close();
					}
					processors.clear();
				}
				finally
				{
					VideoLog.logInfo(11, "Closed");
					// Done in finally, so the flags reset, the lock is released and the callback
					// runs even if closing a pipeline throws.
					started = false;
					completed = false;
					lock.releaseLock();
					if(callback != null)
						callback.update();
				}
			}
		}).start();
	}
	
	/**
	 * Blocks while run() or close() holds the lock. After close() has reset completed, the call
	 * changes nothing.
	 */
	protected void updateProcessors(boolean isOnHold)
	{
		try
		{
			lock.waitForLock();
			if(completed)
			{
				// stop/start sending audio/video
				for(int i = 0; i < processors.size(); i++)
				{
					((MediaPipeline)processors.get(i)).setPaused(isOnHold);
				}
			}
		}
		finally
		{
			lock.releaseLock();
		}
	}

	@Override
	public void start()
	{
		super.start();
	}

	@Override
	public void run()
	{
		// Set before taking the lock, so isStarted is true even while a previous close is still
		// finishing.
		started = true;
		VideoLog.logInfo(11, "Start: processor list size = "+processors.size());
		try
		{
			lock.waitForLock();
			BackgroundTask videoConfig = new BackgroundTask(VideoManager.threadGroup, "Configure Video Processor", true)
			{
				public void performTask()
				{
					// When video is off for this call, no result is reported. The flag is still
					// set so run()'s wait ends.
					if(videoEnabled)
						CaptureThread.this.onCaptureResult(startVideoProcessor() ? 0 : 1, false);
					videoReady = true;
					synchronized(monitor)
					{
						monitor.notifyAll();
					}
				}
			};

			BackgroundTask audioConfig = new BackgroundTask(VideoManager.threadGroup, "Configure Audio Processor", true)
			{
				public void performTask()
				{
					if(audioEnabled)
						CaptureThread.this.onCaptureResult(startAudioProcessor() ? 0 : 1, true);
					audioReady = true;
					synchronized(monitor)
					{
						monitor.notifyAll();
					}
				}
			};
			videoConfig.start();
			audioConfig.start();

			//wait for audio and video configuration threads to finish
			synchronized(monitor)
			{
				// Loops because wake-ups can come from either task or from close(), and interrupts
				// are ignored. It exits only when both flags are true.
				while(!audioReady || !videoReady)
				{
					try
					{
						monitor.wait();
					}
					catch(InterruptedException ex)
					{
						//ignore it
					}
				}
			}

		}
		finally
		{
			// completed is set before the lock is released, so close() and updateProcessors see
			// startup as finished once they get the lock.
			completed = true;
			lock.releaseLock();
			VideoManager.getInstance().getActiveWindow().reset();
		}
	}
}
