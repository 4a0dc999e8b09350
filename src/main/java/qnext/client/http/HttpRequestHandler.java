/*
 * Parses HTTP requests that arrive line by line on a peer connection and routes each one.
 * processLine takes the request line first, then headers until a blank line, then a Content-Length
 * body, and after that calls handleRequest. The URI's first path segment carries dot-separated
 * application name, sid, uid and sequence fields: a uid naming another peer hands the request to
 * DuplicateConnectSpawner, a QNQUERY name gets an encrypted binary query answered, and any other
 * name is looked up as an HTTPApplication. For a named application, a session key is checked
 * against a static list shared by every handler before GET, POST or a file send is dispatched.
 * Keep-alive connections get an IdleMonitor thread, and reset clears per-request state after each
 * request.
 */
package qnext.client.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import qnext.client.implement.HTTPApplication;
import qnext.client.internal.QNextServerLayer;
import qnext.client.request.MessageBuffer;
import qnext.client.server.PeerThread;
import qnext.client.user.ClientTreeNode;
import qnext.services.api.HTTPAPI;
import qnext.services.api.SkinAPI;

public class HttpRequestHandler {
	private static final String GET_METHOD = "GET";
	private static final String POST_METHOD = "POST";
	private static final String SID_PARAM = "SID";
    
	private static final String QNQUERY_PARAM = "QNQUERY";
	private static final String WEBAPP_STARTED_QUERY = "WEBAPP_STARTED";
	private static final String WEBAPP_AUTH_QUERY = "WEBAPP_AUTH";
	private static final String SET_WEBAPP_QUERY = "SET_WEBAPP";
	private static final String NAME_PARAM = "NAME";
	private static final String PASS_PARAM = "PASS";
    private static final String USER_PARAM = "USER";
	private static final String SESSION_PARAM = "SESSION";
	
	public static final int KEY_SIZE = 192;
	
	private static final int METHOD_INVALID = -1;
		private static final int METHOD_GET = 0;
		private static final int METHOD_POST = 1;
	
	/**
	 * Idle limit used by IdleMonitor both as its wait period and as the threshold for closing the
	 * connection.
	 */
	private static final int IDLE_TIMEOUT_MS = 60000;

	private PeerThread peerThread = null;

  /**
   * Per-request state below is filled by parsing and restored by reset only partly: webPath and
   * the request/response objects are cleared, while method, the ids and application keep their
   * last values until overwritten.
   */
  private int method = METHOD_INVALID;
  private String requestUri = null;
  private String httpVersion = null;
	private String webPath = "";
	private int sourceUid = 0;
	private int connectionId = 0;
	private int sequence = 0;
	private HTTPApplication application = null;
	private boolean expectingRequestLine = true; 
	private boolean binaryQueryMode = false;
	private IdleMonitor idleMonitor = null;
	
	/**
	 * Static, so session keys validated on one connection are accepted by every handler in the
	 * class; entries are added in validateKey and removed only by removeValidation.
	 */
	private static List validatedKeys = Collections.synchronizedList(new ArrayList());
	
	private HTTPConnect httpConnect = new HTTPConnect(this);
	
	public HttpRequestHandler(PeerThread peerThread) {
		this.peerThread = peerThread;
	}
	
	public HTTPConnect getHttpConnect() {
		return httpConnect;
	}
	
