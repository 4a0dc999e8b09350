/*
 * Stand-in for the media framework's capture-device detection helper, which the served JMF
 * package does not hold. It lists the capture devices that JMF knows (CaptureDeviceManager),
 * reports each format to the notify target, writes them to the formats file and reports the end.
 */
package jmapps.util;

import com.sun.media.vfw.IJMFDetectNotify;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;

public class KJMFInit extends Thread {
    private IJMFDetectNotify notify;
    private String formatsFile;

    /** Starts the detection in the background; the parent, arguments and title are not used. */
    public KJMFInit(Frame parent, String[] args, String title, IJMFDetectNotify notify, String formatsFile) {
        super("Capture Device Detection");
        setDaemon(true);
        this.notify = notify;
        this.formatsFile = formatsFile;
        start();
    }

    public void run() {
        StringBuffer xml = new StringBuffer("<formats>\n");
        try {
            Vector devices = CaptureDeviceManager.getDeviceList(null);
            for (int i = 0; devices != null && i < devices.size(); i++) {
                CaptureDeviceInfo device = (CaptureDeviceInfo) devices.get(i);
                xml.append("\t<device>\n\t\t<name>").append(escape(device.getName())).append("</name>\n");
                Format[] formats = device.getFormats();
                for (int j = 0; formats != null && j < formats.length; j++) {
                    xml.append("\t\t<format>").append(escape(formats[j].toString())).append("</format>\n");
                    notify.notify(0, device.getName() + ": " + formats[j]);
                }
                xml.append("\t</device>\n");
            }
            xml.append("</formats>\n");
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(formatsFile), "UTF-8");
            try {
                out.write(xml.toString());
            } finally {
                out.close();
            }
            notify.notify(1, IJMFDetectNotify.ACTION_STOPPED);
        } catch (Throwable t) {
            t.printStackTrace();
            notify.notify(1, IJMFDetectNotify.ACTION_CANCELED);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
