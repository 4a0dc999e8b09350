package qnext.client.controlpane;

public class PeerAddBridge extends DefaultControlPaneBridge {}
