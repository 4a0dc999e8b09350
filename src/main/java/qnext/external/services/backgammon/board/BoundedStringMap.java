/*
 * Holds up to 100 string key/value pairs in two parallel arrays, where index i of keys pairs with
 * index i of values. Because put fills the first empty slot and remove closes the gap it leaves,
 * live entries stay packed at the front. getKey and getValue with indexes 0 to size()-1 therefore
 * walk them in insertion order.
 */
package qnext.external.services.backgammon.board;

public class BoundedStringMap {
public static final int MAX_SIZE = 100;
String[] values = new String[MAX_SIZE];
String[] keys = new String[MAX_SIZE];

public void clear() {
	int i;
	for (i = 0; i < MAX_SIZE; ++ i) {
		values[i] = null;
		keys[i] = null;
	}
}

// removes the entry with the matching key and closes gaps left in the list
public void remove(String key) {
	int i = 0;
	for (i = 0; i < MAX_SIZE; ++ i) {
		if (keys[i] != null) {
			if (keys[i].compareTo(key) == 0) {
				values[i] = null;
				keys[i] = null;
				break;
			}
		}
	}
	// Only one slot can have been emptied above, so one left-shifting pass closes the gap.
	for (i = 0; i < (MAX_SIZE - 1); ++ i) {
		if ( (keys[i] == null) && (keys[i + 1] != null)) {
			values[i] =  values[i + 1];
			keys[i] = keys[i + 1];
			values[i + 1] = null;
			keys[i + 1] = null;		
		}
	}
}

public String getValue(int index) {
return values[index];
}

public String getValueByKey(String key) {
// A missing or null key gives "" rather than null; with duplicate keys the first match wins.
String result = "";
	int i = 0;
	String value = "";
	for (i = 0; i < MAX_SIZE; ++ i) {
		if ((keys[i] != null) && (key != null) && (key.compareTo(keys[i]) == 0)) {
			value = values[i];
			break;
		}
	}	
    
	result = value;

	return result;
}

public String getKey(int index) {
return keys[index];
}

public int size() {
int result = 0;
int i = 0;
for (i = 0; i < MAX_SIZE; ++ i) {
	if (keys[i] != null) ++ result;
}

	return result;
}

public void put(String key, String value) {
int i = 0;
for (i = 0; i < MAX_SIZE; ++ i) {
	// Duplicate keys are stored again, and once all 100 slots hold keys the new pair is dropped
	// silently.
	if (keys[i] == null) {
		keys[i] = key;
		values[i] = value;
		break;
	}
}
}
}
