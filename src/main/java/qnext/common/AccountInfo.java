/*
 * Holds one directory-search result as immutable strings that are set once by the constructor and
 * read back through getters, and it is Serializable so a result can be passed as an object. Some
 * fields have two getters: getBusinessPhone and getWorkPhone both return businessPhone,
 * getShareEmail and getShowEmail both return shareEmail, and getUid and getAccountName both return
 * uid.
 */
package qnext.common;

import java.io.Serializable;

/**
 * One account of a directory search (userSearch). The constructor takes the 18 fields in the
 * order of a search row of the central server.
 */
public class AccountInfo implements Serializable
{
	/**
	 * Java serialization matches a stored object to this class only while this stays 1 and the
	 * fields keep compatible names and types.
	 */
	private static final long serialVersionUID = 1L;

	private final String firstName;
	private final String lastName;
	private final String email;
	private final String homePhone;
	private final String address;
	private final String businessPhone;
	private final String fax;
	private final String city;
	private final String state;
	private final String postalCode;
	private final String cellPhone;
	private final String middleName;
	private final String country;
	private final String gender;
	private final String birthDate;
	private final String username;
	private final String shareEmail;
	private final String uid;

	/**
	 * Each argument is stored as given, with no null or format check; since every parameter is a
	 * String, swapping two of them still compiles and goes unnoticed.
	 */
	public AccountInfo(String firstName, String lastName, String email, String homePhone,
			String address, String businessPhone, String fax,
			String city, String state, String postalCode, String cellPhone,
			String middleName, String country, String gender, String birthDate,
			String username, String shareEmail, String uid)
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.homePhone = homePhone;
		this.address = address;
		this.businessPhone = businessPhone;
		this.fax = fax;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.cellPhone = cellPhone;
		this.middleName = middleName;
		this.country = country;
		this.gender = gender;
		this.birthDate = birthDate;
		this.username = username;
		this.shareEmail = shareEmail;
		this.uid = uid;
	}

	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getMiddleName() { return middleName; }
	public String getEmail() { return email; }
	public String getHomePhone() { return homePhone; }
	public String getBusinessPhone() { return businessPhone; }
	/**
	 * Another name for getBusinessPhone; both read businessPhone, so there is no separate
	 * work-phone value.
	 */
	public String getWorkPhone() { return businessPhone; }
	public String getFax() { return fax; }
	public String getCellPhone() { return cellPhone; }
	public String getAddress() { return address; }
	public String getCity() { return city; }
	public String getState() { return state; }
	public String getPostalCode() { return postalCode; }
	public String getCountry() { return country; }
	/** "0", "1" or "2", as the account form sends it. */
	public String getGender() { return gender; }
	/** "yyyy.mm.dd", or "". */
	public String getBirthDate() { return birthDate; }
	public String getUsername() { return username; }
	/** "1" where the owner lets others see the email address, "0" where not. */
	public String getShareEmail() { return shareEmail; }
	/**
	 * Another name for getShareEmail; both read the same "1" or "0" flag.
	 */
	public String getShowEmail() { return shareEmail; }
	public String getUid() { return uid; }
	/** The id that an account is added by: the uid. */
	public String getAccountName() { return uid; }
}
