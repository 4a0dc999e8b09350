package qnext.external.services.qnextmypc.accounts;

import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.ControlRights;

/**
 * A row of the accounts table: an account, or a viewer connected under one.
 */
interface AccountItem
{
	String getTitle();

	String getDetails();

	ControlRights getStatus();

	/** Gives the row's account or viewer these rights. */
	void applyStatus(ControlRights status);

	Account getAccount();
}
