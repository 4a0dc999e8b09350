package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.message.KMessageStatus;

/**
 * A command target of the file sharing client: a command id with its data, answered with the
 * command's result or null. An implementer writes either execute() or handleCommand(), and each of
 * the two calls the other one; the other names hand on to handleCommand().
 */
public interface ClientCommand
{
	default Object execute(int id, Object data)
	{
		return handleCommand(id, data);
	}

	default Object handleCommand(int id, Object data)
	{
		return execute(id, data);
	}

	default Object send(int id, Object data)
	{
		return handleCommand(id, data);
	}

	default Object sendCommand(int id, Object data)
	{
		return handleCommand(id, data);
	}

	default Object sendStatus(int id, KMessageStatus status)
	{
		return handleCommand(id, status);
	}
}
