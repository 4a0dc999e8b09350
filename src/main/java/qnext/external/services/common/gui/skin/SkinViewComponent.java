package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;

import javax.swing.ImageIcon;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.api.SkinAPI;

/**
 * A skinned form shown in a dialog of its own, whose actions a controller object answers: the
 * view builds the frame of its skin and finds its components by key; create() makes the
 * controller and binds the two.
 */
public abstract class SkinViewComponent implements SkinContainer.Form {

	/** The object that answers a view's actions. */
	public interface Controller {
		void setView(SkinViewComponent view);
	}

	protected BaseSkin m_skin;
	private SkinContainer container;
	private int skinMode;
	private boolean bound;

	protected abstract BaseSkin getSkinDefinition();

	/** Finds the view's components; called once the frame is built. */
	protected void initComponents() {
	}

	/** The way the view is shown: 1 for a dialog. */
	protected void setSkinMode(int mode) {
		skinMode = mode;
	}

	public int getSkinMode() {
		return skinMode;
	}

	public SkinContainer createContainer() {
		if (container == null) {
			m_skin = getSkinDefinition();
			container = new SkinContainer(m_skin, this);
		}
		return container;
	}

	/** The settings of the view before it is built: skin, handler, owner. */
	public SkinContainer getConfig() {
		return createContainer();
	}

	public void build() {
		createContainer().build();
		if (!bound) {
			bound = true;
			initComponents();
		}
	}

	/**
	 * Builds the view and makes its controller, of the given class with a public constructor
	 * without arguments; the view's actions go to the controller.
	 */
	public Object create(Class controllerClass) {
		try {
			Object controller = controllerClass.newInstance();
			createContainer().getHandler().setTarget(controller);
			build();
			if (controller instanceof Controller) {
				((Controller) controller).setView(this);
			}
			return controller;
		} catch (InstantiationException e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
		} catch (IllegalAccessException e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
		}
		return null;
	}

	public SkinAPI getSkinApi() {
		return createContainer().getSkinApi();
	}

	/** The window of the view, by which the skin names it in state actions. */
	public SkinFrame getInstanceName() {
		return createContainer().getSkinFrame();
	}

	public SkinFrame getSkinFrame() {
		return createContainer().getSkinFrame();
	}

	public InstanceQuery findComponent(String key) {
		return createContainer().findComponent(key);
	}

	/** Moves a component: its bounds as the skin's expressions, then a new layout. */
	protected void setComponentBounds(InstanceQuery query, String x, String y, String width, String height) {
		SkinComponentBase.setComponentBounds(query, x, y, width, height);
		getSkinFrame().getSkinContentPane().resizeComponents();
	}

	/** The icon of the view's window, or null. */
	public ImageIcon getIcon() {
		return null;
	}
}
