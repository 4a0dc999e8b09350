package com.bravirel.jbuddy;

class UpdaterThread extends Thread {
    private final Updater updater;

    UpdaterThread(Updater updater) {
        this.updater = updater;
    }

    public void run() {
        this.updater.update();
    }
}
