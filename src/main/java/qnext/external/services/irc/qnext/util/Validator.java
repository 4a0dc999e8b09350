package qnext.external.services.irc.qnext.util;

/**
 * Checks of the server settings the user types.
 */
public class Validator {

	/** A port number from 1 to 65535. */
	public static boolean isValidPort(String port) {
		try {
			int value = Integer.parseInt(port.trim());
			return value > 0 && value <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A host name (labels of letters, digits and '-', split by dots) or a dotted IPv4 address. */
	public static boolean isValidAddress(String address) {
		if (address == null || address.length() == 0 || address.length() > 253) {
			return false;
		}
		if (address.matches("[0-9.]+")) {
			String[] parts = address.split("\\.", -1);
			if (parts.length != 4) {
				return false;
			}
			for (int i = 0; i < 4; i++) {
				if (parts[i].length() == 0 || parts[i].length() > 3 || Integer.parseInt(parts[i]) > 255) {
					return false;
				}
			}
			return true;
		}
		return address.matches("([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");
	}
}
