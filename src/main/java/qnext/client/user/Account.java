package qnext.client.user;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.Timer;

import qnext.client.DisplayOptions;
import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.implement.PeerService;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionCache;
import qnext.common.AccountInfo;
import qnext.common.SearchCriteria;

/**
   Defines the attributes of an account in the application. Each
   account contains the following information.
   <UL>
   <LI> A descriptive account name.
   <LI> Bounds for the main window while the application is expanded or collapsed.
   <LI> A list of zone entity objects that define the zone(s) for this account.
   <LI> Display options for this account.
   <LI> The current zone UID for this account.
   <LI> The UID of the peer account for this session.
   <LI> The banned peer list for this account.
   </UL>
   <P>
   The account details are written to the local config file as XML.
*/

public final class Account implements ActionListener
{
  public static final int MODE_NORMAL = 0;
  public static final int MODE_HIDDEN = 1;
  public static final int MODE_PRIVATE = 2;

  private static final int UPDATE_INTERVAL_MS = 30000; // 30 second interval for sending public list
  private long lastUpdateTime = 0;

  private static final String INSTANCE_PREFIX = "instance:";  // used to differentiate non-persistent passwords

  /** The display name for this account */
  private String name = "";

  /** The unique user id value for this account */
  private int uid = 0;

  /** A value that indicates the currently selected namespace uid for this account */
  private int zoneSelection = 0;

  /** A value that indicates the currently selected peer uid for this account */
  private int peerSelection = 0;

  /** A tree-model instance for all peer and group entries in this account */
  private PeerTreeModel peerTree;

  /** A list of zone entries maintained for this account */
  private ZoneManager zoneList;

  /** A pointer to the session object associated with this account */
  private ZoneRegistry session;

  /** Indicates whether this account has been validated */
  private boolean validated = false;

  /** Contains the banned peer list for this account */
  private PeerDirectory bannedList;

  /** The password for this account */
  private String password = null;

  /** Bounds for the main window */
  private Rectangle bounds[];

  private Hashtable httpConfig;

  /** Indicates whether the application window should stay on top of other applications. */
  private boolean alwaysOnTop;

  private boolean passwordSaved = false;
  private boolean encrypted = false;
  private boolean instance = false;

  /** Attributes to manage the presentation of the application zone list and associated elements */
  public DisplayOptions displayOptions, controls, windowOptions, userSettings;

  private int status = 0;
  private String[] statusMessages;
  private boolean link = false;
  private boolean sortEnabled = true;
  private boolean hilite = true;
  private int idleTime = 10;

  private Hashtable extension;

  /** used to send updated information to server */
  private DescriptionSpooler publicList;

  /** Handler passed to the zone listener registry for this account */
  private PeerNodeNotifier accountHandler;


  public Account (ZoneRegistry session)
  {
    bounds = new Rectangle[2];
    httpConfig = new Hashtable();
    extension = new Hashtable();
    statusMessages = new String[6];
    peerTree = new PeerTreeModel(this);
    zoneList = new ZoneManager();
    bannedList = new PeerDirectory();
    displayOptions = controls = windowOptions = userSettings = new DisplayOptions();
    publicList = null;

    accountHandler = new PeerNodeNotifier(this);
    alwaysOnTop = false;

    this.session = session;
    resetBounds();
  }


  public QNextServer getConnection()
  {
    if ( session != null ) return session.getServer();
    return null;
  }


  public PeerNodeNotifier getAccountHandler()
  {
    return accountHandler;
  }


  /**
     Passes the account handler to the zone listener registry.
  */

  protected void unregisterHandler()
  {
    Zone.addListener(accountHandler);
  }

  /**
     Resets the bounds array to the desired defaults.
  */

  public void resetBounds()
  {
    int a;

    for ( a = 0;a < bounds.length;a++ )
    {
      bounds[ a ] = new Rectangle(-1, -1, 0, 0);
    }
  }


  /**
     Assigns a new bounding rectangle to the given index slot in the internal bounds
     array. Note: this method does nothing if an invalid index is supplied.
  */

