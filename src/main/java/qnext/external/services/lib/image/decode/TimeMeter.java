/*
 * A wall-clock stopwatch: stop replaces the start time with the elapsed milliseconds, prints and
 * returns them, so each stop needs a preceding start.
 */
package qnext.external.services.lib.image.decode;

public class TimeMeter {

    private long   startedAt;
    private String label;

    public void start(String label) {
        this.label = label;
        startedAt = System.currentTimeMillis();
    }

    public long stop() {
        startedAt = (System.currentTimeMillis() - startedAt);
        System.out.println("TimeMeter stopping (" + startedAt + " ms): " + label);
        return startedAt;
    }
}
