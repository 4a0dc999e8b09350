package com.melralix;

import com.melralix.osx.SafariBrowserCanvas;
import com.melralix.windows.IEBrowserCanvas;

import java.io.File;
import java.io.IOException;

public class BrowserFactory {
    public static String melraLixLocation = decodeString("");

    public static final String coreComponentsLocation = "";

    public static String oldCoreComponentsLocation;

    public static final int PLATFORM_WINDOWS = 0;

    public static final int PLATFORM_LINUX = 1;

    public static final int PLATFORM_OSX = 2;

    public static final int PLATFORM_SOLARIS = 3;

    public static final int PLATFORM_OTHER = -1;

    private static int platform = -1;

    private static String osLocation;

    public static String getOSLocation() {
        return osLocation;
    }

    public static int getPlatform() {
        return platform;
    }

    public static boolean refreshProfile() {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        boolean result = false;
        switch (platform) {
        case PLATFORM_WINDOWS:
            result = com.melralix.windows.BrowserFactory.refreshProfile();
            if (allPlatform) {
                result = com.melralix.osx.BrowserFactory.refreshProfile();
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            result = com.melralix.linux.BrowserFactory.refreshProfile();
            if (allPlatform) {
                result = com.melralix.windows.BrowserFactory.refreshProfile();
                result = com.melralix.osx.BrowserFactory.refreshProfile();
            }
            break;

        case PLATFORM_OSX:
            result = com.melralix.osx.BrowserFactory.refreshProfile();
            break;
        }
        return result;
    }

    public static String getMelralixVersion() {
        String melraLixVersion = null;
        switch (platform) {
        case PLATFORM_WINDOWS:
            melraLixVersion = com.melralix.windows.BrowserFactory.getMelralixVersion();
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            melraLixVersion = com.melralix.linux.BrowserFactory.getMelralixVersion();
            break;

        case PLATFORM_OSX:
            melraLixVersion = com.melralix.osx.BrowserFactory.getMelralixVersion();
            break;
        }
        return melraLixVersion;
    }

    public static String getIEVersion() {
        String result = null;
        switch (platform) {
        case PLATFORM_WINDOWS:
            result = com.melralix.windows.BrowserFactory.getIEVersion();
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            result = decodeString("");
            break;
        }
        return result;
    }

    public static void setMozillaPath(String path) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setMozillaPath(path);
            if (allPlatform) {
                com.melralix.osx.BrowserFactory.setMozillaPath(path);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.setMozillaPath(path);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.setMozillaPath(path);
                com.melralix.osx.BrowserFactory.setMozillaPath(path);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.setMozillaPath(path);
            break;
        }
    }

    public static String getLibraryPath() {
        String path = null;
        switch (platform) {
        case PLATFORM_WINDOWS:
            path = com.melralix.windows.BrowserFactory.getDllPath();
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            path = com.melralix.linux.BrowserFactory.getDllPath();
            break;

        case PLATFORM_OSX:
            path = com.melralix.osx.BrowserFactory.getDllPath();
            break;
        }
        return path;
    }

    protected BrowserFactory() {
    }

    public static synchronized IMozillaBrowserCanvas spawnMozilla() {
        IMozillaBrowserCanvas newBrowser = null;
        switch (platform) {
        case PLATFORM_WINDOWS:
            newBrowser = com.melralix.windows.BrowserFactory.spawnMozilla();
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            newBrowser = com.melralix.linux.BrowserFactory.spawnMozilla();
            break;

        case PLATFORM_OSX:
            newBrowser = com.melralix.osx.BrowserFactory.spawnMozilla();
            break;
        }
        return newBrowser;
    }

