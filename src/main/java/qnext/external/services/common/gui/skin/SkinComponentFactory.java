/*
 * Creates skin-drawn panels and buttons and attaches them to a container. Both creators go through
 * attachComponent, which sets the new component's frame tag, text and parent tag before adding it.
 * The panel also gets a null layout and inset bounds, and is realized from the "Default.Static"
 * template after it is attached.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameComponent;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

public class SkinComponentFactory
{
    public static final InstancePanel createPanel(Skin skin, Container container, String tag, Insets insets)
        throws IllegalArgumentException
    {
        // Negative insets are refused; insets must not be null here, unlike in createButton.
        if ( (insets.right < 0) || (insets.left < 0)
        || (insets.bottom < 0) || (insets.top < 0) )
		{
            final String WRONG_INSETS = "Invalid component insets: ";
            throw new IllegalArgumentException(WRONG_INSETS + insets);
		}

        ComponentTemplate template = skin.findTemplate("Default.Static");
        FramePanel panel = new FramePanel();
        InstancePanel instance = new InstancePanel(skin, template, panel, insets);
        instance.setLayout(null);
        attachComponent(container, tag, null, instance);
        SkinUtils.setInsetBounds(instance, insets.left, insets.top,
                              insets.right, insets.bottom);
        // Attaching comes first, so the frame already carries its tag and parent when the template
        // is applied.
        panel.realizeComponent(skin, instance, template);
        return instance;
    }

    public static final InstanceButton createButton(Skin skin, Container container, String tag,
                                                    String text, Insets insets)
        throws IllegalArgumentException
    {
        InstanceButton instance = skin.utility.createTemplateButton();
        instance.setText(text);
        attachComponent(container, tag, text, instance);
        // Without insets the button keeps the bounds it already has.
        if (null != insets)
        	SkinUtils.setInsetBounds(instance, insets.left, insets.top, insets.right, insets.bottom);
        instance.setActionCommand(tag);
        return instance;
    }

    /**
     * Does nothing with a null container, so the component then stays unattached and untagged. The
     * text serves as the tag only when the tag is null; for example, tag null and text "OK" give
     * tag "OK". A parent tag is set only when the container is itself a skin instance with a frame
     * component.
     */
    private static final void attachComponent(Container container, String tag,
                                              String text, InstanceQuery instance)
    {
        if (null != container)
        {
    		FrameComponent frame = instance.getFrameComponent();
            if ( (null == tag) && (null != text))
            {
                frame.setTag(text);
            }
            else
            {
                frame.setTag(tag);
            }

            frame.setText(text);
            if (container instanceof InstanceQuery)
            {
                FrameComponent parent = ((InstanceQuery)container).getFrameComponent();
                if (null != parent)
                {
                    frame.setParent(parent.getTag());
                }
            }

            container.add((Component)instance);
        }
    }
}
