/*
 * Applet that reads its connection parameters and starts a thread that lays out the panels. The
 * thread connects to the first reachable port, exchanges version and session data with the server,
 * and then shows the chat panel in a scroll pane. run is started only from init, after container,
 * appState and the parameters have been set. Each failure maps to an integer error code and ends
 * in a redirect to an error URL, or in a red message inside the applet when no URL can be built.
 * The stopped flag, shared by the synchronized methods, changes which code is reported.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import qnext.external.services.qnextmypc.wwwroot.applet.cache.ServerConnection;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewState;
import qnext.external.services.qnextmypc.wwwroot.applet.data.AppStyle;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.ActionBar;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.ButtonFactory;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.ControlPanel;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.MainPanel;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.SidePanel;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.TaskBar;

public class KMyPCApplet extends Applet implements Runnable {
  	public MainPanel mainPanel;
    ChatPanel chatPanel;
    public ActionBar actionBar;
    ViewState dataStore;

  	public static final boolean RELEASE_MODE = true;

    public int getSessionId() {
    	return sessionId;
    }
    public int getDestinationId() {
    	return destinationId;
    }
    /**
     * Returns the named applet parameter. A missing mandatory one throws AppletErrorException with
     * code 30006, and a missing optional one returns null.
     */
    public String getParameter(String name, boolean isMandatory) throws AppletErrorException {
        String param = getParameter(name);
		if(param==null && isMandatory) {
            throw new AppletErrorException(30006);
		}
		return param;
    }
    ScrollPane scrollPane;
    TaskBar listPanel;
    private SidePanel sidePanel;
    /**
     * userStatus and userRights are the two bytes of a type-6 packet, read by readStatus and
     * applied by updateButtons.
     */
    byte userStatus;
    byte userRights;

    Label statusLabel;

    /**
     * Status 1 expands the task bar and rights 0 enable it; any other value collapses or disables
     * it.
     */
    void updateButtons() {
        boolean fStatusChat = userStatus == 1;
        boolean fHasRights = userRights == 0;
        listPanel.setEnabled(fHasRights);
        listPanel.setExpanded(fStatusChat);
        validate();
        sidePanel.validate();
    }

    /**
     * Returns the main panel's settings, not the dataStore field, or null before run has created
     * the main panel.
     */
    public ViewState getDataStore() {
  		if(null != mainPanel) {
   			return mainPanel.getSettings();
  		}
    	return null;
    }

    /**
     * Wraps the socket from connectToPort in a ServerConnection and reads the server's version,
     * showing it in the status line, before sending the client's own version. It either returns
     * true or throws.
     */
    boolean connect() throws IOException, AppletErrorException, Throwable {
        Socket socket = connectToPort();
        connection = new ServerConnection(this, socket);
        connection.readVersion();
        setStatus(ResourceIds.getString(21) +
                  connection.versionMajor + "." +
                  connection.versionMinor);

        connection.sendVersion();
        return true;
    }

    /**
     * A null status clears the label's text but keeps the label in place. Otherwise the label is
     * created once and added, the first time, to grid row 2 across three columns, the same cell
     * that run later gives to the chat scroll pane.
     */
    void setStatus(String status) {
        if(status == null) {
			if(null != statusLabel) {
                statusLabel.setText("");
			}
            return;
        }
        if(statusLabel == null) {
            statusLabel = new Label("Status: " + status);
            statusLabel.setFont(AppStyle.LARGE_FONT);
        } else {
            statusLabel.setText("Status: " + status);
        }

        if (!container.isAncestorOf(statusLabel)) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 3;
            c.gridheight = 1;
            c.gridx = 0;
            c.gridy = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.weightx = 1.0;
            c.weighty = 1.0;
			c.insets = new Insets(20, 30, 20, 30);
	        layout.setConstraints(statusLabel, c);
            container.add(statusLabel);
        }
        validate();
    }

    void layoutStatus(String statusLabelText,boolean isInitialStatus) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 0;//RemainderGridWidth;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.ipadx = 10;
        c.ipady = 10;
        c.insets = new Insets(20, 80, 0, 0);

        validate();
    }

    /**
     * Reads one packet type. Type 5 carries an error code that throws ServerErrorException when
     * ResourceIds.isPositive accepts it; type 6 carries the status and rights bytes; any other
     * type reads nothing more.
     */
    public void readStatus() throws IOException, ServerErrorException {
        int packageCode = connection.readPacketType();
        if (packageCode == 5) {
            int errorCode = connection.readErrorCode();
            if(ResourceIds.isPositive(errorCode)) {
                throw new ServerErrorException(errorCode);
            }
        } else if (packageCode == 6) {
            userStatus = connection.inStream.readByte();
            userRights = connection.inStream.readByte();
        }
    }

    /**
     * Order matters: the session is initialised, then the status packet is read, then the server
     * init data (name and desktop size), and only then is the status line cleared.
     */
    void readServerInfo() throws IOException, ServerErrorException {
        connection.initSession();
        setStatus(ResourceIds.getString(20));

        readStatus();
        connection.readServerInit();

        System.out.println( ResourceIds.getLogMessage(0) + connection.serverName);

        System.out.println( ResourceIds.getLogMessage(1) + connection.desktopWidth + " x " + connection.desktopHeight);
        setStatus(null);
    }

    	/**
    	 * Sends only when a connection exists and reports ready; exceptions are printed and not
    	 * passed to the caller.
    	 */
    	public void sendCommand(String param) {
        	try{
            	if(connection!=null && connection.ready==true)
                    connection.send(param);
        	} catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the parameters, loads the resource bundle for the chosen locale, builds the shared
     * state objects and starts the thread that executes run.
     */
    public void init() {
        Log.logDebug("RELEASE Mode");
        setBackground(AppStyle.WHITE);
        // Must be set before any error is shown and before the thread starts, because run lays out into it.
        container = this;

        try {
            readParameters();
        } catch (AppletErrorException ex) {
            handleError(ex.errorCode, ex);
        }

        ResourceIds.loadBundle(language, country);

        dataStore = new ViewState();
        appState = new ButtonFactory(this);
        actionBar = new ActionBar(this, appState);
        thread = new Thread(this);
        thread.start();
	}
	/**
	 * Replacing update with an empty body keeps AWT's default update from clearing the applet's
	 * background.
	 */
	public void update(Graphics g) {
        //NOP
    }

    /**
     * Builds the error page URL from the urlRedirect parameter together with the code, country and
     * language, then opens it in the browser. If the parameter is missing or the URL is malformed,
     * the code is shown in red inside the applet instead.
     */
    private void redirectToError(int errorCode) {
        URL error = null;
        try {
            String url = getParameter(redirectParam, true);
            String url2Open = ResourceIds.buildUrl(url, errorCode, country, language);
            error = new URL(url2Open);
        } catch(MalformedURLException mfe) {
            Log.printError(mfe);
            showMessage("The session was stoped due to following error : " + errorCode, Color.red);
            return;
        } catch(AppletErrorException e) {
            Log.printError(e);
            showMessage("The session was stoped due to following error : " + errorCode, Color.red);
            return;
        }
        getAppletContext().showDocument(error);
    }


    /**
     * The main panel takes row 0 over columns 0 and 1, and the side panel takes column 2 over rows
     * 0 and 1; then the thread connects, and any failure is reported through handleError and ends
     * the thread.
     */
    public void run() {
        layout = new GridBagLayout();
        container.setLayout(layout);

	    if(mainPanel == null) {
  	        mainPanel = new MainPanel(this, appState);
    	}

	    GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        c.gridheight = 1;

        container.add(mainPanel, c);
        // The enabled flags stay at -8 until the session view is complete, when they become 31.
        mainPanel.setEnabledFlags(-8);
        sidePanel = new SidePanel(appState);
        sidePanel.setVisible(true);
        sidePanel.setToolbarPanel(mainPanel);

		c.anchor = GridBagConstraints.CENTER;
    	c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.gridheight = 2;
		c.gridx = 2;
        c.gridy = 0;
        container.add(sidePanel, c);

		c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.HORIZONTAL;

        repaint();
        validate();
        sidePanel.validate();
        sidePanel.repaint();
  	    mainPanel.repaint();
        mainPanel.validate();

        // Java requires subclass catches before their superclasses: socket, EOF and other IO
        // failures map to 30003, and anything else maps to 30004.
        try {
        	connect();
		} catch (AppletErrorException ex) {
            handleError(ex.errorCode, ex);
            return;
        } catch (SocketException ex) {
            handleError(30003, ex);
            return;
        } catch (EOFException ex) {
            handleError(30003, ex);
            return;
        } catch (IOException ex) {
            handleError(30003, ex);
            return;
        } catch (Exception ex) {
            handleError(30004, ex);
            return;
        } catch (Throwable t) {
            handleError(30004, t);
            return;
        }
        try {
            readServerInfo();
            chatPanel = new ChatPanel(this);
            chatPanel.setBackground(Color.white);
            listPanel = new TaskBar(appState, chatPanel);

			// Row 1 holds the control panel in column 0 and the task bar in column 1, below the
			// main panel.
			c.gridwidth = 1;
  			c.gridheight = 1;
            c.gridx = 0;
            c.gridy = 1;
        	ControlPanel controlPanel = new ControlPanel(appState, mainPanel, listPanel);
        	container.add(controlPanel, c);

  			c.gridx = 1;
            container.add(listPanel, c);
            listPanel.setVisible(true);

            sidePanel.setTaskbarPanel(listPanel);

            updateButtons();
            validate();
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0;
			c.weighty = 1.0;
  			c.gridx = 0;
            c.gridy = 2;
    		c.gridwidth = 3;

			// The status label is still in row 2 after readServerInfo cleared its text, so it is
			// removed to let the scroll pane fill that row across three columns.
			container.remove(statusLabel);

            // A left-aligned FlowLayout with no gaps keeps the chat panel at its preferred size,
            // and the scroll pane adds bars when that size exceeds the view.
            Container scrollContent = new Panel();
			scrollContent.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            scrollContent.add(chatPanel);

            scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
            scrollPane.add(scrollContent);

			c.fill = GridBagConstraints.BOTH;
	        layout.setConstraints(scrollPane, c);
            container.add(scrollPane);

            scrollPane.doLayout();
  	        mainPanel.setEnabledFlags(31);
            validate();

            focusChat();
            chatPanel.activate();

        } catch (ServerErrorException ex) {
            handleError(ex.errorCode, ex);
        } catch (AppletErrorException ex) {
            handleError(ex.errorCode, ex);
        } catch (NoRouteToHostException ex) {
            handleError(20001, ex);
        } catch (ConnectException ex) {
            handleError(30001, ex);
        } catch (SocketException ex) {
            handleError(30003, ex);
        } catch (UnknownHostException ex){
            handleError(30001, ex);
        } catch (EOFException ex) {
            handleError(30003, ex);
        } catch (IOException ex) {
            handleError(30003, ex);
        } catch(OutOfMemoryError m) {
            // OutOfMemoryError is caught ahead of Throwable so that it gets its own code, 20002.
            handleError(20002, m);
        } catch (Throwable t) {
            handleError(30004, t);
        }
    }

    static private final String errorParam = "error=";
    static private final String redirectParam = "urlRedirect";

    Frame frame;
    Container container;
    GridBagLayout layout;
    Thread thread;
    ServerConnection connection;
    private ButtonFactory appState;
    String host;
    /**
     * Ports in the order they are tried: values from the port parameter first, the code base port
     * last.
     */
    Vector ports = new Vector();
    private String language;
    private String country;
    private int sessionId = 0;
    private int destinationId = 0;
    /**
     * stopped is read and written only inside synchronized methods.
     */
    private boolean stopped = false;

    /**
     * The host comes from HOST or, when that is absent, from the code base host, and an empty
     * result throws code 30006. The code base port, or the protocol default when the URL has none,
     * is appended after the parsed ports. sessionID and destinationID are mandatory and are parsed
     * as decimal ints.
     */
    public void readParameters() throws AppletErrorException{
        System.out.println("Read Host");

        host = getParameter("HOST",false);
        if(host == null){
        	host = getCodeBase().getHost();
            if (host.equals("")) {
                throw new AppletErrorException(30006);
            }
        }

        parsePorts(getParameter("port",true));

        detectLocale();

        int codeBasePort = getCodeBase().getPort();
        if (codeBasePort == -1) {
            codeBasePort = getCodeBase().getDefaultPort();
        }
        Integer port = new Integer(codeBasePort);
        ports.addElement(port);

        sessionId = Integer.parseInt(getParameter("sessionID",true));
        destinationId = Integer.parseInt(getParameter("destinationID",true));
    }

    /**
     * Focuses the chat only once it has been added to the container, so calls made before then
     * have no effect.
     */
    void focusChat() {
        if ((container != null) && (chatPanel) != null &&
            container.isAncestorOf(chatPanel)) {
            chatPanel.requestFocus();
        }
    }

    /**
     * Sets stopped before closing, so any later handleError reports code 10001 instead of its own
     * code.
     */
    public synchronized void stopSession () {
        stopped = true;
        if ((connection != null) && (!connection.isClosed()))
            connection.close();
    }

    public synchronized boolean isStopped(){
        return stopped;
    }

    /**
     * Logs the throwable, closes an open connection, and redirects with the given code, or with
     * 10001 once stopSession has run.
     */
    public synchronized void handleError(int errorCode, Throwable t) {
        Log.printStackTrace(t);

        if((connection != null) && (!connection.isClosed())){
            System.out.println(ResourceIds.getLogMessage(2));
            connection.close();
        }
        if(!isStopped()){
            redirectToError(errorCode);
        } else {
            redirectToError(10001);
        }
    }

    /**
     * If the connection is already closed it only logs and returns, with no redirect. Otherwise it
     * closes the connection, logs Exceptions, clears the applet and redirects.
     */
    public synchronized void handleFatalError(int errorCode, Throwable t) {

        if(connection != null) {
            if(connection.isClosed()){
                System.out.println(ResourceIds.getLogMessage(2));
                return;
            }
            connection.close();
        }
        if((t != null) && (t instanceof Exception)){
            Log.printError((Exception)t);
        }

        container.removeAll();
        validate();

        redirectToError(errorCode);
    }

    /**
     * Code 3001 is passed to handleFatalError. Any other code closes the connection, clears the
     * applet and redirects to the document base with an error query.
     */
    public synchronized void handleConnectError(int errorCode, Throwable t) {
        if(errorCode == 3001){
            handleFatalError(errorCode, t);
            return;
        }

        if((connection != null) && (!connection.isClosed())){
            connection.close();
        }
        container.removeAll();
        validate();

        redirectToErrorPage(errorCode);
    }

    private void redirectToErrorPage(int errorCode) {
        AppletContext context = getAppletContext();
        URL error = getDocumentBase();

        try {
            // For example, code 30001 resolves "?error=30001" against the document base, keeping
            // its path.
            error = new URL(error, "?" + errorParam + errorCode);
        } catch(MalformedURLException mfe) {
            Log.printError(mfe);
            // the error URL could not be built, so show the error as a message in the applet
            showMessage("The session was stoped due to following error : " + errorCode, Color.red);
        }

        context.showDocument(error);
    }

    /**
     * Replaces all applet content with a single large, coloured, centred label in a FlowLayout
     * with 30-pixel gaps.
     */
    void showMessage(String text, Color c) {
        container.removeAll();
        Label messageLabel = new Label(text, Label.CENTER);
        messageLabel.setForeground(c);
        messageLabel.setFont(AppStyle.LARGE_FONT);
        container.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 30));
        container.add(messageLabel);
        validate();
    }

    /**
     * Clears the UI and disposes the action bar, then releases the open connection, the chat panel
     * and the main panel, nulling each field it releases.
     */
    public void destroy() {
        container.removeAll();

        actionBar.dispose();

        if((connection!=null) && (!connection.isClosed())) {
            connection.close();
            connection=null;
        }

		if(chatPanel!=null) {
            chatPanel.release();
            chatPanel=null;
		}

		if(mainPanel!=null) {
            mainPanel.removeAll();
            mainPanel=null;
		}
    }

    /**
     * Tries each port in order and shows the host and port in the status line for each attempt;
     * the first socket that opens is returned. With ports 5900 then 80, a failure on 5900 is
     * logged and 80 is tried, and a failure on 80 propagates.
     */
    private Socket connectToPort()  throws IOException, UnknownHostException {
        int i = 0;
        Socket socket = null;
        while(i < ports.size()){
            try{
                Integer port = (Integer)ports.elementAt(i);
                setStatus(MessageFormat.format(ResourceIds.getString(22), host,port.toString()));
                socket = new Socket(host, port.intValue());
            } catch(IOException e) {
                Log.printError(e);
                if(i < ports.size() - 1) {
                	i++;
					continue;
                }
                throw e;
            }
            break;
        }
		return socket;
    }

    /**
     * Each port must be followed by ':'. For example, "5900:abc:5901:" adds 5900 and 5901 and logs
     * the bad "abc"; the parameter is mandatory, so param is never null here.
     */
    private void parsePorts(String param) {
        int index = 0, colon = -1;

        while(true){
            colon = param.indexOf(':', index);
            if(colon == -1){
                return;
            }
            String pString = param.substring(index, colon);
            index = colon + 1;

            try{
                Integer port = Integer.valueOf(pString);
                ports.addElement(port);
            } catch (NumberFormatException ex) {
                Log.printError(ex);
            }
			if(index >= param.length()){
            	break;
            }
        }
    }

    /**
     * Sets language to "en" and country to "us"; init uses them to load the resource bundle, and
     * redirectToError passes them into the error URL.
     */
    private  void detectLocale() {
        try {
            if (false) {
                throw (AppletErrorException) null;
            }
            language = "en";
        } catch (AppletErrorException ex) {
            language = "en";
        }
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }

        try {
            if (false) {
                throw (AppletErrorException) null;
            }
            country = "us";
        } catch (AppletErrorException ex) {
            country = "us";
        }
        if (country == null) {
            country = Locale.getDefault().getCountry();
        }
    }
}
