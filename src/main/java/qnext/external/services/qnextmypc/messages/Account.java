package qnext.external.services.qnextmypc.messages;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;
import qnext.external.services.qnextmypc.wwwroot.applet.util.crypto.PasswordHasher;
import qnext.external.services.text.StringUtils;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * Identify the account that is allowed to view and control the remote system.
 */
public class Account implements XmlSerializable
{
    private final static int HASH_LENGTH = 16; // MD5 16 bytes
    private static final String PASSWORD_TAG = "PWD";
    private static final String EMAIL_TAG = "email";

     private final AccountName   id;                                          // The account id.
     private String      password = "";                                     // The user's password (in plain text).
     private byte[]      passwordHash = new byte[HASH_LENGTH];           // The hash code for password.
     private String        email = "";
     private SharedControl controls = new SharedControl();

     private static final boolean STRICT = false;

    /**
     * Validate the given username. The username must be 6 to 16 characters long,
     * and must pass the printable character check.
     *
     * @param username  The input username to be validated.
     * @throws InvalidNameException If the username is invalid.
     */
    public static final void validateUsername( String username ) throws InvalidNameException
    {
        if (null == username)
        {
            throw new InvalidNameException( MyPCResource.getString( 21 ) );
        }

        boolean isValid = (username.length() >= 6) && (username.length() <= 16);
        if (!isValid)
        {
            throw new InvalidNameException( MyPCResource.getString( 26 ) );
        }

        if (false == AccountManager.isPrintable( username ))
        {
            throw new InvalidNameException( MyPCResource.getString( 29 ) );
        }
    }

    /**
     * Validate a user's input PIN. A PIN must be 6 to 16 printable characters long.
     *
     * @param pin   The PIN to validate.
     * @throws InvalidNameException If the PIN is invalid.
     */
    public static final void validatePassword( String pin ) throws InvalidNameException
    {
        if (null == pin)
        {
            throw new InvalidNameException( MyPCResource.getString( 27 ) );
        }

        boolean isValid = (pin.length() >= 6) && (pin.length() <= 16);
        if (!isValid)
        {
            throw new InvalidNameException( MyPCResource.getString( 24 ) );
        }

        if (false == AccountManager.isPrintable( pin ))
        {
            throw new InvalidNameException( MyPCResource.getString( 28 ) );
        }
    }

    /**
     * Validate a user's input PIN, and its equality with a given confirmation string.
     *
     * @param pin   The PIN to validate.
     * @param confirm   The confirmation string to test for with the given PIN.
     * @throws InvalidNameException  If the PIN is invalid
     */
    public static final void validatePasswordConfirm( String pin, String confirm ) throws InvalidNameException
    {
        validatePassword( pin );                // Validate the input PIN.

        if (false == pin.equals( confirm ))     // And then its confirmation string.
        {
            throw new InvalidNameException( MyPCResource.getString( 25 ) );
        }
    }

    /**
     * Copy another account's data into a new account with (possible) name, control and email modifications.
     *
     * @param template  The account to clone.
     * @param name  The new name to give this copy (optional to reuse the template's name).
     * @param control   The new control/access rights (optional to reuse the template's control).
     * @param email The new email to associate this copy with (optional to reuse the template's email).
     * @param sharedItems   The shared application/windows for this copy (optional to reuse the template's items).
     * @return  The copied Account object.
     */
    public static final Account copyOf( Account template,
                                        String name,
                                        ControlRights control,
                                        String email,
                                        List sharedItems ) throws InvalidNameException
    {
        if (null == template)
        {
            throw new IllegalArgumentException( "Cannot copy from null account" );
        }

        if (null == name)
        {
            name = template.getAccountId().getName();
        }
        if (null == control)
        {
            control = template.getControlRights();
        }
        if (null == email)
        {
            email = template.getEmail();
        }
         if (null == sharedItems)
        {
            sharedItems = template.getSharedItems();
        }

        Account result = null;

        String pwd = template.password;
        if (null == pwd || "".equals( pwd ))
        {
            byte[] hash = template.getPasswordHash();
            result = new Account( name, hash, control, email, sharedItems );
        }
        else
        {
            result = new Account( name, template.password, template.password, control, email, sharedItems );
        }

        return result;
    }

