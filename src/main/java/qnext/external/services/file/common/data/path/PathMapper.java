package qnext.external.services.file.common.data.path;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Converts the virtual paths of the shared tree to paths on this computer and back.
 */
public interface PathMapper
{
	/** The path on this computer of the virtual path; null when no shared folder holds it. */
	SystemPath toSystemPath(VirtualPath2 path);

	/** The virtual path of the path on this computer; null when it lies in no shared folder. */
	VirtualPath2 toVirtualPath(SystemPath path);
}
