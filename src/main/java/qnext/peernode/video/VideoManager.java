/*
 * Process-wide singleton that owns the video plugin's shared pieces: the conference controller,
 * call manager, UDP session support, ringer thread, configuration, peer menu and the two
 * conference windows. getInstance creates it lazily, starting the ringer thread once. setPeerMenu
 * must run before the peer menu or session support is used. getActiveWindow chooses the window
 * from VideoNode's conference mode, so a mode change switches which window every caller reaches.
 * It also builds session and media parameters from the static format table and the configured
 * devices.
 */
package qnext.peernode.video;

import com.zalrelix.utility.Toolbox;

import java.awt.Dimension;
import java.util.logging.Level;

import qnext.services.api.PeerMenuAPI;

public final class VideoManager
{
	protected static final int MAX_LEVEL = 100;
	/**
	 * Indexed by config.getEncode(), so valid indexes are 0..4; e.g. index 3 gives 352x288 with
	 * gsm audio and h263 video at 15 frames per second.
	 */
	public static final EncodingFormat[] videoFormats = new EncodingFormat[] {
			new EncodingFormat(new java.awt.Dimension(176,144), "g723/rtp",
				"h263/rtp", 5),
			new EncodingFormat(new java.awt.Dimension(176,144), "g723/rtp",
				"h263/rtp", 15),
			new EncodingFormat(new java.awt.Dimension(176,144), "gsm/rtp",
				"h263/rtp", 30),
			new EncodingFormat(new java.awt.Dimension(352,288), "gsm/rtp",
				"h263/rtp", 15),
			new EncodingFormat(new java.awt.Dimension(352,288), "gsm/rtp",
				"h263/rtp", 30)
			};

		private static boolean debugEnabled = false;
	private static boolean javaMediaAvailable;

	static {
		// Runs once when the class loads, before any instance is created.
		javaMediaAvailable = detectJavaMedia();
	}

	private static VideoManager instance = null;
	private CaptureDevices capabilities = new CaptureDevices();
	private ConferenceConfig config = null;
	private PeerMenuAPI peerMenu = null;
	private VideoAPI videoApi = null;
	private ConferenceView modelessWindow = null;
	private ConferenceView modalWindow = null;
	private VideoNode videoNode = null;
	private ConferenceController conferenceController =
		new ConferenceController();
	private VideoConference callManager = new VideoConference();
	private UdpSessionManager support = new UdpSessionManager();
	/**
	 * Static, so the teardown tasks ConferenceController starts run in this group.
	 */
	protected static ThreadGroup threadGroup =
		new ThreadGroup("Qnext Video Conference - Plugin");
	private RingerThread eventThread = new RingerThread();

	private VideoManager()
	{
		eventThread.start();
	}

	/**
	 * Synchronized so concurrent first callers build one instance and start one ringer thread.
	 */
	protected static synchronized VideoManager getInstance()
	{
		if (instance == null)
			instance = new VideoManager();

		return instance;
	}

	protected static boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	protected RingerThread getEventThread()
	{
		return eventThread;
	}

	protected ConferenceController getConferenceController()
	{
		return conferenceController;
	}

	protected VideoConference getCallManager()
	{
		return callManager;
	}

	protected void setVideoNode(VideoNode videoNode)
	{
		this.videoNode = videoNode;
	}

	protected VideoNode getVideoNode()
	{
		return videoNode;
	}

	protected UdpSessionManager getSupport()
	{
		return support;
	}

	/**
	 * Returns the participant cap for an action string: 4, 8, or 0 for anything else;
	 * ConferenceController compares its list size with it.
	 */
	protected int getPerformFlag(String comment)
	{
		if (comment.equals("perform.video"))
			return 4;
		else if (comment.equals("perform.audio"))
			return 8;
		else
			return 0;
	}

