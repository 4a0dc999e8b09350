package qnext.external.services.irc.qnext.alias2;

/**
 * The codes of the alias command's messages; SkinStringResolver maps each to its text in the skin.
 */
public class AliasMessageCodes {
	public static final int ALIAS_ADDED = 512;
	public static final int ALIAS_REMOVED = 513;
	public static final int ALIAS_DEFINITION_ERROR = 514;
	public static final int ALIAS_USAGE_ERROR = 515;

	public static final int ALIAS_SET = ALIAS_ADDED;
	public static final int ALIAS_NAME_INVALID = ALIAS_DEFINITION_ERROR;
	public static final int ALIAS_FAILED = ALIAS_USAGE_ERROR;
}
