package com.zalrelix.common.dialog.overwrite;

/**
 * A dialog that is answered: shown with a callback that runs when it hides, or shown waiting for
 * the answer code.
 */
public interface IAnsweringDialog
{
	public void show(Runnable hideCallback);

	public int show();

	public void hide();

	public void dispose();
}
