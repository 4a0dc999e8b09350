package qnext.client;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;

import qnext.client.controlpane.LogonBridge;
import qnext.client.server.FormatDetector;
import qnext.client.server.QNextServer;
import qnext.client.update.UpdateEntry;
import qnext.client.update.UpdateFile;
import qnext.client.update.VersionList;
import qnext.client.update.VersionUpdateBridge;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;

/**
 * Performs the launch decisions for the Qnext Client.
 */
public class Launcher implements FormatDetector.DetectListener
{
	/**
	 * The name of the service control file.
	 */
	private static final String POST_INSTALL_FILE = "postinst.txt";

	/**
	 * The peer server.
	 */
	private QNextServer peerServer = null;
	
	/**
	 * Callback triggered.
	 * 
	 * @param message The message.
	 */
	public void onFormat(String 	message)
	{
		System.out.println(">> " + message);
	}
	
	/**
	 * Callback triggered.
	 * 
	 * @param value Current status.
	 */
	public void onStatus(int value)
	{		
		// The config is written before the restart so the restarted application finds it on disk.
		// The status value is not consulted.
		peerServer.writeConfig();
		peerServer.nodeListener.applicationRestart();
	}
	
	/**
	 * Hang this thread while we detect.
	 * 
	 * @param server The server.
	 */
	private void hangForever(QNextServer server)
	{
		// set the splash
		server.setSplashMessage(Qnext.getString("splash.detecting.capture"));
		 
		// This must be set before registering the listener, because onStatus dereferences
		// peerServer.
		this.peerServer = server;
		server.nodeListener.addListener(this);
		// This loop never exits and ignores interrupts. Progress happens only through the onStatus
		// callback.
		while(true)
		{
			try
			{
				Thread.currentThread().sleep(1000);
			}
			catch(InterruptedException e)
			{
			}
		}
	}
	
	/**
	 * Load the configuration file.
	 *
	 * @param server The server.
	 *
	 * @return True if we could load a valid config.xml file.
	 */
	private boolean loadConfig(QNextServer server)
	{
		// load the config loader
		ConfigLoader confLoader = new ConfigLoader();
		
		// check if the file exists
		File confFile    = new File(server.getInstallPath() + "config.xml");
		File backupFile  = new File(server.getInstallPath() + "config.xml.bak");
		
		// if the file doesn't exist
		if (!confFile.exists() && 
		    !backupFile.exists())
		{
			// create the file
			server.writeConfig();
			
			// hang this thread until the detection kicks in
			hangForever(server);
		}
		
		// load the config.xml; if we succeed we are done and can continue to the skin
		if (confLoader.load(server.getInstallPath() + "config.xml", server))
		{
			return true;
		}
		
		// if the configuration store version changed, we will regenerate it
		if (confLoader.isVersionChanged())
		{
			// writt a message to the console and then save the config which should
			// map to the new structure
			System.out.println("A version change was detected in the config.xml.\n" +
			                   "A new config file will be generated");
			
			// write the file
			server.writeConfig();
			
			// try to load it again
			confLoader = new ConfigLoader();
			// A new loader is used so the retry does not start from the failed attempt's state.
			if (confLoader.load(server.getInstallPath() + "config.xml", server))
			{
				return true;
			}
		}
		
		// try the backup config file
		if (new ConfigLoader().load(server.getInstallPath() + "config.xml.bak", server))
		{
			return true;
		}

		// no luck
		server.writeConfig();		
		return false;
	}

	/**
	 * Display the logon control pane. 
	 * 
	 * @param server The server.
	 * 
	 * @return True if the control pane returned success.
	 */
	private boolean showLogon(QNextServer server)
	{
		// invoke the modal logon control pane
		if (server.getAccounts().hasAccounts())
		{
			// set the control pane to make itself visible and activate the request
			server.skinControlPanel.setVisible(true);
			server.skinControlPanel.activateRequest("LOGON");
		}
		else
		{
			// set the control pane to make itself visible and activate the request
			server.skinControlPanel.setVisible(true);
			server.skinControlPanel.activateRequest("CREATE_ACCOUNT");
		}
	 
		// begin modal
		server.skinControlPanel.simulateModal();	 
		
		// now find the control pane bridge
		LogonBridge logonBridge = (LogonBridge)server.skinControlPanel.findControlPaneBridge("LOGON");
		if (logonBridge == null)
		{
			// Without the LOGON bridge the result cannot be read, so the logon counts as failed.
			return false;
		}
		 
		server.onProxyRequiredChanged();    				
		// The result is the LOGON bridge's flag, even after a CREATE_ACCOUNT session.
		return logonBridge.loggedOn;
	}
	
