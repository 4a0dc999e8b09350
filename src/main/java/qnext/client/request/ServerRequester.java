/*
 * Sends requests to a server through HttpTransport and converts each reply into a ServerResponse
 * that carries a status code and a data object. sendEncodedRequest URL-encodes a parameter string
 * into a MessageWriter message with opcode 200. sendMessage posts it with up to maxRetries
 * attempts, requires the reply to begin with MessageReader.MAGIC, and dispatches on the reply
 * opcode either to a binary reader or, for 200, to handleResponse. handleResponse parses a text
 * reply into the shared responseFields, checks P1, P2 and ERROR, then dispatches on P1 to helpers
 * that read P3 onward from that field. sendToServers separately downloads from a ';'-separated
 * server list, streaming chunks to an UpdateListener through processChunk. setInstanceTag must run
 * before construction to affect clientId, and setRequestData must run before the first send to
 * reach the transport.
 */
package qnext.client.request;

import com.zalrelix.utility.NetworkHosts;
import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import qnext.common.AccountInfo;
import qnext.protocol.MessageReader;
import qnext.common.MessageWriter;
import qnext.protocol.ParsedResponse;
import qnext.common.StringCodec;
import qnext.client.internal.QNextServerLayer.ServerResponse;
import qnext.client.internal.QNextServerLayer.UpdateListener;
import qnext.client.internal.QNextServerLayer.ZoneOption;
import qnext.client.internal.QNextServerLayer.ZoneOptionGroup;
import qnext.client.redirect.Redirect;
import qnext.client.redirect.ServerUserState;
import qnext.client.redirect.ServerUserStateRow;

/**
 * Implements HttpTransport.TransferCallback so that the download in sendToServers can hand
 * received chunks back through processChunk.
 */
public class ServerRequester implements HttpTransport.TransferCallback {

	/**
	 * Built once in the constructor and sent as the REMOTE header before every send attempt in
	 * sendMessage.
	 */
	protected String clientId = null;

	/**
	 * Filled by handleResponse on each text reply; the P-field helpers read this field, not their
	 * ParsedResponse parameter, so the pr argument has no effect on their result.
	 */
	ParsedResponse responseFields = null;

	/**
	 * Static, so one resolver serves every instance when client ids are built.
	 */
	private static NetworkHosts hostResolver = new NetworkHosts();

	/**
	 * Static: setDebug on any instance switches the diagnostic printing in readUserStateList and
	 * readKeyValuePairs for all instances.
	 */
	private static boolean debugEnabled = false;

	/**
	 * Together with remoteKey, passed to transport.configure only when ensureTransport first
	 * creates the transport; values set after that creation never reach it.
	 */
	byte[] requestBody = null;
	String remoteKey = null;
	Redirect redirect = null;
	/**
	 * Created lazily by ensureTransport and then reused by every later sendMessage on this
	 * instance.
	 */
	HttpTransport transport = null;
	/**
	 * Total attempts per send in sendMessage and per server in sendToServers, counting the first
	 * attempt.
	 */
	static final int maxRetries = 3;
	/**
	 * Set by sendToServers and read by processChunk, so it must be assigned before HttpTransport
	 * invokes the callback.
	 */
	UpdateListener abortHandler = null;

	/**
	 * Static suffix of every client id; with tag 2 the id ends in "-2".
	 */
	public static String instanceTag = "0";
	
	/**
	 * Throws when the local host address cannot be resolved, since createClientId propagates
	 * UnknownHostException.
	 */
	public ServerRequester() throws Exception{
		responseFields = new ParsedResponse();
		clientId = createClientId();
	}
	
	/**
	 * Only requesters constructed afterwards pick up the new tag, because clientId is computed
	 * once per instance.
	 */
	public static void setInstanceTag(int tag) {
		instanceTag  = String.valueOf(tag);
	}

	public void setDebug(boolean debug) {
		ServerRequester.debugEnabled = debug;
	}
	
	/**
	 * Must be called before the first sendMessage, since ensureTransport configures the transport
	 * only at the moment it creates it.
	 */
	public void setRequestData(byte[] data, String remoteKey) {
		this.requestBody = data;
		this.remoteKey = remoteKey;
	}
	
	String createClientId() throws UnknownHostException {
		// The id is the local host address text, a "-", then instanceTag, so two instances in one
		// process with the same tag produce identical ids.
		String hostAddress = hostResolver.localHost().getHostAddress();
		return hostAddress + "-" + instanceTag;
	}

    /**
     * prepare a url connection.
     */
    private URLConnection openConnection(String url, String key)  throws Exception {
    	URL urlObj = new URL(url);
        // The cast requires an http or https URL; for other schemes openConnection returns a
        // different connection class and the cast throws.
        HttpURLConnection uc = (HttpURLConnection)urlObj.openConnection();
		uc.setDoInput(true);
		uc.setDoOutput(true);
		uc.setRequestProperty("REMOTE", key);
 		uc.setRequestProperty("Content-Type", "application/octet-stream");
        uc.setUseCaches(false);
        return uc;
    }

