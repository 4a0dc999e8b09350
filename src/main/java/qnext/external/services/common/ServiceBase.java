package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.lang.reflect.Field;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.debug.Debug;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.services.api.ResourceAPI;

public abstract class ServiceBase {

	/** Path location of named files (jars etc) */
	public static final int LOCATION_CLIENT = 1;
	/**
	 * Location ids are consecutive: CLIENT 1, LIVE 2, SERVER 3, CONFIG 4, MAX 5.
	 */
	public static final int LOCATION_LIVE = LOCATION_CLIENT + 1;
	public static final int LOCATION_SERVER = LOCATION_LIVE + 1;
	public static final int LOCATION_CONFIG = LOCATION_SERVER + 1;
	public static final int LOCATION_MAX = LOCATION_CONFIG + 1;

	/** prefix to services dir ('services/') */
	public static final String SERVICES_PATH = "services/";

	// Standard sizing for image icons
	// 16x16
	// 20x20
	// 26x26
	private static final String IMAGE_DIR = "image";
	public static final String PNG_EXT = "png";

	public static final String BASE_PACKAGE_PATH = "qnext/external/services/";
	private static final String[] PLACEHOLDER_VERSIONS = {"#", "#", "#", "#"};

	/** Icons */
	public static final int ICON_SMALL = 1;
	public static final int ICON_MEDIUM = 2;
	public static final int ICON_LARGE = 3;
	public static final int ICON_XLARGE = 4;

	/** ICON SIZE CONSTS */
	private static final int INDEX_NAME = 0;
	/**
	 * As row indexes into ICON_SIZES, 0 is 16x16, 1 is 20x20 and 2 is 26x26. INDEX_NAME (0) is
	 * also the column of the name within a row; the Dimension is in column 1.
	 */
	private static final int INDEX_DIR = 1;
	private static final int INDEX_DISPLAY = 2;
	/**
	 * This has the same value as INDEX_DISPLAY.
	 */
	private static final int INDEX_LOCATION = 2;

	/*
	 * Icons are stored in pairs with name series and appropriate size.
	 * Developers add support for additional sizes by adding here.
	 */
	private static final Object[][] ICON_SIZES = {
		{"Icon16x16", new Dimension(16, 16)}, {"Icon20x20", new Dimension(20, 20)}, {"Icon26x26", new Dimension(26, 26)}
	};

	/** Cache service icons */
	private final Icon[] iconCache = new Icon[ICON_SIZES.length];
	private final Class[] iconCacheClass = new Class[ICON_SIZES.length];

	//  performs final sync for jarVersion loads
	private final Object lock = new Object();            // instance gives uniqueness
	/**
	 * Guarded by lock. It stays null until a read succeeds.
	 */
	private String jarVersion;            // cached jar version


	////  Graphics and reports
	/**
	 * Base constructor.
	 */
	protected ServiceBase() {
	}

	/** ServiceBase methods */
	/**
	 * Returns default insets around borders of events
	 */
	public Insets getInsets() {
		// The order is top, left, bottom, right. A new Insets is built on each call, so callers
		// may change it.
		return new Insets(0, 0, 100, 100);
	}

