/*
 * Carries a resource list and a boolean flag with the packet type and session id.
 * MessageFactory.createResourceList creates it with type 9.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.resource.KFSListResource;

public class ResourceListMessage extends InitPacket
{
	private KFSListResource resource;
	private boolean flag;

	ResourceListMessage(int id, Long sessionId, KFSListResource resource, boolean flag)
	{
		super(id, sessionId);
		this.resource = resource;
		this.flag = flag;
	}

	public KFSListResource getResource()
	{
		return resource;
	}

	public boolean isFlag()
	{
		return flag;
	}
}
