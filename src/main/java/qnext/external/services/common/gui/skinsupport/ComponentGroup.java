package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.SkinFrame;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * Holding the components on the screen, array of custom defined ID. Mask is 32 values long with 1 at the specific
 * position for the enable/disabled state. Mask bit order from the last significant to higher is synchronous with
 * components array. Class is only for set state (enable/disables) of components.
 */
public abstract class ComponentGroup {

  /**
   * Null when the group is built from a skin frame. In that case findComponent searches the
   * frame's content pane.
   */
  protected SkinScreen owner;
  protected SkinAPI skinApi;
  /** List of components: buttons, field, etc. */
  protected final Vector components;
  protected String[] componentIds;

  /**
   * Groups built only from a skin frame always set components enabled directly, since state
   * actions need the skin API.
   */
  private static final boolean USE_STATE_ACTIONS = false;
  boolean useStateActions;
  protected SkinFrame frame;

  protected ComponentGroup() {
    components = new Vector();
  }

  /**
   * Create from the screen context, using skin frame from it
   * @param screen
   * @param componentIds
   * @param useStateActions
   */
  protected ComponentGroup(SkinScreen screen, String[] componentIds, boolean useStateActions) {
    this.components = new Vector();
    this.owner = screen;
    this.skinApi = screen.getSkinApi();
    this.useStateActions = useStateActions;
    this.componentIds = componentIds;
    this.frame = screen.getSkinFrame();
  }

  /**
   * Create from the skin frame, does not support state actions as requires skin API
   * @param skinFrame
   * @param componentIds
   */
  protected ComponentGroup(SkinFrame skinFrame, String[] componentIds) {
    this.components = new Vector();
    this.owner = null;
    this.skinApi = null;
    this.useStateActions = USE_STATE_ACTIONS;
    this.componentIds = componentIds;
    this.frame = skinFrame;
  }

  /**
   * Number of supported components
   * @return componentIds.length
   */
  protected int getComponentCount() {
    return componentIds.length;
  }

  /**
   * Get component id at given index
   */
  protected String getComponentId(int index) {
    return componentIds[index];
  }

  /**
   * Create action listener for the component at index. Inheritor should override the function
   */
  protected ActionListener createListener(int index) {
    // A null listener adds the component with no action listener attached.
    return null;
  }

  /**
   * Override this function to add new component IDs to the component list.
   * @param position
   * @param componentIds
   * @param listeners
   */
  protected void addComponents(int position, Vector componentIds, Vector listeners) {
    insertComponents(position, componentIds, listeners);
  }

  /**
   * Add a single component at the given position and connect its listener
   * @throws IllegalArgumentException
   *           if the position is out of range
   */
  protected final void addComponent(int position, String componentId, ActionListener listener) {
    int currentCount = components.size();
    // The position must be between 0 and the current count, and position plus count must stay
    // below 32. With 3 components, positions 0 to 3 pass and 4 throws.
    if ((position < 0 || position > currentCount) || (position + currentCount >= 32))
      throw new IllegalArgumentException("Invalid position: " + position);
    insertComponent(position, componentId, listener);
  }

  /**
   * Validate component before add to the list
   */
  private final void validateAdd(int position, int maxCount, int listenersCount) {
    int currentCount = components.size();
    // The limit follows from the 32-bit int mask. Position 2 with 5 new ids and 20 existing gives
    // 27, which is accepted.
    if ((position + maxCount + currentCount) >= 32)
      throw new IllegalArgumentException("Support max 32 components");
    if (maxCount <= 0)
      throw new IllegalStateException("Empty list with ID's");
    if (position < 0)
      throw new IllegalArgumentException("Invalid position: " + position);
    // NOTE: here we have possibility that the listeners to be added after the components were already initiated
    if ((0 < listenersCount) && (maxCount != listenersCount))
      throw new IllegalArgumentException("Size of Lists ID's and action listeners should"
          + " be the same");
  }

  /**
   * Add all components by their ids and connect the listeners created for them.
   */
  protected final void addAllComponents() {
    // Expects an empty list, so each component lands at the index of its id and lines up with its
    // mask bit.
    for (int i = 0; i < getComponentCount(); i++) {
      insertComponent(i, getComponentId(i), createListener(i));
    }
  }

  /**
   * Add component at correct index and connect listener. Component index in the list of components will correspond
   * with the index in the list of ids. This will allow for find the necessary components by the index and work with
   * such list like with how set mask operates.
   */
  private final void insertComponent(int position, String componentId, //
      ActionListener listener) {
    JComponent comp = findComponent(componentId);
    // An unknown id throws before anything is added.
    if (null == comp)
      throw new IllegalStateException("Cannot find component: " + componentId);
    // Vector.add shifts later components right, so the position must be between 0 and the current
    // size.
    components.add(position, comp);
    // Listeners are attached only to buttons; other components are added without one.
    if ((comp instanceof AbstractButton) && (null != listener))
      ((AbstractButton) comp).addActionListener(listener);
  }

  /**
   * Add components with their listeners starting at the given position
   * @param position
   * @param componentIds
   * @param listeners
   */
  private final void insertComponents(int position, Vector componentIds, Vector listeners) {
    validateAdd(position, componentIds.size(), (null == listeners ? 0 : listeners.size()));
    for (int i = 0; i < componentIds.size(); i++) {
      insertComponent(position + i, (String) componentIds.get(i), //
          (null == listeners ? null : (ActionListener) listeners.get(i)));
    }
  }

  /**
   * Find component by id, through the owner screen if there is one, otherwise in the skin frame.
   */
  protected JComponent findComponent(String id) {
    if (null != owner)
      return (JComponent) owner.findComponent(id);
    return (JComponent) frame.getSkinContentPane().findComponent(id);
  }

  /**
   * Iterate by the each component and check whether its status match the given mask, enable or disable elements
   */
  public void setEnabledMask(int mask) {
    // Mask 0b101 over 3 components enables components 0 and 2 and disables component 1.
    int bit = 1;

    for (int index = 0; index < components.size(); index++) {
      boolean enabledFlag = 0 != (bit & mask);

      if (useStateActions) {
        // State-action mode sends "id=true" or "id=false" through the skin and needs skinApi,
        // which only the screen constructor sets.
        String key = componentIds[index];
        skinApi.getSkin().performStateAction(frame, key + "=" + enabledFlag);
      } else {
        final JComponent comp = (JComponent) components.get(index);
        comp.setEnabled(enabledFlag);
      }
      bit <<= 1;
    }
  }

  protected JComponent getComponent(String key) throws IllegalStateException {
    // Works only once every id has a component. An unknown key returns null.
    if (components.size() != componentIds.length)
      throw new IllegalStateException("Components are not loadeded properly");

    for (int i = 0; i < components.size(); i++) {
      final JComponent comp = (JComponent) components.get(i);
      if (key.equals(componentIds[i]))
        return comp;
    }
    return null;
  }

}