	////  Graphics and reports
	public Icon getIcon(Class contentClass, int iconSize) {
		// iconCache belongs to this service and is keyed by size row and contentClass, so a cached
		// icon is returned only for the same contentClass. A null result is stored too, but
		// because null is re-checked, loading is retried on the next call. An unknown iconSize
		// logs a warning and uses the 26x26 row. A missing non-default size falls back to scaling
		// the 26x26 image.
		int index = -1;
		Icon icon = null;

		// Map from iconSize request to index.
		if (iconSize == ICON_SMALL) {
			index = INDEX_DIR;            // 1 (20x20)
		} else if (iconSize == ICON_LARGE) {
			index = INDEX_NAME;            // equates to 16x16
		} else if (iconSize == ICON_MEDIUM) { // default (26x26)
			index = INDEX_DISPLAY;
		} else if (iconSize == ICON_XLARGE) {
			index = INDEX_NAME;            // equates to 16x16
		} else {
			// Found invalid icon-id.  This is dev-error for now;
			Debug.log("Invalid icon id: " + iconSize + " for " + getProductCode(), Debug.ErrorLevel.WARN, true);
			// but use default sized icon (INDEX_DISPLAY)
			index = INDEX_DISPLAY;
		}

		//  obtain cached icon if present and continue
		synchronized (lock) {
		if (iconCacheClass[index] == contentClass) {
			icon = iconCache[index];
		}
		if (null == icon) {
			//  load named icon as single load point for both scaled and defaulted
			icon = loadIcon(contentClass, (String) ICON_SIZES[index][INDEX_NAME]);
		}

		//  handle missing icon at index
		if (null == icon && index != INDEX_DISPLAY) {
			//  found index w/no icon file (or bad icon file), default and recombine
			icon = scaleIcon(contentClass, INDEX_DISPLAY, index);
		}


		// store in cache
		iconCache[index] = icon;
		iconCacheClass[index] = contentClass;

		return icon;
		}
	}

	/**
	 * Creates the default (scaled) version of an Icon.  This is used
	 * for all cases when icon at specified size (wxh) is unavailable.
	 *
	 * @param contentClass - Class to obtain resource loader for image.
	 * @param sourceIndex - index of source image from ICON_SIZES.
	 * @param targetIndex - index in ICON_SIZES of requested size to scale to.
	 * @return scaled version of an ImageIcon (from valid icon of sourceIndex).  Returns null if source is invalid
	 */
	private Icon scaleIcon(Class contentClass, int sourceIndex,
					int targetIndex) {
		//  Get the scaled size from ICON_SIZES
		Icon newIcon = null;
		try {
			// Only the longer side of the source is set. Passing -1 for the other side lets
			// getScaledInstance keep the aspect ratio, and square sources take the width branch.
			// Example: a 26x26 source scaled to row 0 gives wide 16 and high -1, so 16x16. If the
			// longer side already equals the target, the source is returned unscaled.
			Dimension icSize = (Dimension) ICON_SIZES[targetIndex][1];
			String defaulticon = (String) ICON_SIZES[sourceIndex][INDEX_NAME];
			Icon source = loadIcon(contentClass, defaulticon);

			// Scale using default image scaler.
			if (source instanceof ImageIcon) {
				Debug.log("Rescale image of " + getServerName() + " from "
								+ source.getIconWidth() + "x" + source.getIconHeight() + " to: " + icSize.width + "x"
								+ icSize.height, Debug.ErrorLevel.INFO, false);
				// Check widths, height etc
				int wide = -1;
				if (source.getIconWidth() >= source.getIconHeight() && source.getIconWidth() != icSize.width) {
					wide = icSize.width;        // wide (and land)
				}
				int high = -1;
				if (source.getIconWidth() < source.getIconHeight() && source.getIconHeight() != icSize.height) {
					high = icSize.height;    // high (and portrait)
				}
				// Pass thru if scaling is unnecesary
				if ((wide <= 0) && (high <= 0)) {
					newIcon = source;  // use original, unscaled
				} else {
					Image base = ((ImageIcon) source).getImage();
					Image scaled = base.getScaledInstance(wide, high, Image.SCALE_SMOOTH);
					newIcon = new ImageIcon(scaled);
				}
			}
			// This is also reached when the source is not an ImageIcon, including a failed load.
			if (null == newIcon) {
				Debug.log("Cannot find default icon " + defaulticon + " of service: " + getServerName(),
								Debug.ErrorLevel.INFO, false);
			}
		} catch (Throwable thr) {    // ignore; don't kill app
			Debug.logExceptionAt(thr, Debug.ErrorLevel.WARN);
		}
		return newIcon;
	}

