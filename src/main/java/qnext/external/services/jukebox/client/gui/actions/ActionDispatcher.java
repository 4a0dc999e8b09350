/*
 * Turns skin command callbacks into jukebox player operations. The skin framework calls
 * handleAction with the parts of a command. Only the first part is read, matched against the
 * command-name constants in MainSkin, and routed to one method of the JukeboxActions object held
 * in the inherited handler field. getActionName ties this callback to the base key of the shared
 * MainSkin instance. Nothing runs until a handler is set, and a command name that matches no
 * constant is ignored.
 */
package qnext.external.services.jukebox.client.gui.actions;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinApplicationCallback;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.media2.QualityLevel;

/**
 * Dispatches skin commands to the jukebox actions.
 *
 */
public class ActionDispatcher extends SkinApplicationCallback {
    private static final boolean featureEnabled = false;

    @Override
    protected void handleAction(InstanceQuery query, Collection lastParts) {
        // Without a handler no command can run, so the callback returns quietly instead of failing
        // on the cast below.
        if (this.handler == null) {
            return;
        }

        // The inherited handler must be a JukeboxActions; any other type makes this cast throw
        // ClassCastException.
        JukeboxActions handler = (JukeboxActions)this.handler;

        String value = "";
        Iterator iterator = lastParts.iterator();

        try {
            // Only the first element of lastParts is the command name, and any further elements
            // are ignored. An empty collection makes next() throw NoSuchElementException, which
            // the catch at the end swallows, so an empty command does nothing.
            Object obj = iterator.next();

            // The chain tests each constant in turn and the first match wins. The download command
            // only writes an INFO log line and calls no handler method.
            if (obj.equals(MainSkin.downloadMusicCommand)) {
                DebugLog.log("This feature is disabled!", DebugLog.ErrorLevel.INFO, true);
            }
            else if (obj.equals(MainSkin.playPauseCommand)) {
                handler.playOrSelect();
            }
            else if (obj.equals(MainSkin.stopCommand)) {
                handler.stop();
            }
            else if (obj.equals(MainSkin.previousCommand)) {
                handler.playPrevious();
            }
            else if (obj.equals(MainSkin.nextCommand)) {
                handler.playNext();
            }
            else if (obj.equals(MainSkin.qualityLowCommand)) {
                // The four quality commands all go to dispatchEvent and differ only in the level
                // passed, e.g. QualityHigh becomes dispatchEvent(QualityLevel.HIGH).
                handler.dispatchEvent(QualityLevel.LOW);
            }
            else if (obj.equals(MainSkin.qualityMediumCommand)) {
                handler.dispatchEvent(QualityLevel.MEDIUM);
            }
            else if (obj.equals(MainSkin.qualityHighCommand)) {
                handler.dispatchEvent(QualityLevel.HIGH);
            }
            else if (obj.equals(MainSkin.qualityBestCommand)) {
                handler.dispatchEvent(QualityLevel.BEST);
            }
            else if (obj.equals(MainSkin.newPlaylistCommand)) {
                handler.clearNowPlaying();
            }
            else if (obj.equals(MainSkin.renamePlaylistCommand)) {
                handler.renameSelected();
            }
            else if (obj.equals(MainSkin.deletePlaylistCommand)) {
                handler.deleteSelected();
            }
            else if (obj.equals(MainSkin.addToDotsCommand)) {
                // This is the only branch that hands the skin query on to the handler.
                handler.showPopup(query);
            }
            else if (obj.equals(MainSkin.playCommand)) {
                handler.playSelectedItem();
            }
            else if (obj.equals(MainSkin.removeSongsCommand)) {
                handler.removeFromNowPlaying();
            }
            else if (obj.equals(MainSkin.soundToggleCommand)) {
                handler.toggleMute();
            }
            else if (obj.equals(MainSkin.soundOnCommand)) {
                // SoundOn calls setVolumeFromSlider rather than a dedicated unmute method, while
                // SoundOff calls mute and SoundToggle calls toggleMute.
                handler.setVolumeFromSlider();
            }
            else if (obj.equals(MainSkin.soundOffCommand)) {
                handler.mute();
            }
            else if (obj.equals(MainSkin.decreaseVolumeCommand)) {
                handler.volumeDown();
            }
            else if (obj.equals(MainSkin.increaseVolumeCommand)) {
                handler.volumeUp();
            }
            else if (obj.equals(MainSkin.repeatOnCommand)) {
                handler.enableRepeat();
            }
            else if (obj.equals(MainSkin.repeatOffCommand)) {
                handler.disableRepeat();
            }
            else if (obj.equals(MainSkin.shuffleOnCommand)) {
                handler.enableShuffle();
            }
            else if (obj.equals(MainSkin.shuffleOffCommand)) {
                handler.disableShuffle();
            }
            else if (obj.equals(MainSkin.showPropertiesCommand)) {
                handler.showProperties();
            }
            else if (obj.equals(MainSkin.rewindCommand)) {
                handler.seekBackward();
            }
            else if (obj.equals(MainSkin.fastForwardCommand)) {
                handler.seekForward();
            }
        }
        catch (NoSuchElementException ex) {
            // Ignore
        }
    }

    @Override
    protected String getActionName() {
        // The name comes from the shared MainSkin singleton, not from the separate MainSkin that
        // each MainPanel creates for its own state.
        return MainSkin.getInstance().getBaseKey();
    }
}