	/**
	 * Scan for all applicable updates.
	 * 
	 * @param server The server.
	 * @return Flag indicating if we should continue.
	 */
	public boolean checkVersionUpdates(QNextServer server)
	{
		// initialize the entries
		ArrayList   	 entries = new ArrayList();
		
		// get the peer class
		VersionLoader peerClient = server.getPeerClient(); 
		
		// if we have any entries
		boolean timedOut = false;
		
		// set a splash
		if (peerClient.hasEntries())
		{
			server.setSplashMessage(Qnext.getString("splash.updating.URL.links"));
			
			// see if its connected or not
			timedOut = !server.serverNotifier.isConnected();
		}
		else 
		{
			// A peer client with no entries is handled like a lost connection: the NO_CONNECT pane
			// is shown and launch stops.
			timedOut = true;
		}
		
		// see if we timed out
		if (timedOut)
		{
			// close the splash
			server.closeSplash();
			
			// set the modal cursor			
			server.skinControlPanel.setAccessibleState(2);
	
			// set the displayable property
			server.skinControlPanel.setVisible(true);
			
			// activate the control pane.
			server.skinControlPanel.activateRequest("NO_CONNECT");
	
			// wait for the modal to terminate
			server.skinControlPanel.simulateModal();
			
			// done with modal session
			server.skinControlPanel.setAccessibleState(1);				
			// Launch stops after the NO_CONNECT pane however it was closed.
			return false;
		}
		
		// get the version bridge
		VersionUpdateBridge loader = (VersionUpdateBridge)server.skinControlPanel.findControlPaneBridge("VERSION");
		if (loader == null)
		{
			if (server.isDebugToken("version"))
			{
				System.out.println("Unable to find ControlPane bridge for version update");
			}
			
			return false;
		}
		
		// set the pane entries
		loader.setEntries(entries);
		
		// get the store
		VersionList remoteStore   = peerClient.getStore();
		VersionList localStore    = server.resourceLoader;
		
		// walk the entries in the remote store
		for(int i = 0; i < remoteStore.size(); i++)
		{
			// get the remote code base quad
			UpdateFile remoteDetail   = remoteStore.getJar(i);
			UpdateFile localDetail    = localStore.findByName(remoteDetail.getName());
			
			// determine if we should verify
			boolean verifyUpdate  = remoteDetail.isNewerThan(localDetail);
			
			// if its not found
			if (localDetail == null)
			{
				// if it may only be updated, not created
				if (remoteDetail.isForced())
				{
					verifyUpdate = false;
				}
			}
			
			// if we are debugging the version
			if (server.isDebugToken("version"))
			{
				System.out.println("Comparing jar: " + remoteDetail.getName());
				System.out.println("  Server reports version: " + remoteDetail.getSource().toString() + ":" + remoteDetail.getSize());
				System.out.println("  Server reports update only: " + remoteDetail.isForced());
				
				if (localDetail == null)
				{
					System.out.println("  Local reports: Jar not found");
				}
				else
				{
					System.out.println("  Local reports version: " + localDetail.getSource().toString() + ":" + localDetail.getSize());
				}
				
				System.out.println("  Version control reports: Update required=" + verifyUpdate);
			}		
			
			// if we are to verify this
			if (verifyUpdate)
			{
				// add to our list
				entries.add(new UpdateEntry(loader, remoteDetail));
			}
		}
				
		// reset the correct state
		boolean correct = true;
		
		// if we have any entries
		if (entries.size() > 0)
		{						
			// sort the pane entries
			loader.sortEntries();

			// if we match up exactly, preload the main jar
			if (loader.isMatched())
			{
				server.qnextClient.preloadMain(); 
			}
			
			// close the splash
			server.closeSplash();
			
			// set the displayable property
			server.skinControlPanel.setVisible(true);
			
			// activate the control pane.
			server.skinControlPanel.activateRequest("VERSION");

			// wait for the modal to terminate
			server.skinControlPanel.simulateModal();
			
			// updates were shown, do not continue
			correct = false;
		}
	
		return correct;
	}
	
