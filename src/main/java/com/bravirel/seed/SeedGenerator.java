package com.bravirel.seed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SeedGenerator {

    public static final int MODE_PROP4_TIME = 0;
    public static final int MODE_PROP4_HASH = 1;
    public static final int MODE_PROP1_TIME = 2;
    public static final int MODE_PROP1_HASH = 3;
    public static final int MODE_PROP5_TIME = 4;
    public static final int MODE_PROP5_HASH = 5;
    public static final int MODE_DATA_FILE = 6;
    public static final int MODE_HOST_NAME = 7;

    private static String[] strings;

    static {
        strings = new String[]{
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars("")),
                xorToString(toXorChars(""))
        };
    }

    private static String dirName = xorToString(toXorChars(
            ""));

    private static String fileName = xorToString(toXorChars(
            ""));

    // Encodes a value in 1..1023 as six characters whose redundant bits allow decodeCode to verify it.
    public static String encodeCode(int code) {
        if (code < 1 || code > 1023) {
            return strings[6];
        }
        int one = code & 0x0f;
        int two = (code >>> 6) & 0x0f;
        int three = code & 7;
        int four = (code >>> 3) & 7;
        int five = (code >>> 4) & 7;
        int six = (code >>> 7) & 7;

        String codes = "";
        codes += (char) ('A' + one);
        codes += (char) ('Z' - two);
        codes += (char) ('9' - three);
        codes += (char) ('0' + four);
        codes += (char) ('0' + five);
        codes += (char) ('9' - six);

        return codes;
    }

    public static int decodeCode(String codes) throws NumberFormatException {
        if (codes.length() != 6) {
            throw new NumberFormatException(strings[0]);
        }

        int one = codes.charAt(0) - 'A';

        int two = 'Z' - codes.charAt(1);
        two = two << 6;

        int three = '9' - codes.charAt(2);

        int four = codes.charAt(3) - '0';
        four = four << 3;

        int five = codes.charAt(4) - '0';

        int six = '9' - codes.charAt(5);

        int code = three + four + two;

        int oneE = code & 0x0f;
        int fiveE = (code >>> 4) & 7;
        int sixE = (code >>> 7) & 7;

        if (one != oneE || five != fiveE || six != sixE) {
            throw new NumberFormatException(strings[0]);
        }

        return code;
    }

    public static int seedFor(int mode) {
        try {
            switch (mode) {
                case MODE_PROP1_TIME: {
                    long lastModified;
                    lastModified = lastModifiedOf(new File(System.getProperty(strings[1])))
                            / 1000L;
                    return (int) (lastModified % 1023L) + 1;
                }

                case MODE_PROP1_HASH: {
                    int[] key = Checksum.compute(System
                            .getProperty(strings[1]));
                    return (key[0] + key[1] + key[2]) % 1023 + 1;
                }

                case MODE_PROP4_TIME: {
                    long lastModified;
                    lastModified = lastModifiedOf(new File(System.getProperty(strings[4])))
                            / 1000L;
                    return (int) (lastModified % 1023L) + 1;
                }

                case MODE_PROP4_HASH: {
                    int[] key = Checksum.compute(System
                            .getProperty(strings[4]));
                    return (key[0] + key[1] + key[2]) % 1023 + 1;
                }

                case MODE_PROP5_TIME: {
                    long lastModified;
                    lastModified = lastModifiedOf(new File(System.getProperty(strings[5])))
                            / 1000L;
                    return (int) (lastModified % 1023L) + 1;
                }

                case MODE_PROP5_HASH: {
                    int[] key = Checksum.compute(System
                            .getProperty(strings[5]));
                    return (key[0] + key[1] + key[2]) % 1023 + 1;
                }

                case MODE_DATA_FILE: {
                    File dir = new File(LicenseManager.getBaseDir(),
                            dirName);
                    File seedFile = new File(dir, fileName);
                    if (!seedFile.exists()) {
                        dir.mkdirs();
                        RandomAccessFile raf = new RandomAccessFile(
                                seedFile, strings[3]);
                        long seed = System.currentTimeMillis() / 1000L;
                        raf.writeChars(encodeCode((int) (seed % 1023L) + 1));
                        raf.writeChar('\n');
                        raf.close();
                    }
                    long lastModified = lastModifiedOf(seedFile) / 1000L;
                    long lastModified2 = lastModifiedOf(dir) / 1000L;
                    return (int) ((lastModified + lastModified2) % 1023L) + 1;
                }

                case MODE_HOST_NAME: {
                    String hostName = null;
                    try {
                        InetAddress localhost = InetAddress.getLocalHost();
                        localhost.getAddress();
                        hostName = localhost.getHostName();
                    } catch (UnknownHostException e) {
                        hostName = strings[2];
                    }
                    int[] key = Checksum.compute(hostName);
                    return (key[0] + key[1] + key[2]) % 1023 + 1;
                }
                default:
                    return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public static long lastModifiedOf(File file) throws IOException {
        try {
            long lastModified;
            lastModified = file.lastModified();
            if (lastModified < 900000000000L) {
                throw new IOException();
            }
            return lastModified;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    // First step of decoding the obfuscated string constants.
    private static char[] toXorChars(String val) {
        char[] source = val.toCharArray();
        char[] crypted = source;
        while (crypted.length < 2) {
            crypted = source;
            if (crypted.length == 0) break;
            crypted = source;
            crypted[0] = (char) (crypted[0] ^ 125);
            break;
        }
        return crypted;
    }

    // Second step: XORs every character with a five-value repeating key.
    private static String xorToString(char[] val) {
        char[] chars = val;
        int len = val.length;
        boolean calc = len > 1;
        while (calc) {
            len = len;
            if (len <= 0) break;
            calc = false;
        }
        char[] target = chars;
        for (int i = 0; i < len; ++i) {
            int code;
            switch (i % 5) {
                case 0: {
                    code = 86;
                    break;
                }
                case 1: {
                    code = 45;
                    break;
                }
                case 2: {
                    code = 97;
                    break;
                }
                case 3: {
                    code = 12;
                    break;
                }
                default: {
                    code = 125;
                }
            }
            target[i] = (char) (target[i] ^ code);
        }
        return new String(chars).intern();
    }
}
