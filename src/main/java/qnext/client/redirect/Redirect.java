/*
 * Turns each account, session, presence and update operation into a request for one server URL and
 * returns the server's ServerResponse with its message text filled in from ErrorMessages. Some
 * operations build an "ACTION=n&P1=...&P2=..." query string for transport.sendRequest. Others
 * write a typed binary message with MessageWriter, call finish(), and pass it to
 * transport.sendMessage. All of them read shared state: the `server` URL from setServer (or from
 * dev mode), the per-thread user id, the OEM id, and the ServerUserState that userRedirectState
 * diffs and rolls back. Until setServer is called or dev mode is on, `server` is null and every
 * request goes to that null target.
 */
package qnext.client.redirect;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.common.ErrorMessages;
import qnext.common.MessageWriter;
import qnext.common.SearchCriteria;
import qnext.common.StringCodec;
import qnext.client.internal.QNextServerLayer;
import qnext.client.request.ServerRequester;

/**
 * Operations report problems through the status and message of the returned ServerResponse. Early
 * local checks build a fresh response with status -118 or -108, and the matching ErrorMessages
 * text, without contacting the server.
 */
public class Redirect implements QNextServerLayer
{
	/**
	 * Set only by the constructor, when the "devserver" system property is non-empty. It changes
	 * how setServer treats its first call.
	 */
	boolean devMode = false;
	/**
	 * Target URL used in dev mode, either right after construction or on the first setServer call
	 * when no "server" property is given.
	 */
	protected String defaultServer ="http://localhost:8080/usermanager/usermanager" ;
	/**
	 * Every request is sent to this URL. It stays null until setServer runs, unless dev mode
	 * assigned defaultServer in the constructor.
	 */
	protected String server = null;
	protected ServerRequester transport = null;
	/**
	 * Holds a String user id per thread, read through getUserId. The user id is written into the
	 * userRedirect and userRedirectState messages.
	 */
	static final ThreadLocal threadUserId = new ThreadLocal();
	/**
	 * Static, so it is shared by every instance and thread. A thread that has not stored its own
	 * id copies this value on its first getUserId call.
	 */
	protected static String defaultUserId = "0";
	byte clientKey [] = null;
	/**
	 * The id rows last reported by userRedirectState. That method replaces this reference with a
	 * pre-call clone when the server call fails.
	 */
	public ServerUserState userState = null;
	protected boolean debug=false;

	/**
	 * Shared across instances and only fed by logCall while debug is on.
	 */
	static RedirectTracker tracker = new RedirectTracker();

	/**
	 * Written as the first int of the register, versionList, urlList and getClassCRCBlock
	 * messages.
	 */
	int oemId = 0;
	/**
	 * Static and null until urlList finds an entry starting with "URLSA". setAdvertisementCallback
	 * passes the current value along, null included.
	 */
	static String advertisementUrl = null;

	String lastValue = null;
	String lastUrl = null;

	/**
	 * Static map from a SearchRange's start (as Integer) to the range seen in the previous
	 * filterChangedRows call. Any instance's call overwrites it.
	 */
	static Hashtable userRowCache = new Hashtable();
	/**
	 * Static count of setServer calls across all instances. Dev mode uses it to recognise the very
	 * first call.
	 */
	static int serverSetCount = 0;


	/**
	 * Creates the transport and an empty ServerUserState. A non-empty "devserver" system property
	 * points `server` at defaultServer and switches on dev mode before any setServer call.
	 */
	public Redirect() throws Exception
	{
		ServerRequester tt = new ServerRequester();
		tt.setDebug(false);
			
		transport = new ServerRequester();
		userState = new ServerUserState();
		String s = System.getProperty("devserver");
		if(s != null && s.length() > 0)
		{
			server = defaultServer;
			devMode = true;
		}
	}

	/**
	 * Stores a copy of the id for the calling thread and also makes it the static default. Other
	 * threads that have no id yet will pick up this value.
	 */
	public synchronized void setUserId(String s)
	{
		threadUserId.set(new String(s));
		defaultUserId = new String(s);
	}

	/**
	 * When the calling thread has no id, the current default is copied into its thread-local slot,
	 * so later default changes don't reach it. Example: thread A sets "42"; thread B then gets
	 * "42"; after A sets "7", B still gets "42".
	 */
	public synchronized String getUserId()
	{
		String value = (String)threadUserId.get();
		if (value == null)
		{
			threadUserId.set(new String(defaultUserId));
			value = defaultUserId;
		}
		return value;
	}

	/**
	 * The callback is invoked at once with the current advertisementUrl and a fixed host string.
	 * It is not stored, so a URL found later by urlList is not pushed to it.
	 */
	public void setAdvertisementCallback(AdvertisementCallback callHome)
	{
		callHome.onAdvertisement(advertisementUrl, "www.messenger.example");
	}


	//setServer : sets the server URL to be used when an invocation occurs
	public void setServer(String url) {
		// Counted in every mode, so once dev mode has passed its first call, later calls take the
		// given url. Example in dev mode without a "server" property: setServer(x) gives
		// defaultServer, then setServer(y) gives y.
		serverSetCount++;

		if(devMode == false)
		{
			server=url ;
		}
		else if(serverSetCount == 1)
		{
			// In dev mode the first call ignores the argument. It uses the "server" system
			// property when that is non-empty, and defaultServer otherwise.
			server = defaultServer;
			String value = System.getProperty("server");
			if(value != null && value.length() > 0)
				server = value;
		}
		else
			server = url;

		if(debug)
			System.out.println("Redirect - Setting server: " + server);
	}
	public String getServer()
	{
	    return server;
	}

	/**
	 * The key and name are handed straight to transport.setRequestData. Nothing is stored in this
	 * object.
	 */
	public void setClientKey(byte key[], String name)
	{
		if(debug)System.out.println("Redirect - Using client authentication.");
		transport.setRequestData(key, name);
	}