	/**
	 * Attempt to do an automatic logon.
	 * 
	 * @param server The server.
	 * @return True if the automatic logon succeeded.
	 */
	private boolean autoLogon(QNextServer server)
	{			
		// get the account store
		int accountIndex = server.getAccounts().getLastAccountIndex();
		// Index 0 is treated as having no last account.
		if (accountIndex == 0)
		{
			return false;
		}
		
		// if the last account doesn't exist we will require logon
		Account lastAccount = server.getAccounts().getAccount(accountIndex);
		if (lastAccount == null)
		{
			return false;
		}
		
		// if it doesn't have a password we will require logon 
		if (lastAccount.getPassword() == null)
		{
			return false;
		}
		
		// activate the logon control pane fake modality
		server.skinControlPanel.activateRequest("LOGON");
		 
		// now find the control pane bridge
		LogonBridge logonBridge = (LogonBridge)server.skinControlPanel.findControlPaneBridge("LOGON");
		if (logonBridge == null)
		{
			return false;
		}
		
		// logon with the last account
		if (!logonBridge.logon(lastAccount, lastAccount.getPassword()))
		{
			return false;
		}
		// the log on is done: its messages leave the status line, as after the LOGON pane's
		server.skinControlPanel.getStatusControl().setStatus("");
		
		// if it is an instance
		if (lastAccount.isInstance())
		{
			// clear the password saved flag
			lastAccount.setPasswordSaved(false);
		}
		
		server.onProxyRequiredChanged();    

		server.setSplashMessage(Qnext.getString("splash.finalizing.services"));
		
		return true;
	}	

