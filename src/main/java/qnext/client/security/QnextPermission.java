package qnext.client.security;

import java.security.BasicPermission;

/**
 * A named permission that guards the client's own APIs, checked against the installed security
 * manager.
 */
public final class QnextPermission extends BasicPermission
{
	public QnextPermission(String name)
	{
		super(name);
	}
}