  public void setBounds (Rectangle b, int index)
  {
    if ( index < 0 || index >= bounds.length )
    {
      return;
    }

    bounds[ index ] = b;
  }


  /**
     Returns the rectangle object previously assigned to the given index
     slot. Note: if an invalid index is supplied, null is returned.
  */

  public Rectangle getBounds(int index)
  {
    if ( index < 0 || index >= bounds.length )
    {
      return ( null );
    }

    return ( bounds[ index ] );
  }


  public void setName(String n)
  {
    name = n;
  }


  public String getName()
  {
    return ( name );
  }


  public void setPassword(String it)
  {
    password = it;
  }


  public String getPassword()
  {
    return ( password );
  }


  private byte[] getEncryptionKey() throws Exception
  {
    String localIp = getConnection().networkHosts.localHost().getHostAddress();
    String localNm = getConnection().getLocalNetmask();
    int[] ip = getConnection().networkHosts.ipStringToInts(localIp);
    int[] nm = getConnection().networkHosts.ipStringToInts(localNm);
    String xnet = "";

    for ( int t = 0;t < ip.length;t++ )
    {
      xnet += Integer.toString(ip[ t ] & nm[ t ]);

      if ( t < ip.length - 1 )
      {
        xnet += ".";
      }
    }

    xnet += (":" + getUid() + ":" + Locale.getDefault().toString() + ":");

    String user = "anon";

    try
    {
      user = System.getProperty("user.name");
    }
    catch (Exception e2)
    {}

    // In order to allow the password to be saved from session to session,
    // it needs to be consistently encrypted/decrypted. To ensure that
    // the same key is generated, the network, uid, locale and user name are used.
    
    String key = xnet + user;

    // Pad the key by doubling it until it is at least 24 characters long

    while ( key.length() < 24 )
    {
      key += key;
    }

    byte[] bkey = key.getBytes("UTF-8");
    byte[] ba = new byte[ 24 ];

    System.arraycopy(bkey, 0, ba, 0, 24);
    return ( ba );
  }


  public boolean isInstance()
  {
    return ( instance );
  }


  /**
     Once a password is read in from the persisted file, it needs to be
     decoded into a more human-readable form. If the password cannot be
     decoded for whatever reason, then the current password is left
     unchanged.
  */

  public void decryptPassword(String ePass)
  {
    try
    {
      if ( ePass.startsWith(INSTANCE_PREFIX) )
      {
        instance = true;
        ePass = ePass.substring(INSTANCE_PREFIX.length());
      }

      byte[] epassBuff = BitStream.decodeHexString(ePass);

      epassBuff = Toolbox.decryptData(epassBuff, getEncryptionKey());
      password = new String(epassBuff);
    }
    catch (Exception e)
    {}
  }


  /**
     Once a password is provided by this user, it needs to be encrypted
     for persistence purposes. If the password cannot be provided for
     any reason, then the resulting value returned will be null.
  */

  private String encryptPassword()
  {
    try
    {
      byte[] epassBuff = Toolbox.encryptData(getPassword().getBytes(), getEncryptionKey());

      return ( BitStream.encodeHexString(epassBuff) );
    }
    catch (Exception ex)
    {
      return ( null );
    }
  }


  public void setEncrypted(boolean flag)
  {
    encrypted = flag;
  }


  public boolean isEncrypted()
  {
    return ( encrypted );
  }


  public void setPasswordSaved(boolean flag)
  {
    passwordSaved = flag;
  }


  public boolean isPasswordSaved()
  {
    return ( passwordSaved );
  }
  
  
  public PeerDirectory getBannedList ()
  {
    return ( bannedList );
  }