	/**
	 * Returns true while more lines of this request should be read. The first line sets the method
	 * and URI, and every later non-empty line must be a header. A blank line triggers the body
	 * read (only if Content-Length is present) and then handleRequest, whose result decides
	 * whether the connection continues.
	 */
	public boolean processLine(String line) {
		boolean keepGoing = false;
		if (peerThread.getAppContext().isDebugEnabled("http")) {
			System.out.println("<HTTP RAW> " + line);}
		if(expectingRequestLine) {
			expectingRequestLine = false;
			method = parseMethod(line);
			switch(method) {
				case METHOD_GET:
					// The method name is stripped so parseRequestLine sees only the URI and
					// version, e.g. " /app.1.2.3/ HTTP/1.1".
					parseRequestLine(line.substring(GET_METHOD.length()));
					keepGoing = checkProxyTarget(line);
					return keepGoing;
        			
				case METHOD_POST:	
					parseRequestLine(line.substring(POST_METHOD.length()));	
					keepGoing = checkProxyTarget(line);
					return keepGoing;
				
				default:
					return false;
			}
		} else {
			//header lines; an empty line ends them and is followed by the body
			if(line.length() == 0) {
        String contentLen = httpConnect.request.getHeader("Content-Length");
				if(contentLen == null || readBody(contentLen))
					return handleRequest();
				else
					return false;
			} else if(parseHeader(line))
				return true;
			else
				return false;
		}
	}
	
	
  /**
   * Returns false in every case, so processLine stops reading lines here. When the node is found,
   * is a peer, is online, has proxy permission and has a pipe, the original request line is passed
   * to DuplicateConnectSpawner.
   */
  public boolean proxyRequest(int remoteUID, String localURI) {
    if (peerThread.getAppContext().isDebugEnabled("http")) {
      System.out.println("HTTP proxy request has been detected for UID: " + remoteUID);}
    
    ClientTreeNode destinationNode = peerThread.getAppContext().getAccounts().getActiveAccount().getPeerTree().findFirstNode(remoteUID);
    if (destinationNode == null) {
      if (peerThread.getAppContext().isDebugEnabled("http")) {
        System.out.println("HTTP proxy destination not found: " + remoteUID);}
      return false;
    }
    
    if (!destinationNode.isPeer()) {
      if (peerThread.getAppContext().isDebugEnabled("http")) {
        System.out.println("HTTP proxy destination not a valid peer: " + remoteUID);}
      return false;
    }
    
    if (!destinationNode.isOnline()) {
      if (peerThread.getAppContext().isDebugEnabled("http")) {
        System.out.println("HTTP proxy destination not online: " + remoteUID);}
      return false;
    }

		if (!destinationNode.hasProxyPermission()) {
      if (peerThread.getAppContext().isDebugEnabled("http")) {
        System.out.println("HTTP proxy destination does not have proxy permission: " + remoteUID);}
      return false;
    }
    
    if (destinationNode.connection.getPipe() == null) {
      if (peerThread.getAppContext().isDebugEnabled("http")) {
        System.out.println("HTTP proxy pipe not found: " + remoteUID);}
      return false;
    }
    
    new DuplicateConnectSpawner(this, destinationNode, localURI);
    return false;
  }
	
  
	
