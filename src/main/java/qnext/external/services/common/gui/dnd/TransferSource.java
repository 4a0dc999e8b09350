package qnext.external.services.common.gui.dnd;

import java.io.File;

/**
 * A component that files can be dropped on.
 */
public interface TransferSource {

	/** Takes a dropped file; false when it is refused. */
	boolean onFileDropped(File file);
}
