package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.util.core.ids.BoundedId;

/**
 * The photo service's flavour of {@link ServiceBase}: besides the names of the service it holds
 * the settings and the factory of the node types (Tuids) of the service.
 * <p>
 * A node type is made of the id of its source (SOURCE_BITS wide), the id of its kind, a serial
 * and a hash of its class. The source is the service that creates the type; the types of the
 * common node classes (root, search results) come from the default ingredient service.
 */
public abstract class NodeServiceBase extends ServiceBase implements Disposable {

	/** The width of the source part of a Tuid. */
	public static final int SOURCE_BITS = 8;

	/** Gives the source id of the Tuids that a factory creates. */
	public interface IdSource {
		BoundedId.Value next();
	}

	/** The settings of a service; a service that has some extends this. */
	public static class Settings {
	}

	private static NodeServiceBase defaultIngredient;

	private Tuid.Factory tuidFactory;
	private Settings settings;

	/**
	 * The context of the common node types, which every service shares.
	 */
	public static synchronized NodeServiceBase getDefaultIngredientService() {
		if (null == defaultIngredient) {
			defaultIngredient = new NodeServiceBase() {
				public String getShortName() {
					return "common";
				}

				public String getProductCode() {
					return "PLCOMMON";
				}
			};
		}
		return defaultIngredient;
	}

	/** The context that the common layer uses; a service class gives its own under the same name. */
	public static NodeServiceBase getInstance() {
		return getDefaultIngredientService();
	}

	/** The short name of the service, as its jar and its folders are named. */
	public abstract String getShortName();

	public String getServiceName() {
		return getShortName();
	}

	public String getFolderName() {
		return getShortName();
	}

	public String getModuleName() {
		return getShortName();
	}

	/** The id of the service in the keys of its connections: the name of its server part. */
	public String getServiceId() {
		return getServerName();
	}

	/** The root of the skin keys of the service's viewer: the name of its client part. */
	public String getViewerSkinKey() {
		return getClientName();
	}

	/** A size of the service's window at that location in the skin; kind says which of its sizes. */
	public Dimension getDimension(Skin skin, int locationId, int kind) {
		return getSkinSize(skin, locationId, kind);
	}

	public boolean isEnabledByDefault() {
		return false;
	}

	protected Settings createSettings() {
		return new Settings();
	}

	/** The settings of the service, made on first use. */
	public synchronized Settings getSettings() {
		if (null == settings) {
			settings = createSettings();
		}
		return settings;
	}

	/**
	 * The source of this service's Tuids: the same id for every Tuid, taken from the product
	 * code, so that the peers of a service make the same Tuids.
	 */
	protected IdSource createIdSource() {
		final long id = (getProductCode().hashCode() & 0x7fffffffL) % (1L << SOURCE_BITS);
		return new IdSource() {
			public BoundedId.Value next() {
				return new BoundedId.Value(id, SOURCE_BITS);
			}
		};
	}

	protected Tuid.Factory createPhotoStore() {
		return new Tuid.Factory(createIdSource());
	}

	/** The factory of this service's Tuids, made on first use. */
	public synchronized Tuid.Factory getPhotoStore() {
		if (null == tuidFactory) {
			tuidFactory = createPhotoStore();
		}
		return tuidFactory;
	}

	public Tuid.Factory getTuidFactory() {
		return getPhotoStore();
	}

	public synchronized void destroy() {
		Disposer.dispose(tuidFactory);
		tuidFactory = null;
	}
}
