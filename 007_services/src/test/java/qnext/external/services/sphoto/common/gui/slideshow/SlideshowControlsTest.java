package qnext.external.services.sphoto.common.gui.slideshow;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.Test;

import qnext.external.services.sphoto.common.gui.photoskin.SlideshowSkin;

/** The slideshow's skin buttons reach the action their ids name. */
public class SlideshowControlsTest {

    @Test
    public void eachButtonRaisesItsOwnAction() {
        final JButton previous = new JButton();
        final JButton play = new JButton();
        final JButton pause = new JButton();
        final JButton next = new JButton();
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

        next.doClick();
        previous.doClick();
        play.doClick();
        pause.doClick();

        assertEquals("[next, previous, start, stop]", actions.toString());
    }
}
