package qnext.external.services.games.go.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A message of the Go protocol: a command (field 0) and its arguments, each sent as text.
 */
public class Message implements Serializable {

	private final List fields = new ArrayList();

	/** The fields of a collection or array in order, or a single field. */
	public Message(Object payload) {
		if (payload instanceof Collection) {
			fields.addAll((Collection) payload);
		} else if (payload instanceof Object[]) {
			fields.addAll(Arrays.asList((Object[]) payload));
		} else {
			fields.add(payload);
		}
	}

	public int size() {
		return fields.size();
	}

	/** The text of field index. */
	public String get(int index) {
		return String.valueOf(fields.get(index));
	}

	public String getString(int index) {
		return get(index);
	}

	@Override
	public String toString() {
		return "Message" + fields;
	}
}
