package qnext.client.properties;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import java.awt.EventQueue;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;

/**
 * Properties dialog asks the server for data regarding a peer and other peers it can see.
 *  
 */
public class PeerPropertiesDialog implements ApplicationCallback
{

    /**
     * 0 means no peer has been chosen yet. The refresh thread skips every pass while it is 0.
     */
    private int peerUid = 0;
    private String peerName = "";

    /** Current running client control. */
    private QNextServer client;

    /** Profile dialog control. */
    private SkinDialog dialog = null;

    /** Status field control. */
    private InstanceLabel statusLabel = null;

    /** Button to refresh profile. */
    private InstanceQuery updateButton = null;

    /** flag to indicate whether we are loading properties or not. */
    private boolean loading = false;

    /** user id control. */
    private InstanceTextField uidField = null;

    /** user name control. */
    private InstanceTextField userField = null;

    /** first name control. */
    private InstanceTextField firstNameField = null;

    /** middle name control. */
    private InstanceTextField middleNameField = null;

    /** last name control. */
    private InstanceTextField lastNameField = null;

    /** email control. */
    private InstanceTextField emailField = null;

    /** gender control. */
    private InstanceTextField genderField = null;

    /** date of birth control. */
    private InstanceTextField dobField = null;

    /** user state control. */
    private InstanceTextField userStateField = null;

    /** address control. */
    private InstanceTextField addressField = null;

    /** city control. */
    private InstanceTextField cityField = null;

    /** state control. */
    private InstanceTextField stateField = null;

    /** country control. */
    private InstanceTextField countryField = null;

    /** zip/postal code control. */
    private InstanceTextField zipField = null;

    /** home phone control. */
    private InstanceTextField homeField = null;

    /** bus phone control. */
    private InstanceTextField businessField = null;

    /** cell phone control. */
    private InstanceTextField cellField = null;

    /** fax number control. */
    private InstanceTextField faxField = null;

    /** Shares with list control. */
    private InstanceList sharesList = null;

    /** shared with list control. */
    private InstanceList sharedList = null;

    /** connections list control. */
    private InstanceList connectionsList = null;

    /** proxy list control. */
    private InstanceList proxyList = null;

    /** use as proxy box control. */
    private InstanceCheckBox useAsProxyBox = null;

    /** act as proxy box control. */
    private InstanceCheckBox actAsProxyBox = null;

    /** determine if list has updates pending (true) */
    private boolean updatePending = false;

    /** refresh thread continuously refreshes the peer properties dialog. */
    private RefreshThread refreshThread = null;

    /*
     * Build needed classes for UI controls.
     */
    static Class instanceCheckBoxClass;
    /**
     * These stay null until buildControls first needs each class. They are static, so all dialogs
     * share them.
     */
    static Class instanceLabelClass;
    static Class instanceListClass;
    static Class instanceTextFieldClass;