    /**
     * Compare two MD5 hashes.
     *
     * @param hash1 The first hash.
     * @param hash2 The second hash.
     * @return  True if both hashes hold the same bytes.
     */
    public static boolean sameHash( byte[] hash1, byte[] hash2 )
    {
        if (null == hash1 || null == hash2)
        {
            throw new IllegalArgumentException( "Cannot compare with null arrays!" );
        }

        if (hash1.length != HASH_LENGTH  || hash2.length != HASH_LENGTH)
        {
            throw new IllegalArgumentException( "One of hte arrays is not an MD5 hash!" );
        }

        if (hash1 == hash2)
        {
            return true;
        }

        for (int ii = 0; ii < HASH_LENGTH; ++ii)
        {
            if (hash1[ii] != hash2[ii])
            {
                return false;
            }
        }

        return true;
    }

    Account( AccountName name, Element node ) throws InvalidNameException
    {
        validateUsername( name.getName() );
        this.id = name;
        this.load( node );
    }

    /**
     * Constructor.
     *
     * @param name  The account id.
     * @param hash  The password hash.
     * @param control   The control rights of this account.
     * @param email The user's email.
     */
    public Account( AccountName name, byte[] hash, ControlRights control, String email ) throws InvalidNameException
    {
        validateUsername( name.getName() );

        this.id = name;
        this.email = email;
        this.storePasswordHash( hash );
        this.controls.setControlRights( control );
    }

    public Account( String name, byte[] hash, ControlRights control, String email ) throws InvalidNameException
    {
        this( new AccountName( name ), hash, control, email );
    }

    /**
     * Constructor.
     *
     * @param name  The account id.
     * @param passwordStr   The password (in plain text).
     * @param confirm   The confirmed password (which must be identical to the password).
     * @param control   The control rights of this account.
     * @param email The user's email.
     */
    public Account( String name, String passwordStr, String confirm, ControlRights control, String email ) throws InvalidNameException
    {
        this( name, PasswordHasher.hash( passwordStr ), control, email );

        validatePasswordConfirm( passwordStr, confirm );    // validate the input password

        this.password = passwordStr;
    }

    /**
     * Constructor.
     *
     * @param name  The account id.
     * @param passwordStr   The password (in plain text).
     * @param confirm   The confirmed password (which must be identical to the password).
     * @param control   The control rights of this account.
     * @param email The user's email.
     * @param selected  The shared items of this account.
     */
    public Account( String name, String passwordStr, String confirm, ControlRights control, String email, List selected ) throws InvalidNameException
    {
        this( name, passwordStr, confirm, control, email );
        controls.addAll( selected );
    }

    /**
     * Constructor.
     *
     * @param name  The account id.
     * @param hash  The password hash.
     * @param control   The control rights of this account.
     * @param email The user's email.
     * @param selected  The shared items of this account.
     */
    private Account( String name, byte[] hash, ControlRights control, String email, List selected ) throws InvalidNameException
    {
        this( name, hash, control, email );
        controls.addAll( selected );
    }

    public String getEmail()
    {
        return email;
    }

    public AccountName getAccountId()
    {
        return id;
    }

    /**
     * @return  The shared control settings of this account.
     */
    public SharedControl getControls()
    {
        return controls;
    }

    /**
     * Adds the given shared items to the existing list.
     *
     * @param list  the shared application/window list (ignored when null).
     */
	public void addSharedItems( List list )
	{
		if (null != list)
		{
			controls.addAll( list );
		}
	}

	/**
     * Gets a copy of all the shared items for this account.
     *
	 * @return  The shared applications/window list.
	 */
	public List getSharedItems()
	{
		return controls.copyItems();
	}

	/**
	 * @param item  The shared item to add.
	 */
	public void addSharedItem( SharedApplication item )
	{
		controls.addItem( item );
	}

    public void removeSharedItem( SharedApplication item )
    {
        controls.removeItem( item );
    }

	/**
	 * Removes all shared items.
	 */
	public void clearSharedItems()
	{
		controls.clear();
	}

    /**
     *
     * @param hash Store the password-hash in this object.
     * @return  Always true.
     */
    private boolean storePasswordHash( byte[] hash )
    {
        System.arraycopy( hash, 0, passwordHash, 0, hash.length < HASH_LENGTH ? hash.length : HASH_LENGTH );
        return true;
    }

    public byte[] getPasswordHash()
    {
        return passwordHash;
    }

