package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.peernode.message.handler.MessageHelper;

/**
 * The options of the contacts of outside networks, stored as instance data in the form
 * getProxyObject gives (the entries, serialized), as LocalDisplayList stores the local names.
 */
public class LocalOptionList {
    private List entries = Collections.synchronizedList(new ArrayList());

    public Object getProxyObject() {
        return Toolbox.objectToBytes(entries.toArray());
    }

    /** Adds the entries of a stored value; anything else adds nothing. */
    public void add(Object value) {
        Object[] in = null;
        if (value instanceof byte[])
            in = (Object[]) MessageHelper.deserialize((byte[]) value);
        if (in != null) {
            for (int i = 0; i < in.length; i++) {
                if (in[i] instanceof LocalOptions)
                    entries.add(in[i]);
            }
        }
    }

    /** The options of the contact, added with the defaults when it has none yet. */
    protected LocalOptions add(int protocol, String accountName, String userName) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                LocalOptions options = (LocalOptions) entries.get(i);
                if (options.protocol == protocol && options.acctName.equals(accountName) && options.userName.equals(userName))
                    return options;
            }
            LocalOptions options = new LocalOptions(protocol, accountName, userName);
            entries.add(options);
            return options;
        }
    }
}
