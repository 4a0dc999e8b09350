/*
 * Models one UPnP service. It reads its type and URLs from the device description, fetches its
 * SCPD document to list actions and state variables, and sends SOAP requests to its control URL.
 * load() fills the action and variable lists once, and later lookups reuse them. sendSoapRequest
 * posts over a raw socket through sendPost, which consumes the HTTP header, and then parses the
 * remaining body as XML.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceNode {
	private static final int TIMEOUT_MS = 12000;

	private DeviceNode device;
	private String serviceType, scpdUrl, controlUrl;
	private List actions = new ArrayList();
	private List variables = new ArrayList();
	private boolean loaded = false;
	
	protected ServiceNode(DocumentWrapper doc, DeviceNode device, Node node, String indent) {
		this.device = device;
		serviceType = doc.getValue(doc.getChild(node, "ServiceType")).trim();
		// Both URLs first go through the root device's resolver; toAbsoluteUrl later completes any
		// that still lack an http prefix.
		scpdUrl = resolveUrl(doc.getValue(doc.getChild(node, "SCPDURL")));
		controlUrl = resolveUrl(doc.getValue(doc.getChild(node, "controlURL")));

        Log.getStream().println(indent + "Service Added\n" +
				indent + "\tType: " + serviceType + "\n" + 
				indent + "\tDescription URL: " + scpdUrl + "\n" +
				indent + "\tControl URL: " + controlUrl);
        
        // The SCPD is fetched during construction, so building a device tree makes one HTTP
        // request per service.
        load();
        
        for (int i = 0; i < actions.size(); i++)
        	Log.getStream().println(indent + "\t\tAction (" + i + ")  - " + ((Action)actions.get(i)).getName());
        for (int i = 0; i < variables.size(); i++)
        	Log.getStream().println(indent + "\t\tVariable (" + i + ")  - " + ((StateVariable)variables.get(i)).getName());
	}
	
	protected String resolveUrl(String path) {
		return device.resolveUrl(path);
	}
	
	protected DeviceNode getDevice() {
		return device;
	}
	
	protected String getServiceType() {
		return serviceType;
	}
	
	protected Action[] getActions() {
		// load sets loaded before fetching, so a failed load is never retried and the lists keep
		// whatever was parsed before the failure.
		if (!loaded)
			load();

		Action[] list = new Action[actions.size()];
		actions.toArray(list);
		
		return list;
	}
	
	protected Action findAction(String action) {
		Action[] list = getActions();
		for (int i = 0; i < list.length; i++) 
			if (list[i].getName().equalsIgnoreCase(action))
				return list[i];
		
		return null;
	}
	
	protected StateVariable[] getVariables() {
		if (!loaded)
			load();
		
		StateVariable[] vars = new StateVariable[variables.size()];
		variables.toArray(vars);
		
		return vars;
	}
	
	protected StateVariable findVariable(String name) {
		StateVariable[] vars = getVariables();
		for (int i = 0; i < vars.length; i++)
			if (vars[i].getName().equalsIgnoreCase(name))
				return vars[i];
		
		return null;
	}
	
	private URL getScpdUrl() throws MalformedURLException {
		return toAbsoluteUrl(scpdUrl);
	}
	
	private URL getControlUrl() throws MalformedURLException {
		return toAbsoluteUrl(controlUrl);
	}
	
	private URL toAbsoluteUrl(String url) throws MalformedURLException {
		// A URL starting with http, in any letter case, is used as is. Otherwise the scheme, host
		// and port of the root location are prefixed, with a slash added if the path lacks one.
		// For example, with a location on host gw and port 5000, the path ctl/ip becomes host gw,
		// port 5000, path /ctl/ip. A port of -1 means the location had none, so no port is
		// written.
		if (url.toLowerCase().startsWith("http"))
			return new URL(url);
			
		URL norm = device.getRoot().getLocation();
		url = norm.getProtocol() + "://" + norm.getHost() +
			(norm.getPort() == -1 ? "" : (":" + norm.getPort())) +
			(url.startsWith("/") ? "" : "/") + url;

		return new URL(url);
	}
	
	private void parseActions(DocumentWrapper doc, Node list) {
		NodeList nl = list.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			if (doc.isElement(child))
				actions.add(new Action(doc, this, child));
		}
	}

	private void parseVariables(DocumentWrapper doc, Node list) {
		NodeList nl = list.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			if (doc.isElement(child))
				variables.add(new StateVariable(doc, this, child));
		}
	}
	
	private synchronized void load() {
		try {
			loaded = true;
			DocumentWrapper doc = new DocumentWrapper(getScpdUrl());

			parseActions(doc, doc.getChild("ActionList"));
			parseVariables(doc, doc.getChild("ServiceStateTable"));
		} catch (Throwable t) {
			// Can't load actions for this service
		}
	}
	
	protected MappingHandler createHandler() {
		// Both WAN connection types get the same handler; any other type yields null.
		if (getServiceType().equalsIgnoreCase("urn:schemas-upnp-org:service:WANIPConnection:1"))
			return new PortMappingService(this);
		else if (getServiceType().equalsIgnoreCase("urn:schemas-upnp-org:service:WANPPPConnection:1"))
			return new PortMappingService(this);
		
		return null;
	}

	protected DocumentWrapper sendSoapRequest(String soapAction, String soapRequest) throws MalformedURLException, IOException {
		StringBuffer b = new StringBuffer(2048);
		BufferedReader reader = null;
		URL url = getControlUrl();
		
		try {
			InputStream responseStream = sendPost(url, soapAction, soapRequest);
			
			reader = new BufferedReader(new InputStreamReader(responseStream));
			String line;
			while ((line = reader.readLine()) != null) {
				b.append(line).append("\n");
				// Reading stops at the line that closes the SOAP envelope instead of waiting for
				// end of stream, since the request asks for a Keep-Alive connection the server may
				// hold open.
				if (line.trim().endsWith("</s:Envelope>"))
					break;
			}
		} finally {
			if (reader != null)
				reader.close();
		}

		return new DocumentWrapper(b.toString(), "UTF-8");
	}
	
	private InputStream sendPost(URL url, String soapAction, String soapRequest) throws IOException {
		InputStream responseStream = null;

		Socket theSocket = new Socket();
		try {
			InetSocketAddress address = new InetSocketAddress(url.getHost(),
					url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
			// Reads time out after 12 seconds, both while skipping the header here and while
			// sendSoapRequest reads the body.
			theSocket.setSoTimeout(TIMEOUT_MS);
			theSocket.connect(address);
	
			PrintWriter theWriter = new PrintWriter(new OutputStreamWriter(theSocket.getOutputStream(), "UTF8"));
			
			String urlString = url.toString();
			try {
				// Cuts the scheme and host so the request line carries only the path; a control
				// URL on host gw with path /ctl sends POST /ctl. If no slash follows the host,
				// substring throws, the trace is printed and the full URL is sent.
				int charPos = urlString.indexOf("://") + 3;
				int slashPos = urlString.indexOf("/", charPos);
				urlString = urlString.substring(slashPos);
			} catch (Throwable t) {
				t.printStackTrace();
			}
				
			theWriter.print("POST " + urlString + " HTTP/1.1" + "\r\n");
			theWriter.print("Content-Type: text/xml; charset=\"utf-8\"" + "\r\n");
			theWriter.print("SOAPAction: \"" + soapAction + "\"" + "\r\n");
			theWriter.print("User-Agent: Mapper (UPnP/1.0)" + "\r\n");
			theWriter.print("Host: " + url.getHost() + "\r\n");
			
			// The length is counted in UTF-8 bytes to match the writer's encoding, not in
			// characters.
			int byteCount = soapRequest.getBytes("UTF8").length;
			theWriter.print("Content-Length: " + byteCount + "\r\n");
			theWriter.print("Connection: Keep-Alive" + "\r\n");
			theWriter.print("Pragma: no-cache" + "\r\n\r\n");
			theWriter.print(soapRequest + "\r\n" + "\r\n");
			
			theWriter.flush();
			
			responseStream = theSocket.getInputStream();
			
			//read the response header and throw away
			String header = "";
			
			// Reading one byte at a time consumes no body bytes from the stream that is returned.
			// Zero bytes are skipped, and the loop ends at the blank line after the header.
			while (true) {
				byte[] b = new byte[1];

				if (responseStream.read(b) < 0)
					throw new IOException("Premature end of input stream");	
				
				if (b[0] == 0)
					continue;
					
				header += (char)b[0];
				if (header.endsWith("\r\n\r\n"))
					break;
			}
			
			// Only the status line is kept. Any status line containing 200 passes, while for
			// example a 500 reply raises an IOException.
			header = header.substring(0,header.indexOf("\r\n"));
			header = header.trim();
			
			if (header.indexOf("200") == -1)
				throw new IOException("HTTP request failed: " + header);
		} catch (IOException e) {
			// The socket is closed before the exception is passed on, so the caller holds the
			// socket only through the returned stream on success.
			try {
				theSocket.close();
			} catch (Throwable t) {
			}
			
			throw e;
		}
		
		return responseStream;
	}
}