    /**
     * Update the controls of this account.
     *
     * @param control   The new controls to apply to this account.
     */
    public void setControlRights( ControlRights control )
    {
        controls.setControlRights( control );
    }

    /**
     * @return  The current controls for this account.
     */
    public ControlRights getControlRights()
    {
        return controls.getControlRights();
    }

	/**
	 * @return  The shared items as comma separated text.
	 */
	public String getSharedItemsText()
	{
        return controls.describeItems();
	}

    /**
     * Convenience method for getting this account's username.
     *
     * @return The username of this account.
     */
    public String getUsername()
    {
        return getAccountId().getName();
    }

    /**
     * Parse the account information from the given XML node.
     *
     * @param   target  The XML node holding the Account information.
     * @throws  IllegalArgumentException If no valid password hash was found.
     */
    public void load( Element target )
    {
        this.passwordHash = null;
        this.email = "";

        controls.load( target );

        NodeList children = target.getChildNodes();
        for (int ii = 0; ii < children.getLength(); ++ii)
        {
            try
            {
                Node n = children.item( ii );
                if (n.getNodeType() == Node.ELEMENT_NODE)
                {
                    String childName = n.getNodeName();
                    if (childName.equalsIgnoreCase( PASSWORD_TAG ))
                    {
                        String pwd = XmlUtil.getText( n, null );
                        if (pwd.length() == (2 * HASH_LENGTH))
                        {
                            this.passwordHash = StringUtils.hexToBytes( pwd, HASH_LENGTH, true );
                        }
                        else
                        {
                            Debug.log( "Invalid stored password: " + pwd.length(), ErrorLevel.WARN, false );
                        }
                    }
                    else if (childName.equalsIgnoreCase( EMAIL_TAG ))
                    {
                        this.email = XmlUtil.getText( n, null );
                    }
                }
            }
            catch (RuntimeException t)
            {
                Debug.logExceptionAt( t, ErrorLevel.WARN );
            }
        }

        if (null == passwordHash)
        {
            throw new IllegalArgumentException( "Invalid parsed data: " + passwordHash );
        }
    }

    public Account copyWithItems()
    {
        SharedApplication[] apps = controls.getEnabledItems();
        if (0 == apps.length)
        {
            return null;
        }

        ControlRights controlRights = controls.getControlRights();

        Account clone = null;
        try {
            clone = new Account( id, passwordHash, controlRights, email );
        }
        catch (InvalidNameException e)
        {
            clone = null;   // The current configuration has been validated: there is nothing we can do about this problem!!
            return clone;
        }

        for (int ii = 0; ii < apps.length; ++ii)
        {
            clone.addSharedItem( apps[ii] );
        }

        return clone;
    }

    public void save( Element target )
    {
        controls.save( target );

        String base16 = StringUtils.bytesToHexString( passwordHash, 0, passwordHash.length, true );
        XmlUtil.setText( target, PASSWORD_TAG, base16 );

        XmlUtil.setText( target, EMAIL_TAG, email );
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        AccountName acctName = this.getAccountId();
        result.append( acctName );
        result.append( "; " );
        if (null != email)
        {
            result.append( " EMail: " );
            result.append( email );
            result.append( "; " );
        }
        result.append( controls.toString() );
        return result.toString();
    }

    /**
     * Test if a password is set for this account.
     *
     * @return  True if a password is set, and false otherwise.
     */
    public boolean hasPassword()
    {
        if (this.passwordHash.length < HASH_LENGTH)
        {
            return false;
        }

        // Test if the second half of the hash holds any non-zero byte.
       for (int ii = HASH_LENGTH/2; ii < passwordHash.length; ++ii)
        {
            if (passwordHash[ii] != 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Query the stored account name.
     *
     * @return  The name of this account.
     */
    public String getAccountName()
    {
        return this.id.getName();
    }

    /**
     * @param other The account to compare with.
     * @return  True if both accounts have the same id and password hash.
     */
    public final boolean matches( Account other )
    {
        AccountName that = other.getAccountId();
        if (false == this.getAccountId().equals( that ))
        {
            return false;
        }

        return Account.sameHash( this.getPasswordHash(), other.getPasswordHash() );
    }

	public void writeXml(Element target) {
		save(target);
	}

	public void readXml(Element source) {
		load(source);
	}
}
