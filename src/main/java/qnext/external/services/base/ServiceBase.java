package qnext.external.services.base;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.services.api.ResourceAPI;

/**
 * Base for services. Client, server, config and live names are all derived from getBaseName(), and
 * the jar path from getServiceKey().
 */
public abstract class ServiceBase {
	
	public static final int LOCATION_TOP = 1;
	public static final int LOCATION_BOTTOM = 2;
	public static final int LOCATION_LEFT = 3;
	public static final int LOCATION_RIGHT = 4;
	public static final int LOCATION_CENTER = 5;
	public static final String SERVICES_PATH = "services/";
	private static final String IMAGE_DIR = "image";
	public static final String IMAGE_EXTENSION = "png";
	public static final String PACKAGE_PREFIX = "qnext/external/services/";

	private static final String[] JAR_ARGS = new String[] { "#", "#", "#", "#" };

	public static final int ICON_ID_SMALL = 1;
	public static final int ICON_ID_DEFAULT = 2;
	public static final int ICON_ID_LARGE = 3;
	public static final int ICON_ID_XLARGE = 4;

	private static final int SIZE_16_INDEX = 0;
	private static final int SIZE_20_INDEX = 1;
	private static final int SIZE_26_INDEX = 2;
	private static final int SIZE_DEFAULT = SIZE_26_INDEX;

	/**
	 * Each row is { resource name, size }. The *_INDEX constants index these rows and iconCache,
	 * so all three must stay in step.
	 */
	private static final Object[][] ICON_SIZES = { { "Icon16x16", new Dimension(16, 16) },
		{ "Icon20x20", new Dimension(20, 20) }, { "Icon26x26", new Dimension(26, 26) } };

	private final Icon iconCache[] = new Icon[ICON_SIZES.length];

	private final Object cacheLock = new Object();
	private String jarVersion;

	protected ServiceBase() {
	}

	public Insets getMargin() {
		return new Insets(0, 0, 100, 100);
	}

	/**
	 * Load an icon based on the icon id. The icon of the matching size is
	 * looked up first; if it is missing, the 26x26 icon is scaled to that size.
	 */
	public Icon getIcon(final Class baseClass, int iconId) {
		Icon icon = null;
		int index;
		if (iconId == ICON_ID_SMALL) {
			index = SIZE_20_INDEX;
		} else if (iconId == ICON_ID_LARGE) {
			index = SIZE_16_INDEX;
		} else if (iconId == ICON_ID_DEFAULT) {
			index = SIZE_26_INDEX;
		} else if (iconId == ICON_ID_XLARGE) {
			index = SIZE_16_INDEX;
		} else {
			Logger.log("Invalid icon id: " + iconId + " for " + getBaseName(), LogLevel.ERROR, true);
			index = SIZE_DEFAULT;
		}

		// A null result is stored back into the cache too, so a missing icon is looked up again on
		// the next call.
		synchronized (cacheLock) {
		icon = iconCache[index];
		if (null == icon) {
			icon = loadIcon(baseClass, (String) ICON_SIZES[index][0]);
		}
		// The 26x26 icon is never scaled to itself, so a missing default yields null.
		if (null == icon && (index != SIZE_DEFAULT)) {
			icon = scaleIcon(baseClass, SIZE_DEFAULT, index);
		}

		iconCache[index] = icon;
		return icon;
		}
	}

	/**
	 * Returns null if the source is not an ImageIcon or anything throws. Callers must accept a
	 * null icon.
	 */
	private Icon scaleIcon(final Class baseClass, int sourceIndex, int targetIndex) {
		Icon icon = null;
		try {
			Dimension size = (Dimension) ICON_SIZES[targetIndex][1];
			String sourceIconPath = (String) ICON_SIZES[sourceIndex][0];
			Icon sourceImage = loadIcon(baseClass, sourceIconPath);
			if (sourceImage instanceof ImageIcon) {
				Logger.log("Rescale image of " + getServerName() + " from " + sourceImage.getIconWidth() + "x"
						+ sourceImage.getIconHeight() + " to: " + size.width + "x" + size.height, LogLevel.WARNING,
						false);

				// A -1 passed to getScaledInstance keeps that side in proportion. Only the longer
				// side is fixed: 26x26 to 16x16 gives width 16, height -1, so the result is 16x16.
				int height = -1;
				int width = -1;
				if (sourceImage.getIconWidth() >= sourceImage.getIconHeight()) {
					if (sourceImage.getIconWidth() != size.width) {
						width = size.width;
					}
				}

				if (sourceImage.getIconWidth() < sourceImage.getIconHeight()) {
					if (sourceImage.getIconHeight() != size.height) {
						height = size.height;
					}
				}
				// If the longer side already matches the target, the source icon is returned
				// unscaled.
				if (width > 0 || height > 0) {
					Image scaledImage = ((ImageIcon) sourceImage).getImage().getScaledInstance(width, height,
							Image.SCALE_SMOOTH);
					icon = new ImageIcon(scaledImage);
				} else {
					icon = sourceImage;
				}
			}
			if (null == icon) {
				Logger.log("Cannot find default icon " + sourceIconPath + " of service: " + getServerName(),
						LogLevel.WARNING, false);
			}
		} catch (Throwable e) {
			Logger.log(e, LogLevel.ERROR);
		}
		return icon;
	}

