/*
 * Drives audio playback through the filter graph and mirrors it in the seek slider and the
 * PlaybackProgress display. Messages from the audio source arrive through AudioUpdateListener.
 * Audio info sets the duration, time codes move the position (they also detect the end of a track
 * and reapply the volume), an IntHolder carries a progress value, and status or timeout messages
 * change the displayed state. startPlayback, stopPlayback, pausePlayback, seekToFraction and
 * setVolume send FilterMessages to audioOutput, which setOutSelectAudio must have supplied.
 * updatePlaybackView redraws only on the event dispatch thread, and calls made off that thread are
 * merged into one queued task.
 */
package qnext.external.services.jukebox.client.component;

import javax.media.Time;
import javax.swing.SwingUtilities;

import com.zalrelix.skin.InstanceSlider;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.skin.SliderUIDelegate;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.playback.TimeCode;
import qnext.external.services.jukebox.client.data.DoubleHolder;
import qnext.external.services.jukebox.client.data.IntHolder;
import qnext.external.services.jukebox.client.data.PlaybackState;
import qnext.external.services.jukebox.client.data.TimeoutReason;
import qnext.external.services.jukebox.client.gui.PlaybackProgress;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.filter.ByteFilterHandler;
import qnext.external.services.jukebox.common.filter.FilterHandler;
import qnext.external.services.jukebox.common.media2.CacheKey;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.lib.audio.AudioStatus;
import qnext.external.services.lib.audio.file.AudioProperty;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class PlaybackComponent extends StatefulFilter {
	
	private class AudioUpdateListener implements ByteFilterHandler {

		@Override
		public void onByteFilter(FilterMessage fm) {

			Object data = fm.getData();
			// Null data is only logged; it matches none of the branches below.
			if (null == data) {
				DebugLog.logMessage("KJBPlaybackComponent:updateAudio null data");
			}

			boolean cc;
			if (data instanceof KAudioInfo) {

				audioInfo = (KAudioInfo) data;
				duration = audioInfo.getProperty(AudioProperty.DURATION);
				// the audio info tells the duration in milliseconds, a time code holds microseconds
				durationPosition = new TimeCode(1000 * duration);
				updatePlaybackView();

			} else if (data instanceof TimeCode) {

				synchronized (PlaybackComponent.this) {
							
					// Time codes are ignored while stopped, so a late position cannot bring back a
					// cleared playPosition.
					if (PlaybackState.stopped != playbackState) {
						
						cc = (null == playPosition);
						final TimeCode tc = (TimeCode) data;
						final double seconds = tc.toSeconds();

						double previousSeconds = 0;
						if (null != lastPosition) {
							previousSeconds = lastPosition.toSeconds();
						}
						// The view is refreshed only when playback has moved more than 0.3 s from
						// the last drawn position: 10.4 after 10.0 refreshes, 10.2 does not, and a
						// backward jump to 9.0 does.
						cc = (Math.abs(seconds - previousSeconds) > 0.3);

						playPosition = tc;
						// A position of -1 µs marks the end of the track. endRequested makes
						// finishPlayback run once, until a slider move in updatePlaybackView
						// resets it.
						if (-1 == playPosition.getMicros() && false == endRequested) {
							
							endRequested = true;
							finishPlayback();
						} 
						// The volume is reapplied when it differs from the last one applied;
						// setVolume sends it now because playPosition was just set. Double.equals
						// treats two NaN values as equal.
						if (NAN != volume) {
							if (NAN == lastVolume || false == volume.equals(lastVolume)) {
								
								lastVolume = volume;
								setVolume(volume.doubleValue());
							}
						}
						if (true == cc) {
							updatePlaybackView();
						}
						
					} else {
						return;
					}
				}

			} else if (data instanceof IntHolder) {

				synchronized (PlaybackComponent.this) {					
					
					progress = (IntHolder)data;
					updatePlaybackView();
				}
			} else if (data instanceof AudioStatus) {

				final AudioStatus ps = (AudioStatus) data;
				display.setAudioState(ps);
				// A completed track asks the host's actions to play the next one.
				if (AudioStatus.COMPLETED == ps) {
	
					final JukeboxActions ja = (JukeboxActions) viewHost.getComponentInfo();
					ja.playNext();
				}

			} else if (data instanceof TimeoutReason) {

				final TimeoutReason tr = (TimeoutReason) data;
				if (TimeoutReason.noServerData == tr) {
	
					display.setAudioState(AudioStatus.UNAVAILABLE);
				}
			}

			if (true == PlaybackComponent.debug) {
				DebugLog.logDefault("KJBPlaybackComponent:updateAudio ");
			}
		}
	}
	
	private class PlaybackFilter extends FilterStateMachine {
		
		public PlaybackFilter(final FilterContext context) {
			super(context);
		}

		@Override
		public FilterState getStartStatus() {

			EnvironmentInterface ei;
			ei = PlaybackComponent.this.getFilter().getLocalEnvironment();
			// The display has to be found at start, because every view update and playback command
			// below uses it.
			display = (PlaybackProgress) ei.findByClass(PlaybackComponent.displayClass);
			audioOutput.handle(dataType);
			return super.getStartStatus();
		}
	
		@Override
		public FilterState getStopStatus() {
			return super.getStopStatus();
		}
	}
	
	private PlaybackState playbackState;
	private Duid dataType;
	private ByteFilterHandler inUpdateAudio;

	private MainPanel viewHost;
	private FilterHandler audioOutput;
	private QualityLevel playbackRequest;
	private KAudioInfo audioInfo;
	private TimeCode durationPosition, playPosition;
	private IntHolder progress;
	private long duration;
	/**
	 * Shared object that means no volume has been set; volume and lastVolume start as this object.
	 */
	private static final Double NAN = new Double(Double.NaN);
	private Double volume = NAN, lastVolume = NAN;
	private static final Class displayClass = (new PlaybackProgress(null)).getClass();
	private static boolean debug = false;
	private PlaybackProgress display;
	/**
	 * updatePending is true while an updateTask is queued, so further calls off the dispatch
	 * thread add nothing.
	 */
	private boolean endRequested = false, updatePending;
	private TimeCode lastPosition;
	private int destroyState;

	final Runnable updateTask = new Runnable() {
		public void run() {
			try {		
				updatePlaybackView();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}		
	};
		
	public PlaybackComponent(Duid dataType, final MainPanel viewHost) {
		super();
		
		destroyState = 0;
		playbackState = PlaybackState.stopped;
		this.inUpdateAudio = new AudioUpdateListener();
		this.dataType = dataType;
		this.viewHost = viewHost;
	}

	public void attach() {	
		
		FilterListener listener = getListener();
		listener.invoke(this, "getInUpdateAudio",
				"setOutSelectAudio");
		listener.matches(this);
		start();
	}
	
	public void detach() {
		getListener().accepts(this);	
	}

	@Override
	protected StateMachine createMachine() {
		return new PlaybackFilter(this);
	}	

	public void setOutSelectAudio(FilterHandler audioOutput) {
		this.audioOutput = audioOutput;	
	}

	public ByteFilterHandler getInUpdateAudio() {
		return inUpdateAudio;
	}
	
	/**
	 * Stops first, which clears the position, then asks for the next track.
	 */
	private void finishPlayback() {
		final JukeboxActions ja = (JukeboxActions) viewHost.getComponentInfo();
		this.stopPlayback();
		ja.playNext();
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}
	
	public void setPlaybackRequest(QualityLevel request) {
		
		this.playbackRequest = request;
	}

	private void updatePlaybackView() {

		boolean cc;
		// Off the dispatch thread, at most one updateTask is queued at a time; the queued run
		// clears updatePending and does the work.
		if (false == SwingUtilities.isEventDispatchThread()) {
	
			synchronized (this) {

				if (true == updatePending) {
					return;
				}
				updatePending = true;
			}
			try {

				SwingUtilities.invokeLater(updateTask);
			} catch (final Exception e) {
				e.printStackTrace();
			}					
			
			return;
		}

		synchronized (this) {
						
			updatePending = false;
			if (false == isStarted()) {
				return;
			}

			TimeCode tc = playPosition;
			
			if (null == tc) {
				tc = new TimeCode(0);
			}

			InstanceSlider slider = viewHost.getSeekSlider();
			SliderUIDelegate ui = (SliderUIDelegate)slider.getUI();
			// The slider is left alone while the user drags it. Otherwise position divided by
			// duration is scaled into the slider range: 30 s of 120 s on a 0 to 1000 slider gives
			// 250.
			cc = ui.isDragging();
			if (false == cc) {
	
				double value = 0.0;
				if (null != durationPosition) {
					if (0 < durationPosition.getMicros()) {
						value = tc.getMicros();
						value /= durationPosition.getMicros();
					}
				}
		
				final int min = slider.getMinimum();
				final int max = slider.getMaximum();
		
				final int cv = slider.getValue();
					
				int nv = (int) Math.round(value * (max - min));
				nv += min;
				
				cc = nv != cv;
				if (true == cc) {
					slider.setValue(nv);
					endRequested = false;
				}
			}

			Time dTime;
			if (null != durationPosition) {
				// Time takes nanoseconds, so microseconds are multiplied by 1000.
				dTime = new Time(1000 * durationPosition.getMicros());
			}else {
				dTime = new Time(0);
			}
			
			Time pTime;
			if (null != tc) {
				pTime = new Time(1000 * tc.getMicros());
			} else {
				pTime = new Time(0);
			}
			
			lastPosition = tc;
			display.updateTime(pTime, dTime);
			
			if (null != progress) {
				display.seekTo(progress.getValue());
				// The progress value stays shown until it reaches 100, then it is dropped.
				if (100 == progress.getValue()) {					
					progress = null;
				}
			}
		}
	}


	/**
	 * Sends the quality request, then the started state, then, when a position is known, a
	 * CacheKey in milliseconds (micros / 1000) so playback resumes there.
	 */
	public synchronized void startPlayback() {
		FilterMessage fm;

		this.audioOutput.applyFilter(new FilterMessage(this.playbackRequest));
		playbackState = PlaybackState.started;
		fm = new FilterMessage(playbackState);
		audioOutput.applyFilter(fm);
		
		if (null != playPosition) {
			
			final CacheKey ck = new CacheKey(playbackRequest, playPosition.getMicros() / 1000);
			this.audioOutput.applyFilter(new FilterMessage(ck));
		}
		
		viewHost.updatePlaybackState(playbackState);
	}

	public synchronized void stopPlayback() {

		playbackState = PlaybackState.stopped;	
		final FilterMessage fm = new FilterMessage(playbackState);
		audioOutput.applyFilter(fm);
		
		viewHost.updatePlaybackState(playbackState);
		// Clearing the position makes the next start begin without a seek key, and the view
		// refresh draws position 0.
		playPosition = null;
		updatePlaybackView();
		display.audioStopped();
	}

	public synchronized void pausePlayback() {
		
		playbackState = PlaybackState.paused;
		final FilterMessage fm = new FilterMessage(playbackState);
		audioOutput.applyFilter(fm);
		
		viewHost.updatePlaybackState(playbackState);
		display.audioStopped();
	}
	
	public synchronized void seekToFraction(final double fraction) {

		// A fraction of exactly 1 ends the track. Any other value is converted to milliseconds:
		// 0.25 of a 200000 ms track gives 50000 ms, sent as a CacheKey and stored as 50000000 µs.
		if (1 == fraction) {
			this.finishPlayback();
		} else {
				
			final long ms = Math.round(fraction * duration);
			playPosition = new TimeCode(1000 * ms);
	
			final CacheKey ck = new CacheKey(this.playbackRequest, ms);
			audioOutput.applyFilter(new FilterMessage(ck));
		}
	}

	/**
	 * The value is always stored; it is sent only when a position is known, and later time codes
	 * reapply it.
	 */
	public void setVolume(final double volume) {
		this.volume = new Double(volume);
		if (null != playPosition) {
			DoubleHolder dh;
			dh = new DoubleHolder(volume);
			audioOutput.applyFilter(new FilterMessage(dh));
		}
	}
	
	public double getDurationSeconds() {
		double cc;
		if (null == durationPosition) {
			cc = 0.0;
		} else {
			cc = durationPosition.toSeconds();
		}
		return cc;
	}

	@Override
	public void destroy() {

		// Only the first call reaches super.destroy; later ones return once destroyState is 1.
		synchronized(this) {

			if (0 == destroyState) {
				destroyState = 1;
			} else if (1 == destroyState) {
				return;
			}
		}
		
		super.destroy();
		display = null;
	}

	public Duid getDataType() {
		
		return dataType;
	}	
}