	/**
	 * Returns true when the request should be served locally and reading should continue. Any
	 * exception, including a null requestUri left by a malformed request line, is caught and
	 * returns false.
	 */
	private boolean checkProxyTarget(String line) {
		try {
      // Delimiters are returned as tokens, so "app.12.34.5/" yields app, ".", 12, ".", 34, ".", 5,
      // "/", and the fifth token is the same field parseRequest stores as connectionId.
      StringTokenizer t = new StringTokenizer(requestUri.substring(1), "./&?", true);
      
      // Fewer than six tokens cannot contain the uid, so the request is left to parseRequest to
      // accept or reject.
      if(t.countTokens() < 6) {
        return true;}
      
			// the fifth token holds the destination uid
			t.nextToken();
			t.nextToken();//.
			t.nextToken();
			t.nextToken();//.
			String uidStr = t.nextToken();
			t.nextToken();//"."
			int uid = Integer.parseInt(uidStr);
		  
			if (peerThread.getAppContext().getActiveUid() == uid) {
      	return true;
      }

      // A uid of zero, like the active uid, means no remote peer is addressed.
      if (uid == 0) {
      	return true;
      }
      
      return proxyRequest(uid, line);
      
		} catch (Exception e) {
			e.printStackTrace(); 
			return false;
		}
	}

    
  /**
   * Decodes %XX escapes and '+'; for example "a%20b+c" becomes "a b c", or "a b+c" when plusAsPlus
   * is true. A '%' without two following characters is dropped, and non-hex digits throw
   * NumberFormatException.
   */
  private String urlDecode(String str, boolean plusAsPlus) {
		char[] chars = str.toCharArray();
		StringBuffer buf = new StringBuffer();
		
		for(int i = 0; i < chars.length; i++) {
			switch(chars[i]) {
				case '%':
					// The check guarantees chars[i + 1] and chars[i + 2] exist.
					if(i < chars.length - 2) {
						buf.append((char) Integer.parseInt("" + chars[i + 1] + chars[i + 2], 16));
						i += 2;
					}
				
					break;
        
				case '+':
          if (plusAsPlus) {
            buf.append('+');
          }
          else {
            buf.append(' ');
          }
					break;
				
        default:
					buf.append(chars[i]);
			}
		}
		
		return buf.toString();
	}
	
    
  private boolean isOctetStream() {
    boolean result = false;
    String type = httpConnect.request.getHeader("Content-Type");
    if (type != null) {
      result = type.equalsIgnoreCase("application/octet-stream");
    }
    return result;
  }
  
  
	/**
	 * Reads exactly the declared number of bytes from the peer. Octet-stream bodies are kept raw
	 * for handleQnQuery; other bodies are parsed as form data.
	 */
	private boolean readBody(String postDataLen) {
		try {
      // A non-numeric length throws here and is turned into false, which ends the request in
      // processLine.
      byte[] data = peerThread.readBytes(Integer.parseInt(postDataLen));
      if(data == null)
        return false;
			if (isOctetStream()) {
        //store as bytes
        httpConnect.request.setBinaryQuery(data);
        return true;
      }
			// Bytes are turned into text with the platform default charset before splitting.
			StringTokenizer paramTokenizer = new StringTokenizer(new String(data), "&");
			
			while(paramTokenizer.hasMoreTokens()) {
				StringTokenizer valueTokenizer = new StringTokenizer(paramTokenizer.nextToken(), "=");
				// Pairs such as "k=" (one token) or "a=b=c" (three tokens) are skipped silently
				// rather than failing the body.
				if(valueTokenizer.countTokens() != 2) 
          continue;
				String key =  urlDecode(valueTokenizer.nextToken(), false);
        String value =  urlDecode(valueTokenizer.nextToken(), false);
				httpConnect.request.putParam(key, value);
			}
				
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
  
	protected int getSourceUid() {
		return sourceUid;
	}

	protected int getConnectionId() {
		return connectionId;
	}
	
	protected String getHttpVersion() {
    return httpVersion;
  }

	protected PeerThread getPeerThread() {
		return peerThread;
	}
	
	protected String getWebPath() {
		return webPath;
	}

  public HTTPApplication getApplication() {
    return application;
  }
	
	protected final int getSequence() {
		return sequence;
	}
	
	protected void sendBytes(byte[] bytes) {
		peerThread.sendBytes(bytes, 0, bytes.length, false);
	}
	
	
	protected void sendString(String s, boolean closeSocket) {
		peerThread.sendText(s, false, true);
		if (closeSocket)
			peerThread.markDone();
	}

	
	/**
	 * A missing Connection header counts as keep-alive, so only an explicit non-Keep-Alive value
	 * ends the connection after the response.
	 */
	protected boolean isKeepAlive() {
		String connection = httpConnect.request.getHeader("Connection");
		if(connection != null)
			return connection.equalsIgnoreCase("Keep-Alive");
		else
		  return true;
	}

	
	/**
	 * The key ties a validation to the application, sid, connection id, sequence, Host header and
	 * remote address, so changing any of them requires a new validation. It throws if no
	 * application is set.
	 */
	private String buildSessionKey() {
		return 	getApplication().getIdentification() + ":" + 
						getSourceUid() + ":" +
						getConnectionId() + ":" +
						getSequence() + ":" +
						httpConnect.request.getHeader("host") + ":" +
						peerThread.getRemoteAddress();
	}	
	

	/**
	 * Exceptions, for example from a null application inside buildSessionKey, are swallowed so
	 * callers need no handling.
	 */
	protected void removeValidation() {
		try {
			String key = buildSessionKey();
			if(validatedKeys.contains(key)) {
				validatedKeys.remove(buildSessionKey());
	      if(peerThread.getAppContext().isDebugEnabled("http"))
	        System.out.println("Removed local validation: " + getApplication().getIdentification());
			}
		} catch(Exception e) {
		}
	}
	
	
	/**
	 * Public applications skip checks. A GET on a directory path (ending in "/") must carry a key
	 * not seen before, and the server confirms it before it is stored. Every other request must
	 * reuse a stored key. For example, a first GET "/" with sequence 5 is validated and stored, a
	 * following file request with the same fields passes, and a repeated GET "/" with sequence 5
	 * is refused.
	 */
	private boolean validateKey() {
    try {
    	if (application.isPublic())
        return true;
        
      String key = buildSessionKey();
      boolean valid = validatedKeys.contains(key);
      
      if(! (webPath.endsWith("/") && method == METHOD_GET)) {
        if(valid) {
          return true;
        } else {
          if(peerThread.getAppContext().isDebugEnabled("http"))
            System.err.println("Attempt to enter via invalid key");
          return false;
        }
      } else {
        if(valid) {
          if(peerThread.getAppContext().isDebugEnabled("http"))
            System.out.println("Attempt to enter via previously allocated key");
          return false;
        } else {
          try {
            String appName = application.getIdentification();
            QNextServerLayer.ServerResponse response =
							peerThread.getAppContext().serverLayer.webSessionValidate(appName, sourceUid, connectionId, sequence);
            
            // Only status 1 carries a usable Boolean payload; any other status refuses access.
            if(response.getStatus() == 1) {
              boolean isValid = ((Boolean) response.getData()).booleanValue();
              if(isValid)
                validatedKeys.add(key);
              else
                if (peerThread.getAppContext().isDebugEnabled("http"))
                  System.out.println("Server reported false for key validation");
              return isValid;
            } else
              return false;
          } catch (Exception e) {
            e.printStackTrace();
            return false;
          }
        }
      }
		} catch(Throwable t) {
      t.printStackTrace();
      return false;
    }
	}
	
		
	/**
	 * A missing or inactive application is refused without notifying the application; only a key
	 * failure calls processValidationFailure.
	 */
	private boolean checkAccess() {
    if (application == null) 
      return false;
    if (!application.isActive())
      return false;
      
		if(!validateKey()) {
			application.processValidationFailure(httpConnect);
			return false;
		} else {		
			return true;
		}
	}
	
	
	/**
	 * Expects exactly "key=value"; anything else returns false, which makes parseRequest reject
	 * the whole request. The key is lowercased before decoding, so escapes in it keep their hex
	 * case.
	 */
	private boolean parseQueryParam(String param) {
		StringTokenizer valueTokenizer = new StringTokenizer(param, "=");
		if(valueTokenizer.countTokens() != 2) 
			return false;
  		
		String key = valueTokenizer.nextToken();
		String value = valueTokenizer.nextToken();
  		
    httpConnect.request.putQuery(
			urlDecode(key.toLowerCase(), false), urlDecode(value, false));
		return true;
	}
	
  
	/**
	 * Replies "YES" or "NO" under the application's name; if isActive throws, the answer stays
	 * "NO".
	 */
	private boolean replyWebAppStarted(MessageBuffer inputBuf, MessageBuffer outputBuf) {
    String running = "NO";
		String appName = application.getIdentification();
    	
    try {
    	if (application.isActive())
        running = "YES";
    } catch(Throwable t) {
      t.printStackTrace();
    }

    outputBuf.put(WEBAPP_STARTED_QUERY, appName, running);
    return true;
	}
	
  
	/**
	 * The reply carries -1 when credentials are missing or authentication throws, otherwise the
	 * uid returned by the application, keyed by the user name.
	 */
	private boolean replyWebAppAuth(MessageBuffer inputBuf, MessageBuffer outputBuf) {
      String user = inputBuf.getValue(WEBAPP_AUTH_QUERY, USER_PARAM);
      String pass = inputBuf.getValue(WEBAPP_AUTH_QUERY, PASS_PARAM);
      long uid = -1;

      if (user != null && pass != null) {
        try {
          uid = application.serverAuthenticationRequest(user, pass);
        } catch (Throwable t) {
          t.printStackTrace();
        }
      } else {
        if(peerThread.getAppContext().isDebugEnabled("http")) {System.out.println("HTTP Server Query: invalid username and/or password");}
      }
      
      outputBuf.put(WEBAPP_AUTH_QUERY, user, Long.toString(uid));
      
			return true;
	}
	
	
	/**
	 * SET_WEBAPP is accepted with no output because handleSetWebApp has already applied it; an
	 * unknown section aborts the whole query.
	 */
	private boolean dispatchQuery(MessageBuffer inputBuf, MessageBuffer outputBuf, String question) {
		if(question.equalsIgnoreCase(WEBAPP_STARTED_QUERY))
      return replyWebAppStarted(inputBuf, outputBuf);
			else if(question.equalsIgnoreCase(WEBAPP_AUTH_QUERY))
        return replyWebAppAuth(inputBuf, outputBuf);
    		else if(question.equalsIgnoreCase(SET_WEBAPP_QUERY))
          return true;
      	else {
          if(peerThread.getAppContext().isDebugEnabled("http")) {
            System.out.println("HTTP Server Query: invalid question - " + question);}
          return false;
        }
	}
		
    
	/**
	 * Must run before dispatchQuery, since both replies read the application it looks up and
	 * equips with a fresh HTTPAPI.
	 */
	private boolean handleSetWebApp(MessageBuffer inputBuf) {
		String appName = inputBuf.getValue(SET_WEBAPP_QUERY, NAME_PARAM);
    	
		if(appName == null) {
      if(peerThread.getAppContext().isDebugEnabled("http")) {System.out.println("HTTP Server Query: application not set");}
			return false;
		}
		
    	application = (HTTPApplication) peerThread.getAppContext().getHttpApplications().lookup(appName);
    
	    if(application == null) {
        if(peerThread.getAppContext().isDebugEnabled("http")) {System.out.println("HTTP Server Query: application not found - " + appName);}
	      return false;
	    }

      SkinAPI skinAPI = new SkinAPI(peerThread.getAppContext());
      HTTPAPI httpAPI = new HTTPAPI(this, skinAPI);
      httpAPI.setServer(peerThread.getAppContext());
	    application.setAPI(httpAPI);
      
      return true;
	}
	
    
	/**
	 * Decrypts the raw body with a key built from the active uid and KEY_SIZE, answers every
	 * section, and encrypts the reply with a key built the same way. Any failure returns false,
	 * which makes handleRequest end the connection.
	 */
	private boolean handleQnQuery() {
    try {
  		byte[] data = httpConnect.request.getBinaryQuery();
      if (data != null) {
  	    MessageBuffer inputBuf = new MessageBuffer();
        int keyType = peerThread.getAppContext().getActiveUid();
        inputBuf.decode(data, inputBuf.createKey(keyType, KEY_SIZE));
    	  
        if(!handleSetWebApp(inputBuf))
          return false;
    	  
        MessageBuffer outputBuf = new MessageBuffer();
    	  
        ArrayList questions = inputBuf.getSections();
        for(int i = 0; i < questions.size(); i++) {
          String question = (String) questions.get(i);
          if(!dispatchQuery(inputBuf, outputBuf, question))
            return false;
        }
      
        byte[] dataResponse = outputBuf.encode(inputBuf.createKey(keyType, KEY_SIZE));
        httpConnect.response.send(dataResponse, "application/octet-stream", -1L, false);
        
        return true;
		  } else {
        if ( peerThread.getAppContext().isDebugEnabled("http")) {
          System.out.println("HTTP Server Query: data = null ");}
        return false;
      }
    } catch(Throwable t) {
      t.printStackTrace();
      return false;
    }
	}
	
	
	/**
	 * Splits the URI's first segment into application name, sid, uid and sequence, then collects
	 * the path and query parameters. For "/notes.12.34.5/docs/a.txt?x=1&y=2" the path becomes
	 * "/docs/a.txt" and the queries x=1 and y=2 are stored.
	 */
	private boolean parseRequest(String request) {
    StringTokenizer t = new StringTokenizer(request.substring(1), "./&?", true);
    
    // Seven tokens is the minimum for the four fields and their three dots.
    if(t.countTokens() < 7) {
      return false;}
    
		String webApp = t.nextToken();// application name
		t.nextToken();//.
    String sidStr = t.nextToken();
    t.nextToken();//.
		String uidStr = t.nextToken();
		t.nextToken();//"."
    String sequenceStr = t.nextToken();

    //see if "?" is present, if it is, parse queryParams
		boolean hitParams = false;
		String h;
    // Changing the delimiter set per call lets one tokenizer switch from "/?" for the path to "?"
    // for a path run to "&" for parameters; a separating "&" is consumed as h in the hitParams
    // branch before the next pair is read.
    while (t.hasMoreTokens()) {
    	if (hitParams) {
      	h = t.nextToken("&");
      } else {
      	h = t.nextToken("/?");
      }
      if(h.equals("/")) {
      	webPath = webPath + h;
        if (t.hasMoreTokens()){
        	h = t.nextToken("?");
          if (h.equals("?") == false) {
	          webPath = webPath + h;
            continue;
          }
        }
      }
      hitParams = true;
    	
    	if (t.hasMoreTokens()) {
    		h = t.nextToken("&");
    		if (parseQueryParam(h) == false)
    			return false;
      }
    }
    
    try {
      if(webApp.equalsIgnoreCase(QNQUERY_PARAM)) {
	      binaryQueryMode = true;
        return handleQnQuery();
      } else {
        application = (HTTPApplication) peerThread.getAppContext().getHttpApplications().lookup(webApp);
        
        if ( application != null)
					{
          	SkinAPI p = new SkinAPI(peerThread.getAppContext());
    	  		HTTPAPI htApi = new HTTPAPI(this, p);
						htApi.setServer(peerThread.getAppContext());
	  	    	application.setAPI(htApi);
					}
        // Parsed even when the lookup failed, so a bad number still throws and is caught; a null
        // application is then refused by checkAccess.
        sourceUid = Integer.parseInt(sidStr);
        connectionId = Integer.parseInt(uidStr);
        sequence = Integer.parseInt(sequenceStr);
  	    
	        if(webPath.length() == 0)
            webPath = "/";
        
 	    	// Decoding happens before the depth check, so escaped ".." segments are counted too,
 	    	// and '+' stays literal in paths.
 	    	webPath = urlDecode(webPath, true);
 	    	if (!isWithinBasePath(webPath)) {
          if (peerThread.getAppContext().isDebugEnabled("http")) {
            System.out.println("HTTP request path outside application: " + webPath);}
 	    	  return false;
 	    	}
  	    return checkAccess();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
	}
	
	
	/**
	 * Tracks directory depth across '/' and '\' separated segments, ignoring "."; for example
	 * "/a/../b" passes, while "/a/../../b" reaches -1 and fails.
	 */
	private static boolean isWithinBasePath(String path) {
		int depth = 0;
		StringTokenizer t = new StringTokenizer(path, "/\\");
		while (t.hasMoreTokens()) {
			String segment = t.nextToken();
			if (segment.equals("..")) {
				if (--depth < 0)
					return false;
			} else if (!segment.equals(".")) {
				depth++;
			}
		}
		return true;
	}
	
	
	private void reset() {
		expectingRequestLine = true;
		webPath = "";
		httpConnect.request.clearAll();
		httpConnect.response.reset();
	}
		
	
	/**
	 * Returns whether the connection stays open for another request. A monitor that has already
	 * timed out ends the connection before parsing.
	 */
	private boolean handleRequest() {
		boolean keepGoing = isKeepAlive();
	
    if(idleMonitor != null && !idleMonitor.refresh()) {
      return false;
    }
		
		try {
      // Cleared before parsing because parseRequest sets it only for QNQUERY requests, whose
      // response has already been sent.
      binaryQueryMode = false;
      
			if(!parseRequest(requestUri)) {		
				peerThread.markDone();
				keepGoing = false;
				return false;
			}

			if(! binaryQueryMode) {		
				// Treats a trailing lone dot as the application's root.
				if(webPath.equals("/.")) {
          webPath = "/";
        }	  
								
        if(webPath.endsWith("/")) {
					if(method == METHOD_GET) {
            if (! application.processGet(httpConnect)) {
              keepGoing = false;
            }
          }
					else if(method == METHOD_POST) {
						if(application != null) {
              if (! application.processPost(httpConnect)) {
                keepGoing = false;
              }
            }
					}
				} else {	// a file below the application's path
					// Paths not ending in "/" are served as files through the response, with the
					// application's class passed along with the path.
					if(!httpConnect.response.send(application.getClass(), getWebPath()))
          {
           keepGoing = false;
          }
				}
			}	
      return keepGoing;
      
		} catch (Exception e) {
			e.printStackTrace();
			peerThread.markDone();
			keepGoing = false;
      return false;
		} finally {
      // The first keep-alive request starts the monitor, later ones refresh it, and a closing
      // request cancels it; reset then prepares the handler for the next request line.
      if (idleMonitor != null) {
        if (! keepGoing) {
          idleMonitor.cancel();
        } else {
          idleMonitor.refresh();
        }
      } else {
        if (keepGoing) {
          idleMonitor = new IdleMonitor();
          idleMonitor.start();
        }
      }
    	reset();
		}
	}
	
	
	/**
	 * Splits at the first colon so values that contain colons, such as "Host: example:80", stay
	 * whole. Keys are stored lowercased, and a line without a colon or name ends the request.
	 */
	private boolean parseHeader(String line) {
    int colonPos = line.indexOf(":");
    if (colonPos < 0) 
      return false;
    
    String key = line.substring(0, colonPos);
    String value = line.substring(colonPos + 1).trim();
		
    if(key.length() == 0) //header line without a name
      return false;
		
    httpConnect.request.putHeader(key.toLowerCase(), value);
		return true;
	}
	
	/**
	 * Needs exactly a URI and a version; otherwise requestUri and httpVersion keep whatever values
	 * they had before.
	 */
	private void parseRequestLine(String line) {
		StringTokenizer tokenizer = new StringTokenizer(line);
		if(tokenizer.countTokens() != 2) {
			return;}
				
    requestUri = tokenizer.nextToken();
		httpVersion = tokenizer.nextToken();
	
		return;
	}
	
	/**
	 * Matching is by prefix of the whole request line.
	 */
	private int parseMethod(String line) {
		if(line.startsWith(GET_METHOD)) {
			return METHOD_GET;
		} else if(line.startsWith(POST_METHOD)) {
			return METHOD_POST;
		}
		
		return METHOD_INVALID;
	}

  /**
   * Cancelling wakes the monitor thread so its loop exits.
   */
  public void close() {
    if (idleMonitor != null) {
      idleMonitor.cancel();
      idleMonitor = null;
    }
  }
  
  /**
   * Closes the peer connection after IDLE_TIMEOUT_MS without a refresh. run holds the lock only
   * between waits, because wait releases it, so refresh and cancel can run meanwhile.
   */
  private class IdleMonitor extends Thread {
    private boolean cancelled = false;
    private long lastActivity = 0;
    
    public IdleMonitor() {
      lastActivity = System.currentTimeMillis();
    }
    
    public synchronized void cancel() {
      cancelled = true;
      notifyAll();
    }
    
    /**
     * Returns false once the monitor has cancelled itself, telling handleRequest the connection
     * has already been closed.
     */
    public synchronized boolean refresh() {
      lastActivity = System.currentTimeMillis();
      return !cancelled;
    }
    
    public synchronized void run() {
      while (!cancelled) {
        try {
        wait(IDLE_TIMEOUT_MS);
        } catch (InterruptedException ie) {}
        // For example, with activity at 0s and a refresh at 30s, the wakeup at 60s sees 30s idle
        // and waits again, while the wakeup at 120s sees 90s and closes.
        if ((System.currentTimeMillis() - lastActivity) >= IDLE_TIMEOUT_MS) {
          cancel();
          System.out.println("Closing HTTP Socket");
          peerThread.markDone();
        }
      }
    }
  }
}