	/**
	 * Standard icon is loaded from image dir by name ("image/&lt;name&gt;.png").
	 */
	private Icon loadIcon(Class contentClass, String filename) {
		// Example path: "image/Icon16x16.png".
		String iconPath = new StringBuffer().append(IMAGE_DIR).append("/")
						.append(filename).append(".").append(PNG_EXT).toString();

		ImageIcon retval = null;
		try {
			retval = ResourceAPI.getImageIcon(contentClass, iconPath);
			// A file that exists but fails to decode reports ABORTED or ERRORED. Treating it as
			// missing lets getIcon fall back to scaling.
			if (retval.getImageLoadStatus() == MediaTracker.ABORTED || retval.getImageLoadStatus() == MediaTracker.ERRORED) {
				// ensure broken images fail gracefully (file loaded but bad)
				retval = null;
			}
			if (null == retval) {
				Debug.log("Cannot find named image icon: " + iconPath + " for class: " + contentClass, Debug.ErrorLevel.INFO, false);
			}
		} catch (Throwable thr) {
			Debug.logExceptionAt(thr, Debug.ErrorLevel.WARN);
		}
		return retval;

	}

	/**
	 * Returns the small icon for service (20x20). Maps to getIcon(contentClass, ICON_SMALL)
	 */
	public Icon getIcon(Class contentClass) {
		// ICON_SMALL maps to the 20x20 row.
		return getIcon(contentClass, ICON_SMALL);
	}

	/** Names follow a standard schema: product code plus suffix */
	public final String getClientName() {
		// With CommonService's "PLCOMMON", the names are "PLCOMMONCLNT", "PLCOMMONSRV",
		// "PLCOMMONCFG" and "PLCOMMONLIVE". Only getLiveName can be overridden.
		return new StringBuffer().append(getProductCode()).append("CLNT").toString();
	}

	public final String getServerName() {
		return new StringBuffer().append(getProductCode()).append("SRV").toString();
	}

	public final String getConfigName() {
		return new StringBuffer().append(getProductCode()).append("CFG").toString();
	}

	public String getLiveName() {
		return new StringBuffer().append(getProductCode()).append("LIVE").toString();
	}

	/** Product code used to build the service names. */
	public abstract String getProductCode();

	/**
	 * Developer name of service.
	 *
	 * @return The name of the service.
	 */
	public abstract String getServiceName();

	/** Path name for resources in stub jars */
	/** The prefix of the keys of this service's menu items. */
	public String getItemPrefix() {
		return new StringBuffer().append(getDisplayName()).append(".MenuItem.").toString();
	}

	public String getPathName() {
		// This value feeds getBasePath and the KDynamicSource class name.
		return getServiceName();
	}

	/**
	 * Returns the default location name. By default, defers to getLocationName(3)
	 */
	public String getDefaultLocationName() {
		return getLocationName(LOCATION_SERVER);
	}


	/**
	 * Get a "nice" name of this service.
	 *
	 * @return The display name of the service.
	 */
	public String getDisplayName() {
		return getServiceName();
	}

	/** The label of one of the service's parts; the base gives the display name for every part. */
	public String getLabel(int labelId) {
		return getDisplayName();
	}

	/** The name of the user who runs the program, as this computer knows it. */
	public String getUserName() {
		return System.getProperty("user.name", "");
	}

	/** Name of the service's directory under the user's data directory. */
	public String getUserDirName() {
		return getServiceName();
	}

