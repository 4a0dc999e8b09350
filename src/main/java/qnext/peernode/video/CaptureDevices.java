/*
 * Collects the JMF capture devices once, at construction, and sorts them into a video list and an
 * audio list by the formats each device advertises, so a device offering both kinds sits in both
 * lists. The device getters pick a device by the preferred name set beforehand, ignoring case;
 * otherwise they take the first listed device and store its name, so later calls keep returning
 * that device. The format getters call the device getters first, so they throw the same code-1
 * exception when no device exists, and then choose a format from that device's own format array.
 */
package qnext.peernode.video;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;

public class CaptureDevices {
    /**
     * Preferred device name; null means the first listed device is taken, and a failed lookup
     * replaces it with that device's name.
     */
    private String videoDeviceName = null;
    private String audioDeviceName = null;

    /**
     * Filled only by scanDevices during construction, in the order the device manager reports the
     * devices; index 0 is the fallback device.
     */
    private ArrayList videoDevices = new ArrayList();
    private ArrayList audioDevices = new ArrayList();

    public CaptureDevices() {
        // A null format asks the manager for devices of every format, so both lists are built from
        // one pass.
        scanDevices(CaptureDeviceManager.getDeviceList(null));
    }

    protected void setVideoDeviceName(String s) {
        videoDeviceName = s;
    }
    protected void setAudioDeviceName(String s) {
        audioDeviceName = s;
    }

    protected int getVideoDeviceCount() {
        return videoDevices.size();
    }

    protected int getAudioDeviceCount() {
        return audioDevices.size();
    }

    protected boolean hasVideoDevice() {
        return getVideoDeviceCount()>0;
    }
    protected boolean hasAudioDevice() {
        return getAudioDeviceCount()>0;
    }

    /**
     * Throws code 1 when the list is empty. If the preferred name matches no device, the first
     * device is returned and its name overwrites the preference, so an outdated name is dropped
     * after one call.
     */
    protected CaptureDeviceInfo getVideoDevice() throws VideoCaptureException {
        if (getVideoDeviceCount()==0) {
            throw new VideoCaptureException(1);
        }
        if (videoDeviceName!=null) {
            for (int i = 0; i < videoDevices.size(); i++) {
                CaptureDeviceInfo di = (CaptureDeviceInfo) videoDevices.get(i);
                if (videoDeviceName.equalsIgnoreCase((di.getName()))) {
                    return di;
                }
            }
        }
        // default to first one encountered
        CaptureDeviceInfo di = (CaptureDeviceInfo)videoDevices.get(0);
        videoDeviceName = di.getName(); // Update name
        return di;
    }
    protected CaptureDeviceInfo getAudioDevice() throws VideoCaptureException {
        if (getAudioDeviceCount()==0) {
            throw new VideoCaptureException(1);
        }
        if (audioDeviceName!=null) {
            for (int i = 0; i < audioDevices.size(); i++) {
                CaptureDeviceInfo di = (CaptureDeviceInfo) audioDevices.get(i);
                if (audioDeviceName.equalsIgnoreCase((di.getName()))) {
                    return di;
                }
            }
        }
        // default to first one encountered
        CaptureDeviceInfo di = (CaptureDeviceInfo)audioDevices.get(0);
        audioDeviceName = di.getName(); // Update name
        return di;
    }

    /**
     * Throws code 2 only when the chosen device lists no audio format at all; a device with only
     * non-matching audio formats still yields its first audio format.
     */
    protected AudioFormat getAudioFormat() throws VideoCaptureException {
        AudioFormat afSuitable=null;
        CaptureDeviceInfo di = getAudioDevice();

        if (di != null) {
            Format formats[] = di.getFormats();

            // -1 leaves sample size and channels unspecified, so any linear 44100 Hz format
            // matches; without one, the device's first audio format is used.
            AudioFormat afSearch = new AudioFormat(AudioFormat.LINEAR, 44100, // Sample rate
                -1, -1); // sample size/channels
            AudioFormat afFirst = null;
            // Non-audio entries are skipped, so afFirst is the first audio format in device order,
            // kept as the fallback while the search goes on.
            for (int i = 0; i < formats.length; i++) {
                if (!(formats[i] instanceof AudioFormat)) {
                    continue;
                }
                AudioFormat test = (AudioFormat) formats[i];
                if (afFirst == null) {
                    afFirst = test;
                }
                if (test.matches(afSearch)) {
                    afSuitable = test;
                    break;
                }
            }
            // Default to first audio format
            if (afSuitable==null) {
                afSuitable = afFirst;
            }
        }

        if (null!=afSuitable) {
            return afSuitable;
        }
        // didn't find one
        throw new VideoCaptureException(2);
    }

    /**
     * The size must equal dimDesired exactly. A format with encoding "rgb" (compared
     * case-sensitively) wins and ends the search; otherwise the first size match is kept. Example:
     * yuv 320x240 then rgb 320x240, with 320x240 desired, holds yuv first and then returns rgb.
     * Throws code 2 when no format has that size.
     */
    protected VideoFormat getVideoFormat(Dimension dimDesired) throws VideoCaptureException {
        VideoFormat vfSuitable = null;
        CaptureDeviceInfo selectedDevice = getVideoDevice();

        if (selectedDevice != null) {
            Format formats[] = selectedDevice.getFormats();

            for (int i = 0; i < formats.length; i++) {
                if (!(formats[i] instanceof VideoFormat)) {
                    continue;
                }
                VideoFormat vf = (VideoFormat) formats[i];
                if (vf.getSize().equals(dimDesired)) {
                    String encode = vf.getEncoding();
                    int cmp = encode.compareTo("rgb");
                    if (0==cmp) {
                        vfSuitable = vf;
                        break;
                    } else if (vfSuitable == null) {
                        vfSuitable = vf;
                    }
                }
            }
        }

        if (null!=vfSuitable) {
            return vfSuitable;
        }
        // didn't find one
        throw new VideoCaptureException(2);
    }


    /**
     * A device is checked against each of its formats, so the contains checks keep it from being
     * added once per matching format; each device appears at most once in each list.
     */
    private void scanDevices(Vector devices) {

        int size = devices.size();
        for (int i = 0; i < size; i++) {
            CaptureDeviceInfo device = (CaptureDeviceInfo) devices.elementAt(i);

            Format[] formats = device.getFormats();

            // loop over known formats
            for (int j = 0; j < formats.length; j++) {
                if (formats[j] instanceof VideoFormat) {
                    if (!videoDevices.contains(device)) {
                        videoDevices.add(device);
                    }
                }
                // and not else if here, since we could have both!!!
                if (formats[j] instanceof AudioFormat) {
                    if (!audioDevices.contains(device)) {
                        audioDevices.add(device);
                    }
                }
            }
        }
    }

}