    public static synchronized void setLicenseData(String companyName, String licenseKey) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setLicenseData(companyName, licenseKey);
            if (allPlatform) {
                com.melralix.osx.BrowserFactory.setLicenseData(companyName, licenseKey);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.setLicenseData(companyName, licenseKey);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.setLicenseData(companyName, licenseKey);
                com.melralix.osx.BrowserFactory.setLicenseData(companyName, licenseKey);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.setLicenseData(companyName, licenseKey);
            break;
        }
    }

    public static synchronized IIEBrowserCanvas spawnInternetExplorer() {
        IEBrowserCanvas newBrowser = null;
        switch (platform) {
        case PLATFORM_WINDOWS:
            newBrowser = com.melralix.windows.BrowserFactory.spawnInternetExplorer();
            break;
        }
        return newBrowser;
    }

    public static synchronized void setLibraryPath(String path) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setDllPath(path);
            if (allPlatform) {
                com.melralix.osx.BrowserFactory.setDllPath(path);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.setDllPath(path);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.setDllPath(path);
                com.melralix.osx.BrowserFactory.setDllPath(path);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.setDllPath(path);
            break;
        }
    }

    public static synchronized void setLibraryPath(File file) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setLibraryPath(file);
            if (allPlatform) {
                com.melralix.osx.BrowserFactory.setLibraryPath(file);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.setLibraryPath(file);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.setLibraryPath(file);
                com.melralix.osx.BrowserFactory.setLibraryPath(file);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.setLibraryPath(file);
            break;
        }
    }

    public static synchronized void setMozillaPath(File file) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setMozillaPath(file);
            if (allPlatform) {
                com.melralix.osx.BrowserFactory.setMozillaPath(file);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.setMozillaPath(file);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.setMozillaPath(file);
                com.melralix.osx.BrowserFactory.setMozillaPath(file);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.setMozillaPath(file);
            break;
        }
    }

    public static synchronized ISafariBrowserCanvas spawnSafari() {
        SafariBrowserCanvas newBrowser = null;
        switch (platform) {
        case PLATFORM_OSX:
            newBrowser = com.melralix.osx.BrowserFactory.spawnSafari();
            break;
        }
        return newBrowser;
    }

    public static synchronized void destroyBrowser(IBrowserCanvas Object) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.destroyBrowser(Object);
            if (allPlatform) {
                com.melralix.osx.BrowserFactory.destroyBrowser(Object);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.destroyBrowser(Object);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.destroyBrowser(Object);
                com.melralix.osx.BrowserFactory.destroyBrowser(Object);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.destroyBrowser(Object);
            break;
        }
    }

    public static synchronized void blockMouseInput(boolean shouldBlock) {
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.blockMouseInput(shouldBlock);
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.blockMouseInput(shouldBlock);
            if (ScrollBarInfo.allPlatforms) {
                com.melralix.windows.BrowserFactory.blockMouseInput(shouldBlock);
            }
            break;
        }
    }

    public static void setAllowKeyboardInput(boolean allow) {
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setAllowKeyboardInput(allow);
            break;
        }
    }

    public static void setCorecomponentsExtractOn(String path) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setCorecomponentsExtractOn(path);
            if (allPlatform) {
                com.melralix.osx.BrowserFactory.setCorecomponentsExtractOn(path);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.setCorecomponentsExtractOn(path);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.setCorecomponentsExtractOn(path);
                com.melralix.osx.BrowserFactory.setCorecomponentsExtractOn(path);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.setCorecomponentsExtractOn(path);
            break;
        }
    }

    public static boolean setHomeDirectory(String homeDirectory) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        boolean status = false;
        switch (platform) {
        case PLATFORM_WINDOWS:
            status = com.melralix.windows.BrowserFactory.setHomeDirectory(homeDirectory);
            if (allPlatform) {
                status = com.melralix.osx.BrowserFactory.setHomeDirectory(homeDirectory);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            status = com.melralix.linux.BrowserFactory.setHomeDirectory(homeDirectory);
            if (allPlatform) {
                status = com.melralix.windows.BrowserFactory.setHomeDirectory(homeDirectory);
                status = com.melralix.osx.BrowserFactory.setHomeDirectory(homeDirectory);
            }
            break;

        case PLATFORM_OSX:
            status = com.melralix.osx.BrowserFactory.setHomeDirectory(homeDirectory);
            break;
        }
        return status;
    }

    public static boolean setHomeDirectory(File file) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        boolean status = false;

        try {
            String homeDirectory = file.getCanonicalPath();
            switch (platform) {
            case PLATFORM_WINDOWS:
                status = com.melralix.windows.BrowserFactory.setHomeDirectory(homeDirectory);
                if (allPlatform) {
                    status = com.melralix.osx.BrowserFactory.setHomeDirectory(homeDirectory);
                }
                break;

            case PLATFORM_LINUX:
            case PLATFORM_SOLARIS:
                status = com.melralix.linux.BrowserFactory.setHomeDirectory(homeDirectory);
                if (allPlatform) {
                    status = com.melralix.windows.BrowserFactory.setHomeDirectory(homeDirectory);
                    status = com.melralix.osx.BrowserFactory.setHomeDirectory(homeDirectory);
                }
                break;

            case PLATFORM_OSX:
                status = com.melralix.osx.BrowserFactory.setHomeDirectory(homeDirectory);
                break;
            }
        } catch (IOException ex) {
        }
        return status;
    }

    public static String getHomeDirectory() {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        String homeDirectory = "";
        switch (platform) {
        case PLATFORM_WINDOWS:
            homeDirectory = com.melralix.windows.BrowserFactory.getHomeDirectory();
            if (allPlatform) {
                homeDirectory = com.melralix.osx.BrowserFactory.getHomeDirectory();
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            homeDirectory = com.melralix.linux.BrowserFactory.getHomeDirectory();
            if (allPlatform) {
                homeDirectory = com.melralix.windows.BrowserFactory.getHomeDirectory();
                homeDirectory = com.melralix.osx.BrowserFactory.getHomeDirectory();
            }
            break;

        case PLATFORM_OSX:
            homeDirectory = com.melralix.osx.BrowserFactory.getHomeDirectory();
            break;
        }
        return homeDirectory;
    }

    public static void setProfilePath(File file) {
        boolean allPlatform = ScrollBarInfo.allPlatforms;
        switch (platform) {
        case PLATFORM_WINDOWS:
            com.melralix.windows.BrowserFactory.setProfilePath(file);
            if (allPlatform){
                com.melralix.osx.BrowserFactory.setProfilePath(file);
            }
            break;

        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
            com.melralix.linux.BrowserFactory.setProfilePath(file);
            if (allPlatform) {
                com.melralix.windows.BrowserFactory.setProfilePath(file);
                com.melralix.osx.BrowserFactory.setProfilePath(file);
            }
            break;

        case PLATFORM_OSX:
            com.melralix.osx.BrowserFactory.setProfilePath(file);
            break;
        }
    }

    public static void setMelraLixDirectoryName(String name) {
        melraLixLocation = name;
    }

    // Decodes a string obfuscated with a repeating five-character XOR key.
    private static String decodeString(String encodedString) {
        char[] encodedChars = encodedString.toCharArray();
        char[] decodedChars = new char[encodedChars.length];
        for (int x = 0; x < decodedChars.length; x++) {
            switch (x % 5) {
            case 0:
                decodedChars[x] = (char) (encodedChars[x] ^ 'u');
                break;

            case 1:
                decodedChars[x] = (char) (encodedChars[x] ^ 'A');
                break;

            case 2:
                decodedChars[x] = (char) (encodedChars[x] ^ '\u0003');
                break;

            case 3:
                decodedChars[x] = (char) (encodedChars[x] ^ 'd');
                break;

            default:
                decodedChars[x] = (char) (encodedChars[x] ^ '$');
                break;
            }
        }
        return new String(decodedChars);
    }

    static {
        osLocation = decodeString("");
        oldCoreComponentsLocation = decodeString("");
        String name = System.getProperty(decodeString("")).toLowerCase();
        if (name.indexOf(decodeString("")) != -1) {
            platform = PLATFORM_LINUX;
            osLocation = decodeString("");
        } else if (name.indexOf(decodeString("")) != -1
                || name.indexOf(decodeString("")) != -1) {
            platform = PLATFORM_SOLARIS;
            osLocation = decodeString("");
            oldCoreComponentsLocation = decodeString("");
        } else if (name.indexOf(decodeString("")) != -1) {
            platform = PLATFORM_OSX;
            osLocation = decodeString("");
        } else if (name.indexOf(decodeString("")) != -1) {
            platform = PLATFORM_WINDOWS;
            osLocation = decodeString("");
        }
    }
}
