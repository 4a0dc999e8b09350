/*
 * An exception type that carries the Duid of the data concerned.
 */
package qnext.external.services.common.data.wrapper;

import qnext.external.services.common.data.Duid;

public class DataWrapper extends DataException {
	protected Duid data; 

	public DataWrapper(Duid data) {
		this.data = data;
	}
}