  public PeerDirectory getBanList() { return bannedList; }
  public PeerTreeModel getContacts() { return peerTree; }
  public PeerTreeModel getContactList() { return peerTree; }
  public PeerTreeModel getNodeTree() { return peerTree; }
  public PeerTreeModel getPeers() { return peerTree; }
  public ZoneManager getZones() { return zoneList; }
  public ZoneManager getZoneManager() { return zoneList; }
  public PeerNodeNotifier getPopulationNotifier() { return accountHandler; }
  public int getId() { return uid; }
  public void setId(Integer id) { uid = id.intValue(); }
  public int getZoneId() { return zoneSelection; }
  public int getZoneType() { return peerSelection; }
  public int getPin() { return peerSelection; }
  public String getToken() { return name; }
  public String getUserName() { return name; }
  public int getIdleMinutes() { return idleTime; }
  public int getAwayState() { return status; }
  public ArrayList getZonesFor(int loc) { return getPeersInGroup(loc); }
  public Zone findZone(int loc, int uid) { return findPeer(loc, uid); }
  
  
  public PeerTreeModel getPeerTree ()
  {
    return ( peerTree );
  }
  
  
  public ZoneManager getZoneList ()
  {
    return ( zoneList );
  }
  
  
  /**
     Deactivates all zones of this account.
  */
  
  public synchronized void resetZones ()
  {
    zoneList.deactivateAll();
  }
  
  
  /**
     Activates all zones of this account.
  */
  
  public synchronized void refreshZones ()
  {
    zoneList.activateAll();
  }
  
  
  /**
     Sets the user id number for this account.
  */
  
  public void setUid (int u)
  {
    uid = u;
  }
  
  
  /**
     Gets the user id number associated with this account.
     
     @return The user id number of this account is returned.
  */
  
  public int getUid ()
  {
    return ( uid );
  }
  
  
  /**
     Sets whether this account has been validated via it's
     username and password. Once an account has been determined
     to be valid, this flag should be set to true.
     
     @param b A value indicating whether the account has been validated
  */
  
  public void setValidated (boolean b)
  {
    validated = b;
  }
  
  
  /**
     Gets whether this account has been validated.
     
     @return True is returned if this account object represents a valid account.
  */
  
  public boolean isValidated ()
  {
    return ( validated );
  }
  
  
  public void setZoneSelection(int id)
  {
    zoneSelection = id;
  }
  
  
  public int getZoneSelection()
  {
    return ( zoneSelection );
  }
  
  
  public void setPeerSelection(int id)
  {
    peerSelection = id;
  }
  
  
  public int getPeerSelection()
  {
    return ( peerSelection );
  }

  public boolean isAlwaysOnTop()
  {
    return ( alwaysOnTop );
  }


  public void setAlwaysOnTop(boolean flag)
  {
    alwaysOnTop = flag;
  }


  public void putHttpConfig(String header, String data)
  {
    httpConfig.put(header, data);
  }


  public String getHttpConfig(String header)
  {
    return ( (String)httpConfig.get(header) );
  }


  /**
     Queues the peer nodes of this account with the description spooler,
     creating the spooler on first use.
  */

  public void updatePublicBrowse (boolean force)
  {
    ArrayList list = peerTree.collectNodesUnfiltered(true, true);

    if ( publicList == null )
    {
      publicList = new DescriptionSpooler(getConnection().utilityThreads);
    }

    publicList.enqueue(list, force);
  }


  /**
     Looks up this account's uid at the directory and stores the returned
     name, e-mail and phone in the cached peer description, then updates
     the public browse list.

     @return True if exactly one matching entry was found.
  */

  public boolean updateFromDirectory()
  {
    SearchCriteria[] info = new SearchCriteria[ 1 ];

    info[ 0 ] = new SearchCriteria(Integer.toString(getUid()), 1, 1, 1);

    AccountInfo[] accounts = null;
    QNextServerLayer.ServerResponse response = getConnection().serverLayer.userSearch(info);

    if ( response.getStatus() == 1 )
    {
      accounts = (AccountInfo[])response.getData();
    }

    if ( accounts == null || accounts.length != 1 )
    {
      return ( false );
    }

    String s = accounts[ 0 ].getFirstName();
    String f = "";

    if ( accounts[ 0 ].getMiddleName().length() > 0 )
    {
      f = accounts[ 0 ].getMiddleName();
      s += (" " + f);
    }

    if ( accounts[ 0 ].getLastName().length() > 0 )
    {
      f = accounts[ 0 ].getLastName();
      s += (" " + f);
    }

    String phone = accounts[ 0 ].getHomePhone();

    if ( phone.length() == 0 )
    {
      phone = accounts[ 0 ].getWorkPhone();
    }

    if ( phone.length() == 0 )
    {
      phone = accounts[ 0 ].getCellPhone();
    }

    PeerDescription desc = PeerDescriptionCache.getDescription(getUid());

    if ( desc == null )
    {
      desc = new PeerDescription();
      PeerDescriptionCache.putDescription(getUid(), desc);
    }

    desc.name = s;
    desc.email = accounts[ 0 ].getEmail();
    desc.phone = phone;

    updatePublicBrowse(false);
    return ( true );
  }


