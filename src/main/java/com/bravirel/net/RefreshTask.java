package com.bravirel.net;

import java.util.TimerTask;

/**
 * Scheduled task for background refresh.
 */

public class RefreshTask extends TimerTask
{
    private final RefreshManager owner;

    protected RefreshTask(RefreshManager source)
    {
        owner = source;
    }

    public void run()
    {
        RefreshManager.refresh(owner);
        owner.store.resultsReady(
            new com.bravirel.logging.ResultMap(RefreshManager.results(owner)));
    }
}
