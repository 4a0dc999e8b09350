package qnext.external.services.lib.framework.filter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

/**
 * The SampleProcessor object maintains a number of parallel threads which
 * process the messages queued on the attached filters.
 */
public class SampleProcessor implements Destroyable {
    /** Maps attached filters to their message queues */
    private final Hashtable attachedFilters = new Hashtable();
    /** Maps suspended filters to their message queues */
    private final Hashtable detachedFilters = new Hashtable();
    private static int defaultThreadCount = 1;
    private int threadCount;
    private String name;
    private int idleThreads;
    private Thread[] threads;
    /**
     * pauseLock doubles as the run flag: null means the workers are running, non-null means paused
     * or not yet started.
     */
    private Object pauseLock = new Object();
    /** Provides re-entrancy of destroy method */
    private int destroyState = 0;

    /**
     * Creates a new SampleProcessor.
     * 
     * @param nr the number of threads to create after this processor is started
     * @param name the name to assign to this processor
     */
    public SampleProcessor(int nr, String name) {
        this.threadCount = nr;
        // No worker has run yet, so every thread counts as idle; awaitThreads waits until
        // idleThreads is back at threadCount.
        this.idleThreads = nr;
        this.name = name;
    }

    /**
     * Creates a new SampleProcessor.
     * 
     * @param nr the number of threads to create after this processor is started
     */
    public SampleProcessor(int nr) {
        this(nr, null);
    }

    /**
     * Creates a new SampleProcessor with the default number of threads.
     */
    public SampleProcessor() {
        this(defaultThreadCount, null);
    }

    /**
     * Attach a filter to this processor. This method is non-blocking.
     * 
     * @param f the filter to attach
     */
    public void attach(MessageReceiver f) {
        // The queue collection itself is stored, so workers take messages straight out of the
        // filter's own queue.
        Collection eventlist = f.getQueue();
        synchronized (this) {
            f.setOwner(this);
            this.attachedFilters.put(f, eventlist);
            ((BufferedFilter)f).setScheduled(true);
        }
        // Wakes workers blocked in wait so they rescan and find the new filter's messages.
        wakeWaiters();
    }