  public synchronized Zone findPeer (int loc, int uid)
  {
    ArrayList list = getPeersInGroup(loc);
    int a;

    for ( a = 0;a < list.size();a++ )
    {
      Zone zone = (Zone)list.get(a);

      if ( zone.getUid() == uid ) return ( zone );
    }

    return ( null );
  }


  public synchronized ArrayList getPeersInGroup (int loc)
  {
    ArrayList list = new ArrayList();
    ArrayList nlist = peerTree.getNodesOfType(loc);
    int a, b;

    for ( a = 0;a < nlist.size();a++ )
    {
      ClientTreeNode n = (ClientTreeNode)nlist.get(a);

      while ( n != null )
      {
        for ( b = 0;b < n.details.size();b++ )
        {
          Zone z = zoneList.getZoneById(n.details.getId(b));

          if ( z != null && list.contains(z) == false ) list.add(z);
        }

        n = n.getParent();
      }
    }

    return ( list );
  }


  /**
     Deletes a directory, recursively removing its contents first.
  */

  public void deleteDirectory (String dirname)
  {
    File d = new File(dirname);
    File[] flist = d.listFiles();
    int a;

    if ( flist != null )
    {
      for ( a = 0;a < flist.length;a++ )
      {
        if ( flist[ a ].isFile() )
        {
          try
          {
            flist[ a ].delete();
          }
          catch (Exception e)
          {}
        }
        else
        {
          deleteDirectory(flist[ a ].getAbsolutePath());
        }
      }
    }

    try
    {
      d.delete();
    }
    catch (Exception e2)
    {}
  }


  public int getStatus()
  {
    return ( status );
  }


  public static int clampStatus (int status)
  {
    return ( Math.min(5, Math.max(0, status)) );
  }


  public boolean isLink()
  {
    return ( link );
  }


  public void setLink(boolean a)
  {
    link = a;
  }


  public boolean isSortEnabled()
  {
    return ( sortEnabled );
  }


  public void setSortEnabled(boolean a)
  {
    sortEnabled = a;
  }


  public boolean isHilite()
  {
    return ( hilite );
  }


  public void setHilite(boolean a)
  {
    hilite = a;
  }


  public int getIdleTime()
  {
    return ( idleTime );
  }


  public void setIdleTime(int time)
  {
    idleTime = Math.max(0, Math.min(999, time)); // clamp time to realistic limits
  }


  public void setStatus(int status)
  {
    this.status = clampStatus(status);
  }


  public void setStatusMessage(int status, String msg)
  {
    statusMessages[ status ] = msg;
  }


  public String getStatusText(int status)
  {
    if ( statusMessages[ status ] != null )
    {
      return ( statusMessages[ status ] );
    }

    switch (status)
    {
      case 1:
        return ( getConnection().skin.findStringTableEntry("account.status.away") );

      case 2:
        return ( getConnection().skin.findStringTableEntry("account.status.na") );

      case 3:
        return ( getConnection().skin.findStringTableEntry("account.status.dnd") );

      case 4:
        return ( getConnection().skin.findStringTableEntry("account.status.busy") );

      case 5:
        return ( getConnection().skin.findStringTableEntry("account.status.brb") );

      default: // account.status.online
      return ( getConnection().skin.findStringTableEntry("account.status.online") );
    }
  }


  public String getCurrentStatusText()
  {
    return ( getStatusText(status) );
  }