    /**
     * Construct a new peer profile control.
     * 
     * @param client the running client.
     */
    public PeerPropertiesDialog(QNextServer client)
    {
        /*
         * preserve the client.
         */
        this.client = client;

        /*
         * Start refresh property data thread.
         */
        this.refreshThread = new RefreshThread(this);
        // The refresh thread reads client in its constructor, so client must be assigned first. It
        // starts before buildControls and skips every pass while dialog is still null.
        this.refreshThread.start();

        /*
         * build our class controls, if exception then show it.
         */
        try
        {
            // A failure is only printed. The dialog may then stay null, which hide, disposeDialog,
            // showPeer and the refresh thread check for.
            buildControls();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * return the currently running client.
     * 
     * @return the running client
     */
    protected QNextServer getClient()
    {
        return this.client;
    }

    /**
     * show the profile of a peer.
     * 
     * @param uid unique id for peer (account, service or peer).
     */
    public void showPeer(int uid, String name)
    {
        this.peerUid = uid;
        this.peerName = name;
        // Every field is cleared with empty data before the load, so the previous peer's values
        // never show beside the new id.
        applyDataOnUi(new PropertyData(this, 0), false, true, false);
        // updatePending false lets the loader answer from the cache. The button stays disabled
        // until the loader calls applyData.
        startLoad(false, true);
        if (this.dialog != null)
        {
            this.dialog.setVisible(true);
        }
    }

    /**
     * start load thread with given parameters.
     * 
     * @param updatePending determines if any update requests are pending on the server or not.
     * 
     * @param disableButton determines whether the update user button is disabled or not.
     */
    private synchronized void startLoad(boolean updatePending, boolean disableButton)
    {
        /*
         * Update the flag telling the client an update is pending.
         */
        this.updatePending = updatePending;

        /*
         * do not reload if load operation already running.
         */
        if (this.loading)
        {
            // This method shares the object's monitor with applyData, so this check and the set
            // below cannot interleave with the loader clearing the flag. updatePending above is
            // stored even when no load starts.
            return;
        }

        /*
         * flag we are loading data and start the PeerPropertyLoader.
         */
        this.loading = true;
        // updatePending goes to the loader as forceRefresh. A pending update therefore bypasses
        // the cache and makes the server user name official.
        if (disableButton)
        {
            /*
             * disable the ui component.
             */
            (this.updateButton.getBaseComponent()).setEnabled(false);
        }
        /*
         * Start the loader.
         */
        new PeerPropertyLoader(this, this.peerUid, updatePending);
    }

    /**
     * reload the presently viewed peer properties.
     */
    public void reload()
    {
        // Goes through showPeer, so the fields are cleared, the cache may answer, and
        // updatePending is reset to false.
        showPeer(this.peerUid, this.peerName);
    }

    /**
     * hide the peer properties dialog.
     */
    public void hide()
    {
        if (this.dialog != null)
        {
            this.dialog.setVisible(false);
        }
    }

    /**
     * dispose, destroy the peer properties dialog.
     */
    public void disposeDialog()
    {
        if (this.dialog != null)
        {
            this.dialog.dispose();
        }
        if (this.refreshThread != null)
        {
            this.refreshThread.requestStop();
        }
    }

    /**
     * refresh the peer properties, if the data specified is different. Mostly we are testing to see whether peer is our currently viewed
     * one, or that username has been changed.
     * 
     * @param uid the unique identifier associated with peer.
     * @param name the name of the peer to be refreshed.
     */
    public void refreshIfChanged(int uid, String name)
    {
        /*
         * Determine if this is our current peer based on unique id and that the dialog is visible.
         */
        if (this.dialog == null || (uid != this.peerUid) || (this.dialog.isVisible() == false))
        {
            return;
        }

        // name must not be null. A changed name clears updatePending, which allows the update
        // action again, and rewrites only the user field.
        if (name.equals(this.peerName) == false)
        {
            /*
             * Use name parameter as the display name and show it.
             */
            this.updatePending = false;
            this.peerName = name;
            applyDataOnUi(null, false, false, true);
        }
    }

    /**
     * called when an action is received by the dialog.
     */
    public void parseAction(InstanceQuery query, String[] tokens, int count)
    {
        /*
         * we are only interested in the fully qualified name.
         */
        if (count <= 2)
        {
            // tokens[2] holds the action name, and shorter token lists carry none.
            return;
        }

        /*
         * trap the code request by the action.
         */
        if (tokens[2].equalsIgnoreCase("update"))
        {
            // While an update is pending the action is refused. Only showPeer, reload or a name
            // change seen by refreshIfChanged clears the flag.
            if (this.updatePending == false)
            {
                startLoad(true, true);
            }
            else
            {
                // tell user to try again later.
                setStatus(this.client.skin.findStringTableEntry("prop.the.information.is"));
            }
        }
        else if (tokens[2].equalsIgnoreCase("actAsProxy"))
        {
            /*
             * Find the presence node associated with the uid in order to change its proxy status.
             */
            ClientTreeNode node = this.client.getAccounts().getActiveAccount().getPeerTree().findFirstNode(this.peerUid);
            // With no account node for this peer the click changes nothing, not even the check
            // box. Otherwise the box is set from the node's resulting state rather than from the
            // click.
            if (node != null)
            {
                /*
                 * toggle act as proxy state.
                 */
                node.setConnected(node.isConnectedOrActive() == false);

                /*
                 * Refresh the node presence.
                 */
                node.presence.refresh(true, true);

                /*
                 * Refresh the node on the client, if the node is enabled.
                 */
                if (node.isEnabled())
                {
                    this.client.startNodeRefresh(node);
                }

                // Turning the state off also stops the client's threads of this node's type. This
                // runs after the presence and node refresh.
                if (node.isConnectedOrActive() == false)
                {
                    this.client.stopThreadsOfType(node.getType());
                }

                /*
                 * set check box state.
                 */
                actAsProxyBox.setSelected(node.isConnectedOrActive());
            }
        }
        else if (tokens[2].equalsIgnoreCase("useAsProxy"))
        {
            /*
             * Find the presence node associated with the uid in order to change its proxy status.
             */
            ClientTreeNode node = this.client.getAccounts().getActiveAccount().getPeerTree().findFirstNode(this.peerUid);
            // Same rule as above: with no node nothing changes, and the box follows the node's
            // state after the toggle.
            if (node != null)
            {
                /*
                 * toggle use as proxy state.
                 */
                node.setExpanded(node.isExpandedOrActive() == false);

                /*
                 * If we are not expanding anymore, then remove proxy node.
                 */
                if (node.isExpandedOrActive() == false)
                {
                    // The proxy is removed before the presence refresh. The node must be a
                    // PeerNodeClient here, or the cast throws.
                    this.client.removeProxy(((PeerNodeClient) node).getAddress());
                }

                /*
                 * Refresh the node presence.
                 */
                node.presence.refresh(true, true);

                /*
                 * Refresh the node on the client, if the node is enabled.
                 */
                if (node.isEnabled())
                {
                    this.client.startNodeRefresh(node);
                }

                /*
                 * set check box state.
                 */
                useAsProxyBox.setSelected(node.isExpandedOrActive());
            }
        }
    }

    /**
     * set the status on the ui.
     */
    protected void setStatus(String status)
    {
        // statusLabel stays null if buildControls failed. The loader calls this from its own
        // thread.
        if (this.statusLabel != null)
        {
            this.statusLabel.setText(status);
        }
    }

    /**
     * apply the given data to the controls on the dialog.
     * 
     * @param ai property data to apply onto UI
     * @param updateUser controls whether we should treat user name as official or not.
     * @param fullRefresh determines whether a full refresh should occur. (includes all properties), or light such as status only.
     */
    protected void applyData(PropertyData ai, boolean updateUser, boolean fullRefresh)
    {
        synchronized (this)
        {
            if (fullRefresh)
            {
                // Only a full refresh ends a load. The loader always passes true from its finally
                // block, while the refresh thread passes false, so periodic updates never clear the
                // flag or enable the button.
                this.loading = false;
                (this.updateButton.getBaseComponent()).setEnabled(true);
            }
        }
        // Null data skips the UI but has already released the loading flag above.
        if (ai != null)
        {
            applyDataOnUi(ai, updateUser, fullRefresh, false);
        }
    }

    /**
     * apply the given data to the controls on the event thread.
     * 
     * @param ai property data to apply onto UI.
     * @param updateUser controls whether we should treat user name as official or not.
     * @param fullRefresh determines whether a full refresh should occur. (includes all properties), or light such as status only.
     * @param textOnly determine whether a total refresh should take place or just text change.
     */
    private void applyDataOnUi(PropertyData ai, boolean updateUser, boolean fullRefresh, boolean textOnly)
    {
        // invokeAndWait throws an Error when called on the dispatch thread, so that case runs the
        // updater directly. Other threads block until the updater has finished. Exceptions from
        // either path, including interruption, are discarded.
        try
        {
            /*
             * Create object that performs update.
             */
            PropertyUpdater updater = new PropertyUpdater(ai, updateUser, fullRefresh, textOnly);

            /*
             * if we 're on event dispatching thread then perform directly.
             */
            if (EventQueue.isDispatchThread())
            {
                /*
                 * call method directly.
                 */
                updater.run();
            }
            else
            {
                /*
                 * run on the event thread and wait for it to complete.
                 */
                EventQueue.invokeAndWait(updater);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * build the dialog and control the on the UI is is needed.
     */
    private void buildControls()
            throws Exception
    {
        // Every control is looked up under this dialog's "PEER_PROPERTIES." prefix.
        this.dialog = new SkinDialog(this.client.skin, this, this.client.getMainFrame(), "PEER_PROPERTIES", false, null);

        // Each control class is loaded on its first use and kept in its static field. For example,
        // every text field after the first reuses instanceTextFieldClass.
        this.statusLabel = (InstanceLabel) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".status",
                (instanceLabelClass != null) ? instanceLabelClass : (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel")),
                true);
        // Looked up without a class argument, and kept as the InstanceQuery type.
        this.updateButton = this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".update");

        this.uidField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".uid",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.userField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".user",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.firstNameField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent(
                "PEER_PROPERTIES" + ".firstname",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.middleNameField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent(
                "PEER_PROPERTIES" + ".middlename",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.lastNameField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".lastname",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.emailField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".email",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.genderField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".gender",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.dobField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".dob",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.userStateField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".userstate",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.addressField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".address",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.cityField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".city",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.stateField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".state",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.countryField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".country",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.zipField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".zip",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.homeField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".home",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.businessField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent(
                "PEER_PROPERTIES" + ".business",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.cellField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".cell",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.faxField = (InstanceTextField) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".fax",
                (instanceTextFieldClass != null) ? instanceTextFieldClass : (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField")),
                true);

        this.sharesList = (InstanceList) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".shares",
                (instanceListClass != null) ? instanceListClass : (instanceListClass = loadClass("com.zalrelix.skin.InstanceList")), true);

        this.sharedList = (InstanceList) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".shared",
                (instanceListClass != null) ? instanceListClass : (instanceListClass = loadClass("com.zalrelix.skin.InstanceList")), true);

        this.connectionsList = (InstanceList) this.dialog.getSkinContentPane().findComponent(
                "PEER_PROPERTIES" + ".connections",
                (instanceListClass != null) ? instanceListClass : (instanceListClass = loadClass("com.zalrelix.skin.InstanceList")), true);

        this.proxyList = (InstanceList) this.dialog.getSkinContentPane().findComponent("PEER_PROPERTIES" + ".proxy",
                (instanceListClass != null) ? instanceListClass : (instanceListClass = loadClass("com.zalrelix.skin.InstanceList")), true);

        this.useAsProxyBox = (InstanceCheckBox) this.dialog.getSkinContentPane().findComponent(
                "PEER_PROPERTIES" + ".useAsProxy",
                (instanceCheckBoxClass != null) ? instanceCheckBoxClass : (instanceCheckBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox")),
                true);

        this.actAsProxyBox = (InstanceCheckBox) this.dialog.getSkinContentPane().findComponent(
                "PEER_PROPERTIES" + ".actAsProxy",
                (instanceCheckBoxClass != null) ? instanceCheckBoxClass : (instanceCheckBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox")),
                true);
    }

    /**
     * load class with the name specified. If it does not exist, throw NoClassDefFoundError
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an Error that keeps the cause, so the inline
            // lookups in buildControls need no catch of their own.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * Background thread that periodically refreshes the data shown while the dialog is visible, pausing between runs.
     * 
     */
    private class RefreshThread extends Thread
    {

        /** flag to control when the timer will stop. */
        private boolean stopped = false;

        /** reference to peer properties dialog. */
        private PeerPropertiesDialog owner;

        /**
         * Construct a refresh thread.
         * 
         * @param owner property version of class.
         */
        public RefreshThread(PeerPropertiesDialog owner)
        {
            /*
             * Construct timer.
             */
            super(PeerPropertiesDialog.this.client.utilityThreads, "Property Refresh");

            /*
             * store owner.
             */
            this.owner = owner;

            /*
             * run as a daemon thread.
             */
            setDaemon(true);
        }

        /**
         * request the thread to stop and wake it up.
         */
        public synchronized void requestStop()
        {
            // Both this and run lock the thread object. notifyAll wakes run from its wait, so a
            // stop takes effect without waiting out the 2 seconds.
            this.stopped = true;
            notifyAll();
        }

        /**
         * Waits up to 2 seconds between runs, ignoring interruption, then refreshes the dialog if it is visible, a peer is set and no
         * load is running.
         */
        public synchronized void run()
        {
            /*
             * loop until stop is requested.
             */
            while (this.stopped == false)
            {
                // wait releases this object's monitor, which lets requestStop get in. An interrupt
                // only ends the wait early; the loop ends solely through requestStop, and the pass
                // that follows a stop request still runs once. A pass refreshes only when a peer
                // is set, the dialog exists and is visible, and no full load is running. It then
                // fetches on this thread and applies with fullRefresh false, which leaves the
                // loading flag and the button alone.
                try
                {
                    /*
                     * wait up to 2 seconds.
                     */
                    wait(2000);
                }
                catch (InterruptedException e)
                {
                }

                /*
                 * Determine if we should be loading the data.
                 */
                if (PeerPropertiesDialog.this.peerUid == 0 || PeerPropertiesDialog.this.dialog == null)
                {
                    /*
                     * Dont construct anything, if peer uid has not be set.
                     */
                    continue;
                }

                /*
                 * If our dialog is closed, then do not perform reload at all.
                 */
                if (PeerPropertiesDialog.this.dialog.isVisible() == false)
                {
                    /*
                     * Dont even reload, if we 're not visible
                     */
                    continue;
                }

                /*
                 * only refresh when no full load is taking place.
                 */
                else if (PeerPropertiesDialog.this.loading == false)
                {
                    /*
                     * create new property data.
                     */
                    PropertyData data = new PropertyData(this.owner, PeerPropertiesDialog.this.peerUid);

                    /*
                     * refresh the data.
                     */
                    data.refresh();

                    /*
                     * apply data onto UI with user assertion false.
                     */
                    PeerPropertiesDialog.this.applyData(data, false, false);
                }
            }
        }
    }

    //----------------------------------------------------------------------------------
    /**
     * Update properties ui.
     * 
     */
    private class PropertyUpdater implements Runnable
    {

        private PropertyData data;
        private boolean updateUser;
        private boolean fullRefresh;
        private boolean textOnly;

        public PropertyUpdater(PropertyData data, boolean updateUser, boolean fullRefresh, boolean textOnly)
        {
            /*
             * preserve parameters locally.
             */
            this.data = data;
            this.updateUser = updateUser;
            this.fullRefresh = fullRefresh;
            this.textOnly = textOnly;
        }

        /**
         * run method invoked by swing.
         */
        public void run()
        {
            /*
             * If we just want to present name, then do so.
             */
            if (this.textOnly)
            {
                // textOnly never touches data, so null data is allowed only in this mode.
                PeerPropertiesDialog.this.userField.setText(PeerPropertiesDialog.this.peerName);
                return;
            }

            /*
             * determine if we are performing a full refresh
             */
            if (this.fullRefresh)
            {
                /*
                 * find the tree node for the account.
                 */
                ClientTreeNode node = PeerPropertiesDialog.this.client.getAccounts().getActiveAccount().getPeerTree()
                        .findFirstNode(this.data.acctUID);

                // Only the loader's forced load sets updateUser. The server's user name then
                // replaces peerName and is pushed to the tree node and the peer directory.
                // Otherwise the field keeps the name given to showPeer or refreshIfChanged.
                if (this.updateUser)
                {
                    /*
                     * preserve name.
                     */
                    PeerPropertiesDialog.this.peerName = this.data.username;

                    /*
                     * see if the names have been updated, if so then do so.
                     */
                    if (node != null && (node.getName().equals(this.data.username) == false))
                    {
                        /*
                         * we have a name update, so update node in tree.
                         */
                        PeerPropertiesDialog.this.client.qnextClient.getUserTree().renameNode(node, this.data.username);
                    }
                    // Updated even when no tree node exists, keeping the directory name in step
                    // with the server.
                    PeerDirectory.Peer peer = PeerPropertiesDialog.this.client.getAccounts().getActiveAccount().getBanList()
                            .findPeerByUid(this.data.acctUID);
                    if (peer != null)
                    {
                        /*
                         * Set the new peer name, keeps name up to date for future reference.
                         */
                        peer.setName(this.data.username);
                    }
                    PeerPropertiesDialog.this.userField.setText(this.data.username);
                }
                else
                {
                    PeerPropertiesDialog.this.userField.setText(PeerPropertiesDialog.this.peerName);
                }
                /*
                 * obtain and show the other fields.
                 */
                PeerPropertiesDialog.this.uidField.setText(this.data.uid);
                PeerPropertiesDialog.this.firstNameField.setText(this.data.firstname);
                PeerPropertiesDialog.this.middleNameField.setText(this.data.middlename);
                PeerPropertiesDialog.this.lastNameField.setText(this.data.lastname);
                PeerPropertiesDialog.this.emailField.setText(this.data.email);
                PeerPropertiesDialog.this.genderField.setText(this.data.gender);
                PeerPropertiesDialog.this.dobField.setText(this.data.dob);

                PeerPropertiesDialog.this.addressField.setText(this.data.address);
                PeerPropertiesDialog.this.cityField.setText(this.data.city);
                PeerPropertiesDialog.this.stateField.setText(this.data.state);
                PeerPropertiesDialog.this.countryField.setText(this.data.country);
                PeerPropertiesDialog.this.zipField.setText(this.data.zip);
                PeerPropertiesDialog.this.homeField.setText(this.data.home);
                PeerPropertiesDialog.this.businessField.setText(this.data.business);
                PeerPropertiesDialog.this.cellField.setText(this.data.cell);
                PeerPropertiesDialog.this.faxField.setText(this.data.fax);

                // Both boxes stay unchecked and disabled unless the node exists, is enabled and
                // refreshFromServer() does not return 1.
                boolean proxy = false;
                boolean connected = false;
                boolean enabled = false;
                if (node != null && node.isEnabled() && node.refreshFromServer() != 1)
                {
                    enabled = true;
                    proxy = node.isExpandedOrActive();
                    connected = node.isConnectedOrActive();
                }

                /*
                 * Set enabled state.
                 */
                PeerPropertiesDialog.this.useAsProxyBox.getBaseComponent().setEnabled(enabled);
                PeerPropertiesDialog.this.actAsProxyBox.getBaseComponent().setEnabled(enabled);

                /*
                 * Set proxy state.
                 */
                PeerPropertiesDialog.this.useAsProxyBox.setSelected(proxy);
                PeerPropertiesDialog.this.actAsProxyBox.setSelected(connected);
            }
            /*
             * Update status when it changes or we are performing a full refresh.
             */
            if (this.data.status.equals(PeerPropertiesDialog.this.userStateField.getText()) == false || this.fullRefresh)
            {
                // data.status must not be null, because it is compared with the field text. A
                // light refresh writes it only when it has changed.
                PeerPropertiesDialog.this.userStateField.setText(this.data.status);
            }

            /*
             * preserve current selected index.
             */
            int index = PeerPropertiesDialog.this.sharedList.getSelectedIndex();
            // The lists are reloaded on every pass, light or full. The earlier selection comes
            // back only if it still fits the new list. For example, index 3 is dropped when only 2
            // entries remain, and a negative index means nothing was selected.
            PeerPropertiesDialog.this.sharedList.setListData(this.data.shareFrom.toArray());
            if (index >= 0 && index < PeerPropertiesDialog.this.sharedList.getModel().getSize())
            {
                PeerPropertiesDialog.this.sharedList.setSelectedIndex(index);
            }

            /*
             * preserve current selected index.
             */
            index = PeerPropertiesDialog.this.sharesList.getSelectedIndex();

            // The same selection rule applies to each of the lists below.
            PeerPropertiesDialog.this.sharesList.setListData(this.data.shareWith.toArray());
            if (index >= 0 && index < PeerPropertiesDialog.this.sharesList.getModel().getSize())
            {
                PeerPropertiesDialog.this.sharesList.setSelectedIndex(index);
            }

            /*
             * preserve current selected index.
             */
            index = PeerPropertiesDialog.this.connectionsList.getSelectedIndex();

            PeerPropertiesDialog.this.connectionsList.setListData(this.data.connects);
            if (index >= 0 && index < PeerPropertiesDialog.this.connectionsList.getModel().getSize())
            {
                PeerPropertiesDialog.this.connectionsList.setSelectedIndex(index);
            }

            /*
             * preserve current selected index.
             */
            index = PeerPropertiesDialog.this.proxyList.getSelectedIndex();
            PeerPropertiesDialog.this.proxyList.setListData(this.data.proxy);
            if (index >= 0 && index < PeerPropertiesDialog.this.proxyList.getModel().getSize())
            {
                PeerPropertiesDialog.this.proxyList.setSelectedIndex(index);
            }
        }
    };
}