	public void setOemID(int oem)
	{
		oemId = oem;
		if(debug)System.out.println("Redirect - Setting OEM: " + oemId);
	}
	public int getOemID()
	{
		return oemId;
	}

	/**
	 * Also switches the transport's own debug output, so both layers log together.
	 */
	public void setDebug(boolean flag)
	{
		debug = flag;
		transport.setDebug(flag);
	}

	/**
	 * Does nothing unless debug is on. Each logged call is recorded in the shared tracker, and the
	 * tracker restarts once its elapsed time reaches 600000.
	 */
	protected synchronized void logCall(String funcName, String params)
	{
		if(debug)
		{
			System.out.println("Redirect (user " + getUserId() + ") - " + funcName +" ["+params+"]");

			tracker.recordCall(funcName);
			if(tracker.getElapsedTime() >= 600000)
				tracker.reset();

		}
	}
	/**
	 * Prints only while debug is on.
	 */
	protected synchronized void logDebug(String msg)
	{
		if(debug)
			System.out.println(msg);
	}


	//localProxyChange : invokes an account proxy change
	public ServerResponse localProxyChange( int uid, int sesID, int prvID, boolean proxyOn)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;

		// The log label says onlyOpenUsers, but the value printed is proxyOn.
		logCall("localProxyChange", "UID:"+uid+" onlyOpenUsers:"+proxyOn);
		if(transport==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}


		// proxyOn travels as 1 or 0. Example: uid 5, sesID 9, prvID 3, proxyOn true gives
		// "ACTION=26&P1=5&P2=9&P3=3&P4=1".
		String final_request = "ACTION=26&P1="
						+String.valueOf(uid)+"&"+"P"+"2="
						+ sesID +"&"+"P"+"3="+ prvID +"&"
						+"P"+"4="+ (proxyOn?1:0);

		apiresponse= transport.sendRequest(server, final_request, this);


