/*
 * Builds each outgoing message with either a fixed type code or a type given by the caller, so
 * callers never reach the package-private message constructors. Search and browse both produce a
 * type 2 SearchMessage and differ only in filter and recursion. The status helpers take their
 * types from the caller and choose between them by outcome.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.common.FileShareConfig;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.search.SearchCriteria;
import qnext.external.services.file.common.data.search.SearchCriterion;
import qnext.external.services.file.common.data.search.lib.CriterionException;
import qnext.external.services.lib.external.util.path.KPath;

public final class MessageFactory
{
	public static final InitPacket createDelete(Long sessionId)
	{
		return new DeleteMessage(10, sessionId);
	}

	/**
	 * Wraps the name in a single "name contains" criterion. A CriterionException is rethrown as an
	 * unchecked IllegalArgumentException, so callers handle no checked exception. The search is
	 * always recursive.
	 */
	public static final InitPacket createSearch(Long sessionId, VirtualPath2 fildePath, String aSearchName, boolean refresh)
	{
		SearchCriterion criterion = null;
		try
		{
			criterion = new SearchCriterion("name", "contains", aSearchName);
		} catch (CriterionException e)
		{
			throw new IllegalArgumentException(e);
		}
		SearchCriteria criteria = new SearchCriteria();
		criteria.add(criterion);
		return new SearchMessage(2, sessionId, fildePath, criteria, true, refresh);
	}

	public static final InitPacket createResourceList(Long sessionId, KFSListResource resource, boolean flag)
	{
		return new ResourceListMessage(9, sessionId, resource, flag);
	}

	public static final InitPacket createList(Long sessionId, KFSListPath paths, KOperationBase operation, boolean flag)
	{
		return new ListMessage(201, sessionId, paths, operation, flag);
	}
	
	/**
	 * Uses the same type 2 as createSearch and differs from a search only by its null filter and
	 * recursive set to false.
	 */
	public static final InitPacket createBrowse(Long sessionId, VirtualPath2 path, boolean refresh)
	{
		return new SearchMessage(2, sessionId, path, null, false, refresh);
	}

	public static final InitPacket createPathPair(Long id, KPath path1, KPath path2)
	{
		return new TwoPathMessage(4, id, path1, path2);
	}

	public static final InitPacket createSinglePath(Long id, KPath path)
	{
		return new SinglePathMessage(202, id, path);
	}

	public static final InitPacket createOperation(int messageType)
	{
		return new OperationMessage(messageType);
	}

	/**
	 * The packet id comes from StringPairMessage's own generator rather than from a session. The
	 * first string is the configured user name and the second is empty.
	 */
	public static final KFSTransferData createUserInfo()
	{
		String userName = FileShareConfig.getInstance().getUserName();
		return new StringPairMessage(0, userName, "");
	}

	public static final StatusMessage createStatus(int messageType, Long sessionId, OperationType operationType, VirtualPath2 path)
	{
		// The value 7 is passed through as the initial status of the KMessageStatus.
		return new StatusMessage(messageType, sessionId, operationType, path, 7);
	}

	/**
	 * Chooses messageTypeSuccess or messageTypeFail by the outcome, and only a failure gets error
	 * code 10. A null path is still used, but it is logged as an error when DebugFlags.buildFlag
	 * is set.
	 */
	public static final StatusMessage createStatusWithError(int messageTypeSuccess, int messageTypeFail, Long sessionId, OperationType operationType, VirtualPath2 path, boolean wasOperationSuccessful)
	{
		StatusMessage message;
		if (null == path && DebugFlags.buildFlag)
		{
			Logger.log("Path is null", LogLevel.ERROR, true);
		}
		if (wasOperationSuccessful)
		{
			message = new StatusMessage(messageTypeSuccess, sessionId, operationType, path);
		} else
		{
			message = new StatusMessage(messageTypeFail, sessionId, operationType, path);
			message.setError(10);
		}
		return message;
	}
	
	public static final InitPacket createPathOp(int messageType, Long sessionId, VirtualPath2 path)
	{
		return new PathOperationMessage(messageType, sessionId, path);
	}

	public static final InitPacket createPath(Long sessionId, VirtualPath2 path)
	{
		return new PathMessage(23, sessionId, path);
	}

	public static final InitPacket createLongMessage(long time)
	{
		// The time value becomes the packet's id argument, boxed into a Long.
		return new InitPacket(101, new Long(time));
	}
}