	private Icon loadIcon(final Class baseClass, String iconPath) {
		// For example, "Icon16x16" resolves to "image/Icon16x16.png", relative to baseClass.
		String path = IMAGE_DIR + "/" + iconPath + "." + IMAGE_EXTENSION;
		ImageIcon icon = null;
		try {
			icon = ResourceAPI.getImageIcon(baseClass, path);
			// An icon that aborted or errored while loading counts as not found.
			if (icon.getImageLoadStatus() == MediaTracker.ABORTED || icon.getImageLoadStatus() == MediaTracker.ERRORED) {
				icon = null;
			}

			if (null == icon) {
				Logger.log("Cannot find named image icon: " + path + " for class: " + baseClass, LogLevel.WARNING,
						false);
			}
		} catch (Throwable e) {
			Logger.log(e, LogLevel.ERROR);
		}
		return icon;
	}

	/**
	 * Returns the small icon of the service.
	 */
	public Icon getDefaultIcon(final Class baseClass) {
		return getIcon(baseClass, ICON_ID_SMALL);
	}

	/**
	 * Final, so the suffix convention cannot be changed by subclasses. For example, base name
	 * "Foo" gives "FooCLNT".
	 */
	public final String getClientName() {
		return getBaseName() + "CLNT";
	}

	public final String getServerName() {
		return getBaseName() + "SRV";
	}

	public final String getConfigName() {
		return getBaseName() + "CFG";
	}

	public String getLiveName() {
		return getBaseName() + "LIVE";
	}

	/**
	 * Each service should have a base name which forms part of the name of the
	 * client, server and configuration classes.
	 */
	public abstract String getBaseName();

	/**
	 * Returns the unique service id which is used to retrieve the correct
	 * service.
	 */
	public abstract String getServiceId();

	public String getServiceKey() {
		return getServiceId();
	}
	
	/**
	 * Returns the placement name of the service, which by default is the
	 * service id at the left location.
	 */
	public String getPlacementName() {
		return getServiceIdAt(LOCATION_LEFT);
	}

	public String getServiceLabel() {
		return getServiceId();
	}

	public final String getJarPackagePath() {
		// This uses getServiceKey, while the jar file in getJarVersion is named by getServiceId.
		// The two differ when a subclass overrides getServiceKey.
		return PACKAGE_PREFIX + getServiceKey();
	}

	public String getJarVersion() {
		String serviceJarPath = null;
		synchronized (cacheLock) {
			if (null == jarVersion) {
				serviceJarPath = SERVICES_PATH + getServiceId() + ".jar";
				try {
					jarVersion = FileUtils2.getFormattedJarVersionFromFile(serviceJarPath, JAR_ARGS);
				} catch (Throwable e) {
					Logger.log(e, LogLevel.ERROR);
				}
			}
			if (null == jarVersion) {
				return "1.0.0.0";
			} else {
				return jarVersion;
			}
		}
	}

	public String getDynamicVersion() {
		// For example, key "foo" gives "qnext.external.services.foo.KDynamicSource" after the
		// separators are replaced.
		String className = PACKAGE_PREFIX + getServiceKey() + "/" + "KDynamicSource";
		try {
			// The regex "\\\\" matches a single backslash, so both slash styles become dots.
			className = className.replaceAll("/", ".").replaceAll("\\\\", ".");
			// JAR_VERSION must be a public static String; get(null) reads the static value.
			return (String) Class.forName(className).getField("JAR_VERSION").get(null);
		} catch (ClassNotFoundException e) {
			Logger.log(e, "Unable to find dynamic class: " + className);
		} catch (NoSuchFieldException e) {
			Logger.log(e, "Unable to find field JAR_VERSION");
		} catch (IllegalAccessException e) {
			Logger.log(e, "Unable to access field JAR_VERSION");
		} catch (ClassCastException e) {
			Logger.log(e, "Field JAR_VERSION is not type Stirng");
		} catch (Throwable e) {
			Logger.log(e);
		}

		// Any failure to read the class field falls back to the version read from the jar.
		return getJarVersion();
	}

	public String getVersion() {
		return getDynamicVersion();
	}

	public String getRuntimeVersion() {
		return getDynamicVersion();
	}

	public String getBuildVersion() {
		return getDynamicVersion();
	}

	public int getDefaultLocationId() {
		return LOCATION_TOP;
	}

	/**
	 * Returns whether or not the service is fixed size or if it can be resized
	 * by the service manager.
	 */
	public boolean isFixedSize() {
		return false;
	}

	/**
	 * May be used by the service to help the service manager choose an
	 * appropriate default size when the service is placed.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(100, 100);
	}

	/**
	 * If a service wishes to resize on demand it may do so based on the target
	 * size provided by the skin. If null is returned it will not be resized.
	 */
	public Dimension getSkinSize(final Skin skin, int width, int height) {
		return null;
	}

	/**
	 * In some instances a serviceId may be different based on the location of
	 * the service. This is useful to indicate that the internal state of the
	 * service is different based on the location.
	 * 
	 * @param locationId
	 *            represents the location of the service which is one of:
	 *            {LOCATION_TOP, LOCATION_BOTTOM, LOCATION_LEFT, LOCATION_RIGHT,
	 *            LOCATION_CENTER} The default implementation will return the
	 *            normal serviceId for each location.
	 * @return The serviceId for use at the given location.
	 */
	public String getServiceIdAt(int locationId) {
		// This switch only validates the id. Every location, valid or not, returns getServiceId().
		switch (locationId) {
		case LOCATION_TOP:
			break;
		case LOCATION_BOTTOM:
			break;
		case LOCATION_LEFT:
			break;
		case LOCATION_RIGHT:
			break;
		case LOCATION_CENTER:
			break;
		default:
			Logger.log("Invalid location id: " + locationId, LogLevel.ERROR, true);
			break;
		}
		return getServiceId();
	}
}