		// The message is set from the status before any data conversion. A failed conversion below
		// overwrites both the status and the message.
		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));

		// Only status 1 triggers conversion. The data must then be a String, which is wrapped in a
		// TextValue; any other type fails the cast and yields -104 with the exception's message.
		if ((apiresponse.getStatus()) == 1)
		{
			try
			{
				QNextServerLayer.TextValue textVal = new QNextServerLayer.TextValue();
				textVal.text = (String)apiresponse.getData();
				apiresponse.setData(textVal);
			}
			catch(Exception e)
			{
				apiresponse.setStatus(-104);
				apiresponse.setMessage(e.getMessage());
			}
		}

		return apiresponse;
	}


	//accountLogin : invokes an account login
	public ServerResponse accountLogin(int uid,String password,boolean proxyOn, ArrayList localKeys, int loginOption)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;

		// The password is never printed; only a mask appears in the log.
		logCall("accountLogin", "UID:"+uid+" PASS:****"+" KEYS: "+localKeys);
		if(transport==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}


		if(password==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}

		// The thread's id and the static default are changed before the server answers. A failed
		// login still leaves this uid as the current user id.
		setUserId("" + uid);

		password=StringCodec.encode(password);

		String final_request = "ACTION=2&P1="
								+String.valueOf(uid)+"&"+"P"+"2="
								+password;

		// P3 is left out entirely when localKeys is null. Otherwise each key is encoded and joined
		// with commas, then ";" and the encoded OS name follow. Example: keys ["a","b"] give
		// "&P3=enc(a),enc(b);enc(os)"; an empty list gives "&P3=;enc(os)".
		if(localKeys != null)
		{
			final_request = final_request + "&P3=";
			for(int i=0; i<localKeys.size(); i++)
			{
				String tempKey = (String)localKeys.get(i);
				final_request = final_request +  StringCodec.encode(tempKey);

				if(i!=(localKeys.size()-1))
				{
					final_request = final_request + "," ;
				}
			}
			final_request = final_request + ";" + getOsName();
		}

		// P4 carries proxyOn as the text "true" or "false". localProxyChange sends 1 or 0 instead.
		final_request = final_request + "&P4="
								+String.valueOf(proxyOn) + "&P5="
								+ loginOption;


		// loginOption is set as the instance tag through a static ServerRequester call before the
		// request, so it applies to every ServerRequester, not just this transport.
		ServerRequester.setInstanceTag(loginOption);

		apiresponse= transport.sendRequest(server, final_request, this);

		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));

		// On status 1 the data must be a list: zone id (Integer), type (Integer), name (String),
		// then any number of members. A list shorter than three entries, or with other types in
		// those slots, becomes status -104.
		if ((apiresponse.getStatus()) == 1)
		{
			try
			{
				ArrayList list = (ArrayList)apiresponse.getData();
				QNextServerLayer.ZoneInfo zoneInfo = new QNextServerLayer.ZoneInfo();
				zoneInfo.zoneId = (Integer)list.get(0);
				zoneInfo.type = (Integer)list.get(1);
				zoneInfo.name = (String)list.get(2);

				zoneInfo.members = new ArrayList();
				for(int i=3; i<list.size(); i++)
				{
					zoneInfo.members.add(list.get(i));
				}
				apiresponse.setData(zoneInfo);
			}
			catch(Exception e)
			{
				apiresponse.setStatus(-104);
				apiresponse.setMessage(e.getMessage());
			}
		}
		return apiresponse;
	}



	//accountLogout : invokes an account logout
	public ServerResponse accountLogout(int userId,int sessionId,int privateId)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;

		logCall("accountLogout", "UID:"+userId+" SESID:"+sessionId+ " PRVID:"+privateId);
		if(debug)
			tracker.reset();

		if(transport==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}

		String final_request = "ACTION=3&P1="
								+String.valueOf(userId)+"&"+"P"+"2="
								+String.valueOf(sessionId)+"&"+"P"+"3="
								+String.valueOf(privateId);

		apiresponse=transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	/**
	 * Query-string form of proxyRequired with ACTION=6 and the same three ids as logout. The
	 * String overload further down sends a binary type 25 message instead.
	 */
	public ServerResponse proxyRequired(int uid,int sessionId,int privateId){
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;

		logCall("proxyRequired", "UID:"+uid+" SESID:"+sessionId+ " PRVID:"+privateId);
		if(transport==null){
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}

		String final_request = "ACTION=6&P1="
								+String.valueOf(uid)+"&"+"P"+"2="
								+String.valueOf(sessionId)+"&"+"P"+"3="
								+String.valueOf(privateId);

		apiresponse=transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	//invokes an account proxy set
	public ServerResponse proxySet(int userId,int sessionId,int privateId,List ipAddress)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;


		logCall("proxySet", "IPLIST:"+ipAddress);
		if(transport==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}

		if(ipAddress==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}

		String tempIp="";
		String finalIp="";
		for(int i=0;i<ipAddress.size(); ++i )
		{
			if(i>0)
				finalIp=finalIp+":";

			tempIp=(String)ipAddress.get(i);
			tempIp=tempIp.trim();
			Pattern p = Pattern.compile("^\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}-\\d{4,4}$");
			Matcher mat = p.matcher(tempIp);
			if(mat.matches())
				finalIp=finalIp+tempIp;
			else
			{
				// The first non-matching entry stops the call with status -108. Unlike the other
				// early returns, this one leaves the message unset.
				sendToClient=new ServerResponse();
				sendToClient.setStatus(-108);
				return sendToClient;
			}
		}

		String final_request = "ACTION=7&P1="
								+String.valueOf(userId)+"&"+"P"+"2="
								+String.valueOf(sessionId)+"&"+"P"+"3="
								+String.valueOf(privateId)+"&"+"P"+"4="
								+finalIp ;

		apiresponse=transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}



	//accountRegister : invokes an account register
	public ServerResponse accountRegister(String login, String password)
	{
		ServerResponse toSend=null;

		logCall("accountRegister", "USERNAME:"+login+" PASSWORD:****");

		toSend=new ServerResponse();
		if(transport==null)
		{
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}

		if (login==null || password==null)
		{
			toSend.setStatus(-108);
			toSend.setMessage(ErrorMessages.getMessage(-108));
			return toSend;
		}

		try
		{
			MessageWriter msgWriter = new MessageWriter((short)1);

			msgWriter.writeString(login);
			msgWriter.writeString(password);
			msgWriter.writeInt(oemId);

			msgWriter.finish();

			toSend = transport.sendMessage(server, msgWriter, this, null);
			toSend.setMessage(ErrorMessages.getMessage(toSend.getStatus()));
		}
		catch(Exception e)
		{
			toSend.setMessage(ErrorMessages.getMessage(-118));
		}

		return toSend;
	}


	//userValidate : invokes an api user validation [ACTION=5]
	public ServerResponse userValidate(int userId, String ipAddress, int sessionId)
	{
		ServerResponse toSend=null;
		ServerResponse apiresponse=null;

		logCall("userValidate", "UID:"+userId+" IP: "+ipAddress+" SESID:"+sessionId);
		if(transport==null){
			toSend=new ServerResponse();
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}

		if(ipAddress==null){
			toSend=new ServerResponse();
			toSend.setStatus(-108);
			toSend.setMessage(ErrorMessages.getMessage(-108));
			return toSend;
		}

		ipAddress=ipAddress.trim();

		Pattern p = Pattern.compile("^\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}$");
		Matcher mat = p.matcher(ipAddress);

		if(mat.matches()==false)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-108);
			toSend.setMessage(ErrorMessages.getMessage(-108));
			return toSend;
		}

		String final_request = "ACTION=5&P1="
								+String.valueOf(userId)+"&"+"P"+"2="
								+ipAddress +"&"+"P"+"3="+ String.valueOf(sessionId) ;

		apiresponse=transport.sendRequest(server, final_request, this);

		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));

		return apiresponse;
	}


	//userRedirect : invokes an user redirect
	public ServerResponse userRedirect(ArrayList userIdsList)
	{
		ServerResponse toSend=null;

		logCall("userRedirect", "UID_LIST:"+userIdsList);
		if(transport==null)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}

		if(userIdsList==null)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-108);
			toSend.setMessage(ErrorMessages.getMessage(-108));
			return toSend;
		}

		toSend=new ServerResponse();

		try{
			MessageWriter msgWriter = new MessageWriter((short)4);

			// getUserId must hold digits. A non-numeric id throws, and the outer catch then
			// returns the -118 text.
			msgWriter.writeInt(Integer.valueOf(getUserId()));
			msgWriter.writeShort((short)userIdsList.size());

			for(int i=0; i<userIdsList.size(); ++i)
			{
				// Each element must be an Integer; any other type throws into the outer catch.
				msgWriter.writeInt((Integer)userIdsList.get(i));
			}

			msgWriter.finish();

			toSend=transport.sendMessage(server, msgWriter, this, null);
			toSend.setMessage(ErrorMessages.getMessage(toSend.getStatus()));

			if(toSend.getStatus() == 1 )
			{
				// On status 1 the data must be a ZoneOptionGroup. The ids written back come from
				// the caller's list, not from the reply.
				ZoneOptionGroup z = (ZoneOptionGroup)toSend.getData();
				// Each option's id is taken from userIdsList at the same position. Positions
				// past the end of the list get 0.
				for(int Idx = 0; Idx < z.options.length; Idx++)
				{
					try
					{
						z.options[Idx].optionId = (Integer)userIdsList.get(Idx);
					}
					catch(Exception e){ z.options[Idx].optionId = 0; }
				}
			}
			return toSend;
		}
		catch(Exception e){ toSend.setMessage(ErrorMessages.getMessage(-118)); return toSend; }
	}




	//returns the rows that are new or whose count changed since the last call,
	//then caches all of the given rows by their start value
	ArrayList filterChangedRows(ArrayList rowList)
	{
		ArrayList sendList = new ArrayList();
		SearchRange searchRangeVal = null;
		SearchRange searchRangeObj = null;
		Integer rangekey = null;

		//for each received value, check if its in the cache
		Iterator it = rowList.iterator();


		while(it.hasNext())
		{
			searchRangeObj = (SearchRange)it.next();
			searchRangeVal = null;

			rangekey = new Integer(searchRangeObj.start);
			if(userRowCache.containsKey(rangekey))
			{
				searchRangeVal = (SearchRange)userRowCache.get(rangekey);
			}


			//if not in cache, or counts are different, then send the object
			if( (searchRangeVal == null) || (searchRangeVal.count != searchRangeObj.count) )
			{
				sendList.add(searchRangeObj);
			}
		}

		//clear cache and re-add rows
		userRowCache.clear();

		it = rowList.iterator();
		while(it.hasNext())
		{
			searchRangeObj = (SearchRange)it.next();
			rangekey = new Integer(searchRangeObj.start);

			userRowCache.put(rangekey, searchRangeObj);
		}

		return sendList;
	}


	//userRedirectState : sends the added and removed user ids and the public zone populations to the server
	public ServerResponse userRedirectState(ArrayList userIdsList, ArrayList publicZoneList)
	{
		ServerResponse toSend=null;
		ServerResponse apiresponse=null;
		ArrayList addVector = new ArrayList();
		ArrayList removeVector = new ArrayList();
		ServerUserState backupState = null;
		int funcIdx, thisIdx;


		logCall("userRedirectState", "UID_LIST:"+userIdsList.toString());

		try {

			//check if user list is valid
			for(int idx = 0; idx < userIdsList.size(); idx++)
			{
				// A null entry rejects the whole list with -118 before userState is touched, so no
				// rollback is needed on this path.
				if(userIdsList.get(idx) == null)
				{
					toSend=new ServerResponse();
					toSend.setStatus(-118);
					toSend.setMessage(ErrorMessages.getMessage(-118));
					return toSend;
				}
			}

			if(transport==null)
			{
				toSend=new ServerResponse();
				toSend.setStatus(-118);
				toSend.setMessage(ErrorMessages.getMessage(-118));
				return toSend;
			}


			try
			{
				//backup copy of the current state, if rollback is required later
				backupState = (ServerUserState)this.userState.clone();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				backupState = null;
				toSend=new ServerResponse();
				toSend.setStatus(-118);
				toSend.setMessage(ErrorMessages.getMessage(-118));
				return toSend;
			}


			//update our history with a separate copy of the ids
			ArrayList idListCopy = new ArrayList();
			for(int innerIdx=0; innerIdx<userIdsList.size(); innerIdx++)
			{
				// Fresh Integer copies, so later changes to the caller's list don't alter the
				// history kept in userState.
				idListCopy.add(new Integer(((Integer)userIdsList.get(innerIdx)).intValue( )));
			}

			//the state is updated before the server call is made
			userState.setUserList(idListCopy);

			//---- check for added users
			for(funcIdx = 0; funcIdx < userIdsList.size(); funcIdx++)
			{
				// Membership is checked against userState as it stands after setUserList. Ids not
				// found are added there and listed for the server as additions.
				if( ! userState.containsUser( (Integer)userIdsList.get(funcIdx)  ) )
				{
					userState.addUser( (Integer)userIdsList.get(funcIdx) );
					addVector.add( (Integer)userIdsList.get(funcIdx) );
				}
				else
				{
					//otherwise, the user is still here, just reset the redirect data on the saved row
					int userRow = userState.getRowIndex( (Integer)userIdsList.get(funcIdx) );
					if(userRow >= 0)
					{
						// A user already known keeps its row, but its redirect fields go back to
						// these fixed placeholders, so old redirect data is not reused.
						userState.getRow(userRow).lowAddress = "0.0.0.0-0";
						userState.getRow(userRow).highAddress = "0.0.0.0-0";
						userState.getRow(userRow).userId = 0;
						userState.getRow(userRow).redirectAddress = "";
					}
				}
			}

			//---- check for dropped users
			for(thisIdx = 0; thisIdx < userState.getRowCount(); thisIdx++)
			{
				ServerUserStateRow thisStateRow = userState.getRow(thisIdx);

				if(thisStateRow == null) continue;
				// Rows are matched on redirectFlag, not userId. A row whose redirectFlag is not in
				// the caller's list is removed from the state and reported as removed.
				if(userIdsList.contains(thisStateRow.redirectFlag)==false)
				{
					//dropped user
					userState.removeUser(thisStateRow.redirectFlag);
					removeVector.add( thisStateRow.redirectFlag);
				}
			}

			//if the sync state is enabled, resend all known ids instead of the differences
			int forceSync = 0;
			// A pending sync throws away both diffs. It sends every remaining row's redirectFlag
			// as an addition with the force byte set to 1, and clears the flag so the next call
			// goes back to diffs.
			if(userState.isSyncRequired())
			{
				if(debug)System.out.println("RedirectState - Forcing server synchronization.");

				addVector.clear();
				removeVector.clear();
				forceSync = 1;
				for(thisIdx = 0; thisIdx < userState.getRowCount(); thisIdx++)
				{
					ServerUserStateRow thisStateRow = userState.getRow(thisIdx);
					if(thisStateRow != null)
						addVector.add(thisStateRow.redirectFlag);
				}

				//turn off sync flag
				userState.setSyncRequired(false);
			}


			//build zone population to send to server
			StringBuffer zoneVals = new StringBuffer(100);

			// One SETPOP element per range, with start as id and count as pop. Example: a single
			// range with start 12 and count 3 gives <RDSTATE><PUBZONE><SETPOP id="12"
			// pop="3"/></PUBZONE></RDSTATE>. A null publicZoneList throws into the catch below.
			zoneVals.append("<RDSTATE>");
			zoneVals.append("<PUBZONE>");

			Iterator it = publicZoneList.iterator();
			SearchRange sr = null;
			String tempuserid = null;
			String pop = null;
			String thisZone = null;
			while(it.hasNext())
			{
				sr = (SearchRange)it.next();
				tempuserid = String.valueOf(sr.start);
				pop = String.valueOf(sr.count);

				thisZone = "<SETPOP id=\"" + tempuserid + "\" pop=\"" + pop + "\"/>";
				zoneVals.append(thisZone);
			}

			zoneVals.append("</PUBZONE>");
			zoneVals.append("</RDSTATE>");
			String zoneStr = zoneVals.toString();

			if(debug) System.out.println("sending public zone population : " + zoneStr);




			apiresponse = new ServerResponse();

			// The field order here is the order the server reads: user id, force byte, zone
			// string, then the add block and the remove block, each as a short count followed by
			// ints.
			MessageWriter msgWriter = new MessageWriter((short)22);

			msgWriter.writeInt(Integer.valueOf(getUserId()));
			msgWriter.writeByte((byte)forceSync);
			msgWriter.writeString(zoneStr);

			//send add vector
			msgWriter.writeShort((short)addVector.size());
			for(int i=0; i<addVector.size(); ++i)
			{
				Integer macroObj = (Integer)addVector.get(i);
				msgWriter.writeInt(macroObj);
				if(debug)System.out.println("RedirectState - Adding UID " + macroObj + " to server's master list.");

			}

			//send remove vector
			msgWriter.writeShort((short)removeVector.size());
			for(int i=0; i<removeVector.size(); ++i)
			{
				Integer macroObj = (Integer)removeVector.get(i);
				msgWriter.writeInt(macroObj);
				if(debug)System.out.println("RedirectState - Removing UID " + macroObj + " from server's master list.");
			}

			msgWriter.finish();


			// userState is passed to the transport along with the message; the other message sends
			// pass null here.
			apiresponse = transport.sendMessage(server, msgWriter, this, userState);

			toSend = apiresponse;
			toSend.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));

			//if the call failed, go back to the state saved before the call
			if(apiresponse.getStatus() != 1 )
			{
				userState = backupState;
				if(debug)System.out.println("RedirectState - Rolling back the client state list due to communication error!");
			}

			return toSend;
		}

		catch(Exception e)
		{
			// Any exception inside the try, including a failed send, returns -118 and restores the
			// state saved before the call.
			e.printStackTrace();
			toSend=new ServerResponse();
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));

			//go back to the state saved before the call
			userState = backupState;
			if(debug)System.out.println("RedirectState - Rolling back the client state list due to communication error!");

			return toSend;
		}
	}



 	//userName : invokes a userName [ACTION=8] to get the UserName for the specified user id.
	public ServerResponse userName(int userId)
	{
		ServerResponse toSend=null;
		ServerResponse apiresponse=null;

		logCall("userName", "UID:"+userId);
		if(transport==null)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}


		String final_request = "ACTION=8&P1="
								+String.valueOf(userId);

		apiresponse=transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	// return the user OS string
	public String getOsName()
	{
		String name = System.getProperty("os.name");
		name = StringCodec.encode(name);
		return name;
	}

	//versionList : check for the new versions on the server-side
	public ServerResponse versionList()
	{
		ServerResponse toSend=null;

		logCall("versionList", "no params");
		toSend=new ServerResponse();
		if(transport==null)
		{
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}

		try{
			MessageWriter msgWriter = new MessageWriter((short)9);

			msgWriter.writeInt(oemId);
			msgWriter.writeString("OS="+getOsName());
			msgWriter.finish();

			toSend=transport.sendMessage(server, msgWriter, this, null);
			toSend.setMessage(ErrorMessages.getMessage(toSend.getStatus()));
		}
		catch(Exception e)
		{
			// Only the message is replaced on failure; the status is left as it was.
			toSend.setMessage(ErrorMessages.getMessage(-118));
		}

		return toSend;
	}

	//updateRequest : requests an update file from the server
	public ServerResponse updateRequest(String nullConstant, UpdateListener aListener)
	{
		ServerResponse apiresponse=null;
		ServerResponse toSend=null;

		logCall("updateRequest", "FILE:"+nullConstant);
		if(transport==null)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}


		if(nullConstant==null)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-108);
			toSend.setMessage(ErrorMessages.getMessage(-108));
			return toSend;
		}

		apiresponse = transport.sendToServers(server, nullConstant, aListener, this);

		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));

		return apiresponse;
	}


	//userSearch : invokes an account search to search for the identified Users
	public ServerResponse userSearch(SearchCriteria literal[])
	{
		ServerResponse toSend=null;
		ServerResponse apiresponse=null;

		logCall("userSearch", "ITEMS:"+literal);
		if(transport==null)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}

		if(literal==null || literal.length==0)
		{
			toSend=new ServerResponse();
			toSend.setStatus(-108);
			toSend.setMessage(ErrorMessages.getMessage(-108));
			return toSend;
		}

		String final_request = "ACTION=16";


		int i = 2;
		for(SearchCriteria l : literal)
		{
			final_request = final_request + "&P" + String.valueOf(i++)+"="+  StringCodec.encode(l.toString());
		}

		apiresponse=transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	//accountUpdate : invokes an account update
	public ServerResponse accountUpdate(int user,int sessionId,int privateId,String []userInfo)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;


		logCall("accountUpdate", "UID:"+user+" SESID:"+sessionId+ " PRVID:"+privateId+ " FIELDS:"+userInfo);
		if(transport==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}


		if(userInfo==null || userInfo.length!=18 )
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}

		String final_request = "ACTION=17&P1="
								+user+"&"+"P"+"2="
								+sessionId +"&"+"P"+"3="+ privateId ;


		for(int i=0;i<18;++i)
		{
			if(userInfo[i]==null)
			{
				sendToClient=new ServerResponse();
				sendToClient.setStatus(-108);
				sendToClient.setMessage(ErrorMessages.getMessage(-108));
				return sendToClient;

			}
		}

		// len[15] holds the length of userInfo[16] and len[16] that of userInfo[15], matching the
		// P19/P20 order below. Both limits are 64, so the swap changes no result.
		int len[]=new int[18];

		len[0]=userInfo[0].length();
		len[1]=userInfo[1].length();
		len[2]=userInfo[2].length();
		len[3]=userInfo[3].length();
		len[4]=userInfo[4].length();
		len[5]=userInfo[5].length();
		len[6]=userInfo[6].length();
		len[7]=userInfo[7].length();
		len[8]=userInfo[8].length();
		len[9]=userInfo[9].length();
		len[10]=userInfo[10].length();
		len[11]=userInfo[11].length();
		len[12]=userInfo[12].length();
		len[13]=userInfo[13].length();
		len[14]=userInfo[14].length();
		len[15]=userInfo[16].length();
		len[16]=userInfo[15].length();
		len[17]=userInfo[17].length();


		// Indices 6, 7 and 17 (P10, P11, P21) have no length check. Example: a 51-character
		// userInfo[0] or a 256-character userInfo[5] is rejected.
		if(len[0]>50	||
		   len[1]>50	||
		   len[2]>64	||
		   len[3]>64	||
		   len[4]>64	||
			len[5]>255	||
		   	len[8]>64	||
		   	len[9]>64	||
		   	len[10]>64	||
			len[11]>255	||
		   	len[12]>32	||
		   	len[13]>64	||
			len[14]>64	||
		   	len[15]>64	||
			len[16]>64 )
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}


		String first_name	= 	"&"+"P"+"4="+userInfo[0];
		String last_name	=	"&"+"P"+"5="+userInfo[1];
		String alias		=	"&"+"P"+"6="+userInfo[2];
		String email		=	"&"+"P"+"7="+userInfo[3];
		String phone		=	"&"+"P"+"8="+userInfo[4];

		String address		=	"&"+"P"+"9="+userInfo[5];
		String city			=	"&"+"P"+"10="+userInfo[6];
		String state		=	"&"+"P"+"11="+userInfo[7];
		String zip			=	"&"+"P"+"12="+userInfo[8];
		String birth_day	=	"&"+"P"+"13="+userInfo[9];

		String birth_month	=	"&"+"P"+"14="+userInfo[10];
		String web_site		=	"&"+"P"+"15="+userInfo[11];
		String soc_security	=	"&"+"P"+"16="+userInfo[12];
		String mother_name	=	"&"+"P"+"17="+userInfo[13];
		String petname		=	"&"+"P"+"18="+userInfo[14];

		// P19 takes userInfo[16] and P20 takes userInfo[15], so those two array positions are sent
		// in reverse order.
		String usergroup	=	"&"+"P"+"19="+userInfo[16];
		String FAV_COLOR	=	"&"+"P"+"20="+userInfo[15];
		String gender			=	"&"+"P"+"21="+userInfo[17];

		final_request= final_request +first_name+last_name+alias+email+phone+address+city+state+zip
										+birth_day+birth_month+web_site+soc_security+mother_name
										+petname+usergroup+FAV_COLOR+gender ;

		apiresponse= transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	//submitFeedback : submits the user's feedback to the server
	public ServerResponse submitFeedback(int userId,int sessionId,int privateId, String envirId,String comments, int feedbackType)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;

		logCall("submitFeedback", "UID:"+userId+" SESID:"+sessionId+ " PRVID:"+privateId+ " ENV:"+envirId + " FEEDBACK:" + comments + " TYPE:" + feedbackType);
		if(transport==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}

		if(envirId==null || comments==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}

		switch(feedbackType)
		{

			case 1:
			case 2:
			case 3:
					break;

			default :
					sendToClient=new ServerResponse();
					sendToClient.setStatus(-108);
					sendToClient.setMessage(ErrorMessages.getMessage(-108));
					return sendToClient;
		}


		String final_request = "ACTION=14&P1="
								+userId+"&"+"P"+"2="
								+sessionId +"&"+"P"+"3="+ privateId ;


		// Envir ID .
		envirId = StringCodec.encodeBytes(envirId.getBytes());
		String envir= 	"&"+"P"+"4="+ envirId ;


		//for feedback
		comments = StringCodec.encodeBytes(comments.getBytes());
		String feedbackContents=    "&"+"P"+"5="
									+comments;

		//feedback type
		String feedback=    "&"+"P"+"6="
									+feedbackType ;

		final_request= final_request + envir + feedbackContents + feedback;

		apiresponse= transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	//webSessionValidate : validates a user's session against the specific application
	public ServerResponse webSessionValidate(String applicationId, int targetUser,int callerUser,int webSessionID)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;

		logCall("webSessionValidate", "APPLID:"+applicationId+" SUID:"+targetUser+ " DUID:"+callerUser+ " WEBID:"+webSessionID);
		if(applicationId==null)
		{
			sendToClient=new ServerResponse();
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}

		String final_request = "ACTION=15&P1="
								+applicationId +
								"&"+"P"+"2="+ targetUser+
								"&"+"P"+"3="+ callerUser+
								"&"+"P"+"4="+ webSessionID
			;

		apiresponse= transport.sendRequest(server, final_request, this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	//urlList : gets the url list from the server and picks up the advertising server url
	public ServerResponse urlList()
	{
		ServerResponse toSend=null;

		logCall("urlList", "no params");
		toSend=new ServerResponse();
		if(transport==null){
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}

		try{
			MessageWriter msgWriter = new MessageWriter((short)20);

			msgWriter.writeInt(oemId);
			msgWriter.writeString("FU");
			msgWriter.finish();

			toSend=transport.sendMessage(server, msgWriter, this, null);

			//log the advertisement url if it exists
			if(toSend.getStatus() == 1 )
			{
				ArrayList vec = (ArrayList)toSend.getData();

				boolean foundIt = false;
				// The scan stops at the first "URLSA" entry that has a "=". The text after the
				// first "=", up to any next "=", becomes the static advertisementUrl. Example:
				// "URLSA=abc" gives "abc". An entry without "=" is skipped and the scan goes on.
				// Every entry must be a String.
				for(int i = 0; foundIt == false && i < vec.size(); i++)
				{
					String thisVal = (String)vec.get(i);
					if(thisVal.startsWith("URLSA"))
					{
						String[] parts = thisVal.split("=");
						if(parts.length > 1)
						{
							advertisementUrl = parts[1];
							logDebug("Using advertising server URL: " + advertisementUrl);
							foundIt = true;
						}
					}
				}
			}

			// The message is set after the scan, so a scan exception leaves the -118 text from the
			// catch instead.
			toSend.setMessage(ErrorMessages.getMessage(toSend.getStatus()));
		}
		catch(Exception e)
		{
			toSend.setMessage(ErrorMessages.getMessage(-118));
		}

		return toSend;
	}


	//setUserValues : stores key/value pairs associated with the user on the server
	public ServerResponse setUserValues(int nUserID, int sessionId, int privateId, ArrayList localKeys, ArrayList localValues)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;


		logCall("setUserValues", "UID:"+nUserID+" SESID:"+sessionId+ " PRVID:"+privateId+ " KEYS:"+localKeys.toString() + " VALUES:" + localValues.toString());
		sendToClient=new ServerResponse();
		if(transport==null)
		{
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}


		//keys and values must pair up and be strings
		if(localKeys.size() != localValues.size() || localKeys.size() < 1)
		{
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}

		for(int i=0; i<localKeys.size(); i++)
		{
			if(!(localKeys.get(i) instanceof String) || !(localValues.get(i) instanceof String))
			{
				sendToClient.setStatus(-108);
				sendToClient.setMessage(ErrorMessages.getMessage(-108));
				return sendToClient;
			}
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("ACTION");
		buffer.append("=");
		buffer.append( 19 );
		buffer.append("&");

		buffer.append("UID");
		buffer.append("=");
		buffer.append( new java.lang.Integer(nUserID).toString());
		buffer.append("&");

		buffer.append("SESSIONID");
		buffer.append("=");
		buffer.append(new Integer(sessionId).toString());
		buffer.append("&");

		buffer.append("PRIVATEID");
		buffer.append("=");
		buffer.append(new Integer(privateId).toString());
		buffer.append("&");

		try
		{
			//--keys
			buffer.append("KEYS");
			buffer.append("=");
			for(int i=0; i<localKeys.size(); i++)
			{
				buffer.append(StringCodec.encode((String)localKeys.get(i)));
				if(i != localKeys.size()-1)
				{
					buffer.append(";");
				}
			}
			buffer.append("&");

			//--values
			buffer.append("VALUES");
			buffer.append("=");
			for(int i=0; i<localValues.size(); i++)
			{
				buffer.append(StringCodec.encode((String)localValues.get(i)));
				if(i != localValues.size()-1)
				{
					buffer.append(";");
				}
			}
		}
		catch(Exception e){ sendToClient.setStatus(-108); return sendToClient; }


		apiresponse= transport.sendRequest(server, buffer.toString(), this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	//getUserValues : recalls the values associated with the user for the given keys
	public ServerResponse getUserValues(int nUserID, int sessionId, int privateId, ArrayList localKeys)
	{
		ServerResponse sendToClient=null;
		ServerResponse apiresponse=null;

		logCall("getUserValues", "UID:"+nUserID+" SESID:"+sessionId+ " PRVID:"+privateId+ " KEYS:"+localKeys.toString());
		sendToClient=new ServerResponse();
		if(transport==null)
		{
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}


		//keys must be present and be strings
		if(localKeys.size() < 1)
		{
			sendToClient.setStatus(-108);
			sendToClient.setMessage(ErrorMessages.getMessage(-108));
			return sendToClient;
		}

		for(int i=0; i<localKeys.size(); i++)
		{
			if(!(localKeys.get(i) instanceof String))
			{
				sendToClient.setStatus(-108);
				sendToClient.setMessage(ErrorMessages.getMessage(-108));
				return sendToClient;
			}
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("ACTION");
		buffer.append("=");
		buffer.append( 18 );
		buffer.append("&");

		buffer.append("UID");
		buffer.append("=");
		buffer.append( new java.lang.Integer(nUserID).toString());
		buffer.append("&");

		buffer.append("SESSIONID");
		buffer.append("=");
		buffer.append(new Integer(sessionId).toString());
		buffer.append("&");

		buffer.append("PRIVATEID");
		buffer.append("=");
		buffer.append(new Integer(privateId).toString());
		buffer.append("&");

		//--keys
		buffer.append("KEYS");
		buffer.append("=");
		for(int i=0; i<localKeys.size(); i++)
		{
			buffer.append(StringCodec.encode((String)localKeys.get(i)));
			if(i != localKeys.size()-1)
			{
				buffer.append(",");
			}
		}


		apiresponse = transport.sendRequest(server, buffer.toString(), this);


		apiresponse.setMessage(ErrorMessages.getMessage(apiresponse.getStatus()));
		return apiresponse;
	}

	//tellFriend : sends a tell-a-friend message through the server
	public ServerResponse tellFriend(int userId, int sessionId, int privateId, String fromName, String fromEmail, String toName, String toEmail, String message)
	{
		ServerResponse sendToClient = new ServerResponse();

		logCall("tellFriend", "no params");

		if(transport==null)
		{
			sendToClient.setStatus(-118);
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			return sendToClient;
		}

		try
		{
			MessageWriter msgWriter = new MessageWriter((short)24);

			msgWriter.writeInt(userId);
			msgWriter.writeInt(sessionId);
			msgWriter.writeInt(privateId);

			msgWriter.writeString(fromName);
			msgWriter.writeString(fromEmail);

			msgWriter.writeString(toName);
			msgWriter.writeString(toEmail);

			msgWriter.writeString(message);

			msgWriter.writeString("FU");
			msgWriter.finish();

			sendToClient = transport.sendMessage(server, msgWriter, this, null);
			sendToClient.setMessage(ErrorMessages.getMessage(sendToClient.getStatus()));
		}
		catch(Exception e)
		{
			sendToClient.setMessage(ErrorMessages.getMessage(-118));
			sendToClient.setStatus(-118);
		}

		return sendToClient;
	}

	/**
	 * Requests a class CRC block from the server.
	 */
	public ServerResponse getClassCRCBlock(String ver, String block)
	{
		// A null version or block returns -118 here, not -108. The message is type 23: OEM id,
		// version, block, then "FU".
		logCall("getClassCRCBlock", ver + "/" + block);

		ServerResponse toSend = new ServerResponse();

		if(ver == null || block == null)
		{
			toSend.setStatus(-118);
			toSend.setMessage(ErrorMessages.getMessage(-118));
			return toSend;
		}

		try
		{
			MessageWriter msgWriter = new MessageWriter((short)23);

			msgWriter.writeInt(oemId);
			msgWriter.writeString(ver);
			msgWriter.writeString(block);

			msgWriter.writeString("FU");
			msgWriter.finish();


			toSend = transport.sendMessage(server, msgWriter, this, null);
			toSend.setMessage(ErrorMessages.getMessage(toSend.getStatus()));
		}
		catch(Exception e)
		{
			toSend.setMessage(ErrorMessages.getMessage(-118));
		}


		return toSend;
	}


	/**
	 * Binary counterpart of the ACTION=6 proxyRequired. It sends a type 25 message holding the
	 * given string and "fu"; a null string returns -118.
	 */
	public ServerResponse proxyRequired(String oemString)
	{
		logCall("proxyRequired", oemString);

		ServerResponse returnValue = new ServerResponse();

		if(oemString == null)
		{
			returnValue.setStatus(-118);
			returnValue.setMessage(ErrorMessages.getMessage(-118));
			return returnValue;
		}

		try
		{
			MessageWriter msgWriter = new MessageWriter((short)25);

			msgWriter.writeString(oemString);
			msgWriter.writeString("fu");
			msgWriter.finish();


			returnValue = transport.sendMessage(server, msgWriter, this, null);
			returnValue.setMessage(ErrorMessages.getMessage(returnValue.getStatus()));
		}
		catch(Exception e)
		{
			returnValue.setMessage(ErrorMessages.getMessage(-118));
		}

		return returnValue;
	}



	/**
	 * Type 27 message: the three ids, "fu", the zone count as an int, then per zone its name,
	 * "type:id" and its description. A null array or any null element returns -118 before anything
	 * is written.
	 */
	public ServerResponse setPublicZones(int userId, int sessionId, int privateId, PublicZone zoneList[])
	{
		logCall("setPublicZones", "");

		ServerResponse returnValue = new ServerResponse();

		if(zoneList == null)
		{
			returnValue.setStatus(-118);
			returnValue.setMessage(ErrorMessages.getMessage(-118));
			return returnValue;
		}

		for(int Idx = 0; Idx < zoneList.length; Idx++)
		{
			if(zoneList[Idx] == null)
			{
				returnValue.setStatus(-118);
				returnValue.setMessage(ErrorMessages.getMessage(-118));
				return returnValue;
			}
		}

		try
		{
			MessageWriter msgWriter = new MessageWriter((short)27);

			msgWriter.writeInt(userId);
			msgWriter.writeInt(sessionId);
			msgWriter.writeInt(privateId);

			msgWriter.writeString("fu");
			msgWriter.writeInt(zoneList.length);

			for(int Idx = 0; Idx < zoneList.length; Idx++)
			{
				msgWriter.writeString(zoneList[Idx].zoneName);

				// Example: zoneType 2 and zoneId 17 give "2:17".
				String thisZoneVal = String.valueOf(zoneList[Idx].zoneType) + ":" + zoneList[Idx].zoneId;
				msgWriter.writeString(thisZoneVal);
				msgWriter.writeString(zoneList[Idx].zoneDescription);

				if(debug) System.out.println("registering public zone : " + thisZoneVal);
			}

			msgWriter.finish();

			returnValue = transport.sendMessage(server, msgWriter, this, null);
			returnValue.setMessage(ErrorMessages.getMessage(returnValue.getStatus()));
		}
		catch(Exception e)
		{
			returnValue.setMessage(ErrorMessages.getMessage(-118));
		}

		return returnValue;
	}

}
