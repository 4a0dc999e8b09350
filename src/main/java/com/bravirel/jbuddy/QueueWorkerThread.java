package com.bravirel.jbuddy;

class QueueWorkerThread extends Thread {
    volatile boolean running;
    private final Scheduler queue;

    QueueWorkerThread(Scheduler queue) {
        this.queue = queue;
        running = true;
        this.setDaemon(true);
    }

    public void run() {
        while(this.running) {
            synchronized(Scheduler.queueOf(this.queue)) {
                if(Scheduler.queueOf(this.queue).isEmpty()) {
                    try {
                        Scheduler.queueOf(this.queue).wait();
                    } catch(InterruptedException e) {
                        return;
                    }
                }
            }
            this.queue.processQueue();

            try {
                this.sleep(this.queue.getSendDelay());
            } catch(InterruptedException e) {
                return;
            }
        }
    }
}