  public String getExtension(String id)
  {
    if ( id == null ) return ( null );
    return ( (String)extension.get(id) );
  }


  public void setExtension(String id, String data)
  {
    if ( id == null ) return;

    if ( data == null )
    {
      extension.remove(id);
    }
    else
    {
      extension.put(id, data);
    }
  }


  private void writePeer(QNextServer server, OutputStreamWriter writer, int indent, ClientTreeNode node, boolean recurse) throws IOException
  {
    if ( node.isSelected() == false )
    {
      if ( (node.getType() == -103) )
      {
        server.writeLine(writer, indent++, "<group>");
        server.writeLine(writer, indent, "<name>" + Utility.xmlEncode(node.getName()) + "</name>");
      }
      else
      {
        server.writeLine(writer, indent++, "<peer>");
        server.writeLine(writer, indent, "<name>" + Utility.xmlEncode(node.getName()) + "</name>");
        server.writeLine(writer, indent, "<uid>" + node.getType() + "</uid>");

        if ( node.isConnected() )
        {
          server.writeLine(writer, indent, "<proxyact>true</proxyact>");
        }

        if ( node.isExpanded() )
        {
          server.writeLine(writer, indent, "<proxyuse>true</proxyuse>");
        }

        ServiceManager nodeList = server.getExternalNodeMenus();  // get a list of external node menus

        for ( int a = 0;a < nodeList.size();a++ )
        {
          PeerNodeMenu peerNode = (PeerNodeMenu)nodeList.get(a);
          String pdata = peerNode.getNodeData(node.getType());

          if ( pdata != null )
          {
            server.writeLine(writer, indent++, "<menunode>");
            server.writeLine(writer, indent, "<name>" + Utility.xmlEncode(peerNode.getName()) + "</name>");
            server.writeLine(writer, indent, "<data>" + Utility.xmlEncode(pdata) + "</data>");
            indent--;
            server.writeLine(writer, indent, "</menunode>");
          }
        }
      }
    }

    // Write the current node details

    for ( int a = 0;a < node.details.size();a++ )
    {
      server.writeLine(writer, indent++, "<zone>");
      server.writeLine(writer, indent, "<uid>" + node.details.getId(a) + "</uid>");
      indent--;
      server.writeLine(writer, indent, "</zone>");
    }

    if ( recurse && node.isDisplayed() )
    {
      for ( int a = 0;a < node.getChildCount();a++ )
      {
        writePeer(server, writer, indent, node.getChild(a), recurse);
      }
    }

    if ( node.isSelected() == false )
    {
      if ( (node.getType() == -103) )
      {
        indent--;
        server.writeLine(writer, indent, "</group>");
      }
      else
      {
        indent--;
        server.writeLine(writer, indent, "</peer>");
      }
    }
  }


  private void writeBounds(QNextServer server, OutputStreamWriter writer, int indent, String aTag, Rectangle b) throws IOException
  {
    server.writeLine(writer, indent++, "<" + aTag + ">");
    server.writeLine(writer, indent++, "<bounds>");
    server.writeLine(writer, indent, "<x>" + b.x + "</x>");
    server.writeLine(writer, indent, "<y>" + b.y + "</y>");
    server.writeLine(writer, indent, "<w>" + b.width + "</w>");
    server.writeLine(writer, indent, "<h>" + b.height + "</h>");
    indent--;
    server.writeLine(writer, indent, "</bounds>");
    indent--;
    server.writeLine(writer, indent, "</" + aTag + ">");
  }


  private void writeStatusMessage(QNextServer server, OutputStreamWriter writer, int indent, String aTag, int statusId) throws IOException
  {
    String msg = statusMessages[ statusId ];

    if ( msg == null )
    {
      return;
    }

    server.writeLine(writer, indent, "<" + aTag + ">" + Utility.xmlEncode(msg) + "</" + aTag + ">");
  }


  /**
     Write the account details
  */

