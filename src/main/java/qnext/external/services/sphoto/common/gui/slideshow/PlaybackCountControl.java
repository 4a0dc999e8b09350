/*
 * Keeps a count that starts at 5, is bounded by 1 and 60, and is shown in a label taken from the
 * SlideshowSkin; the skin's increase and decrease buttons change it. A mouse press steps the count
 * by one at once and starts a HoldRepeater thread, which waits a second and then keeps stepping,
 * faster and faster, until the button is released or a limit is reached. Every change goes through
 * adjustCount. It bounds the value, enables or disables the buttons at the limits, updates the
 * label and passes the new count to the registered IndexChangeListener. destroy detaches both
 * mouse listeners and stops any running repeater.
 */
package qnext.external.services.sphoto.common.gui.slideshow;

import com.zalrelix.skin.InstanceLabel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

import qnext.external.services.lib.math.util.MathUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.IndexChangeListener;
import qnext.external.services.sphoto.common.gui.photoskin.SlideshowSkin;

public class PlaybackCountControl implements Disposable
{
    /**
     * Receives the count as text, and only when adjustCount actually changed the value.
     */
    private InstanceLabel countLabel;

    private static final int DEFAULT_COUNT = 5;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 60;
    private static final int DEFAULT_STEP = 1;

    /**
     * Starts at 5 and is assigned only in adjustCount.
     */
    private int count = DEFAULT_COUNT;
    private IndexChangeListener listener = null;
    private AbstractButton decreaseButton;
    private AbstractButton increaseButton;

    /**
     * Repeater from the most recent press of either button; both release handlers and destroy stop
     * whichever one is stored here.
     */
    private HoldRepeater holdRepeater;
    private SlideshowSkin viewer;
    private MouseListener increaseListener;
    private MouseListener decreaseListener;
    /**
     * 0 until destroy first runs, then 1.
     */
    private int destroyState = 0;

    public PlaybackCountControl( SlideshowSkin viewer )
    {
        this.viewer = viewer;
        init();
    }

    private void init()
    {
        bindIncreaseButton();
        bindDecreaseButton();
        countLabel = viewer.getTimeCounterLabel();
    }

    private Component bindIncreaseButton()
    {
        increaseButton = viewer.getIncreaseTimeButton();
        increaseListener = new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent e )
            {
                // Presses are ignored while the button is disabled, for example after adjustCount
                // disabled it at the upper limit.
                if( increaseButton.isEnabled() )
                {
                    // Steps once immediately, so a single click changes the count by one; the
                    // repeater only acts after its initial delay.
                    adjustCount( DEFAULT_STEP );
                    holdRepeater = new HoldRepeater( DEFAULT_STEP );
                    holdRepeater.start();
                }
            }

            @Override
            public void mouseReleased( MouseEvent e )
            {
                // The repeater is stopped even if the limit disabled the button, since it may
                // still be in its initial delay.
                if( holdRepeater != null )
                {
                    holdRepeater.stopRunning();
                }
            }
        };
        increaseButton.addMouseListener( increaseListener );
        return increaseButton;
    }

    private Component bindDecreaseButton()
    {
        decreaseButton = viewer.getDecreaseTimeButton();
        decreaseListener = new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent e )
            {
                if( decreaseButton.isEnabled() )
                {
                    adjustCount( -DEFAULT_STEP );
                    holdRepeater = new HoldRepeater( -DEFAULT_STEP );
                    holdRepeater.start();
                }
            }

            @Override
            public void mouseReleased( MouseEvent e )
            {
                if( holdRepeater != null )
                {
                    holdRepeater.stopRunning();
                }
            }
        };
        decreaseButton.addMouseListener( decreaseListener );
        return decreaseButton;
    }

    /**
     * Returns whether the count changed, which is also what tells a HoldRepeater to stop. Example:
     * at 59, +1 gives 60, disables the increase button, sets the label to "60", notifies the
     * listener and returns true; a further +1 stays at 60 and returns false.
     */
    private boolean adjustCount( int delta )
    {
        int previousCount = count;

        if( delta != 0 )
        {
            count += delta;
            count = MathUtil.clamp( MIN_COUNT, MAX_COUNT, count );

            if( count == MIN_COUNT )
            {
                decreaseButton.setEnabled( false );
            }
            else if( count == MAX_COUNT )
            {
                increaseButton.setEnabled( false );
            }
            else
            {
                // Leaving a limit re-enables both buttons: at 60, -1 gives 59 and turns the
                // increase button back on.
                if( !decreaseButton.isEnabled() )
                {
                    decreaseButton.setEnabled( true );
                }

                if( !increaseButton.isEnabled() )
                {
                    increaseButton.setEnabled( true );
                }
            }
        }

        // An unchanged value updates neither the label nor the listener.
        if( count == previousCount )
        {
            return false;
        }

        countLabel.setText( String.valueOf( count ) );
        notifyListener();
        return true;
    }

    private void notifyListener()
    {
        if( listener != null )
        {
            listener.onIndexChanged( count );
        }
    }

    public void setListener( IndexChangeListener listener )
    {
        this.listener = listener;
    }

    /**
     * Sets both buttons whatever the count is; at count 1 with buttons enabled, pressing decrease
     * leaves the count at 1 and disables that button again.
     */
    public void setButtonsEnabled( boolean enabled )
    {
        increaseButton.setEnabled( enabled );
        decreaseButton.setEnabled( enabled );
    }

    public void destroy()
    {
        // The check repeated under the lock lets only the first caller go on to detach listeners;
        // every later call returns early.
        if( 0 == destroyState )
        {
            synchronized( this )
            {
                if( 0 == destroyState )
                {
                    destroyState = 1;
                }
                else
                {
                    return;
                }
            }
        }
        else if( 1 == destroyState )
        {
            return;
        }

        increaseButton.removeMouseListener( increaseListener );
        decreaseButton.removeMouseListener( decreaseListener );

        if( holdRepeater != null )
        {
            holdRepeater.stopRunning();
        }
    }

    /**
     * Thread that sleeps initialDelay, then steps the count by direction every repeatDelay until
     * stopRunning is called or adjustCount reports no change.
     */
    class HoldRepeater extends Thread
    {
        int initialDelay = 1000;
        int repeatDelay =  200;
        int accelerateEvery = 10;
        /**
         * Volatile because the mouse handlers and destroy clear it on the event thread while run
         * reads it on the repeater thread.
         */
        volatile boolean running = true;
        int direction;

        public HoldRepeater( int direction )
        {
            this.direction = direction;
        }

        @Override
        public void run()
        {
            try
            {
                Thread.sleep( initialDelay );
                int repeats = 0;

                while( running )
                {
                    if( adjustCount( direction ) )
                    {
                        Thread.sleep( repeatDelay );
                    }
                    else
                    {
                        // At a limit the loop ends without sleeping again.
                        stopRunning();
                    }

                    repeats++;

                    // Every 11th step the delay shrinks to two thirds, truncated: 200, 133, 88, 58
                    // ms and so on.
                    if( repeats > accelerateEvery )
                    {
                        repeatDelay = ( int )( 2.0F * repeatDelay / 3.0F );
                        repeats = 0;
                    }
                }
            }
            catch( InterruptedException ex )
            {
                // An interruption ends the thread after printing the trace.
                ex.printStackTrace();
            }
        }

        public void stopRunning()
        {
            if( running )
            {
                running = false;
            }
        }
    }
}
