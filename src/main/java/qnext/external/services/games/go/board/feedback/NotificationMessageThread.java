/*
 * Background thread that drains the dialog manager's static message queue onto a status text
 * field. It takes the head entry and writes its text every 100 ms until its display time is used
 * up. Then it removes the entry, blanks the field and moves on, ending when the queue is empty.
 */
package qnext.external.services.games.go.board.feedback;

import com.zalrelix.skin.InstanceTextField;

import java.util.NoSuchElementException;

class NotificationMessageThread extends Thread {

    /**
     * Each write-and-sleep step counts as 100 ms of display time.
     */
    private static final int DISPLAY_DELAY_MS = 100;
    private static final boolean debugLogging = false;
    private InstanceTextField statusOutput;

    public NotificationMessageThread(InstanceTextField output) {
        this.statusOutput = output;
        setName("NotificationMessagesManager");
        // The thread starts as soon as it is constructed, after the output field is set.
        start();
    }

    @Override
    public void run() {
        try {
            QueuedMessage entry = null;
            if (!GoDialogManager.messageQueue.isEmpty()) entry = GoDialogManager.messageQueue.next();
            while (true) {
                if (null != entry) {
                    // show the same message until its display time is used up
                    while (entry.remaining() > 0) {
                        String msg = entry.text();
                        statusOutput.setText(msg);
                        try {
                            sleep(DISPLAY_DELAY_MS);
                        } catch (InterruptedException e) {
                        }
                        // Example: a 5000 ms entry is written 50 times, and a 10 ms entry once,
                        // since one step consumes 100.
                        entry.consume(DISPLAY_DELAY_MS);
                    }
                    // Ending when the queue is empty lets enqueueMessage see a dead thread and
                    // start a new one.
                    GoDialogManager.messageQueue.removeHead();
                    statusOutput.setText("");
                    if (GoDialogManager.messageQueue.isEmpty()) return;
                    entry = GoDialogManager.messageQueue.next();
                }
            }
        } catch (NoSuchElementException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
