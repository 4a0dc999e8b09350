package qnext.external.services.qnextmypc.dialog;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.qnextmypc.messages.Account;
import qnext.external.services.qnextmypc.messages.ClientSession;
import qnext.external.services.qnextmypc.messages.HostInfo;
import qnext.external.services.qnextmypc.messages.PermissionException;
import qnext.external.services.qnextmypc.messages.SharedControl;

/**
 * User chooser page model.
 */
public interface PageModel {
    /** Enabled. */
    public static final int KEY_ENABLED = 0x00000001;

    /** Accounts. */
    public static final int KEY_ACCOUNTS = 0x00000002;

    /** Selection. */
    public static final int KEY_SELECTION = 0x00000003;

    /** Count of enabled accounts. */
    public static final int KEY_ENABLED_ACCOUNTS = 0x00000004;

    /** Count of disabled accounts. */
    public static final int KEY_DISABLED_ACCOUNTS = 0x00000005;

    /** Count of new clients. */
    public static final int KEY_NEW_CLIENTS = 0x00000006;

    /** Mode first. */
    public static final int MODE_FIRST = 0x00000001;

    /** Mode second. */
    public static final int MODE_SECOND = 0x00000002;

    /** Type first. */
    public static final int TYPE_FIRST = 0x00000001;

    /** Type second. */
    public static final int TYPE_SECOND = 0x00000002;

    /** Type third. */
    public static final int TYPE_THIRD = 0x00000003;
    
    /** Type fourth. */
    public static final int TYPE_FOURTH = 0x00000004;
    
    /** Type fifth. */
    public static final int TYPE_FIFTH = 0x00000005;
    
    /** Level first. */
    public static final int LEVEL_FIRST = 0x00000001;
    
    /**
     * User chooser page model.
     * 
     * @param key model key.
     * @param data model data.
     * 
     * @exception IllegalArgumentException exception.
     * @exception IllegalStateException exception.
     * @exception ClassCastException exception.
     */
    public void setValue(int key, Object data) throws IllegalArgumentException,
            IllegalStateException, ClassCastException;

    /**
     * User chooser page model.
     * 
     * @param key model key.
     * 
     * @return model value.
     * 
     * @exception IllegalArgumentException exception.
     */
    public Object getValue(int key) throws IllegalArgumentException;

    /**
     * User chooser page model.
     * 
     * @param listener wizard callback.
     */
    public void addListener(ConfigCallback listener);

    /**
     * User chooser page model.
     * 
     * @param listener wizard callback.
     */
    public void removeListener(ConfigCallback listener);

    /**
     * User chooser page model.
     * 
     * @param key model key.
     * 
     * @return user list.
     */
    public Collection getItems(int key);

    /**
     * User chooser page model.
     * 
     * @param parent parent user.
     * @param child child user to add.
     * @param where the place to paste.
     * 
     * @exception PermissionException exception.
     */
    public void moveNode(Account parent, Account child, int where)
            throws PermissionException;

    /**
     * User chooser page model.
     * 
     * @param session client session.
     * @param controls control settings for the client.
     * @param info host properties for the client.
     * @param action the action for the client.
     * 
     * @exception PermissionException exception.
     */
    public void addItem(ClientSession session, SharedControl controls,
            HostInfo info, int action) throws PermissionException;

    /**
     * User chooser page model.
     * 
     * @param user user to check.
     * @param where selection kind.
     * 
     * @return user selection flag.
     */
    public boolean isItemSelected(Account user, int where);

    /**
     * User chooser page model. Iterates over list of roots.
     * 
     * @return iterator of roots.
     */
    public Iterator iterator();

    /**
     * User chooser page model.
     * 
     * @param file model location.
     */
    public void load(URL file);
}
