package qnext.external.services.qnextmypc.jni;

/**
 * Receives the events the native server reports (31 client connected, 32 client killed, 33 shared
 * item deleted, 34 server state) as XML, and answers with an OnCallNativeXmlReturn XML text.
 */
public interface NativeEventListener {
    public String onCallNative(int eventType, String xml);
}
