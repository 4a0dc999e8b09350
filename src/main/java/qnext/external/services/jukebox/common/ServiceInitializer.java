package qnext.external.services.jukebox.common;

import java.util.concurrent.atomic.AtomicBoolean;

import qnext.external.services.common.scan.NativeLibraryNames;
import qnext.external.services.common.ServiceContext;
import qnext.external.services.common.SkinProviderFactory;

/**
 * Performs one-time service initialization.
 */
public class ServiceInitializer
{


	/*-----------------------------------------------------------
	 * Data members
	 * -----------------------------------------------------------*/


	/**
	 * True if basic initialization has been performed.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);


	/*-----------------------------------------------------------
	 * Initialization
	 * -----------------------------------------------------------*/


	/**
	 * Only the first call has an effect.
	 */
	public static final void init()
	{
		// getAndSet makes the check and the mark one atomic step, so only the first caller sets
		// the native directory, even under concurrent calls.
		if (!initialized.getAndSet(true))
		{

			// Hand the native directory to ext
			ServiceContext.setNativeDirectory(NativeLibraryNames.nativeDirectory());
			// the shared configuration panels of this plug-in take their skin keys from the jukebox
			SkinProviderFactory.setSkinProvider(JukeboxService.getInstance());
		}
	}
}
