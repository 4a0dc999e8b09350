package qnext.external.services.games.go;

/**
 * The Class KDynamicSource.
 */
public class KDynamicSource {

	/** The Constant isDEBUG. */
	public static final boolean				isDEBUG			= false;

	/** The Constant JAR_VERSION. */
	public static final String				JAR_VERSION		= "02.03.05.019";
}
