/*
 * Holds the skin settings for an editable text component and turns them into a live instance
 * inside a user frame. createInstance resolves the frame's template ID into a ComponentTextEdit
 * and picks one of four instance kinds from the flags. It then either realizes that instance
 * directly or first wraps it in a skinned scroll pane. Each instance is handed this object along
 * with the settings held here, and output prints those settings after the inherited ones.
 */
package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class FrameTextEdit extends com.zalrelix.skin.FrameComponent
{
  // Skin Information - Edit

  private boolean password = false;
  private boolean textField = false;
  private boolean textPane = false;
  /**
   * Template ID of the scroll pane to wrap the text in; null means the text instance is placed
   * unwrapped. Only the text pane and plain edit kinds consult it.
   */
  private String scrollPane = null;
  private boolean wrap = false;
  private boolean editable = true;
  private String url = null;
  private int length = 0;
  private int minimum = 0;
  private String textTemplate = null;

  /**
   * Prints the inherited settings first, then this component's values one tab level deeper, ending
   * with a blank line that separates entries.
   */
  public void output()
  {
    super.output();

    System.out.println("\t\tPassword: " + password);
    System.out.println("\t\tTextField: " + textField);
    System.out.println("\t\tTextPane: " + textPane);
    System.out.println("\t\tScrollPane: " + scrollPane);
    System.out.println("\t\tText Wrap: " + wrap);
    System.out.println("\t\tEditable: " + editable);
    System.out.println("\t\tURL: " + url);
    System.out.println("\t\tLength: " + length);
    System.out.println("\t\tMinimum: " + minimum);
    System.out.println("\t\tTemplate: " + textTemplate);
    System.out.println("");
  }

  /**
   * Throws SkinException when the template ID is unknown or names a template of another kind,
   * before any instance is created or attached.
   */
  protected void createInstance(SkinFrame frame, JComponent userFrame) throws SkinException
  {
    ComponentTextEdit edit = null;
    InstanceQuery instance = null;
    ComponentTemplate component = null;

    // Look up our Template
    component = frame.getSkin().findTemplate(getTemplate());
    if(null == component)
      throw new SkinException("Unknown template ID: " + getTemplate());
    if(!(component instanceof ComponentTextEdit))
      throw new SkinException("ComponentTextEdit expected: found " + component.getClass());
    edit = (ComponentTextEdit)component;

    // The flags are tested in a fixed order, so password wins over textField and textField over
    // textPane. With password and textPane both true, a password instance is built and scrollPane
    // is ignored.
    if(password)
    {
      instance = new InstancePassword(frame,
                                      edit,
                                      this,
                                      getBorderInsets(frame.getSkin(),
                                                      component));
      // Each unscrolled branch marks this frame skin-bounded, attaches the instance to the user
      // frame, then realizes it against the text template.
      setSkinBounded(true);
      realizeParent(userFrame, instance);
      realizeComponent(frame.getSkin(), instance, component);
    }
    else if(textField)
    {
      instance = new InstanceTextField(frame,
                                       edit,
                                       this,
                                       getBorderInsets(frame.getSkin(),
                                                       component));
      setSkinBounded(true);
      realizeParent(userFrame, instance);
      realizeComponent(frame.getSkin(), instance, component);
    }
    else
    {
      InstanceQuery qInstance = null;

      // With neither password nor textField set, textPane chooses between a text pane and a plain
      // edit instance; either one may be scrolled below.
      if(textPane)
        qInstance = new InstanceTextPane(frame,
                                         edit,
                                         this,
                                         getBorderInsets(frame.getSkin(),
                                                         component));
      else
        qInstance = new InstanceTextEdit(frame,
                                         edit,
                                         this,
                                         getBorderInsets(frame.getSkin(),
                                                         component));
      if(null == scrollPane)
      {
        setSkinBounded(true);
        realizeParent(userFrame, qInstance);
        realizeComponent(frame.getSkin(), qInstance, component);
      }
      else
      {
        // The local name shadows the field, so the template ID is read through this.scrollPane.
        ComponentTemplate scrollTemplate = null;
        FrameScrollPane userScroll = null;
        InstanceScrollPane scrollPane = null;

        // Look up our scrollpane template
        scrollTemplate = frame.getSkin().findTemplate(this.scrollPane);
        // The ID must name a ComponentScrollPane template for the cast below to succeed.
        if(null == scrollTemplate)
          throw new SkinException("Unknown scrollpane template ID: " +
                                  this.scrollPane);

        // Create our wrapper scrollpane user frame
        userScroll = new FrameScrollPane();

        // Copy the text instance user frame bounds into the scroll user frame
        userScroll.getBounds().copy(getBounds());

        // Create the instance scroll pane and give it the text instance
        scrollPane = new InstanceScrollPane(frame.getSkin(),
                                            frame,
                                            (ComponentScrollPane)scrollTemplate,
                                            userScroll,
                                            scrollTemplate.getAttributes().getMargins());
        // The text instance's base component becomes the viewport view, and the pane's own border
        // is cleared.
        scrollPane.setViewportView(qInstance.getBaseComponent());
        scrollPane.setBorder(null);

        // The wrapper frame, which holds the copied bounds, is marked skin-bounded rather than
        // this one.
        userScroll.setSkinBounded(true);

        // Realize our scroll pane once we are assigned to a parent
        realizeParent(userFrame, scrollPane);
        // The scroll pane is realized against the text template, not the scroll template; validate
        // then lays out the viewport once it is attached.
        realizeComponent(frame.getSkin(), (JScrollPane)scrollPane, component);
        scrollPane.validate();
      }
    }
  }

  public boolean getPassword() { return password; }
  public void setPassword(boolean password) { this.password = password; }

  public boolean getTextField() { return textField; }
  public void setTextField(boolean textField) { this.textField = textField; }

  public boolean getTextPane() { return textPane; }
  public void setTextPane(boolean textPane) { this.textPane = textPane; }

  public String getScrollPane() { return scrollPane; }
  public void setScrollPane(String scrollPane) { this.scrollPane = scrollPane; }

  public boolean getWrap() { return wrap; }
  public void setWrap(boolean wrap) { this.wrap = wrap; }
  
  public boolean getEditable() { return editable; }
  public void setEditable(boolean editable) { this.editable = editable; }

  public String getURL() { return url; }
  public void setURL(String url) { this.url = url; }

  public int getLength() { return length; }
  public void setLength(int length) { this.length = length; }

  public int getMinimum() { return minimum; }
  public void setMinimum(int minimum) { this.minimum = minimum; }

  public String getTextTemplate() { return textTemplate; }
  public void setTextTemplate(String textTemplate) { this.textTemplate = textTemplate; }
}
