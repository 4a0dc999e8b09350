package qnext.client.server;

/**
 * This class is used internally to perform various requests that require peer node
 * communication. Each request gets an id that is unique within its owner.
 */
public class ServerRequest {
	/**
	 * 
	 * This interface is implemented to capture ServerRequest callbacks.
	 */
	public static interface RequestCallback {
		/**
		 * Invoked when a server request connect status has been resolved.
		 */
		public void connectCallback(ServerRequest request, boolean status);
	}
	
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	
	private int type = 0;
	private int id = 0;
	private Object[] objects = null;
	private int[] ints = null;
	private String[] strings = null;
	private SessionList owner = null;
	private RequestCallback callback = null;
	private PeerThread thread = null;
	
	public ServerRequest(SessionList owner, int type) {
		this.type = type;
		this.owner = owner;
		while (true) {
			id = ((int)(Math.random() * 2147483646.0)) + 1;
			if (owner.findById(id) == null) {
				break;
			}
		}
	}
	
	public int getType() {
		return type;
	}
	
	public int getId() {
		return id;
	}
	
	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}
	
	public Object getCallback() {
		return callback;
	}
	
	public void setThread(PeerThread thread) {
		this.thread = thread;
	}
	
	public PeerThread getThread() {
		return thread;
	}
	
	public boolean notifyCallback(boolean status) {
		if (callback != null) {
			callback.connectCallback(this, status);
		}
		return true;
	}
	
	public void setObjects(Object[] objects) {
		this.objects = objects;
	}
	
	public Object[] getObjects() {
		return objects;
	}
	
	public void setInts(int[] ints) {
		this.ints = ints;
	}
	
	public int[] getInts() {
		return ints;
	}
	
	public void setStrings(String[] strings) {
		this.strings = strings;
	}
	
	public String[] getStrings() {
		return strings;
	}
}
