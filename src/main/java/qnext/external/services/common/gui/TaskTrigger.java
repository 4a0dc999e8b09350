package qnext.external.services.common.gui;

import javax.swing.SwingUtilities;

/**
 * Runs a task on the event thread after it is triggered; triggers that come before it has run are
 * joined into that one run.
 */
public class TaskTrigger {

	private Runnable task;

	private boolean pending;

	private final Runnable runner = new Runnable() {
		public void run() {
			Runnable current;
			synchronized (TaskTrigger.this) {
				pending = false;
				current = task;
			}
			if (null != current) {
				current.run();
			}
		}
	};

	public synchronized void setTask(Runnable task) {
		this.task = task;
	}

	public synchronized void trigger() {
		if (false == pending) {
			pending = true;
			SwingUtilities.invokeLater(runner);
		}
	}
}