  public void writeAccount(QNextServer server, OutputStreamWriter writer, int indent) throws IOException
  {
    boolean sess = false;

    // Determine if this account is the current session account.
    // By doing this, the bounds will be saved for the currently
    // active state.

    if ( this == session.getCurrentZone() )
    {
      sess = true;
      setAlwaysOnTop(server.qnextClient.getNativeAlwaysOnTop());
    }

    server.writeLine(writer, indent++, "<account>");
    server.writeLine(writer, indent, "<name>" + Utility.xmlEncode(getName()) + "</name>");
    server.writeLine(writer, indent, "<uid>" + getUid() + "</uid>");
    server.writeLine(writer, indent, "<validated>" + isValidated() + "</validated>");
    server.writeLine(writer, indent, "<zoneuid>" + zoneList.getNextId() + "</zoneuid>");

    if ( sess )
    {
      if ( isPasswordSaved() )
      {
        server.writeLine(writer, indent, "<password>" + encryptPassword() + "</password>");
      }
      else
      if ( isEncrypted() )
      {
        server.writeLine(writer, indent, "<password>" + INSTANCE_PREFIX + encryptPassword() + "</password>");
      }
    }

    server.writeLine(writer, 0, "");
    server.writeLine(writer, indent++, "<main>");
    server.writeLine(writer, indent, "<alwaysontop>" + isAlwaysOnTop() + "</alwaysontop>");
    indent--;
    server.writeLine(writer, indent, "</main>");

    Rectangle expand = null;
    Rectangle collapse = null;

    if ( sess )
    {
      expand = server.qnextClient.getExpandBounds();
    }

    if ( expand == null || sess == false )
    {
      expand = bounds[ 0 ];
    }

    if ( sess )
    {
      collapse = server.qnextClient.getCollapsedBounds();
    }

    if ( collapse == null || sess == false )
    {
      collapse = bounds[ 1 ];
    }

    writeBounds(server, writer, indent, "main", expand);
    writeBounds(server, writer, indent, "collapse", collapse);

    server.writeLine(writer, 0, "");

    displayOptions.writeOptions(server, writer, indent);

    // Collect the current configuration data of the HTTP applications
    // before the http configurations are written.

    if ( sess )
    {
      ServiceManager apps = server.getHttpApplications();

      for ( int a = 0;a < apps.size();a++ )
      {
        try
        {
          HTTPApplication app = (HTTPApplication)apps.get(a);

          if ( server.isDebugToken("config") )
          {
            System.out.println("\tQuerying HTTP application for data: " + app.getName());
          }

          // Request the data directly from the application

          String conf = app.getConfigurationData();

          // Update the application data from the http application

          if ( conf == null )
          {
            httpConfig.remove(app.getIdentification());
          }
          else
          {
            httpConfig.put(app.getIdentification(), conf);
          }
        }
        catch (Exception e)
        {
          if ( server.isDebugToken("config") )
          {
            System.out.println("\tError writing HTTP application data");
          }

          Toolbox.reportException(e.getMessage());
        }
        catch (Error er)
        {
          if ( server.isDebugToken("config") )
          {
            System.out.println("\tError writing HTTP application data");
          }

          Toolbox.reportException(er.getMessage());
        }
      }
    }

    if ( server.isDebugToken("config") )
    {
      System.out.println("\tHTTP applications have been written");
    }

    ServiceManager apps = server.getLiveExtensions();

    for ( int a = 0;a < apps.size();a++ )
    {
      try
      {
        LiveZonePanel app = (LiveZonePanel)apps.get(a);
        String h = getExtension(app.getIdentification());

        if ( h != null )
        {
        }
      }
      catch (Throwable e)
      {
        if ( server.isDebugToken("config") )
        {
          System.out.println("\tError writing HTTP application data");
        }

        Toolbox.reportException(e.getMessage());
      }
    }

    ServiceManager ids = server.getExternalNodeMenus();

    for ( int a = 0;a < ids.size();a++ )
    {
      PeerNodeMenu pnode = (PeerNodeMenu)ids.get(a);
      String data = pnode.getConfigurationData(getUid());

      if ( data != null )
      {
        server.writeLine(writer, indent++, "<node>");
        server.writeLine(writer, indent, "<name>" + Utility.xmlEncode(pnode.getName()) + "</name>");
        server.writeLine(writer, indent, "<data>" + Utility.xmlEncode(data) + "</data>");
        indent--;
        server.writeLine(writer, indent, "</node>");
        server.writeLine(writer, 0, "");
      }
    }

    server.writeLine(writer, indent++, "<http>");
    Enumeration keys = httpConfig.keys();
    Enumeration values = httpConfig.elements();

    while ( values.hasMoreElements() )
    {
      server.writeLine(writer, indent++, "<application>");
      server.writeLine(writer, indent, "<name>" + Utility.xmlEncode((String)keys.nextElement()) + "</name>");
      server.writeLine(writer, indent, "<data>" + Utility.xmlEncode((String)values.nextElement()) + "</data>");
      indent--;
      server.writeLine(writer, indent, "</application>");
    }

    indent--;
    server.writeLine(writer, indent, "</http>");
    server.writeLine(writer, 0, "");
    server.writeLine(writer, indent++, "<extension>");
    keys = extension.keys();
    values = extension.elements();

    while ( values.hasMoreElements() )
    {
      server.writeLine(writer, indent++, "<live>");
      server.writeLine(writer, indent, "<name>" + Utility.xmlEncode((String)keys.nextElement()) + "</name>");
      server.writeLine(writer, indent, "<data>" + Utility.xmlEncode((String)values.nextElement()) + "</data>");
      indent--;
      server.writeLine(writer, indent, "</live>");
    }

    indent--;
    server.writeLine(writer, indent, "</extension>");
    server.writeLine(writer, 0, "");
    server.writeLine(writer, indent++, "<state>");
    server.writeLine(writer, indent, "<status>" + getStatus() + "</status>");
    server.writeLine(writer, indent, "<link>" + isLink() + "</link>");
    server.writeLine(writer, indent, "<hilite>" + isHilite() + "</hilite>");
    server.writeLine(writer, indent, "<sort>" + isSortEnabled() + "</sort>");
    server.writeLine(writer, indent, "<idle>" + getIdleTime() + "</idle>");
    server.writeLine(writer, indent++, "<message>");
    writeStatusMessage(server, writer, indent, "available", 0);
    writeStatusMessage(server, writer, indent, "away", 1);
    writeStatusMessage(server, writer, indent, "na", 2);
    writeStatusMessage(server, writer, indent, "dnd", 3);
    writeStatusMessage(server, writer, indent, "busy", 4);
    writeStatusMessage(server, writer, indent, "brb", 5);
    indent--;
    server.writeLine(writer, indent, "</message>");
    indent--;
    server.writeLine(writer, indent, "</state>");
    server.writeLine(writer, 0, "");
    server.writeLine(writer, indent++, "<peers>");
    server.writeLine(writer, indent++, "<anonymous>");
    writePeer(server, writer, indent, peerTree.getAnonymousNode(), false);
    server.writeLine(writer, indent++, "<known>");
    writePeer(server, writer, indent, peerTree.getFriendsNode(), true);
    indent--;
    server.writeLine(writer, indent, "</known>");
    indent--;
    server.writeLine(writer, indent, "</anonymous>");
    indent--;
    server.writeLine(writer, indent, "</peers>");
    server.writeLine(writer, 0, "");
    server.writeLine(writer, indent++, "<zones>");

    for ( int a = 0;a < zoneList.getZoneCount();a++ )
    {
      if ( server.isDebugToken("config") )
      {
        System.out.println("\tWriting out zone: " + zoneList.getZone(a).getZoneName());
      }

      zoneList.getZone(a).writeXml(server, writer, indent);
    }

    indent--;
    server.writeLine(writer, indent, "</zones>");
    server.writeLine(writer, 0, "");
    server.writeLine(writer, indent++, "<banned>");

    for ( int a = 0;a < bannedList.getPeerCount();a++ )
    {
      bannedList.getPeer(a).writeXml(server, writer, indent);
    }

    indent--;
    server.writeLine(writer, indent, "</banned>");
    indent--;
    server.writeLine(writer, indent, "</account>");
    server.writeLine(writer, 0, "");

    if ( server.isDebugToken("config") )
    {
      System.out.println("\tAccount written");
    }
  }


