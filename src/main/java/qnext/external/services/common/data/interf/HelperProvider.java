/*
 * Getter and setter contract for an array of BindingInfo helpers.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.presenter.BindingInfo;

public interface HelperProvider 
{
	public BindingInfo[] getHelpers();
	public void setHelpers(BindingInfo[] src);
}
