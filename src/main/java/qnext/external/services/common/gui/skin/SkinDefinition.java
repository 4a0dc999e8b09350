package qnext.external.services.common.gui.skin;

import qnext.external.services.common.ServiceBase;
import qnext.services.api.SkinAPI;

/**
 * The skin of one form of a service: the frame template it is built from, named
 * "&lt;service part&gt;.&lt;dialog name&gt;" (such as "PLIRCCLNT.ConnectionServerEdit"), the keys of its
 * components under that name, and the skin extension that holds the frames of that part,
 * "&lt;service base path&gt;/&lt;service part&gt;.xml" in the service's jar.
 */
public abstract class SkinDefinition {
	private final int location;
	private SkinContainer controller;
	private SkinAPI skinApi;

	/**
	 * @param location the part of the service the form belongs to: ServiceBase.LOCATION_CLIENT,
	 *        LOCATION_LIVE, LOCATION_SERVER or LOCATION_CONFIG
	 */
	protected SkinDefinition(int location) {
		this.location = location;
	}

	/** The service whose skin extension holds the form. */
	protected abstract ServiceBase getSkin();

	protected abstract String getDialogName();

	/** The name of the frame template. */
	public String getId() {
		ServiceBase service = getSkin();
		String part;
		switch (location) {
		case ServiceBase.LOCATION_LIVE:
			part = service.getLiveName();
			break;
		case ServiceBase.LOCATION_SERVER:
			part = service.getServerName();
			break;
		case ServiceBase.LOCATION_CONFIG:
			part = service.getConfigName();
			break;
		default:
			part = service.getClientName();
		}
		return part + "." + getDialogName();
	}

	/** The start of the ids of the form's components. */
	public String getKeyPrefix() {
		return getId() + ".";
	}

	public String getSkinPath() {
		String id = getId();
		return getSkin().getBasePath() + "/" + id.substring(0, id.indexOf('.')) + ".xml";
	}

	/** The form's controller, which builds and shows it. */
	public SkinContainer createController() {
		if (controller == null) {
			controller = new SkinContainer(this, null);
		}
		return controller;
	}

	public SkinContainer getController() {
		return controller;
	}

	public boolean isLoaded() {
		return skinApi != null && skinApi.getUtility().frameExists(getId());
	}

	/** Builds the form through its controller. */
	public void load() {
		createController().build();
	}

	/** Adds the form's skin extension to the skin, unless its frame is there already. */
	public boolean load(SkinAPI api) {
		this.skinApi = api;
		if (api.getUtility().frameExists(getId())) {
			return true;
		}
		String path = getSkinPath();
		return api.loadSkinExtension(this, path, path.substring(0, path.lastIndexOf('/'))) != null;
	}

	public SkinAPI getSkinApi() {
		return skinApi;
	}
}