  /**
     Determines whether the given zone is listed in the public node (-105)
     of the peer tree.
  */

  public boolean isPublicPeer(Zone info)
  {
    if ( info == null ) return ( false );

    ClientTreeNode publicNode = getPeerTree().getNode(-105);

    return ( publicNode.details.containsId(info.getUid()) );
  }


  /**
     Timer callback. The public list is only sent to the server in the
     background if at least UPDATE_INTERVAL_MS has elapsed since the
     last time the update was sent.
  */

  public void actionPerformed(ActionEvent e)
  {
    if ( System.currentTimeMillis() - lastUpdateTime >= UPDATE_INTERVAL_MS )  // only send update if the interval has elapsed
    {
      lastUpdateTime = System.currentTimeMillis();

      new BackgroundTask("Public Browse Server Update", true)
      {
        public void performTask()
        {
          sendPublicList();
        }
      }.start();
    }
  }


  /**
     Schedules a one-shot timer that fires once the remainder of the
     update interval since the last update has passed.
  */

  public void schedulePublicUpdate()
  {
    long remainder = UPDATE_INTERVAL_MS - Math.min(System.currentTimeMillis() - lastUpdateTime, UPDATE_INTERVAL_MS);

    remainder = Math.max(remainder, 10); // make sure the remainder is at least 10 ms

    Timer updateTimer = new Timer((int)remainder, this);

    updateTimer.setRepeats(false);
    updateTimer.start();
  }


