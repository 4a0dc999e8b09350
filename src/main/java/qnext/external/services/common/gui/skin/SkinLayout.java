package qnext.external.services.common.gui.skin;

/**
 * What a skin layout hands the dialog it creates (AbstractSkin.createInstance): the layout whose
 * frame the dialog shows and whose components it works with.
 */
public class SkinLayout
{
	private final AbstractSkin layout;

	public SkinLayout(AbstractSkin layout)
	{
		this.layout = layout;
	}

	public AbstractSkin get()
	{
		return layout;
	}
}