	protected void setPeerMenu(PeerMenuAPI peerMenu)
	{
		this.peerMenu = peerMenu;

		debugEnabled = peerMenu.hasDebugToken("video");

		// The "video" debug token raises logging to INFO; otherwise only WARNING and above are
		// logged.
		VideoLog.setLevel(isDebugEnabled() ? Level.INFO : Level.WARNING);

		support.initialize(peerMenu);
	}

	protected PeerMenuAPI getPeerMenu()
	{
		return peerMenu;
	}

	protected void setVideoApi(VideoAPI videoApi)
	{
		this.videoApi = videoApi;
	}

	protected VideoAPI getVideoApi()
	{
		return videoApi;
	}

	protected void setModelessWindow(ConferenceView callWindow)
	{
		this.modelessWindow = callWindow;
	}

	protected void setModalWindow(ConferenceView callWindow)
	{
		this.modalWindow = callWindow;
	}

	/**
	 * Mode 1 picks the modal window, mode 2 the modeless one; any other mode is reported and null
	 * is returned.
	 */
	protected ConferenceView getActiveWindow()
	{
		if (VideoNode.getConferenceMode() == 1) {
			return modalWindow;
		} else if (VideoNode.getConferenceMode() == 2) {
			return modelessWindow;
		} else {
			Toolbox.reportException("Access conference window during "
					+ "modeless conference");
			return null;
		}
	}

	public void refreshWindow(boolean remote)
	{
		if (VideoNode.getConferenceMode() == 1) {
			modalWindow.repaint();
		} else if (VideoNode.getConferenceMode() == 2) {
			modelessWindow.repaint();
		}
		if (remote) {
			getActiveWindow().refresh();
		}
	}

	protected void setConfig(ConferenceConfig dialogConfig)
	{
		if (null == dialogConfig)
			throw new NullPointerException("Invalid config params");
		
		this.config = dialogConfig;
	}

	protected ConferenceConfig getConfig()
	{
		// A missing config is logged with a stack trace but still returned as null.
		if (null == config)
			VideoLog.logErrorWithTrace(14,
				"Try to use configuration parameters before initialization!");

		return config;
	}

	protected CaptureDevices getCapabilities()
	{
		return capabilities;
	}

	public static boolean isJavaMediaAvailable()
	{
		return javaMediaAvailable;
	}

	private static boolean detectJavaMedia()
	{
		try
		{
			ClassLoader loader = ClassLoader.getSystemClassLoader();

			// Detect availability of Java Media Framework

			loader.loadClass("javax.media.Manager");
		}
		catch (Throwable e)
		{
			// Any Throwable from loading javax.media.Manager, such as ClassNotFoundException,
			// counts as unavailable.
			return false;
		}

		return true;
	}

	protected RequestHeader createSessionParams(int id)
	{
		return new RequestHeader(100, id,
			VideoNode.getConferenceMode());
	}

	protected CaptureResponse buildMediaParams(int id)
	{
		ConferenceConfig config = getConfig();

		EncodingFormat f = videoFormats[config.getEncode()];

		// Each medium is captured only when a device exists and the config enables it.
		boolean capturesVideo = capabilities.hasVideoDevice() &&
			config.isVideoEnabled();

		boolean capturesAudio = capabilities.hasAudioDevice() &&
			config.isAudioEnabled();

		return new CaptureResponse(capturesVideo, capturesAudio,
			f.size, f.audioCodec, f.videoCodec, f.frameRate, id);
	}

	protected static boolean anyMediaEnabled(CaptureResponse local,
			CaptureResponse remote)
	{
		return local.capturesAudio || local.capturesVideo ||
			remote.capturesAudio || remote.capturesVideo;
	}

	public void setVideoEnabled(boolean enabled)
	{
		// The ring tone starts only when enabled; the video area is made visible in both cases.
		if (enabled == true) {
			eventThread.setTone(RingerThread.RING_TONE);
		}
		getActiveWindow().setVideoVisible(true);
	}

	public void stopVideo()
	{
		eventThread.stopRinging();
		getActiveWindow().setVideoVisible(false);
	}
}
