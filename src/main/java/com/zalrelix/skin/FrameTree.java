package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Skin description of a tree, optionally wrapped in a scroll pane named by a template ID.
 */
public class FrameTree extends com.zalrelix.skin.FrameComponent
{
  // Skin Information - Tree

  private String scrollPane = null;

  public void output()
  {
    super.output();

    System.out.println("\t\tScrollPane: " + scrollPane);
    System.out.println("");
  }

  /**
   * Throws SkinException for an unknown or non-tree template, or an unknown scrollpane ID. The
   * scrollpane ID must also name a ComponentScrollPane template, because it is cast without a
   * check.
   */
  protected void createInstance(SkinFrame frame, JComponent userFrame) throws SkinException
  {
    ComponentTree tree = null;
    InstanceTree instance = null;
    ComponentTemplate component = null;

    // Look up our Template
    component = frame.getSkin().findTemplate(getTemplate());
    if(null == component)
      throw new SkinException("Unknown template ID: " + getTemplate());
    if(!(component instanceof ComponentTree))
      throw new SkinException("ComponentTree expected: found " + component.getClass());
    tree = (ComponentTree)component;

    instance = new InstanceTree(frame,
                                tree,
                                this,
                                getBorderInsets(frame.getSkin(),
                                                component));
    if(null == scrollPane)
    {
      setSkinBounded(true);
      realizeParent(userFrame, instance);
      realizeComponent(frame.getSkin(), instance, component);
    }
    else
    {
      ComponentTemplate scrollTemplate = null;
      FrameScrollPane userScroll = null;
      // This local shadows the field, so this.scrollPane below still means the template ID.
      InstanceScrollPane scrollPane = null;

      // Look up our scrollpane template
      scrollTemplate = frame.getSkin().findTemplate(this.scrollPane);
      if(null == scrollTemplate)
        throw new SkinException("Unknown scrollpane template ID: " +
                                this.scrollPane);

      // Create our wrapper scrollpane user frame
      userScroll = new FrameScrollPane();

      // Copy the tree instance user frame bounds into the scroll user frame
      userScroll.getBounds().copy(getBounds());

      // Create the instance scroll pane and give it the tree instance
      scrollPane = new InstanceScrollPane(frame.getSkin(),
                                          frame,
                                          (ComponentScrollPane)scrollTemplate,
                                          userScroll,
                                          scrollTemplate.getAttributes().getMargins());
      // The tree becomes the viewport view, so the scroll pane is what gets parented and realized.
      scrollPane.setViewportView(instance.getBaseComponent());
      scrollPane.setBorder(null);

      // On this path only the wrapper frame, which carries the copied bounds, is marked
      // skin-bounded.
      userScroll.setSkinBounded(true);

      // Realize our scroll pane once we are assigned to a parent
      realizeParent(userFrame, scrollPane);
      realizeComponent(frame.getSkin(), (JScrollPane)scrollPane, component);
      scrollPane.validate();
    }
  }

  public String getScrollPane() { return scrollPane; }
  protected void setScrollPane(String scrollPane) { this.scrollPane = scrollPane; }
}