	/**
	 * Directory for the service's files: the "qnextdir" system property (user.home/.qnext when
	 * unset) followed by getUserDirName(); the directory is created when missing.
	 */
	public String getBaseDir() {
		String root = System.getProperty("qnextdir");
		if (root == null || root.length() == 0) {
			root = System.getProperty("user.home") + java.io.File.separatorChar + ".qnext";
		}
		java.io.File dir = new java.io.File(root, getUserDirName());
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Returns the default base path of the service, relative to its jar file.
	 */
	public final String getBasePath() {
		// Example: the path name "common" gives "qnext/external/services/common".
		return new StringBuffer().append(BASE_PACKAGE_PATH).append(getPathName()).toString();
	}

	/**
	 * Reads the version of the service jar ("services/&lt;name&gt;.jar") once and caches it.
	 * Returns "1.0.0.0" when no version could be read.
	 */
	public String getJarVersion() {
		// ensure versionInfo is loaded once
		synchronized (lock) {
			if (null == jarVersion) {
				String jarPath = new StringBuffer().append(SERVICES_PATH)   // 'services/'
						.append(getServiceName())
						.append(".jar").toString();

				try {
					jarVersion = FileUtils2.getFormattedJarVersionFromFile(jarPath, PLACEHOLDER_VERSIONS);
				} catch (Throwable thr) {
					Debug.logExceptionAt(thr, Debug.ErrorLevel.WARN);
				}
			}

			if (null == jarVersion) {
				//  return default value
				return "1.0.0.0";
			}
			return jarVersion;
		}
	}

	/**
	 * Called by service host to obtain version info about service. Reads the static
	 * JAR_VERSION field of the service's KDynamicSource class; falls back to
	 * getJarVersion() when that field cannot be read.
	 */
	public String getDynamicVersion() {
		// Now load return String from dynamic method.
		String dynamicclass = BASE_PACKAGE_PATH + this.getPathName() + "/" + "KDynamicSource";
		// Turns the path into a class name, e.g. "qnext.external.services.common.KDynamicSource".
		// The second pattern is the regex for one backslash, so path names containing backslashes
		// convert too.
		dynamicclass = dynamicclass.replaceAll("/", ".");
		dynamicclass = dynamicclass.replaceAll("\\\\", ".");
		try {
			Class dClass = Class.forName(dynamicclass);
			// If found get field, JAR_VERSION
			Field jarField = dClass.getField("JAR_VERSION");
			// getField finds only public fields, and get(null) needs the field to be static. Any
			// failure falls back to getJarVersion. Nothing is cached, so every call repeats the
			// reflection.
			return (String) jarField.get(null);        // static, no inst
		} catch (ClassNotFoundException ex) {
			Debug.logExceptionWithMessage(ex, "Unable to find dynamic class: " + dynamicclass);
		} catch (NoSuchFieldException ex) {
			Debug.logExceptionWithMessage(ex, "Unable to find field JAR_VERSION");
		} catch (IllegalAccessException ex) {
			Debug.logExceptionWithMessage(ex, "Unable to access field JAR_VERSION");
		} catch (ClassCastException ex) {
			Debug.logExceptionWithMessage(ex, "Field JAR_VERSION is not type Stirng");
		} catch (Throwable thr) {
			Debug.logException(thr);
		}

		return getJarVersion();
	}

	/**
	 * Returns the version of the product.
	 */
	public String getVersion() {
		// Now load return String from dynamic method.
		return getDynamicVersion();
	}

	/**
	 * Returns the alternative version of the product.
	 */
	public String getAltVersion() {
		return getDynamicVersion();
	}

	/**
	 * Returns the release version of the product.
	 */
	public String getReleaseVersion() {
		return getDynamicVersion();
	}

	/**
	 * Priority of the service; the base value is 1.
	 */
	public int getPriority() {
		return 1;
	}

	/** Used to hide services */
	public boolean isHidden() {
		return false;
	}

	/**
	 * Returns the default size of a new instance of a input window
	 * for this service that uses window-level input.
	 */
	public Dimension getDefaultSize() {
		return new Dimension(100, 100);
	}

	/**
	 * Returns the configured size of a new instance of a new input window
	 * for the given skin.
	 *
	 * @param skin     the skin.
	 * @param ordinal  the ordinal of the window.
	 * @param orgId    the organization id.
	 * @return The size of the new window (null to use default for service)
	 *
	 */
	public Dimension getSkinSize(Skin skin, int ordinal, int orgId) {
		return null;
	}

	/**
	 * Returns the path name of the location that corresponds to the given id, e.g. LOCATION_CLIENT, LOCATION_SERVER, etc.
	 */
	public String getLocationName(int locationId) {
		// Every id, valid or not, yields getServiceName; an invalid id only logs a warning.
		// LOCATION_MAX counts as valid here.
		if (locationId != LOCATION_CLIENT && locationId != LOCATION_SERVER && locationId != LOCATION_LIVE
				&& locationId != LOCATION_CONFIG && locationId != LOCATION_MAX) {
			// Found invalid location-id.  This is dev-error for now;
			Debug.log("Invalid location id: " + locationId, Debug.ErrorLevel.WARN, true);
		}
		return getServiceName();
	}
}