  /**
     Builds the list of public zones to be sent to the server. Returns
     null if the list could not be built.
  */

  public QNextServerLayer.PublicZone[] buildPublicList()
  {
    try
    {
      ArrayList publicZones = new ArrayList();
      Object[] zones = getZoneList().getZones();

      for ( int a = 0;a < zones.length;a++ )
      {
        Zone zi = (Zone)zones[ a ];

        if ( isPublicPeer(zi) )
        {
          publicZones.add(zi);
        }
      }

      QNextServerLayer.PublicZone[] zinfo = new QNextServerLayer.PublicZone[ publicZones.size() ];

      for ( int a = 0;a < publicZones.size();a++ )
      {
        String name = "";
        Zone zi = (Zone)publicZones.get(a);
        ServiceConnection n = zi.findMainService(getConnection());

        if ( n != null )
        {
          PeerService ps = (PeerService)getConnection().getHostServices().lookup(n.getServiceName());
          name = ps.getIdentification();
        }

        zinfo[ a ] = new QNextServerLayer.PublicZone();
        zinfo[ a ].zoneName = name;
        zinfo[ a ].zoneId = zi.getZoneName();
        zinfo[ a ].zoneDescription = zi.getDescription().getText();
        zinfo[ a ].zoneType = zi.getUid();
      }

      return ( zinfo );
    }
    catch (Throwable thr)
    {
      thr.printStackTrace();
      return ( null );
    }
  }


  /**
     Sends the public list to the server, scheduling another attempt if
     the server does not accept it.
  */

  private void sendPublicList()
  {
    try
    {
      if ( getConnection().isDebugToken("config") )
      {
        System.out.println("Updating public list");
      }

      QNextServerLayer.PublicZone[] zinfo = buildPublicList();

      if ( zinfo != null )
      {
        if ( getConnection().isDebugToken("config") )
        {
          System.out.println("Sending public list to server");
        }

        QNextServerLayer.ServerResponse resp = getConnection().serverLayer.setPublicZones(getUid(), getZoneSelection(), getPeerSelection(), zinfo);

        if ( resp.getStatus() != 1 )
        {
          if ( getConnection().isDebugToken("config") )
          {
            System.out.println("** Error during send of public list to server: Queuing another attempt");
          }

          schedulePublicUpdate();
        }
      }
    }
    catch (Throwable thr)
    {
      thr.printStackTrace();
    }
  }
}
