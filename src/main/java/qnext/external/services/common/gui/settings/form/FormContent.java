package qnext.external.services.common.gui.settings.form;

import qnext.external.services.common.gui.skin.QueryHandler;
import qnext.services.api.SkinAPI;

/**
 * What a form is built with: the skin and the handler of the actions of its components.
 */
public class FormContent
{
	private SkinAPI skinAPI;
	private QueryHandler queryHandler;

	public SkinAPI getSkinAPI()
	{
		return skinAPI;
	}

	public void setSkinAPI(SkinAPI skinAPI)
	{
		this.skinAPI = skinAPI;
	}

	public QueryHandler getQueryHandler()
	{
		return queryHandler;
	}

	public void setQueryHandler(QueryHandler queryHandler)
	{
		this.queryHandler = queryHandler;
	}
}
