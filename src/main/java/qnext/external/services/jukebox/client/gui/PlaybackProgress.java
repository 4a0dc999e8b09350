/*
 * Drives the jukebox status bar: download progress, seek buffering, audio error messages, the
 * play/pause title, the elapsed-time label and the song count. Callers on any thread report events
 * through synchronized methods that set shared flags and call refreshDisplay. Off the Swing event
 * thread, refreshDisplay reposts itself through the single updater runnable and folds a burst of
 * calls into one queued pass. On the event thread, one pass shows an audio state, a seek
 * percentage or the weighted download percentage, checked in that order, and then refreshes counts
 * and the title when flagged. A request stored by setRequest is handed to the jukebox model only
 * after all tracked progress reaches completion.
 */
package qnext.external.services.jukebox.client.gui;

import com.zalrelix.skin.InstanceLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import javax.media.Time;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.jukebox.client.data.PlaybackState;
import qnext.external.services.jukebox.client.gui.actions.MainPanel;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.jukebox.common.media2.CategoryType;
import qnext.external.services.jukebox.common.media.Category;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.lib.audio.AudioStatus;
import qnext.external.services.lib.external.util.text.StringUtils;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public class PlaybackProgress implements Destroyable
{
    private MainPanel panel;
    /**
     * Each formatter is created by formatTime on first use and then reused. Both use GMT, so a
     * millisecond count from the epoch prints as an elapsed duration rather than as local clock
     * time.
     */
    private SimpleDateFormat shortTimeFormat, longTimeFormat;

    /**
     * Maps each reported item to an Object[] holding a Double fraction from 0 to 1 and an Integer
     * weight. progressFraction combines these and empties the map once every entry reaches 1.0.
     */
    private Hashtable progressByItem = new Hashtable();
    private boolean progressActive;
    /**
     * The last rounded download percent drawn on the bar. A value of -1 forces the next progress
     * pass to redraw, and the seek branch resets it to -1 so that download progress redraws after
     * buffering.
     */
    private int lastPercent = -1;
    private boolean seekPending;
    private int seekPercent;
    /**
     * The seek percent currently on the bar, or -1 when the bar shows download progress. A
     * repeated seekTo with the same value is therefore ignored.
     */
    private int shownPercent = -1;
    /**
     * Set when a download redraw happens, so that the same pass also refreshes the count label,
     * the table scroll position and the navigation buttons.
     */
    private boolean needsRefresh;
    private boolean updateTitle;
    private KJBClientGui gui;
    private boolean audioActive;
    private AudioStatus audioState;

    /**
     * The only runnable posted for display work. It re-enters refreshDisplay on the event thread
     * and prints any exception instead of letting it propagate into the event queue.
     */
    final Runnable updater = new Runnable()
    {
        public void run()
        {
            try
            {
                refreshDisplay();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * True while an off-thread refreshDisplay call has a pass queued, so further off-thread calls
     * return without queuing another. It is cleared at the end of an event-thread pass.
     */
    private boolean scheduled;
    /**
     * Tells the next event-thread pass to hide the status bar progress first. It is set when a
     * seek or a download reaches 100, so the bar disappears on the pass after the one that showed
     * 100%.
     */
    private boolean pendingDisplay;

    /**
     * Set by setRequest and cleared when the posted check hands requestItem and category to the
     * jukebox model.
     */
    private boolean pendingRequest;
    private Duid requestItem;
    private Category category;

    private int destroyState = 0; // 0 not destroyed, 1 destroyed

    public PlaybackProgress(KJBClientGui gui)
    {
        this.gui = gui;
        if (null != gui)
            panel = gui.getMainPanel();
    }

    /**
     * Converts the nanosecond Time to milliseconds and formats it as mm:ss below one hour, or
     * HH:mm:ss otherwise. For example, 125000 ms gives "02:05" and 3725000 ms gives "01:02:05".
     */
    private String formatTime(Time pos)
    {
        long millis = pos.getNanoseconds() / 1000000;
        Date parsed = new Date(millis);
        SimpleDateFormat formatter;

        if (millis < 3600000)
        {
            if (null == shortTimeFormat)
            {
                shortTimeFormat = new SimpleDateFormat("mm:ss");
                shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            formatter = shortTimeFormat;
        }
        else
        {
            if (null == longTimeFormat)
            {
                longTimeFormat = new SimpleDateFormat("HH:mm:ss");
                longTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            formatter = longTimeFormat;
        }
        return formatter.format(parsed);
    }

    public synchronized void onVolumeChanged(int value)
    {
    }

    /**
     * Puts position and duration into the %0% and %1% placeholders of the localized template. The
     * label is written only when its text changes, so an unchanged time leaves it untouched.
     */
    public synchronized void updateTime(Time pos, Time dur)
    {
        // Convert both pos and dur values to a string and display in the time label...
        String s1 = formatTime(pos);
        String s2 = formatTime(dur);

        String body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                KJBSkinLocale.statusSongTimeId);
        String formatted = body.replaceFirst("%0%", s1);
        formatted = formatted.replaceFirst("%1%", s2);

        InstanceLabel songTime = panel.getTimeLabel();
        if (false == songTime.getText().equals(formatted))
            songTime.setText(formatted);
    }

    /**
     * Records one item's fraction and weight, then recomputes the weighted total. A total that
     * rounds to the percent already drawn is skipped unless it is 100, so completion always gets a
     * display pass. When the total is exactly 1.0, the GUI is asked to locate the category.
     */
    public synchronized void updateProgress(Object item, double percent, int length)
    {
        Object [] progress_values = { new Double(percent),
            new Integer(length) };

        progressByItem.put(item, progress_values);

        // This call also empties progressByItem when every item is at 1.0, so later totals start
        // from the next report.
        double total_percent = progressFraction();
        int compare = (int)Math.round(total_percent * 100);

        if ((compare == lastPercent) && (100 != compare))
            return; // do nothing

        progressActive = true;

        refreshDisplay();

        if (1.0 == total_percent)
        {
            gui.locateCategory();
        }
    }

    /**
     * Ignored when the bar already shows this percent. Otherwise the seek branch is chosen on
     * every pass until seekTo(100) is drawn, unless an audio state is active.
     */
    public synchronized void seekTo(int percent)
    {
        if (percent == shownPercent)
            return;

        seekPercent = percent;
        seekPending = true;
        refreshDisplay();
    }

    /**
     * Clearing audioActive lets later passes fall through to the seek and download branches.
     * updateTitle restores the play/pause title on the next pass.
     */
    public synchronized void audioStopped()
    {
        updateTitle = true;

        audioActive = false;
        refreshDisplay();
    }

    /**
     * While audioActive is set, every pass shows this status in place of seek or download progress
     * and drops any pending title update.
     */
    public synchronized void setAudioState(AudioStatus state)
    {
        audioActive = true;
        audioState = state;
        refreshDisplay();
    }

    /**
     * Displays the progress of the current most downloading file in the
     * progress bar
     */
    private synchronized void refreshDisplay()
    {
        // Off the event thread the work is reposted through updater. The scheduled flag keeps a
        // burst of calls down to one queued pass.
        if (false == SwingUtilities.isEventDispatchThread())
        {
            if (true == scheduled)
                return;

            scheduled = true;
            SwingUtilities.invokeLater(updater);
            return;
        }

        if (1 == destroyState)
            return;

        if (true == pendingDisplay)
        {
            pendingDisplay = false;
            panel.setStatusBarProgress(false);
        }

        // The branches exclude each other: audio state, then seek, then download progress. A pass
        // that matches none of them only handles the refresh and title flags below.
        if (true == audioActive)
        {
            // Show the new state
            updateTitle = false;

            showAudioState();
        }
        else if (true == seekPending)
        {
            if (shownPercent != seekPercent)
            {
                // Maps the percent onto the bar's range. With minimum 0 and maximum 1000, a seek
                // of 40 gives 0.4 * 1000 + 0 = 400.
                float pct = seekPercent / 100.0f;
                JProgressBar progress = panel.getProgressBar();
                int min = progress.getMinimum();
                int max = progress.getMaximum();
                int value = Math.round((pct * (max - min)) + min);

                panel.setStatusBarProgress(true);
                panel.getProgressBar().setValue(value);

                final String body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                        KJBSkinLocale.statusBufferingId);
                String progress_text = body.replaceFirst("%0%", seekPercent + "%");
                panel.getProgressBar().setString(progress_text);

                shownPercent = seekPercent;
            }

            // Resetting lastPercent makes the download branch redraw its value once the seek ends,
            // even if the percent has not changed.
            lastPercent = -1;

            // At 100 the seek ends. The queued pass then hides the bar through pendingDisplay and
            // writes the now-playing title.
            if (100 == seekPercent)
            {
                seekPending = false;
                updateTitle = true;
                pendingDisplay = true;
                SwingUtilities.invokeLater(updater);
            }
        }
        else if (true == progressActive)
        {
            // Otherwise, we are still downloading...
            boolean scheduleUpdate = false;

            // Calculate the overall progress of multiple files...
            double total_percent = progressFraction();
            // Example: an item at 0.5 with weight 300 and one at 1.0 with weight 100 give 0.75 *
            // 0.5 + 0.25 * 1.0 = 0.625, which rounds to 63.
            int compare = (int)Math.round(total_percent * 100);

            if (lastPercent != compare)
            {
                // Show the new progress value...
                JProgressBar progress = panel.getProgressBar();
                int min = progress.getMinimum();
                int max = progress.getMaximum();
                // Rounds the scaled fraction before adding the minimum. With a range of 0 to 1000,
                // the 0.625 above gives 625.
                int value = (int)Math.round(total_percent * (max - min)) + min;

                panel.setStatusBarProgress(true);
                panel.getProgressBar().setValue(value);

                final String body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                        KJBSkinLocale.statusReceivingId);
                String progress_text = body.replaceFirst("%0%", compare + "%");
                panel.getProgressBar().setString(progress_text);

                lastPercent = compare;

                needsRefresh = true;
                scheduleUpdate = true;
            }

            // Marks the bar as no longer showing a seek value, so any later seekTo redraws.
            shownPercent = -1;

            // At 100, download tracking stops and another pass is queued so that pendingDisplay
            // hides the bar.
            if (100 == compare)
            {
                // Download is complete...
                progressActive = false;

                pendingDisplay = true;
                scheduleUpdate = true;
            }

            if (true == scheduleUpdate)
                SwingUtilities.invokeLater(updater);
        }

        // Runs after the branch, so the counts, the row scroll and the navigation buttons follow
        // each redrawn download percent.
        if (true == needsRefresh)
        {
            refresh();
            gui.scrollToSelectedRow();
            gui.updateNavigationButtons();
            needsRefresh = false;
        }

        if (true == updateTitle)
        {
            updateTitle = false;
            updateNowPlaying();
        }

        // Cleared only at the end of an event-thread pass, so off-thread calls made while a pass
        // is queued rely on that pass.
        scheduled = false;
    }

    /**
     * The artist, album, genre and playlist list categories count the items under the selected
     * Duid in the jukebox model. Any other category counts the rows shown in the table.
     */
    public int getCurrentRowCount()
    {
        // How many files are currently in the active play list...
        int count;
        CategoryType cat = gui.getSelectedTuid();

        if ((CategoryType.LIST_ARTIST == cat) || (CategoryType.LIST_ALBUM == cat) ||
                (CategoryType.LIST_GENRE == cat) || (CategoryType.LIST_PLAYLIST == cat))
        {
            Duid duid = gui.getSelectedDuid();
            count = gui.getJukeboxModel().countItems(duid);
        }
        else
        {
            count = gui.getTable().getRowCount();
        }

        return count;
    }

    /**
     * Not synchronized. Uses the singular template for exactly one item and the %0% template
     * otherwise, so zero items gives the plural text with 0. With no selected category the label
     * is emptied, and the label is written only when its text changes.
     */
    public void updateCountLabel()
    {
        // How many files are currently in the active play list...
        int count = getCurrentRowCount();

        // Update the song count label with the current file count...
        String count_text;
        if (1 == count)
        {
            count_text = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                    KJBSkinLocale.statusSongCountSingularId);
        }
        else
        {
            final String body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                    KJBSkinLocale.statusSongCountId);
            count_text = body.replaceFirst("%0%", Integer.toString(count));
        }

        if (null == gui.getSelectedTuid())
            count_text = "";

        InstanceLabel songCount = panel.getSongCountLabel();
        if (false == songCount.getText().equals(count_text))
            songCount.setText(count_text);
    }

    /**
     * A pending request is only queued for a check here, not delivered directly.
     */
    public void refresh()
    {
        updateCountLabel();

        if (true == pendingRequest)
        {
            notifyPendingRequest();
        }
    }

    private void clearLabel()
    {
        InstanceLabel label = panel.getStatusLabel();
        if (!label.getText().equals(""))
            label.setText("");
    }

    /**
     * The status label is cleared when there is no selected Duid, no tree node for it, or a
     * playback state other than null, started or paused. Otherwise the playing or paused template
     * gets the title in %0% and the artist in %1%, and the progress bar is hidden.
     */
    private void updateNowPlaying()
    {
        String body;

        // Display the title/artist information for the selected item...
        Duid duid = gui.getSelectedDuidValue();
        if (null == duid)
        {
            clearLabel();
            return;
        }

        MediaNode media;
        media = (MediaNode)gui.getJukeboxModel()
                  .getTreeModel()
                  .findNode(duid);
        if (null != media)
        {
            Property property = media.getProperty();
            String title = property.get("Title");
            String artist = property.get("Artist");

            PlaybackState state = gui.getPlayerModel()
                                     .getPlaybackState();

            if ((null == state) || state.equals(PlaybackState.started))
            {
                // Display playing status...
                body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                        KJBSkinLocale.statusPlayingId);
            }
            else if (state.equals(PlaybackState.paused))
            {
                // Display paused state...
                body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                        KJBSkinLocale.statusPausedId);
            }
            else
            {
                clearLabel();
                return;
            }

            body = StringUtils.replaceEach(body, new String[]{"%0%", "%1%"},
                    new String[]{title, artist});

            panel.getStatusLabel()
                 .setText(body);
            panel.setStatusBarProgress(false);
        }
        else
        {
            clearLabel();
        }
    }

    /**
     * Picks the localized error message for the stored AudioStatus, shows it in the status label
     * and hides the progress bar.
     */
    private void showAudioState()
    {
        // Display the message for the current audio state...
        String body = null;

        InstanceLabel titleLabel = panel.getStatusLabel();
        if (AudioStatus.UNSUPPORTED == audioState)
        {
            body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                    KJBSkinLocale.errorUnsupportedFileId);
        }
        else if (AudioStatus.NO_LINE == audioState)
        {
            body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                    KJBSkinLocale.errorNoLineId);
        }
        else if (AudioStatus.NO_RESPONSE == audioState)
        {
            body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                    KJBSkinLocale.errorNoResponseId);
        }
        else if (AudioStatus.PLAYBACK_ERROR == audioState)
        {
            body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                    KJBSkinLocale.errorDuringPlaybackId);
        }
        else if (AudioStatus.SERVER_CONFIG == audioState)
        {
            body = KJBSkinLocale.getStringFromApi(panel.getSkinApi(),
                    KJBSkinLocale.errorServerConfigId);
        }

        titleLabel.setText(body);
        panel.setStatusBarProgress(false);
    }

    /**
     * Sums the Integer weights of all tracked items. The result is 0 when the map is empty or
     * every weight is 0.
     */
    private int totalWeight()
    {
        Object [] array;
        Integer large;
        int total = 0;

        Iterator iterator = progressByItem.values()
                                          .iterator();
        while (iterator.hasNext())
        {
            array = (Object [])iterator.next();
            large = (Integer)array[1];
            total += large.intValue();
        }
        return total;
    }

    /**
     * Returns the weight-averaged fraction of all tracked items, or 1.0 when nothing is tracked.
     * When every item's fraction is exactly 1.0 the map is cleared, so the next call also returns
     * 1.0 from the empty map.
     */
    public synchronized double progressFraction()
    {
        int size = progressByItem.size();
        int total = totalWeight();
        double total_percent = 0;
        boolean done = true;

        if (0 != size)
        {
            Object [] array;
            double percent;
            Double value;
            Integer large;

            Iterator iterator = progressByItem.values()
                                              .iterator();
            while (iterator.hasNext())
            {
                array = (Object [])iterator.next();

                value = (Double)array[0];
                large = (Integer)array[1];

                // With a zero total every item gets an equal share. This avoids dividing by a
                // zero total.
                if (0 == total)
                    percent = 1.0 / size;
                else
                    percent = large.intValue() / (double)total;

                total_percent += percent * value.doubleValue();

                // The comparison is exact: an item at 0.999 keeps the map from being cleared, even
                // though the total may round to 100 percent.
                if (1.0 != value.doubleValue())
                    done = false;
            }
        }
        else
        {
            total_percent = 1.0;
        }

        if (true == done)
        {
            progressByItem.clear();
        }
        return total_percent;
    }

    /**
     * Replaces any earlier pending request. It is delivered by a later refresh once progress
     * completes.
     */
    public synchronized void setRequest(Duid duid, Category category)
    {
        pendingRequest = true;
        this.requestItem = duid;
        this.category = category;
    }

    /**
     * Posts a check to the event thread instead of acting now. If progress is not complete when
     * the check runs, pendingRequest stays set and the next refresh posts another check.
     */
    protected synchronized void notifyPendingRequest()
    {
        Runnable vadda = new Runnable()
        {
            public void run()
            {
                if ((true == pendingRequest) &&
                    (1.0 == progressFraction()))
                {
                    pendingRequest = false;

                    // Once all progress is complete, hand the pending request
                    // and its category to the jukebox model...
                    gui.getJukeboxModel()
                       .addItemToCategory(requestItem, category);
                }
            }
        };

        SwingUtilities.invokeLater(vadda);
    }

    /**
     * Moves destroyState from 0 to 1 under the object lock. After that, event-thread passes of
     * refreshDisplay return before touching the panel, and repeated calls do nothing.
     */
    public void destroy()
    {
        if (destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1)
        {
            return;
        }
    }
}
