/*
 * Holds an ExternalUserInfo authorization for one external client. create builds one with an empty
 * key only when given an ExternalUserInfo and returns null otherwise; send applies it by
 * refreshing that client's contact menu.
 */
package qnext.peernode.message.external;

public class AuthorizeMessage extends ExternalMessage {

    private ExternalUserInfo authorization;

    public AuthorizeMessage(ExternalClient client, String key, ExternalUserInfo authorization) {
        super(client, key);
        this.authorization = authorization;
    }

    protected Object getData() {
        return authorization;
    }

    protected static ExternalMessage create(ExternalClient client, Object data) {
        if (data instanceof ExternalUserInfo) {
            return new AuthorizeMessage(client, "", (ExternalUserInfo)data);
        }
        return null;
    }

    protected void send() {
        ExternalMenuHandler.updateContactMenu(getClient(), authorization);
    }
}
