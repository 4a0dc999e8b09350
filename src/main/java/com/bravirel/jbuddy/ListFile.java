package com.bravirel.jbuddy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListFile extends File {

    private static String[] strings;

    public ListFile(String fileName) {
        super(fileName);
    }

    public synchronized List loadEntries() throws Exception {
        int debug = ProtocolConnection.debugFlag;

        if(!this.exists()) {
            return Collections.EMPTY_LIST;
        }

        if(this.length() == 0) {
            return Collections.EMPTY_LIST;
        }

        FileInputStream fis = null;
        DataInputStream input = null;
        try {
            fis = new FileInputStream(this);
            input = new DataInputStream(fis);
            List list = new LinkedList();
            while(fis.available() > 0) {
                list.add(MessageCodec.decode(input.readUTF()));
                if(debug != 0) break;
            }
            return (List)list;
        } finally {
            try {
                fis.close();
            } catch(Exception e) {}
            try {
                input.close();
            } catch(Exception e) {}
        }
    }

    public synchronized void saveEntries(Collection source) throws Exception {
        int debug = ProtocolConnection.debugFlag;
        FileOutputStream fos = null;
        DataOutputStream output = null;
        try {
            File parent = this.getParentFile();
            if(parent != null) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(this, true);
            output = new DataOutputStream(fos);
            for(Iterator it = source.iterator(); it.hasNext(); ) {
                output.writeUTF(((Message)it.next()).encode());
                if(debug != 0) break;
            }
        } finally {
            try {
                fos.close();
            } catch(Exception e) {}
            try {
                output.close();
            } catch(Exception e) {}
        }
    }

    public synchronized void upload(String url) throws Exception {
        int debug = ProtocolConnection.debugFlag;
        if(this.length() == 0) {
            return;
        }

        FileInputStream fis = null;
        HttpURLConnection conn = null;
        try {
            fis = new FileInputStream(this);
            URL actualURL = new URL(url);
            conn = (HttpURLConnection)actualURL.openConnection();
            conn.setDoOutput(true);

            final OutputStream os = conn.getOutputStream();
            byte[] b = new byte[(int)Math.min(1024, this.length())];
            while(true) {
                int ret = fis.read(b);
                if(ret < 0) break;
                os.write(b, 0, ret);
                if(debug != 0) break;
            }

            os.flush();
            os.close();

            final int respCode = conn.getResponseCode();
            if(respCode != HttpURLConnection.HTTP_OK) {
                String msg = strings[1] + respCode + strings[0] + conn.getResponseMessage() + "";
                throw new Exception(msg);
            }
        } finally {
            try {
                conn.disconnect();
            } catch(Exception e) {}
            try {
                fis.close();
            } catch(Exception e) {}
        }
    }

    static {
        String[] values = new String[2];
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int count = length;
        char[] buffer = chars;
        int mode;
        if (length <= 1) {
            mode = 0;
        } else {
            mode = 1;
        }
        while (true) {
            if (mode == 0) {
                char[] target = buffer;
                int index = pos;
                while (true) {
                    char ch = target[index];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 111;
                            break;
                        case 1:
                            key = 126;
                            break;
                        case 2:
                            key = 116;
                            break;
                        case 3:
                            key = 25;
                            break;
                        default:
                            key = 107;
                            break;
                    }
                    target[index] = (char) (ch ^ key);
                    pos++;
                    if ((count = count) != 0) {
                        break;
                    }
                    target = buffer;
                    index = count;
                }
                mode = 1;
                continue;
            }
            if ((count = count) <= pos) {
                String value = new String(buffer).intern();
                int index = count;
                values[0] = value;
                char[] chars2 = "".toCharArray();
                int length2 = chars2.length;
                int pos2 = 0;
                int count2 = length2;
                char[] buffer2 = chars2;
                int mode2;
                if (length2 <= 1) {
                    mode2 = 0;
                } else {
                    mode2 = 1;
                }
                while (true) {
                    if (mode2 == 0) {
                        char[] target2 = buffer2;
                        int index2 = pos2;
                        while (true) {
                            char ch2 = target2[index2];
                            int key2;
                            switch (pos2 % 5) {
                                case 0:
                                    key2 = 111;
                                    break;
                                case 1:
                                    key2 = 126;
                                    break;
                                case 2:
                                    key2 = 116;
                                    break;
                                case 3:
                                    key2 = 25;
                                    break;
                                default:
                                    key2 = 107;
                                    break;
                            }
                            target2[index2] = (char) (ch2 ^ key2);
                            pos2++;
                            if ((count2 = count2) != 0) {
                                break;
                            }
                            target2 = buffer2;
                            index2 = count2;
                        }
                        mode2 = 1;
                        continue;
                    }
                    if ((count2 = count2) <= pos2) {
                        String value2 = new String(buffer2).intern();
                        int index2 = count2;
                        values[1] = value2;
                        strings = values;
                        break;
                    }
                    mode2 = 0;
                }
                break;
            }
            mode = 0;
        }
    }
}
