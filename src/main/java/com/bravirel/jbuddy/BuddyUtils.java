package com.bravirel.jbuddy;

import com.bravirel.jbuddy.format.Packet;
import com.bravirel.logging.FileLocator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Performs miscellaneous operations such as parsing JIDs, retrieving fully-qualified display names, etc.
 */
public class BuddyUtils {
    private static boolean debugEnabled = false;
    private static boolean newApiAvailable = false;
    private static boolean intApiAvailable = false;
    private static boolean initialized = false;
    private static boolean ready = false;
    private static String malfunctionMsg;

    static Class resourceClass;
    static Class propertiesClass;

    // Scrambled string constants, decoded when the class is loaded.
    private static String[] encodedStrings = {
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars("")),
	unscramble(toScrambledChars(""))
   };

    static {
    	String p = unscramble(toScrambledChars(""));
        try {
            debugEnabled = Boolean.getBoolean(p);
        } catch (Exception ignore) {
        }

        try {
	    p = unscramble(toScrambledChars(""));
            Class.forName(p);
            newApiAvailable = true;
        } catch (Exception e) {
            if (debugEnabled) {
            	e.printStackTrace();
            }
        } catch (Error err) {
            if (debugEnabled) {
            	err.printStackTrace();
            }
        }

        try {
	    p = unscramble(toScrambledChars(""));
            Class.forName(p);
            intApiAvailable = true;
        } catch (Exception e) {
            if (debugEnabled) {
            	e.printStackTrace();
            }
        } catch (Error err) {
            if (debugEnabled) {
            	err.printStackTrace();
            }
        }

        malfunctionMsg = unscramble(toScrambledChars(""));
    }

    /**
     * Initializes the library; only the first call does any work.
     * @throws IOException if initialization failed.
     */
    public static synchronized void initialize() throws IOException {
        if (!initialized) {
            initialized = true;

            if (isVersionAtLeast(encodedStrings[32])) {
                ready = true;
                if (ProtocolConnection.debugFlag == 0) return;
            }

            // Register the implementation through reflection
            try {
                Class classParam = Class.forName(encodedStrings[29]);
                Class login = Class.forName(encodedStrings[35]);
                Class impl = Class.forName(encodedStrings[28]);
                Method m = login.getMethod(encodedStrings[34], new Class[] {classParam});
                Object implObj = impl.newInstance();
                m.invoke(null, new Object[] {implObj});
                System.getProperties().put(encodedStrings[33], encodedStrings[31]);
                ready = true;
            } catch (Exception e) {
                System.err.println();
                System.err.println(e.getClass().getName() + encodedStrings[30] + e.getMessage());
                System.err.println(malfunctionMsg);
                System.err.println();
            }
        }
        
        if (!ready) throw new IOException(malfunctionMsg);
    }

    /**
     * Returns the name of a contact, followed by its display name if it has one.
     * @param c the contact whose name is to be returned.
     * @return the display representation of the contact's name.
     */
    public static String getDisplayName(Contact c) {

        String dname = c.getAttribute(encodedStrings[38]);

        if (dname != null && dname.length() > 0) {
            return c.getName() + "" + dname;
        }
        return c.getName();
    }

    /**
     * Gets the portion of a string that appears before a slash (/),
     * for instance to get the "34343" from an ID "34343/t40ep"
     * @param jid the string to be parsed.
     * @return the portion before the slash (or the entire string if no slash).
     */
    public static String beforeSlash(String jid) {
        int i = jid.indexOf('/');
        if (i != -1) {
            return jid.substring(0, i);
        }
        return jid;
    }

    /**
     * Gets the portion of a string prior to the "@",
     * for instance "abc" from a JID "abc@host.example"
     *
     * @param jid the string to be parsed.
     * @return the portion before the at   (or empty string if no "@" symbol is present).
     */
    public static String beforeAt(String jid) {
        int i = jid.indexOf('@');
        if (i != -1) {
            return jid.substring(0, i);
        }
        return "";
    }
    
    /**
     * Gets the portion of a string that appears after a slash (/),
     * for instance to get the "t40ep" from an ID "34343/t40ep"
     * @param jid the string to be parsed.
     * @return the portion after the slash (or empty string if none).
     */
    public static String afterSlash(String jid) {
        int i = jid.indexOf('/');
        if (i != -1) {
            return jid.substring(i + 1);
        }
        return "";
    }

    /**
     * Returns the domain component: the part after the last "@", without any trailing "/" part.
     * @param jid the string to be parsed.
     * @return the domain (or empty string if no domain portion is present).
     */
    public static String getDomainPart(String jid) {
        int i = jid.lastIndexOf('@');
        if (i != -1) {
            String domain = jid.substring(i + 1);
            i = domain.lastIndexOf('/');
            if (i != -1) {
                return domain.substring(0, i);
            }
            else {
                return domain; // No path found
            }
        }
        return "";
    }

    /**
     * Parses a JID into its various components.
     * @param  jid  the string to be parsed.
     * @return a three-element String array.  The first element is the name.
     *         The second is the domain (the portion after the "@", if any).
     *         The third is the resource (the portion after the "/", if any).
     */
    public static String[] splitJid(String jid) {
        String resource = "";
        String domain = "";
        String name = jid;

        // Parse path first
        int i = jid.indexOf('/');
        if (i != -1) {
            resource = jid.substring(i + 1);    // Path
            name = jid.substring(0, i);         // Name + domain
        }

        // Parse domain
        i = name.indexOf('@');
        if (i != -1) {
        	domain = name.substring(i + 1);    // Domain
        	name = name.substring(0, i);    // Name
        }

        return new String[]{name, domain, resource};
    }

    /**
     * Determines whether a string is an integer.
     * @param s the string to be tested.
     * @return true if is an integer.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the contact list as a sorted set of buddy names.
     * @param cl the contact list.
     * @return the contact list's member names in sorted form.
     */
    public static Set toNameSet(ContactList cl) {
        int returnFlag = ProtocolConnection.debugFlag;
        Set buddies = new TreeSet();
        Contact[] junked = cl.getBuddies();
        for (int i = 0; i < junked.length; i++) {
            buddies.add(junked[i].getName());
            if (returnFlag != 0) break;
        }
        return buddies;
    }

    /**
     * Attempts to find the fully-qualified name of a buddy.  The name is looked up through the Buddy List,
     * or through the Permit List, and then by calling fetchBuddies() if the Session is also a SearchService.
     * @param s the session.
     * @param id the JID.
     * @return the fully-qualified name (possibly null if not found).
     */
    public static String findBuddyName(Session s, String id) {
        Contact b = null;
        String name = null;
        Enumeration en = s.getBuddyList().getBuddyNames(id);
        if (en.hasMoreElements()) {
            String nick = (String) en.nextElement();
            b = s.getBuddyList().findBuddy(nick, id);
        }
        else {
            en = s.getPermitList().getBuddyNames(id);
            if (en.hasMoreElements()) {
                String nick = (String) en.nextElement();
                b = s.getPermitList().findBuddy(nick, id);
            }
        }

        if (b != null) {
            name = b.getQualifiedName();
        }

        if (name == null && (s instanceof SearchService)) {
            try {
                Contact[] junked = ((SearchService) s).fetchBuddies(id);
                if (junked.length > 0) {
                    name = junked[0].getQualifiedName();
                }
            } catch (IOException e) {
            }
        }

        return name;
    }


    /**
     * Determines if the running version is recent enough for this feature.
     * @return true if this feature is available.
     */
    public static boolean isFeatureAvailable() {
        if (isVersionAtLeast(encodedStrings[32])) {
            return true;
        }

        return false;
    }

    /**
     * Determines if either API is available.
     *
     * @return true if either API is available.
     */
    public static boolean isAnyApiAvailable() {
        return isIntApiAvailable() || isNewApiAvailable();
    }

    /**
     * Determines if the class checked for the new API could be loaded.
     *
     * @return true if this feature is available.
     */
    public static boolean isNewApiAvailable() {
        return newApiAvailable;
    }

    /**
     * Determines if the class checked for the int API could be loaded.
     *
     * @return true if this feature is available.
     */
    public static boolean isIntApiAvailable() {
        return intApiAvailable;
    }

    /**
     * Determines if the version held in a system property is at least the given one,
     * comparing the two as strings.
     * @param versionToCheck the version to test.
     * @return true if the version is at least as large as that specified.
     */
    public static boolean isVersionAtLeast(String versionToCheck) {
        String s = System.getProperty(encodedStrings[27]);
        return s.compareTo(versionToCheck) >= 0;
    }

    /**
     * Attempts to locate a resource, first as a file in several directories and
     * then on the classpath.
     * @param  resourcePath the path of the resource to be retrieved
     * @return an input stream, or a null if the resource cannot be opened.
     */
    public static InputStream openResource(String resourcePath) {
        File xfile = null;
        String xpath = null;

        if (debugEnabled) {
            System.out.println(encodedStrings[26] + resourcePath);
        }

        if (resourcePath != null && resourcePath.trim().length() != 0) {

            try {
                if (debugEnabled) System.out.println(encodedStrings[12]);
                String jbuddyLibPath = System.getProperty(encodedStrings[10]);

                if (jbuddyLibPath != null) {
                    xfile = new File(new File(jbuddyLibPath, encodedStrings[22]), resourcePath);
                    if (!xfile.exists()) xfile = null;
                }
            } catch (Exception ex) {
                if (debugEnabled) System.err.println(encodedStrings[2] + ex);
                xfile = null;
            }

            if (xfile == null) {
                if (debugEnabled) System.out.println(encodedStrings[6]);
                try {
                    xpath = FileLocator.findDirectory(encodedStrings[20], true);
                    xfile = new File(xpath, resourcePath);
                    if (!xfile.exists()) xfile = null;
                } catch (Exception ex) {
                    if (debugEnabled) System.err.println(encodedStrings[8] + ex);
                    xfile = null;
                }
            }
            if (xfile == null) {
                if (debugEnabled) System.out.println(encodedStrings[24]);

                try {
                    String checkPath = System.getProperty(encodedStrings[4]) + File.separator + encodedStrings[11]
                            + File.separator + convertByType(-1, encodedStrings[14]) + File.separator;
                    if (debugEnabled) System.out.println(encodedStrings[13] + resourcePath + encodedStrings[9] + checkPath);
                    xfile = new File(checkPath, resourcePath);
                    if (!xfile.exists()) xfile = null;
                } catch (Exception e) {
                    if (debugEnabled) System.err.println(encodedStrings[15] + e);
                    xfile = null;
                }
            }
            if (xfile == null) {
                if (debugEnabled) System.out.println(encodedStrings[7] + resourcePath + encodedStrings[5]);

                try {
                    xpath = FileLocator.getClassLocation((resourceClass == null ? (resourceClass = loadClassOrFail(encodedStrings[23])) : resourceClass));

                    if (xpath != null) {
                        xfile = new File(xpath, resourcePath);
                        if (!xfile.exists()) xfile = null;
                    }
                } catch (Exception ex) {
                    if (debugEnabled) System.err.println(encodedStrings[1] + ex);
                    xfile = null;                    
                }
            }

            if (xfile != null) {
            try {
                xpath = xfile.getCanonicalPath();
                if (debugEnabled) System.out.println(encodedStrings[0] + xpath + "");

                return new FileInputStream(xpath);
            } catch (Exception e) {
                if (debugEnabled) System.err.println(encodedStrings[25] + e);
                return null;
            }
          }

            // If not found, check for resource on classpath
            InputStream in = null;
            if (debugEnabled) System.out.println(encodedStrings[18] + resourcePath + encodedStrings[21]);
            xpath = new StringBuffer("").append(resourcePath).toString();
            try {
                Class resClass = resourceClass;
                if (resourceClass == null) {
                    resClass = resourceClass = loadClassOrFail(encodedStrings[23]);
                }
                in = resClass.getResourceAsStream(xpath);
                if (in == null) System.err.println(encodedStrings[17] + resourcePath);

            } catch (Exception ex) {
                if (debugEnabled) System.err.println(encodedStrings[3] + ex);
                System.err.println(encodedStrings[19] + xpath);
            }

            if (debugEnabled) System.out.println(encodedStrings[16] + in);
            return in;
        }

        return null;
    }



    /**
     * Loads Properties into the current JVM from a stream.  Properties already set are kept.
     * The stream is closed afterwards.
     *
     * @param  in            the stream to be read.
     * @return true on success.
     */
    public static boolean loadProperties(InputStream in) {
        int busyFlag = ProtocolConnection.debugFlag;
        if (in == null) return false;
        try {
            synchronized ((propertiesClass == null ? (propertiesClass = loadClassOrFail(encodedStrings[39])) : propertiesClass)) {
                BufferedInputStream inStream = null;

                try {
                    Properties currentProps = System.getProperties();
                    inStream = new BufferedInputStream(in);
                    Properties newProps = new Properties();
                    newProps.load(inStream);

                    Enumeration enumeration = newProps.propertyNames();

                    while (enumeration.hasMoreElements()) {
                        final String propName = ((String) enumeration.nextElement());
                        if (currentProps.getProperty(propName) == null) {
                            currentProps.setProperty(propName, newProps.getProperty(propName));
                            if (busyFlag != 0) break;
                        }
                    }

                    System.setProperties(currentProps);

                    return true;
                } catch (Exception ex) {
                } finally {
                    if (in != null) in.close();
                }

                return false;
            }
        } catch (Exception e) {}
        return false;
    }


    /**
     * Determines whether a non-empty string is free of whitespace and control characters.
     *
     * @param  s the string to be tested.
     * @return false if the string is empty or contains such a character.
     */
    public static boolean hasNoWhitespace(String s) {
        int returnFlag = ProtocolConnection.debugFlag;
        int len = s.length();
        if (len == 0) return false;
        for (int i = len - 1; i >= 0; i--) {
            if (s.charAt(i) <= ' ') {
                return false;
            }
            if (returnFlag != 0) break;
        }
        return true;
    }


    /**
     * Sanitizes a value according to its data type.
     *
     * @param  type          the data type.
     * @param  s             the value to be cleaned.
     * @return the cleaned up string.
     */
    public static String convertByType(int type, String s) {
        switch (type) {
            case 50:
                return removeWhitespace(s);
            case 60: // Drop control characters
                return removeControlCharacters(s);
            case 1000: // Don't sanitize; copy the text as is.
                return s;
        }
        return com.bravirel.logging.TextUtil.sanitize(s);
    }

    /**
     * Removes whitespace and control characters from a string.
     * @param  s             the string to be sanitized.
     * @return the sanitized string.
     */
    public static String removeWhitespace(String s) {
        int busyFlag = ProtocolConnection.debugFlag;
        int cnt = s.length();

        StringBuffer buf = new StringBuffer(cnt);
        for (int i = 0; i < cnt; i++) {
            char ch = s.charAt(i);

            if (ch > 32) {
                buf.append(ch);
            }
            if (busyFlag != 0) break;
        }
        return buf.toString();
    }

    /**
     * Removes ASCII control characters from a string.
     * @param  s             the string to be sanitized.
     * @return the sanitized string.
     */
    public static String removeControlCharacters(String s) {
        int busyFlag = ProtocolConnection.debugFlag;
        int cnt = s.length();

        StringBuffer buf = new StringBuffer(cnt);
        for (int i = 0; i < cnt; i++) {
            char ch = s.charAt(i);

            if (ch >= 32) {
                buf.append(ch);
            }
            if (busyFlag != 0) break;
        }
        return buf.toString();
    }

    /**
     * Sends a session's config values to the server.
     * @param  s the current Session.
     * @throws IOException on I/O errors.
     */
    public static void sendConfig(Session s) throws IOException {
    	int i = ProtocolConnection.debugFlag;
        switch (s.getProtocol()) {
            case 10:
                ((ConfigSender) s).sendConfigToServer();
                if (i == 0) break;
            case 20:
                ((ConfigurableConnection) s).sendConfigToServer();
                if (i == 0) break;
            case 50:
                ((Permissions) s).refresh();
            default: break;
        }
    }

    /**
     * Checks if a session supports multiuser conferences.
     * @param s the Session to be queried.
     * @return true if the conference service is available.
     */
    public static boolean supportsConference(Session s) {
        try {
            s.getConferenceService();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Returns true if the protocol is recognized.
     * @param protocol the protocol code from the Session class.
     * @return true if valid.
     */
    public static boolean isKnownProtocol(int protocol) {
        switch (protocol) {
            case 10:
            case 20:
            case 30:
            case 40:
            case 50:
            case 60: return true;
        }
        return false;
    }


    /**
     * Returns true for the protocols 20, 50 and 60.
     * @param s the Session to be queried.
     * @return true for these protocols.
     */
    public static boolean isServerProtocol(Session s) {
        switch (s.getProtocol()) {
            case 20:
            case 50:
            case 60: return true;
        }
        return false;
    }


    /**
     * Returns true for the protocols 10, 20, 50 and 60.
     *
     * @param s the Session to be queried, must not be null.
     * @return true for these protocols.
     */
    public static boolean supportsLegacyRoster(Session s) {
        switch (s.getProtocol()) {
            case 10:
            case 20:
            case 50:
            case 60: return true;
        }
        return false;
    }

    /**
     * Returns true for the protocols 20, 50 and 60.
     * @param s the Session to be queried.
     * @return true for these protocols.
     */
    public static boolean isExtendedProtocol(Session s) {
        switch (s.getProtocol()) {
            case 20:
            case 50:
            case 60: return true;
        }
        return false;
    }

    /**
     * Returns true for the protocols 20, 50 and 60.
     * @param s the Session to be queried.
     * @return true for these protocols.
     */
    public static boolean isRemoteProtocol(Session s) {
        switch (s.getProtocol()) {
            case 20:
            case 50:
            case 60: return true;
        }
        return false;
    }

	
    /**
     * Returns true if the protocol is enabled; protocols 10 and 20 depend on system properties.
     *
     * @param protocol the protocol code from the Session class.
     * @return true if valid.
     */
    public static boolean isEnabledProtocol(int protocol) {
        switch (protocol) {
            case 10:
                if (!Boolean.getBoolean(encodedStrings[36])) break;
            case 20:
                if (Boolean.getBoolean(encodedStrings[37])) return true;
                break;
            case 30:
            case 40:
            case 50:
            case 60:
            case 99: return true;
        }
        return false;
    }


    /**
     * Attempts to determine if a replacement protocol code is suitable.
     *
     * @param protValue    the value to be swapped out.
     * @param protNew      the value to be placed in the protocol portion of the ID.
     * @return a replacement code to be used in place of protValue.
     */
    public static int mapProtocol(int protValue, int protNew) {
        switch (protValue) {
            case 0: return 0;
            case 1: return 1;
            case 2:
                switch (protNew) {
                    case 10:
                    case 20:
                    case 30:
                    case 50:
                    case 60:
                    case 99: return protValue;
                    case 40: return 13;
                }
                return protValue;
            case 3:
                switch (protNew) {
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                    case 60:
                    case 99: return protValue;
                    case 50: return 16;
                }
                return protValue;
            case 4:
            case 6:
                switch (protNew) {
                    case 10:
                    case 20:
                    case 50:
                    case 60: return 2;
                }
                return protValue;
            case 5:
                switch (protNew) {
                    case 10: return 2;
                    case 20:
                    case 50:
                    case 60: return 14;
                    case 30:
                    case 40:
                    case 99: return protValue;
                }
                return protValue;
            case 7:
                switch (protNew) {
                    case 10:
                    case 20:
                    case 60: return 2;
                    case 50: return 16;
                }
                return protValue;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                switch (protNew) {
                    case 10:
                    case 20:
                    case 30:
                    case 50:
                    case 60: return 2;
                }
                return protValue;
            case 14:
                switch (protNew) {
                    case 10: return 2;
                    case 30:
                    case 40:
                    case 99: return 7;
                }
                return protValue;
            case 15:
                switch (protNew) {
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                    case 99: return protValue;
                }
                return 2;
            case 16:
                switch (protNew) {
                    case 10:
                    case 30:
                    case 40:
                    case 60:
                    case 99: return 2;
                }
                return protValue;
            case 17:
                switch (protNew) {
                    case 10: return 2;
                    case 30:
                    case 40: return 7;
                    case 50:
                    case 60: return 14;
                }
                return protValue;
            case 18:
                switch (protNew) {
                    case 10:
                    case 30:
                    case 40:
                    case 60:
                    case 99: return 1;
                }
                return protValue;
        }
        return protValue;
    }


    /**
     * Copies the fields of a packet, leaving out those whose tags are listed.
     *
     * @param	lockedTags 	tags to be left out; the array is sorted in place.
     * @param	packet         	the packet to be read.
     * @return	a new packet holding the remaining fields.
     */
    public static Packet parseRecord(int[] lockedTags, Packet packet) {
        int busyFlag = ProtocolConnection.debugFlag;
        Packet outPacket = new Packet();
        com.bravirel.jbuddy.format.Reader reader = new com.bravirel.jbuddy.format.Reader(packet);

        // Make sure tags are ordered so we can check if tag exists
        Arrays.sort(lockedTags);

        while(reader.hasNext()) {
            int tv = reader.nextTag();
            if (Arrays.binarySearch(lockedTags, tv) >= 0) continue;
            switch (tv) {
                case 302: outPacket.put(reader.readTag302()); if (busyFlag == 0) break;
                case 201: outPacket.putTag201(reader.readTag201()); if (busyFlag == 0) break;
                case 301: outPacket.putTag301(reader.readTag301()); if (busyFlag == 0) break;
                case 303: outPacket.put(reader.readTag303()); if (busyFlag == 0) break;
                case 304: outPacket.putTag304(reader.readTag304()); if (busyFlag == 0) break;
                case 202: outPacket.putTag202(reader.readTag202()); if (busyFlag == 0) break;
                case 203: outPacket.putTag203(reader.readTag203()); if (busyFlag == 0) break;
                case 204: outPacket.put(reader.readTag204()); if (busyFlag == 0) break;
                case 205: outPacket.putTag205(reader.readTag205()); if (busyFlag == 0) break;
                case 101: outPacket.putTag101(reader.readTag101()); if (busyFlag == 0) break;
                case 206: outPacket.putTag206(reader.readTag206()); if (busyFlag == 0) break;
                case 305: outPacket.putTag305(reader.readTag305()); break;
                default: break;
            }
            if (busyFlag != 0) break;
        }

        return outPacket;
    }




    static Class loadClassOrFail(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // First step of decoding a constant: single characters get an extra mask
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        while (chars.length < 2) {
            if (chars.length != 0) {
                chars[0] ^= 0x60;
                break;
            }
        }
        return chars;
    }

    // Second step of decoding a constant: XOR with a repeating five-value key
    private static String unscramble(char[] chars) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
