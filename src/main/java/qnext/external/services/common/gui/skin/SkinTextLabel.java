package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Insets;
import java.awt.Rectangle;

import qnext.services.api.SkinAPI;

/**
 * A skin label built in code, outside any frame the skin declares, whose text alignment can be
 * changed after it is built.
 */
public class SkinTextLabel extends InstanceLabel
{
	private final FrameLabel frameLabel;

	public SkinTextLabel(SkinFrame skinFrame, ComponentTemplate template, FrameLabel frameLabel, Insets insets)
	{
		super(skinFrame, template, frameLabel, insets);
		this.frameLabel = frameLabel;
		// no skin expression places it: its owner sets its bounds, the height measured from its text
		setExpressionBounds(new Rectangle());
	}

	/** A label of the skin's component template with this id, for the frame. */
	public static SkinTextLabel create(String templateId, SkinAPI skinApi, SkinFrame skinFrame)
	{
		return new SkinTextLabel(skinFrame, skinApi.getSkin().findTemplate(templateId), new FrameLabel(), new Insets(0, 0, 0, 0));
	}

	/** SwingConstants.LEFT, CENTER or RIGHT. */
	public void setTextAlignment(int alignment)
	{
		frameLabel.setJustification(alignment);
		repaint();
	}
}
