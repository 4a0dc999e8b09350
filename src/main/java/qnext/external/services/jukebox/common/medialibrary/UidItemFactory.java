/*
 * Creates UidItem values, sortable wrappers around a single long UID, from a raw UID, an XML
 * element's "uid" attribute or a map's "uid" entry. root returns one shared item built from
 * RootNode.ROOT_DUID, while newEmpty builds a fresh item from DuidFactory.rootDuid on every call.
 * Parsing goes through parseUid, which throws IllegalArgumentException when the UID is missing or
 * reads as -1.
 */
package qnext.external.services.jukebox.common.medialibrary;

import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidFactory;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.lib.data.resource.ResourceSource;
import qnext.external.services.lib.external.util.xml.AttributeReader;
import qnext.external.services.lib.core.SortableValue;

public class UidItemFactory extends DuidFactory implements ResourceSource {
	/**
	 * Built once at class load and returned by root, so every caller of root gets the same
	 * instance.
	 */
	private final static SortableValue defaultItem = fromData(RootNode.ROOT_DUID);

	public UidItemFactory() {
	}

	private final static SortableValue fromData(Duid uid) {
		return new UidItem(uid.longValue());
	}

	public SortableValue newEmpty() {
		return fromData(DuidFactory.rootDuid());
	}

	public SortableValue root() {
		return defaultItem;
	}

	public SortableValue fromElement(Element configElement) throws IllegalArgumentException {
		return new UidItem(configElement);
	}

	public SortableValue fromMap(Map map) throws IllegalArgumentException {
		return new UidItem(map);
	}


	public static class UidItem extends Duid implements SortableValue {
		private final static String UID_KEY = "uid";

		public UidItem(long uid) {
			super(uid);
		}

		public UidItem(Element configElement) throws IllegalArgumentException {
			super(uidFromElement(configElement));
		}

		public UidItem(Map params) throws IllegalArgumentException {
			super(uidFromMap(params));
		}

		private final static long uidFromElement(Element configElement) throws IllegalArgumentException {
			long uid = parseUid(configElement.getAttribute(UID_KEY), -1L);
			return uid;
		}

		private final static long uidFromMap(Map params) throws IllegalArgumentException {
			long uid = parseUid((String)(params.get(UID_KEY)), -1L);
			return uid;
		}

		/**
		 * The -1 default doubles as the missing marker, so an explicit "-1" UID is rejected just
		 * like a null one.
		 */
		static long parseUid(String param, long defaultVal) throws IllegalArgumentException {
			long uid = AttributeReader.readLong(param, defaultVal);
			if (null == param || -1L == uid) {
				throw new IllegalArgumentException("UID is mandatory parameter");
			}
			return uid;
		}

		/**
		 * The UID is parsed before setBits, so a missing or invalid attribute throws and leaves
		 * the current value unchanged; configure behaves the same for maps.
		 */
		public void loadFromElement(Element configElement) {
			setBits(uidFromElement(configElement));
		}

		public void configure(Map params) {
			setBits(uidFromMap(params));
		}

		public void saveToElement(Element configElement) {
			configElement.setAttribute(UID_KEY, String.valueOf(longValue()));
		}

		@Override
		public int compareTo(Object obj) throws ClassCastException {
			if (false == (obj instanceof Duid)) {
				return -1; // define default ordering
			}
			long uid = longValue();
			long otherUid = ((Duid)obj).longValue();
			return (uid < otherUid) ? -1 : (uid == otherUid) ? 0 : 1;
		}
	}
}
