package qnext.external.services.lib.external.util.worker;

/**
 * The work a WorkerThread runs: a loop that returns when its owner is done with it.
 */
public interface WorkerTask
{
	void pumpChunks();
}
