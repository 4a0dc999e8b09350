package qnext.external.services.file.common.data.search;

import java.io.Serializable;

import qnext.external.services.file.common.data.search.lib.CriterionException;

/**
 * One term of a search of the shared files: a property of the items (such as "name"), an operator
 * ("contains", "equals", "startsWith" or "endsWith", ignoring case) and the value to look for.
 */
public class SearchCriterion implements Serializable {

	private static final String[] OPERATORS = { "contains", "equals", "startsWith", "endsWith" };

	private final String property;
	private final String operator;
	private final String value;

	public SearchCriterion(String property, String operator, String value) throws CriterionException {
		boolean known = false;
		for (int i = 0; i < OPERATORS.length; i++) {
			known |= OPERATORS[i].equals(operator);
		}
		if (!known) {
			throw new CriterionException("Unknown operator " + operator);
		}
		if (null == property || null == value) {
			throw new CriterionException("A criterion needs a property and a value");
		}
		this.property = property;
		this.operator = operator;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	/** True when the item's value of the property meets this term. */
	public boolean matches(Object propertyValue) {
		if (null == propertyValue) {
			return false;
		}
		String text = propertyValue.toString().toLowerCase();
		String wanted = value.toLowerCase();
		if ("contains".equals(operator)) {
			return text.indexOf(wanted) >= 0;
		}
		if ("equals".equals(operator)) {
			return text.equals(wanted);
		}
		if ("startsWith".equals(operator)) {
			return text.startsWith(wanted);
		}
		return text.endsWith(wanted);
	}

	@Override
	public String toString() {
		return property + " " + operator + " \"" + value + "\"";
	}
}
