package com.melralix.event;

import java.util.EventObject;

/**
 * A navigation event of a browser: the URL, title or status it moves to. A listener of
 * onLoadIntercept calls blockLoad() to keep the browser from loading the URL.
 */
public class BrowserEvent extends EventObject {
	public static int flowCounter = 0;

	protected String url = "";
	protected String title = "";
	protected String targetFrame = "";
	protected String postData = "";
	protected String headers = "";
	protected int transactionID;
	protected boolean blockLoad = false;

	public BrowserEvent(Object source) {
		super(source);
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTargetFrame() {
		return targetFrame;
	}

	public void setTargetFrame(String targetFrame) {
		this.targetFrame = targetFrame;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public int getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(int transactionID) {
		this.transactionID = transactionID;
	}

	/**
	 * Keeps the browser from loading the URL of this event.
	 */
	public void blockLoad() {
		blockLoad = true;
	}

	public boolean getBlockLoad() {
		return blockLoad;
	}
}
