/*
 * Checks two slideshow controls against anonymous SlideshowSkin subclasses that return plain
 * buttons and a label. SlideshowControls must map each skin button to its own SlideshowCallback
 * method, and PlaybackCountControl must stop its seconds count at the least value and count up
 * again from there. The first test records the callback names in order; the second drives the
 * buttons with raw mouse events.
 */
package qnext.external.services.sphoto.common.gui.slideshow;

import static org.junit.Assert.assertEquals;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.Test;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinFrame;

import qnext.external.services.sphoto.common.gui.photoskin.SlideshowSkin;

/** The slideshow's skin buttons reach the action their ids name. */
public class SlideshowControlsTest {

    @Test
    public void eachButtonRaisesItsOwnAction() {
        final JButton previous = new JButton();
        final JButton play = new JButton();
        final JButton pause = new JButton();
        final JButton next = new JButton();
        // Only the four button getters are overridden; every other skin getter keeps the base
        // class's behavior.
        SlideshowSkin skin = new SlideshowSkin() {
            public AbstractButton getPreviousButton() { return previous; }
            public AbstractButton getPlayButton() { return play; }
            public AbstractButton getPauseButton() { return pause; }
            public AbstractButton getNextButton() { return next; }
        };
        final List<String> actions = new ArrayList<String>();
        new SlideshowControls(skin, new SlideshowCallback() {
            public void onStart() { actions.add("start"); }
            public void onStop() { actions.add("stop"); }
            public void onNext() { actions.add("next"); }
            public void onPrevious() { actions.add("previous"); }
        });

        // The click order differs from the callback declaration order, so a swapped
        // button-to-callback mapping changes the recorded string.
        next.doClick();
        previous.doClick();
        play.doClick();
        pause.doClick();

        assertEquals("[next, previous, start, stop]", actions.toString());
    }

    @Test
    public void aClickAfterReachingTheLeastSecondsKeepsItsCount() throws Exception {
        final JButton decrease = new JButton();
        final JButton increase = new JButton();
        // A label with no frame, an empty template and zero insets, enough to hold the counter's
        // text.
        final InstanceLabel label = new InstanceLabel((SkinFrame) null, new ComponentTemplate(), new FrameLabel(), new Insets(0, 0, 0, 0));
        new PlaybackCountControl(new SlideshowSkin() {
            public AbstractButton getDecreaseTimeButton() { return decrease; }
            public AbstractButton getIncreaseTimeButton() { return increase; }
            public InstanceLabel getTimeCounterLabel() { return label; }
        });

        // from 5 seconds down to the least, 1, then one up
        for (int i = 0; i < 4; i++) {
            click(decrease);
        }
        click(increase);
        // The label is read only after a 1.5 second pause, so an update of its text that lands
        // after the click still counts.
        Thread.sleep(1500);

        assertEquals("2", label.getText());
    }

    /**
     * Dispatches a button-1 press and then a release at (1, 1) straight to the button, so its
     * mouse listeners run as for a user's click; doClick, used for the slideshow buttons, fires
     * the action without sending these mouse events.
     */
    private static void click(JButton button) {
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }
}
