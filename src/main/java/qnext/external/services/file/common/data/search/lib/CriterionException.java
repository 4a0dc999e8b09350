package qnext.external.services.file.common.data.search.lib;

/**
 * A search criterion that cannot be made, such as one with an unknown operator.
 */
public class CriterionException extends Exception {

	public CriterionException(String message) {
		super(message);
	}
}
