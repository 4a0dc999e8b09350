package qnext.external.services.common.gui.settings.form;

import qnext.external.services.common.gui.skin.SkinResource;

/**
 * The skin keys of a settings form: the frame template of the form, the action name of its
 * components and the texts and image that describe the form in a configuration tree.
 */
public abstract class FormSkin extends SkinResource
{
	/** The frame template that holds the form's components. */
	public String getFormKey()
	{
		return getKeyPrefix() + "Form";
	}

	/** The action name of the form's components ("application &lt;query key&gt; &lt;value name&gt;"). */
	public String getQueryKey()
	{
		return getKeyPrefix() + "Query";
	}

	public String getTitleKey()
	{
		return getKeyPrefix() + "Title";
	}

	public String getDescriptionKey()
	{
		return getKeyPrefix() + "Description";
	}

	public String getImageKey()
	{
		return getKeyPrefix() + "Image";
	}
}