    /**
     * Detach a filter from this processor. This method blocks until the filter
     * is no longer in use.
     * 
     * @param f the filter to detach
     */
    public void detach(MessageReceiver f) {
        synchronized (this) {
            this.attachedFilters.remove(f);
            this.detachedFilters.remove(f);
            f.setOwner(null);
            // Blocks while a worker is executing this filter; the worker calls notifyAll after
            // release, which ends this wait. wait gives up this lock meanwhile.
            while (true == f.isInUse()) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Create threads for and start this processor. If the processor is
     * already started, this method only wakes up the waiting threads.
     */
    public void start() {
        // A null pauseLock means the workers are already running, so only idle ones are woken.
        if (null == this.pauseLock) {
            this.wakeWaiters();
            return;
        }
        Worker worker = new Worker();
        synchronized (this) {
            // The array is created on the first call only; threads that already ran are replaced below.
            if (null == threads) {
                this.threads = new Thread[this.threadCount];
                for (int i = 0; i < this.threadCount; ++i) {
                    if (null != this.name) {
                        this.threads[i] = new Thread(worker, this.name
                                + " Thread-" + i);
                    } else {
                        this.threads[i] = new Thread(worker);
                    }
                }
            }
            // Cleared before the threads start so each worker's run loop sees the running state at
            // once.
            this.pauseLock = null;
            for (int i = 0; i < this.threadCount; ++i) {
                Thread t = this.threads[i];
                if (Thread.State.NEW != t.getState()) {
                    if (null != this.name) {
                        t = new Thread(worker, this.name + " Thread-" + i);
                    } else {
                        t = new Thread(worker);
                    }
                    this.threads[i] = t;
                }
                try {
                    t.start();
                } catch (IllegalThreadStateException itse) {
                    System.out
                            .println("exception when try to start SampleProcessor thread #"
                            + i + " from " + this.threadCount);
                }
            }
        }
    }

    /**
     * Pause this processor and wait until all of its worker threads have
     * stopped processing.
     */
    public void awaitThreads() {
        // A non-null pauseLock tells workers to leave their loops once they next check it.
        if (null == this.pauseLock) {
            this.pauseLock = new Object();
        }
        // Polls: wake waiting workers so they recheck pauseLock, then wait up to 100 ms on
        // pauseLock, which exiting workers notify.
        while (this.idleThreads < this.threadCount) {
            this.wakeWaiters();
            synchronized (this.pauseLock) {
                try {
                    this.pauseLock.wait(100);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Reattach a filter whose processing had been suspended.
     * 
     * @param f the filter object to reattach
     */
    public void reattach(MessageReceiver f) {
        // Moves the queue recorded at suspension back into the attached table.
        synchronized (this) {
            Object el = this.detachedFilters.remove(f);
            this.attachedFilters.put(f, el);
            ((BufferedFilter)f).setScheduled(true);
        }
        wakeWaiters();
    }

    /**
     * Suspend event queue dispatching by these filters.
     */
    private void suspend(Collection filterset) {
        // The queue object moves with the filter into detachedFilters, so reattach restores the
        // same queue. Called with this processor's lock held.
        Iterator iterator = filterset.iterator();
        while (iterator.hasNext()) {
            BufferedFilter f = (BufferedFilter)iterator.next();
            Object evlist = this.attachedFilters.remove(f);
            this.detachedFilters.put(f, evlist);
            f.setScheduled(false);
        }
    }

    /**
     * Retrieve the next event to be handed off to an available execution thread.
     * Filters found with an empty queue before it are suspended. The caller
     * holds the lock on this processor.
     */
    private Assignment nextAssignment() {
        // Returns the first message of the first non-empty queue in table order, or null. Empty
        // filters are suspended only when a message is found; otherwise none are.
        Assignment result = null;
        Set set = attachedFilters.entrySet();
        Set suspendSet = null;

        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            MessageReceiver f = (MessageReceiver)entry.getKey();
            Collection eventList = (Collection)entry.getValue();
            int count = 0;
            Iterator eventIterator = eventList.iterator();
            if (eventIterator.hasNext()) {
                count++;
                FilterMessage obj = (FilterMessage)eventIterator.next();
                // Removed under the processor lock, so no other worker can take the same message.
                eventList.remove(obj);
                result = new Assignment(f, obj);
                // Suspension runs after the last use of the entry iterator, since it changes
                // attachedFilters.
                if (null != suspendSet) {
                    this.suspend(suspendSet);
                }
                return result;
            }
            if (0 == count) {
                if (null == suspendSet) {
                    // TreeSet uses natural ordering, so filters collected here must implement
                    // Comparable.
                    suspendSet = new TreeSet();
                }
                suspendSet.add(f);
            }
        }
        return result;
    }

    /**
     * Give a readable description of a filter request and a receiver.
     * 
     * @param fr
     *            the filter request to describe, may be null
     * @param obj
     *            the receiver to describe
     */
    public static String describe(FilterRequest fr, MessageReceiver obj) {
        String str;
        if (null != fr) {
            str = fr.getFilterName();
            String keyname = DebugLog.objectToStringWithHash(obj);
            // Keeps the text after the last '$' and drops the final character; for "Outer$Inner)"
            // it gives "Inner". Without a '$' it starts at index 0.
            String shortkey = keyname.substring(keyname.lastIndexOf('$') + 1,
                    keyname.length() - 1);
            // An empty short form keeps the full name.
            if (0 < shortkey.length()) {
                keyname = shortkey;
            }
            str = str + " " + keyname;
        } else {
            str = DebugLog.objectToStringWithHash(obj);
        }
        return str;
    }

    /**
     * Worker thread body: processes assignments until the processor is paused.
     */
    class Worker implements Runnable {
        public void run() {
            // Marks this worker as busy; awaitThreads waits for the matching increment when the
            // loop ends.
            synchronized (SampleProcessor.this) {
                idleThreads--;
            }
            Assignment assignment = null;

            while (null == pauseLock) {
                MessageReceiver f;
                FilterMessage ev;
                synchronized (SampleProcessor.this) {
                    // Waits on this processor until a message is available or the processor is
                    // paused.
                    while (null == pauseLock) {
                        assignment = nextAssignment();
                        if (null == assignment) {
                            try {
                                SampleProcessor.this.wait();
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                        if (null != assignment) {
                            break;
                        }
                    }
                    // Paused while waiting: leave without an assignment.
                    if (null != pauseLock) {
                        break;
                    }

                    f = assignment.getKey();
                    ev = assignment.getValue();
                    // retain marks the filter in use before the lock is left, so detach blocks
                    // until the matching release.
                    f.retain();
                } // synchronized

                // Runs outside the lock so other workers can process messages in parallel.
                // Exceptions and other Throwables are logged and the worker goes on with the next
                // message.
                try {
                    f.send(ev);
                } catch (Exception t) {
                    DebugLog.logThrowable(t);
                } catch (Throwable t) {
                    DebugLog.log(t.toString(), DebugLog.ErrorLevel.WARN, true);
                } finally {
                    synchronized (SampleProcessor.this) {
                        f.release();
                        // Wakes detach callers waiting on isInUse as well as idle workers.
                        SampleProcessor.this.notifyAll();
                    }
                }
            } // while

            synchronized (SampleProcessor.this) {
                idleThreads++;
            }
            // Wakes awaitThreads, which polls on pauseLock.
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        } // run
    } // Worker

    /**
     * Wake up any threads that may be waiting on this component.
     */
    /* package */synchronized void wakeWaiters() {
        this.notifyAll();
    }

    /**
     * Destroy this object.
     */
    public void destroy() {
        // A call made after destroyState has become 1 returns at once, so nested destroy calls do
        // not repeat the teardown.
        if (destroyState == 0) {
            synchronized(this) {
                if (destroyState == 0) {
                    destroyState = 1; // mark as destroyed
                } else {
                    return;
                }
            }
        } else if (destroyState == 1) {
            return;
        }

        // pause the processor and wait for the worker threads
        awaitThreads();

        // Workers have been paused and awaited before their threads are disposed.
        Disposer.disposeThreads(threads);
        threads = null;

        // With pauseLock null, a later start call only wakes waiters and creates no threads.
        this.pauseLock = null;
    }

    /**
     * Named instances and their reference counts
     */
    private static HashMap instances = new HashMap();
    /**
     * Keyed by name, a null name included; both tables are touched only inside the class-locked
     * acquire and release.
     */
    private static HashMap referenceCounts = new HashMap();

    /**
     * Acquire a named SampleProcessor instance, creating it if needed.
     * 
     * @param threadCount
     *            the number of threads used when the instance is created
     * @param name
     *            the name of this processor instance
     */
    public static final synchronized SampleProcessor acquire(int threadCount,
            String name) {
        // threadCount matters only when the instance is created; later acquires get the existing
        // instance whatever count they pass.
        SampleProcessor pool = (SampleProcessor)instances.get(name);
        if (null == pool) {
            pool = new SampleProcessor(threadCount, name);
            SampleProcessor.instances.put(name, pool);
        }
        // Each acquire adds one: two acquires of a name give a count of 2, which needs two release
        // calls.
        Integer refs = (Integer)SampleProcessor.referenceCounts.get(name);
        if (null == refs) {
            refs = new Integer(1);
        } else {
            int nr = refs.intValue();
            refs = new Integer(nr + 1);
        }
        referenceCounts.put(name, refs);
        return pool;
    }

    /**
     * Release a SampleProcessor instance by name from a prior acquire call.
     * The last release removes the instance from the lookup tables and
     * destroys it.
     * 
     * @param name
     *            the name of the SampleProcessor in the static instances table.
     */
    public static final synchronized void release(String name) {
        SampleProcessor pool = (SampleProcessor)instances.get(name);
        if (null == pool) {
            DebugLog.logMessage("Error trying to release invalid SampleProcessor "
                            + name + " " + pool);
            return;
        }
        Integer refs = (Integer)referenceCounts.get(name);
        if (null == refs) {
            DebugLog.logMessage("Error trying to get reference count of SampleProcessor "
                    + name + " " + pool);
            return;
        }
        int nr = refs.intValue();
        --nr;
        // Example: a count of 1 becomes 0, so the entries are removed and the processor destroyed.
        if (0 < nr) {
            refs = new Integer(nr);
            referenceCounts.put(name, refs);
        } else {
            // remove references
            referenceCounts.remove(name);
            instances.remove(name);
            // Runs while the class lock is held, so other acquire and release calls wait until the
            // workers stop.
            pool.awaitThreads();
            pool.destroy();
        }
    }

    /**
     * Pairs a filter with the message to hand off to it.
     */
    public final class Assignment {
        /** the filter to update */
        private MessageReceiver key;

        /** the filter event to hand off */
        private FilterMessage value;

        /**
         * Creates a SampleProcessor assignment association
         * 
         * @param k
         *            the filter
         * @param v
         *            the message for the filter
         */
        public Assignment(MessageReceiver k, FilterMessage v) {
            this.key = k;
            this.value = v;
        }

        public MessageReceiver getKey() {
            return this.key;
        }

        public FilterMessage getValue() {
            return this.value;
        }
    } // Assignment
}