	/**
	 * Verify a single jar and unpack it as required.
	 * 
	 * @param server 	The server.
	 * @param path	 	The path.
	 */
	private void verifyAndUnpackJar(QNextServer server, String path)
	{
		// get the real path
		String realPath = Toolbox.replaceAll(path, "%QNEXT%", server.getInstallPath());
		
		// if not a jar we should exit
		if (!realPath.endsWith("jar"))
		{
			// Only names ending in "jar" are processed; other lines in the control file are
			// skipped.
			return;
		}
				
		// try to verify the jar; if it doesn't verify we delete it from the disk.
		try
		{
			// throws if it does not verify
			server.qnextClient.verifyJar(realPath);
		}
		catch(Exception e)
		{
			// get a file reference
			File deleteFile = new File(realPath);
			
			// delete the file
			try
			{
				// A failed delete is ignored; the return below still keeps the jar from being
				// unpacked.
				deleteFile.delete();
			}
			catch(Exception e2)
			{					
			}
			
			return;
		}

		// try to unpack this jar
		JarFile jarFile = null;
		try
		{
			// create the jar file
			jarFile = new JarFile(realPath, false);
			
			// if the manifest is not null
			if (jarFile.getManifest() != null)
			{
				// extract the unpack directory
				String unpackDirectory = 
					jarFile.getManifest().getMainAttributes().getValue("Unpack-Directory");
				
				// if its not null
				if (unpackDirectory != null)
				{
					String relativePath = null;
					
					// get the relative path
					if (unpackDirectory.equals("*"))
					{
						// "*" unpacks into the working directory itself. Any other value becomes a
						// prefix: "native" turns entry "lib.dll" into "native/lib.dll".
						relativePath = "";	
					}
					else
					{
						relativePath = unpackDirectory + "/";
					}
					
					// until no more elements
					for(Enumeration e = jarFile.entries(); e.hasMoreElements(); )
					{
						// get the entry
						String entryName = e.nextElement().toString();						
						// Manifest and signature entries are never unpacked. Comparing in upper
						// case also catches "meta-inf/".
						if (entryName.toUpperCase().startsWith("META-INF"))
						{
							continue;
						}
						
						// ignore folders
						if (entryName.endsWith("/") ||
								entryName.endsWith("\\"))
						{
							continue;
						}
						
						// ignore entries that would land outside the unpack directory
						if (!isWithinDirectory(relativePath, relativePath + entryName))
						{
							continue;
						}
																		
						// read the bytes of the jar
						byte[] data = FileTools.extractFile(jarFile, entryName);
						// Entries that extract no data are skipped rather than written.
						if (data != null)
						{
							FileTools.createFile(relativePath + entryName, data);	
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if (jarFile != null)
			{
				try
				{
					jarFile.close();
				}
				catch(IOException e3)
				{
				}
			}
		}
	}

	
	/**
	 * Determine whether a path resolves inside the given directory.
	 * 
	 * @param directory The directory; an empty string denotes the working directory.
	 * @param path      The path to test.
	 * @return True if the path lies inside the directory.
	 */
	private static boolean isWithinDirectory(String directory, String path) throws IOException
	{
		// An empty directory means the working directory. The relative path being tested is
		// resolved against that same directory.
		String basePath = new File(directory.length() == 0 ? "." : directory).getCanonicalPath();
		// Appending the separator stops a sibling that shares the prefix from passing; base
		// "/q/native" must not accept "/q/nativeX/a.dll".
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		
		// Both sides are canonical, so "." and ".." segments and symbolic links are resolved
		// before the prefix test. An entry such as "../../x" therefore resolves outside the base
		// and is rejected.
		return new File(path).getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Run any post install operations specified in postinst.txt.
	 * 
	 * @param server The server.
	 */
	private void runPostInstall(QNextServer server)
	{
		try
		{
			// load the postinst file
			File controlFile = new File(server.getInstallPath() + POST_INSTALL_FILE);
			// A missing postinst.txt throws here, and the exception is swallowed, so there is
			// nothing to do.
			BufferedReader control = new BufferedReader(new FileReader(controlFile));
			
			// until end of file
			while(true)
			{
				// get a single line
				String jarName = control.readLine();
				// Each line names one jar path; readLine returns null at end of file.
				if (jarName == null)
				{
					control.close();
					break;
				}
				
				// verify and unpack the jar
				verifyAndUnpackJar(server, jarName);
			}
		}
		catch(Exception e)
		{
		}
		
		// delete the file
		try
		{
			// The control file is deleted whether or not processing finished. Its jars are
			// therefore processed at most once per file.
			new File(server.getInstallPath() + POST_INSTALL_FILE).delete();
		}
		catch(Exception e)
		{
		}
	}	
	
	/**
	 * Attempt to load a global skin.
	 * 
	 * @param server The server.
	 * 
	 * @return False if we failed to load skin.
	 */
	private boolean loadSkin(QNextServer server)
	{
		// set a splash message to read the skin
		server.setSplashMessage(Qnext.getString("splash.reading.global.skin"));
		 
		// load the global skin; if we fail, exit.
		try
		{
			// try to create the skin
			server.skin = server.stringTable = new Skin(server.nodeListener, 
			                   server.getInstallPath() + "skins/" + server.getDefaultSkin() + ".jar", 
		 					   false,
							   false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// if the defaultSkin was already set to Brockton, this is the fall through test
			if (server.getDefaultSkin().equalsIgnoreCase("brockton"))
			{
				return false;
			}
			
			// set the splash
			try
			{
				server.setSplashMessage(Qnext.getString("splash.reading.default.ski"));
				
				// return to default skin
				// try to create the skin
				server.skin = server.stringTable = new Skin(server.nodeListener, 
				                   server.getInstallPath() + "skins/" + "brockton" + ".jar", 
			 					   false,
								   false);
				
				// set the new default skin
				server.setDefaultSkin("brockton");
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				return false;
			}
		}
	
		// if the skin is different from the original, reload the accounts
		if (!server.getDefaultSkin().equalsIgnoreCase(server.getOriginalSkin()))
		{
			server.getAccounts().reload();		
			server.setOriginalSkin(server.getDefaultSkin());
		}
		
		return true;
	}
		
	/**
	 * Start the client.
	 * 
	 * @param parent The caller.
	 * @param server The server.
	 * @return Success flag
	 */
	public boolean startClient(final Qnext parent, final QNextServer server)
	{
		// attempt to load the configuration
		if (!loadConfig(server))
		{
			return false;
		}
		
		// if the redetect file exists, detection has to run again
		File redetect = new File(server.getInstallPath() + "redetect");
		if (redetect.exists())
		{
			// delete the file
			redetect.delete();
			
			// hang the thread
			hangForever(server);
		}
		
		// reload the config store
		server.getConfigStore().reload();
				
		// run any post install operations
		runPostInstall(server);
		
		// load a global skin
		if (!loadSkin(server))
		{
			return false;
		}
		
		// if the skin name was specified, we should read that.
		if (server.getSkinName() != null &&
		    server.getSkinName().length() > 0)
		{
			try
			{
				// close the splash
				server.closeSplash();
				
				// in order to show individual skins we will invoke
				//  the model skin dialog by creating it in the event thread.
				Toolbox.invokeAndWait(
				new Runnable()
			    {
				    public void
						run()
				    {				    	
				    	try
				    	{
				    		// view the skin
				    		SkinDialog skinDialog = new SkinDialog(
				    				server.skin,									// skin
									null,
									server.getMainFrame(),							// parent
									server.getSkinName(),							// skinName
									true,
									null);
				    		
				    		// now show the dialog in the event thread
				    		skinDialog.setVisible(true);
				    		skinDialog.dispose();
				    	}
				    	catch(Exception e)
				    	{
				    		e.printStackTrace();
				    	}
			    	}
			    });
				
				return false;
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				return false;
			}
		}
		
		// set the debug token for the skin action
		server.skin.setDebug(server.isDebugToken("skinaction"), 
				 			 server.isDebugToken("skineval"));
		
		// ***** FROM HERE ON IMPLICITLY ASSUME THAT A SKIN WAS LOADED **** //
		
		// allow the skin to create the new control panel, initialize the control pane
		//   bridge infrastructure.
		Toolbox.invokeAndWait(
		new Runnable()
		{
			public void
			run()
			{
				try
				{
					// create the control panel
					server.skinControlPanel =
						new SkinControlPanel(server.skin,						// skin
											 server.getMainFrame(),				// parent frame
											 "CONTROL.PANEL",
											 false,
											 null);
		
					// initialize the control panel; this is required as an explicit call
					server.skinControlPanel.initialize();
					
					// get the common error color for either 'error' or 'question'
					Color errorColor = 
						server.skin.resolveColor("ControlPanel.Status.Error.Color", new Color(128,0,0));
								
					// register identities with the associated color
					server.skinControlPanel.getStatusControl().
						registerIdentity(2, "error", errorColor); 
					server.skinControlPanel.getStatusControl().
						registerIdentity(3, "question", errorColor);
					server.skinControlPanel.getStatusControl().
						registerIdentity(1, "notify", errorColor);					
				}
				catch(SkinException e)
				{
					e.printStackTrace();
					server.skinControlPanel = null;
				}
			}
		});
		
		// without a usable control panel the launch cannot continue
		if (server.skinControlPanel == null)
		{
			return false;
		}
		
		// set the appropriate splash message
		server.setSplashMessage(Qnext.getString("splash.checking.for.updates"));
		
		// set the modal cursor
		server.skinControlPanel.setAccessibleState(1);
		
		// apply version updates; this will either terminate or continue to logon				
		if (!checkVersionUpdates(server))
		{
			return false;
		}		
		
		// now attempt to auto-logon; this will succeed if there is a last account
		//   with a saved password and the logon control pane bridge is found.
		if (!autoLogon(server))
		{
			// close the splash
			server.closeSplash();
			
			// set modal cursor to request logon
			server.skinControlPanel.setAccessibleState(4);
			
			// ok now show the logon control pane do display the authentication request
			if (!showLogon(server))
			{
				return false;
			}
			
			// all done, set to connecting
			server.skinControlPanel.setAccessibleState(16);
			server.skinControlPanel.activateRequest("CONNECTING");
		}
		
		// looks like it worked if its ever made it this far.
		return true;
}
	
	public boolean addContactsGroup(final Qnext parent, final QNextServer server)
	{
		// if the general group does not exist under the root node...
		Account currentAccount = server.getAccounts().getCurrentAccount();
		// The account's peer tree must contain this node; rootNode is used without a null check.
		ClientTreeNode rootNode = currentAccount.getPeerTree().findNode(-106);
		ClientTreeNode contact = rootNode.findGroupByName(server.skin.findStringTableEntry("contacts.general"));
		// The general group is created only when missing, so repeated calls do not add a second
		// one.
		if (contact == null)
		{
			contact = new ClientTreeNode(
					currentAccount.getPeerTree(), server.skin.findStringTableEntry("contacts.general"), 
					-103, 38);
			
			// add it to the tree
			currentAccount.getPeerTree().addNode(rootNode, contact);
		}
		
		// set the contact mode; so we can disabled add/delete/move operations.
		contact.setFlags(contact.getFlags() | 0x20);
		
		// now see about the current user...
		//  We need to mess with the root node as well as anywhere else the user
		//  has been deployed in the hierarchy.
		PeerNodeClient pNode = 
			(PeerNodeClient)currentAccount.getPeerTree().findNode(currentAccount.getUid());
		if (pNode != null)
		{
			// if the user is in the root, remove it
			if (pNode.getParent() == currentAccount.getPeerTree().getRootId())
			{
				currentAccount.getPeerTree().removeNode(currentAccount.getPeerTree().getRootId(), pNode);
				
				// requery
				pNode = (PeerNodeClient)currentAccount.getPeerTree().
				findNode(currentAccount.getUid());
			}
		}
		
		// A new node for the user is added under the general group only when none remains.
		if (pNode == null)
		{
			pNode = new PeerNodeClient(currentAccount.getPeerTree(),
					"",
					0,
					22);
			
			// set the display name
			pNode.setName(currentAccount.getName());
			
			// set the uid
			pNode.setType(currentAccount.getUid());
			
			// add it to the tree
			currentAccount.getPeerTree().addNode(contact, pNode);
		}
		
		// set our client controlled for drag/add/delete
		pNode.setFlags(pNode.getFlags() | 0x20);
		
		// start the instance
		new ServerStartupThread(server).start();

		return true;
	}
}
