package qnext.external.services.common;

/**
 * Hands the shared skin parts (the configuration panel container, the file transfer dialog) the
 * constants whose skin prefixes name their frames: the running service registers them here.
 */
public final class SkinProviderFactory {

	private static ServiceConstants skinProvider;
	private static ServiceConstants fileTransferConstants;

	private SkinProviderFactory() {
	}

	/** The constants of the service whose shared panels are shown, or null before one registered. */
	public static synchronized ServiceConstants getSkinProvider() {
		return skinProvider;
	}

	public static synchronized void setSkinProvider(ServiceConstants constants) {
		skinProvider = constants;
	}

	/** The constants that name the file transfer dialog's frames; the skin provider's when none is set. */
	public static synchronized ServiceConstants getFileTransferConstants() {
		return (null != fileTransferConstants) ? fileTransferConstants : skinProvider;
	}

	public static synchronized void setFileTransferConstants(ServiceConstants constants) {
		fileTransferConstants = constants;
	}
}