    /* Does the response start with the magic indicating binary data? */
    boolean hasMagic(byte[] response) {
    	// Starts true and is cleared on the first differing byte; a reply shorter than MAGIC is
    	// rejected outright, and bytes after the magic prefix are not examined.
    	boolean result = true;
    	if(response.length >= MessageReader.MAGIC.length) {
    		for(int i = 0; i < MessageReader.MAGIC.length; i++) {
    			if(response[i] != MessageReader.MAGIC[i]) {
    				result = false;
    				break;
    			}
    		}
    	} else {
    		// too short!
    		result = false;
    	}
    	return result;
    }

	protected byte[] readAll(InputStream inputStream) {
		// Reads in 4096-byte chunks until read reports end of stream with -1; a zero-byte read
		// just loops again, and any exception discards the bytes gathered so far and returns null.
		byte [] buffer = new byte[4096];
		int cc = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			do {
				cc = inputStream.read(buffer);
				if(cc > 0) baos.write(buffer, 0, cc);
			} while(cc >= 0);
			return baos.toByteArray();
		} catch (Exception e) { }
		return null;
	}

	public ServerResponse sendRequest(String action, String parameters, Redirect redirect) {
		// Passes a null handler, so an opcode 22 reply on this path reaches readUserStateList with
		// no state object and comes back as -104.
		return sendEncodedRequest(action, parameters, redirect, null);
	}

	public ServerResponse sendEncodedRequest(String action, String parameters, Redirect redirect, Object abortHandler) {
		ServerResponse response = new ServerResponse();
		try {
			// The parameters are sent URL encoded
			parameters = URLEncoder.encode(parameters, "UTF-8");
			// Opcode 200 matches the case that sendMessage routes to handleResponse.
			MessageWriter mw = new MessageWriter((short) 200);
			mw.writeString(parameters);
			mw.finish();
			// Any failure while encoding or building the message becomes status -105; failures
			// during sending are mapped inside sendMessage.
			response = sendMessage(action, mw, redirect, abortHandler);
		} catch (Exception e) {
			response.setStatus(-105);
		}
		return response;
	}

	/**
	 * Make HttpTransport instance and ensure that it has been configured
	 */
	protected synchronized void ensureTransport() {
		// Synchronized, so concurrent first sends on one instance create a single transport.
		if(transport == null) {
			transport = new HttpTransport();
			// Without an earlier setRequestData call the transport is used unconfigured.
			if(requestBody != null) {
				transport.configure(requestBody, remoteKey);
			}
		}
	}
	
	
	public ServerResponse sendMessage(String action, MessageWriter writer, Redirect redirect, Object abortHandler) {
		
		byte[] response = null;
		DataOutputStream dos = null;
		InputStream is = null;
  			
	    this.redirect = redirect;

		ensureTransport();
		
		ServerResponse finalResponse = new ServerResponse();
		// Preset to 1; successful decoding leaves it there or sets it again, while failures and
		// server ERROR values replace it.
		finalResponse.setStatus(1);

		/* Send to the server, retrying on failure */
		int tries = 0;
		// Becomes 1 once transport.send returns without throwing, which ends the loop.
		int retval = 0;
		
		try {
			byte[] message = writer.toBytes();
			do { // RETRY LOOP BASED ON RETVAL
				try {
					// Set before each attempt so every retry carries this requester's client id.
					transport.setHeader("REMOTE", this.clientId);
					
					response = transport.send(action, message);
					
					retval = 1;
				} catch(Exception e) {
					// With maxRetries 3: attempt, fail, wait 2 s, attempt, fail, wait 2 s,
					// attempt, fail, then print the trace and leave response null, giving three
					// attempts and about four seconds of waiting.
					if(++tries == maxRetries) {
						e.printStackTrace();
						retval = 0;
					} else {
						Thread.currentThread().sleep(2000);
					}
				}
			} while(tries < maxRetries && retval == 0);

			// Reached when all attempts failed or send returned null; status 0 distinguishes this
			// from the -105 used for unreadable replies.
			if(response == null) {
				finalResponse.setStatus(0);
				return finalResponse;
			}
			
			// Make sure the response starts with the magic bytes
			
			if(hasMagic(response)) {
			
				// Process the binary byte sequence returned from the server
				
				MessageReader mr = new MessageReader(response);
				
				// Switch on opcode
				int oc = mr.readOpcode();

				// Skip the header
				mr.skipHeader();

				// Each binary reader receives the reader already past the opcode and header, plus
				// the caller's abortHandler, which only readUserStateList uses.
				switch(oc) {
				case 1:
					finalResponse = readIntResponse(mr, finalResponse, abortHandler);
					break;
				case 4:
					finalResponse = parseServerTable(mr, finalResponse, abortHandler);
					break;
				case 9:
					finalResponse = readStateEntries(mr, finalResponse, abortHandler);
					break;
				case 20:
					finalResponse = readUrlParams(mr, finalResponse, abortHandler);
					break;
				case 22:
					finalResponse = readUserStateList(mr, finalResponse, abortHandler);
					break;
				case 23:
					finalResponse = readCompressedText(mr, finalResponse, abortHandler);
					break;
				case 24:
					finalResponse = readAck(mr, finalResponse, abortHandler);
					break;
				case 25:
					finalResponse = readFlagResponse(mr, finalResponse, abortHandler);
					break;
				case 27:
					finalResponse = readEmptyAck(mr, finalResponse, abortHandler);
					break;
				case 200:
					// Builds a fresh MessageReader over the whole reply and passes its string, the
					// counterpart of writeString in sendEncodedRequest, to handleResponse.
					finalResponse = handleResponse(new MessageReader(response).readString(), finalResponse);
					break;
				default:
					/* Unknown opcode */
					finalResponse.setStatus(-105);
					break;
				}
			} else {
				// A reply without the magic prefix is not decoded at all.
				finalResponse.setStatus(-105);
			}
		} catch (Exception e) {
			// Any exception escaping the decoders, such as the cast in readUserStateList, ends as
			// -105 and overrides any status set before it.
			finalResponse.setStatus(-105);
		} finally {
			try {
				if(is != null) is.close();
				if(dos != null) dos.close();
			} catch(Exception e) { }
		}
		return finalResponse;
	}

	protected ServerResponse handleResponse(String responseStr, ServerResponse finalResponse) {

		String p1val = null;
		String p2val = null;
	
		try {
			// A parse failure gives -104 before any field is looked at.
			responseFields.parse(responseStr);
		} catch(Exception ex) {
			finalResponse.setStatus(-104);
			return finalResponse;
		}

		p1val = responseFields.get("P1");
		p2val = responseFields.get("P2");
		
		// Both P1, switched on below as the command, and P2 must be present; otherwise the result
		// is -104.
		if(p1val != null && p2val != null) {

			int commandId = 500;
			int responseContent = 0;
			
			try {
				// Each of P1, P2 and ERROR must parse as an int; a non-numeric value yields -104
				// instead of an exception.
				commandId = Integer.parseInt(p1val);
			} catch(Exception e) {
				finalResponse.setStatus(-104);
				return finalResponse;
			}
			
			try {
				responseContent = Integer.parseInt(p2val);
			} catch(Exception e) {
				finalResponse.setStatus(-104);
				return finalResponse;
			}
			
			// A zero result carries the error code in ERROR
			if(responseContent == 0) {
				// Example: P2 "0" with ERROR "7" returns status 7 and no data; P2 "0" without
				// ERROR gives -104. Any non-zero P2 continues to the command switch.
				p1val = responseFields.get("ERROR");
				if(p1val != null) {
					int errorValue = 0;
					try {
						errorValue = Integer.parseInt(p1val);
					} catch(Exception e) {
						finalResponse.setStatus(-104);
						return finalResponse;
					}
					// something went wrong on the server side
					finalResponse.setStatus(errorValue);
					return finalResponse;
				} else {
					finalResponse.setStatus(-104);
					return finalResponse;
				}
			}

			/* Handle the command as appropriate */

			switch(commandId) {
				// Unknown P1 values give -106; on success the helpers leave the status at the 1
				// preset by sendMessage.
				case 2: {
					return(parseServerInfo(responseFields, finalResponse));
				}
				case 3: {
					return checkParam(responseFields, finalResponse);
				}
				case 4: {
					return readStringArray(responseFields, finalResponse);
				}
				case 5: {
					return readBooleanResult(responseFields, finalResponse);
				}
				case 6: {
					return readBooleanFlag(responseFields, finalResponse);
				}
				case 7: {
					return readBooleanParam(responseFields, finalResponse);
				}
				case 8: {
					return(readStringParam(responseFields, finalResponse));
				}
				case 14: {
					return readEnabledFlag(responseFields, finalResponse);
				}
				case 15: {
					return readActiveFlag(responseFields, finalResponse);
				}
				case 16: {
					return(parseEntries(responseFields, finalResponse));
				}
				case 17: {
					return readToggleFlag(responseFields, finalResponse);
				}
				case 18: {
					return readKeyValuePairs(responseFields, finalResponse);
				}
				case 19: {
					return readStatusFlag(responseFields, finalResponse);
				}
				case 26: {
					return(readRawParam(responseFields, finalResponse));
				}
				default: {
					finalResponse.setStatus(-106);
					return finalResponse;
				}
			}
		} else {
			finalResponse.setStatus(-104);
			return finalResponse;
		}
	}

	/** 
	 * Parse the account rows found from P3 onwards.
	 * Each row holds 18 '|' separated fields, "NULL" standing for an empty one.
	 */
	protected ServerResponse parseEntries(ParsedResponse pr, ServerResponse sr) {

		String encodedTagValuePair = null;
		AccountInfo retval[] = null;
		AccountInfo oneRow = null;

		// Count is significant
		int numEntries = responseFields.size () - 2;
		// numEntries is the field count minus P1 and P2: 5 fields give rows P3 to P5, exactly 2
		// fields give an empty array with no error, and fewer give -104.
		if(numEntries < 0) {
			sr.setStatus(-104);
			return sr;
		}
		retval = new AccountInfo[numEntries];

		// Data starts with P3
		int j = 3;
		for(int i = 0; i < numEntries; i++) {
			encodedTagValuePair = responseFields.get("P" + j);
			// StringTokenizer skips empty tokens, so "a||b" yields two tokens; empty fields must
			// arrive as the literal NULL for each row to stay at 18.
			StringTokenizer st = new StringTokenizer(encodedTagValuePair, "|");
			st.countTokens();
			
			// A row with any other token count aborts the whole parse with -104 and no data, even
			// when earlier rows were valid.
			if (st.countTokens() != 18) {
				sr.setStatus(-104);
				return sr;
			}
			
			// Tokens are taken in wire order and passed to AccountInfo in the same order; every
			// NULL becomes "", and every field except firstName, city and accountId goes through
			// StringCodec.decode.
			String firstName = st.nextToken();
			String lastName = st.nextToken();
			String email = st.nextToken();
			String phone = st.nextToken();
			String address1 = st.nextToken();
			String address2 = st.nextToken();
			String address3 = st.nextToken();
			String city = st.nextToken();
			String state = st.nextToken();
			String zip = st.nextToken();
			String zip4 = st.nextToken();
			String customData1 = st.nextToken();
			String customData2 = st.nextToken();
			String customData3 = st.nextToken();
			String customData4 = st.nextToken();
			String billingId = st.nextToken();
			String billingPassword = st.nextToken();
			String accountId = st.nextToken();
			
			//Decode if not NULL
			if (firstName.equals("NULL")) {
				firstName = "";
			}
			if (lastName.equals("NULL")) {
				lastName = "";
			} else {
				lastName = StringCodec.decode(lastName);
			}
			if (email.equals("NULL")) {
				email = "";
			} else {
				email = StringCodec.decode(email);
			}
			if (phone.equals("NULL")) {
				phone = "";
			} else {
				phone = StringCodec.decode(phone);
			}
			if (address1.equals("NULL")) {
				address1 = "";
			} else {
				address1 = StringCodec.decode(address1);
			}
			if (address2.equals("NULL")) {
				address2 = "";
			} else {
				address2 = StringCodec.decode(address2);
			}
			if (address3.equals("NULL")) {
				address3 = "";
			} else {
				address3 = StringCodec.decode(address3);
			}
			if (city.equals("NULL")) {
				city = "";
			}
			if (state.equals("NULL")) {
				state = "";
			} else {
				state = StringCodec.decode(state);
			}
			if (zip.equals("NULL")) {
				zip = "";
			} else {
				zip = StringCodec.decode(zip);
			}
			if (zip4.equals("NULL")) {
				zip4 = "";
			} else {
				zip4 = StringCodec.decode(zip4);
			}
			if (customData1.equals("NULL")) {
				customData1 = "";
			} else {
				customData1 = StringCodec.decode(customData1);
			}
			if (customData2.equals("NULL")) {
				customData2 = "";
			} else {
				customData2 = StringCodec.decode(customData2);
			}
			if (customData3.equals("NULL")) {
				customData3 = "";
			} else {
				customData3 = StringCodec.decode(customData3);
			}
			if (customData4.equals("NULL")) {
				customData4 = "";
			} else {
				customData4 = StringCodec.decode(customData4);
			}
			if (billingId.equals("NULL")) {
				billingId = "";
			} else {
				billingId = StringCodec.decode(billingId);
			}
			if (billingPassword.equals("NULL")) {
				billingPassword = "";
			} else {
				billingPassword = StringCodec.decode(billingPassword);
			}
			if (accountId.equals("NULL")) {
				accountId = "";
			}
			oneRow = new AccountInfo(
					firstName, lastName, email, phone, 
					address1, address2, address3,
					city, state, zip, zip4, 
					customData1, customData2, customData3, customData4,
					billingId, billingPassword, accountId);
			retval[i] = oneRow;
			// j always equals i + 3, the P index of the next row.
			j++;
		}
		sr.setData(retval);
		return(sr);
	}

	protected ServerResponse parseTokenList(ParsedResponse pr, ServerResponse sr) {
		ArrayList tokens = new ArrayList();
		
		// Tokens are the '|' pieces of P3, and their count must be a positive multiple of four, so
		// 8 passes while 0, 3 or 6 give -104. A missing P3 still returns status 1 with an empty
		// list.
		String p3val = responseFields.get("P3");
		if(p3val != null) {
			/*
			 * Tokens come in groups of four; all of them are kept in order.
			 */
			StringTokenizer st = new StringTokenizer(p3val, "|");
			int numTokens = st.countTokens ();
			if(numTokens < 4 || numTokens % 4 != 0) {
				sr.setStatus(-104);
				return sr;
			}
			
			while (st.hasMoreTokens()) {
				tokens.add(st.nextToken());
			}
		}
		sr.setStatus(1);
		sr.setData(tokens);

		return(sr);
	}

	/**
	 * Read one string result and save in the server response
	 * @param pr
	 * @param sr
	 * @return server response value
	 */
	protected ServerResponse readStringParam(ParsedResponse pr, ServerResponse sr) {
		// Returns P3 exactly as received, without StringCodec decoding; a missing P3 gives -104
		// and no data.
		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		sr.setData((Object)p3val);
		return sr;
	}

	
	protected ServerResponse readBooleanParam(ParsedResponse pr, ServerResponse sr) {

		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		try {
			// Only the integer 1 gives TRUE; "0", "2" or "-1" give FALSE, and non-numeric text
			// sets -104 with no data.
			Integer intVal = Integer.parseInt(p3val);
			sr.setData(new Boolean(intVal.intValue() == 1));
		} catch(Exception e) {
			sr.setStatus(-104);
		}

		return sr;
	}
 
	protected ServerResponse readBooleanFlag(ParsedResponse pr, ServerResponse sr) {

		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		try {
			// Same conversion as readBooleanParam: only a P3 equal to the integer 1 yields TRUE.
			Integer intVal = Integer.parseInt(p3val);
			sr.setData(new Boolean(intVal.intValue() == 1));
		} catch(Exception e) {
			sr.setStatus(-104);
		}

		return sr;
	}
  
	protected ServerResponse readBooleanResult(ParsedResponse pr, ServerResponse sr) {

		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		try {
			// Same 1-means-TRUE rule; returning early here ends with the same status and data as
			// falling through does in the sibling helpers.
			Integer intVal = Integer.parseInt(p3val);
			sr.setData(new Boolean(intVal.intValue() == 1));
		} catch(Exception e) {
			sr.setStatus(-104);
			return sr;
		}

		return sr;
	}
 
	protected ServerResponse readStringArray(ParsedResponse pr, ServerResponse sr) {
		// Parameters following P1 and P2
		int ocount = responseFields.size () - 2;
		if(ocount <= 0) {
			sr.setStatus(-104);
			return sr;
		}
		String strArray[] = null;
		String bytes = null;
		strArray = new String[ocount];
		for(int i = 0; i < ocount; i++) {
			bytes = responseFields.get("P" + (i + 3));
			if(bytes != null) {
				strArray[i] = new String(bytes);
			} else {
				sr.setStatus(-104);
				return sr;
			}
		}
		sr.setData(strArray);
		return sr;
	}
	
	protected ServerResponse readStateEntries(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {
		
		ArrayList entries = new ArrayList();
		
		try {
			// The leading string is read only to advance the reader; its value is not used.
			String c = mr.readString();
			
			// Each entry adds four strings in order: the name, the integer value as text, the
			// text, and "1" or "0" from the flag. Three entries therefore give a twelve-element
			// list.
			short numEntries = mr.readCount();
			for(int i = 0; i < numEntries; i++) {
				
				String stateName = mr.readString();
				int stateValue = mr.readInt();
				String stateText = mr.readString();
				byte redirectFlag = mr.readByte();
				// The fifth field must still be read so the reader stays aligned with the next
				// entry, although it is not stored.
				String redirectParams = mr.readString();
				
				entries.add(stateName);
				entries.add(String.valueOf(stateValue));
				entries.add(stateText);
				entries.add(redirectFlag > 0 ? "1" : "0");
			}
			finalResponse.setStatus(1);
			finalResponse.setData(entries);
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}
	
	protected ServerResponse readAck(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {
		
		try {
			
			// Reads and ignores one string, then reports TRUE; a truncated reply gives -104 and
			// null data.
			String c = mr.readString();
			
			finalResponse.setStatus(1);
			finalResponse.setData((Object)(new Boolean(true)));
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}
	
	protected ServerResponse readFlagResponse(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {
		
		try {
			
			// The flag byte comes before the string; any positive byte gives TRUE, while zero or a
			// negative byte gives FALSE.
			byte flag = mr.readByte();
			String c = mr.readString();
			
			// Return the flag
			finalResponse.setData((Object)(new Boolean(flag > 0)));
			finalResponse.setStatus(1);
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}
	
	protected ServerResponse readEmptyAck(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {
		
		try {
			
			// Ends with data TRUE and status 1, the same result as readAck.
			String c = mr.readString();
			
			// Return ack
			finalResponse.setData((Object)null);
			finalResponse.setStatus(1);
			finalResponse.setData((Object)(new Boolean(true)));
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}
	
	protected ServerResponse parseServerTable(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {

		ZoneOptionGroup zog = new ZoneOptionGroup();
		
		try {
			// The first count is scaled by 1000 into zog.count, so 3 becomes 3000.
			short z = mr.readCount();
			
			// Server type flags
			int nms[] = new int[4];
			nms = mr.readIntArray(4);
			
			// The last positive flag wins: flags {1,0,1,0} give groupId 4, and all-zero flags keep
			// 0.
			zog.groupId = 0;
			if(nms[0] > 0) zog.groupId = 1;
			if(nms[1] > 0) zog.groupId = 2;
			if(nms[2] > 0) zog.groupId = 4;
			if(nms[3] > 0) zog.groupId = 8;
			
			zog.count = z * 1000;
			zog.groupName = null;
			
			short numOptions = mr.readCount();
			// A negative option count makes the array allocation throw, which is caught as -104.
			zog.options = new ZoneOption[numOptions];
			
			for(int i = 0; i < numOptions; i++) {
				
				int id = mr.readInt();
				String countryCode = mr.readText();
				String locationCode = mr.readText();
				byte pathFlag = mr.readByte();
				String servicePath = mr.readText();
				
				ZoneOption zo = new ZoneOption();
				zo.optionValue = id;
				// The label joins the country and location codes with ':'. A positive path flag
				// adds a leading ':' and, if the path is non-empty, a trailing ":path": flag 1
				// with "aa", "bb", "cc" gives ":aa:bb:cc", and flag 0 gives "aa:bb".
				zo.optionLabel = (pathFlag > 0) ? ":" : "";
				zo.optionLabel += countryCode + ":" + locationCode;
				String path = servicePath;
				if((pathFlag > 0) && (path != null) && (path.length() > 0)) {
					zo.optionLabel += ":" + path;
				}
				zog.options[i] = zo;
			}
			finalResponse.setData((Object)zog);
			finalResponse.setStatus(1);
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}
	
	protected ServerResponse readUserStateList(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {
		
		// The cast sits outside the try, so a handler of another type throws through to
		// sendMessage, which reports -105; a null handler passes the cast and fails at crc()
		// inside the try, giving -104.
		ServerUserState targetState = (ServerUserState)abortHandler;
		
		ZoneOptionGroup zog = new ZoneOptionGroup();
		
		try {

			short z = mr.readCount();
			
			// Server type flags
			int nms[] = new int[5];
			nms = mr.readIntArray(5);
			
			zog.groupId = 0;
			if(nms[0] > 0) zog.groupId = 1;
			if(nms[1] > 0) zog.groupId = 2;
			if(nms[2] > 0) zog.groupId = 4;
			if(nms[3] > 0) zog.groupId = 8;
			// A positive fifth flag sets groupId 16 and overrides the four before it.
			if(nms[4] > 0) zog.groupId = 16;
			
			zog.count = z * 1000;
			zog.groupName = null;
			
			int clientCrc = 0;
			
			int serverCrcEpsilon;
			
			// The server CRC comes before the entry count and is compared with targetState.crc()
			// taken before any new rows are added.
			int serverCrc = mr.readInt();
			short numEntries = mr.readCount();
			
			/* Verify the crc generated on the client matches the CRC accompanying the entries */
			
			clientCrc = targetState.crc();
			
			serverCrcEpsilon = serverCrc;
			
			// A mismatch only marks targetState dirty and optionally prints its rows; the entries
			// are still read and added.
			if(serverCrcEpsilon != clientCrc) {
				targetState.setDirty(true);
				if(debugEnabled) {
					System.out.println("RedirectState Response - State List Client/Server CRC Mismatch!");
					System.out.println("RedirectState Response - Size: " + targetState.size() + " CRC: " + clientCrc);
					for(int i = 0; i < targetState.size(); i++) {
						ServerUserStateRow aRow = targetState.get(i);
						System.out.println("RedirectState Response - State List item [#" + i + " UID: " + aRow.redirectFlag);
					}
				}
			}

			for(int i = 0; i < numEntries; i++) {
				
				Integer userId = new Integer(mr.readInt());
				int timeout = mr.readInt();
				
				String lowAddr = mr.readText();
				String highAddr = mr.readText();
				byte redirectFlag = mr.readByte();
				String redirectAddr = mr.readText();
				
				// Entries are appended to targetState, and the options below are built from
				// targetState.rows() after these additions.
				targetState.add(userId, lowAddr, highAddr, redirectFlag, redirectAddr, timeout);
			}
			
			ZoneOption zo = null;
			ArrayList userStateRows = targetState.rows();
			zog.options = new ZoneOption[userStateRows.size()];
			for(int i = 0; i < zog.options.length; i++) {
				zo = new ZoneOption();
				
				ServerUserStateRow aRow = (ServerUserStateRow)userStateRows.get(i);
				// Each option takes the row's redirectFlag as optionId and its timeout as
				// optionValue; the label follows parseServerTable's pattern, with userId > 0 in
				// place of the path flag.
				zo.optionId = aRow.redirectFlag;
				zo.optionValue = aRow.timeout;
				
				zo.optionLabel = (aRow.userId > 0) ? ":" : "";
				zo.optionLabel += aRow.lowAddress + ":" + aRow.highAddress;
				String path = aRow.redirectAddress;
				if((aRow.userId > 0) && (path != null) && (path.length() > 0)) {
					zo.optionLabel += ":" + path;
				}
				zog.options[i] = zo;
			}
			finalResponse.setData((Object)zog);
			finalResponse.setStatus(1);
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}

	protected ServerResponse readIntResponse(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {

		try {
			// Unlike the other binary readers, a failure here sets -9, not -104.
			int v = mr.readInt();
			finalResponse.setData((Object)(new Integer(v)));
			finalResponse.setStatus(1);
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-9);
		}
		
		return finalResponse;
	}
	
	/**
	 * Parse server info and save
	 * @param pr useable response
	 * @param sr server response
	 * @return new server response
	 */
	protected ServerResponse parseServerInfo(ParsedResponse pr, ServerResponse sr) {
		String idStr = null;
		String portStr = null;
		String hostListStr = null;
		String hostPathListStr = null;

		// The result list holds the P3 id at index 0, the P4 port at 1 and the raw P6 string at 2,
		// then one decoded host name per P5 entry.
		idStr = responseFields.get("P3");
		portStr = responseFields.get("P4");
		// We have the list of hosts, which is a single string of a series of vectors
		hostListStr = responseFields.get("P5");

		hostPathListStr = responseFields.get("P6");

		// Entries are key_value pairs separated by semicolons
		
		String entrySplit[] = hostListStr.split(";");
		String tempName[] = null;
		// P5 entries are ';'-separated and only the piece after the first '_' is decoded: "a_x;b"
		// gives decode("x") and null, and in "a_x_y" the "y" is dropped.
		String hostNames[] = new String[entrySplit.length];
		for(int i = 0; i < entrySplit.length; i++) {
			tempName = entrySplit[i].split("_");
			if(tempName.length > 1) {
				hostNames[i] = StringCodec.decode(tempName[1]);
			} else {
				hostNames[i] = null;
			}
		}
		
		// Each default placed below is either replaced or the method returns without data: a
		// non-numeric P3 gives -14, and a non-numeric P4 gives -15.
		if(idStr != null && portStr != null) {
			ArrayList retval = new ArrayList();
			retval.add(new Integer(0));
			retval.add(new Integer(0));
			retval.add(new String("0.0.0.0-0"));
			
			/* Place the server id */
			try {
				retval.set(0, new Integer(idStr));
			} catch(Exception e) {
				sr.setStatus(-14);
				return sr;
			}
			
			/* Place the port */
			
			try {
				retval.set(1, new Integer(portStr));
			} catch(Exception e) {
				sr.setStatus(-15);
				return sr;
			}
			
			/* Place the hosts */
			
			try {
				// A missing P6 makes split throw here, giving -104.
				String nh[] = hostPathListStr.split(",");
				
				retval.set(2, hostPathListStr);
			} catch(Exception e) {
				sr.setStatus(-104);
				return sr;
			}
			
			// Host names, including nulls for entries without '_', follow from index 3 onward.
			for(int i = 0; i < hostNames.length; i++) {
				retval.add(hostNames[i]);
			}
			sr.setData(retval);
			
		} else {
			// No server ID!
			sr.setStatus(-104);
			return sr;
		}
		return(sr);
	}

   
	/**
	 * Read one string result and save in the server response
	 * @param pr
	 * @param sr
	 * @return server response value
	 */
	protected ServerResponse readRawParam(ParsedResponse pr, ServerResponse sr) {
		// Same behaviour as readStringParam, reached through P1 26 instead of 8.
		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		sr.setData((Object)p3val);
		return sr;
	}

	protected ServerResponse checkParam(ParsedResponse pr, ServerResponse sr) {
		// Only checks that P3 exists; on success the response carries no data.
		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		return sr;
	}

	protected ServerResponse readToggleFlag(ParsedResponse pr, ServerResponse sr) {

		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		try {
			// Same 1-means-TRUE conversion as readBooleanParam, as are readEnabledFlag,
			// readActiveFlag and readStatusFlag below.
			Integer intVal = Integer.parseInt(p3val);
			sr.setData(new Boolean(intVal.intValue() == 1));
		} catch(Exception e) {
			sr.setStatus(-104);
		}

		return sr;
	}
 
	protected ServerResponse readEnabledFlag(ParsedResponse pr, ServerResponse sr) {

		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		try {
			Integer intVal = Integer.parseInt(p3val);
			sr.setData(new Boolean(intVal.intValue() == 1));
		} catch(Exception e) {
			sr.setStatus(-104);
		}

		return sr;
	}
 
	protected ServerResponse readActiveFlag(ParsedResponse pr, ServerResponse sr) {

		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		try {
			Integer intVal = Integer.parseInt(p3val);
			sr.setData(new Boolean(intVal.intValue() == 1));
		} catch(Exception e) {
			sr.setStatus(-104);
		}

		return sr;
	}
 
	/** Collects the decoded values of the key_value pairs in P4, null where a pair has no value */
	protected ServerResponse readKeyValuePairs(ParsedResponse pr, ServerResponse sr) {
		// P3 must exist, but only P4 is decoded.
		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		ArrayList tokens = new ArrayList();
		
		try {
			p3val = responseFields.get("P4");
			if(p3val == null) {
				sr.setStatus(-104);
				return sr;
			}
			
			if(debugEnabled) System.out.println("[urlreader, processuservalues] allKeyValues: " + p3val);
			
			// P4 is ';'-separated: "k_v" adds decode("v"), a lone "k" adds null, and "k_v_w"
			// throws, giving -104 with no data. Because String.split drops trailing empty strings,
			// "k_" is one piece and also adds null.
			String entrySplit[] = p3val.split(";");
			for(int i = 0; i < entrySplit.length; i++) {
				String tempName[] = entrySplit[i].split("_");
				if(tempName.length == 2) {
					tokens.add(StringCodec.decode(tempName[1]));
				} else if(tempName.length == 1) {
					tokens.add(null);
				} else {
					throw new Exception("bad key/value pair");
				}
			}
			sr.setData(tokens);
		} catch(Exception e) {
			sr.setStatus(-104);
		}

		return sr;
	}
	
	protected ServerResponse readStatusFlag(ParsedResponse pr, ServerResponse sr) {

		String p3val = responseFields.get("P3");
		if(p3val == null) {
			sr.setStatus(-104);
			return sr;
		}
		
		try {
			Integer intVal = Integer.parseInt(p3val);
			sr.setData(new Boolean(intVal.intValue() == 1));
		} catch(Exception e) {
			sr.setStatus(-104);
		}

		return sr;
	}

	protected ServerResponse readUrlParams(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {
		
		ArrayList entries = new ArrayList();
		
		try {
			
			// The leading string is read only to advance the reader.
			String c = mr.readString();
			
			short numPaths = mr.readCount();
			ArrayList paths = new ArrayList();
			paths.clear();
			
			// read all the paths into the URLUP value
			String up = "";
			String path = null;
			// Paths are joined with ';' in order, so "a" and "b" give "a;b" and no paths give "".
			for(int i = 0; i < numPaths; i++) {
				path = mr.readString();
				if (up.length() > 0)
					up += ";";
				up += path;
			}
			
			short numKebEntries = mr.readCount();
			for(int i = 0; i < numKebEntries; i++) {
	
				String kebString = mr.readString();
	
				// Looking for an '='
				if(kebString.indexOf('=') < 0) {
					// A single pair without '=' discards everything gathered and returns -104.
					finalResponse.setData((Object)null);
					finalResponse.setStatus(-104);
					return finalResponse;
				}
				
				// If the key is URLUP then skip it
				String s[] = kebString.split("=");
				String key = "";
				// The key is taken from before the first '=' only when split yields at least two
				// pieces. So "URLUP=" keeps key "" and is kept, while "URLUP=x" or " URLUP =x" is
				// dropped.
				if (s != null && s.length >= 2) {
					key = s[0];
				}
				if (key.trim().compareTo ("URLUP") != 0) {
					entries.add(kebString);
				}
			}
			
			// If we got the paths then make it part of the key/value pairs
			if (up != null) {
				// up is never null, so the URLUP pair built from the paths is always the last
				// entry, as "URLUP=" when there were no paths.
				entries.add ("URLUP" + "=" + up);
			}
			
			finalResponse.setStatus(1);
			finalResponse.setData(entries);
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}
	
	protected ServerResponse readCompressedText(MessageReader mr, ServerResponse finalResponse, Object abortHandler) {
		
		try {
			
			String c = mr.readString();
			
			// The compressed block is prefixed by an int length; its bytes are decompressed by
			// Toolbox.decompressData and decoded as UTF-8.
			int numRawBytes = mr.readInt();
			
			byte zippedBytes[] = mr.readBytes(numRawBytes);
			
			zippedBytes = Toolbox.decompressData(zippedBytes);
			String text = new String(zippedBytes, "UTF-8");
			finalResponse.setStatus(1);
			finalResponse.setData((Object)text);
		} catch(Exception e) {
			finalResponse.setData((Object)null);
			finalResponse.setStatus(-104);
		}
		return finalResponse;
	}
	
	public boolean processChunk(byte[] data, long totalBytes) {
		// Forwards each chunk and totalBytes to the listener and returns its isComplete() answer
		// to HttpTransport.
		abortHandler.receiveData(data, totalBytes);
		return abortHandler.isComplete();
	}

	public ServerResponse sendToServers(String sl, String action, UpdateListener abortHandler, Redirect rd) {
		ServerResponse response = null;
		byte[] bytes = null;
		
		// Stored so processChunk can reach the listener during the downloads below.
		this.abortHandler = abortHandler;
		response = new ServerResponse();
		response.setStatus(1);

		// Servers are tried in list order, and each url is the server string with action appended
		// directly. An empty list string yields one entry "", so the url is action alone.
		String servers[] = sl.split(";");
		int connected = 0;
		for(int h = 0; h < servers.length; h++) {
			try {
				HttpTransport t = new HttpTransport();
				String url = servers[h] + action;

				if(abortHandler != null) {
					// State 0 is set at the start of each server; the method later sets 1 on
					// success, 2 when all servers fail and 3 on abort.
					abortHandler.setState(0);
				}
				
				int tries = 0;
				int retval = 0;
				do {
					try {
						bytes = t.download(url, this);
						retval = 1;
					} catch(Exception e) {
						// After a failed download, a listener that does not report complete ends
						// this server's attempts at once; otherwise up to maxRetries attempts run
						// with one-second pauses.
						if(!this.abortHandler.isComplete()) {
							throw new Exception ("abort requested");
						}
						if(++tries == maxRetries) {
							throw new Exception (e.getMessage());
						} else {
							Thread.currentThread().sleep(1000);
						}
					}
				} while(tries < maxRetries && retval == 0);
				// The first server whose download returns ends the loop, and its bytes become the
				// result.
				break;
			} catch(Exception e) {
				// A listener not reporting complete stops the whole call with state 3 and a null
				// return; otherwise connected counts this server as failed and the next one is
				// tried.
				if(!this.abortHandler.isComplete()) {
					abortHandler.setState(3);
					return null;
				} 
				connected++;
			}
		}
		
		// Every server failed
		if(connected >= servers.length) {
			// Example: two servers that both fail give connected 2, status 0 and state 2.
			response.setStatus(0);
			abortHandler.setState(2);
			return response;
		}
		
		abortHandler.setState(1);
		// On success the downloaded bytes are returned with status 1.
		response.setData(bytes);
		return response;
	}

}
