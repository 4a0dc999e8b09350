/*
 * Drives a skinned form that either registers a new account or edits the profile of the logged-on
 * account, depending on the constructor flag. initialize binds every widget by its template id and
 * records in formValid whether all were found; initialize and show then call loadExistingAccount,
 * which in edit mode fetches the profile once through a user search and fills the form.
 * parseAction handles the button codes: validateUser checks the name and passwords before moving
 * to the second page, create starts a SubmitThread, and cancel leaves the form. The thread either
 * updates the current account, or registers a new one, logs on briefly to upload the profile built
 * by buildAccountData, and may then log the user on through the LOGON pane. The submitting flag
 * and the disabled create button keep a second submit from starting while one runs.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import qnext.common.AccountInfo;
import qnext.common.SearchCriteria;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;

public class AccountCreatePane extends DefaultControlPaneBridge
{
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MIN_USERNAME_LENGTH = 3;
    private static final int MAX_PASSWORD_LENGTH = 32;
    private static final int MAX_FIELD_LENGTH = 32;
    /**
     * Server connection used for the string table, the account manager, the server layer and
     * config writes; every user-facing message is looked up through its string table.
     */
    private QNextServer session = null;
    private InstanceTextField usernameField = null;
    private InstancePassword password1Field = null;
    private InstancePassword password2Field = null;
    private InstanceTextField emailField = null;
    private InstanceTextField firstNameField = null;
    private InstanceTextField middleNameField = null;
    private InstanceTextField lastNameField = null;
    private InstanceComboBox genderCombo = null;
    private InstanceTextField dayField = null;
    private InstanceComboBox monthCombo = null;
    private InstanceTextField yearField = null;
    private InstanceTextField addressField = null;
    private InstanceTextField cityField = null;
    private InstanceTextField countryField = null;
    private InstanceTextField stateField = null;
    private InstanceTextField postalCodeField = null;
    private InstanceTextField homePhoneField = null;
    private InstanceTextField businessPhoneField = null;
    private InstanceTextField cellPhoneField = null;
    private InstanceTextField faxField = null;
    private InstanceCheckBox shareEmailCheck = null;
    private SkinControlPanel controlPane = null;
    private InstanceButton createButton = null;
    /**
     * Set in parseAction before the thread starts and cleared only by the thread's finally block,
     * so a create action that arrives while it is true is ignored.
     */
    private boolean submitting = false;
    /**
     * True when the pane edits the current account; it picks the EDIT_ pages over the CREATE_
     * pages and the update branch over the register branch.
     */
    private boolean editMode = false;
    /**
     * Becomes true once a profile fetch succeeds so repeated loadExistingAccount calls do not
     * fetch again; show and every edit submit reset it to force a fresh fetch.
     */
    private boolean dataLoaded = false;
    /**
     * True only when every form widget was found; loadExistingAccount does nothing while it is
     * false, because fillFields dereferences every field.
     */
    private boolean formValid = false;

    /**
     * The status argument becomes editMode: true edits the logged-on account, false registers a
     * new one.
     */
    public AccountCreatePane(QNextServer session,
                             boolean status)
    {
        this.session = session;
        this.editMode = status;
    }

    /**
     * Each widget is found by a "CREATE_ACCOUNT.<name>" id in the template; the return value tells
     * the caller whether the whole form could be bound.
     */
    public boolean initialize(SkinControlPanel control,
                              FrameTemplate template)
    {
        controlPane = control;
        usernameField = (InstanceTextField)
            control.findComponent(template,
                                  "CREATE_ACCOUNT.username",
                                  InstanceTextField.class);
        password1Field = (InstancePassword)
            control.findComponent(template,
                                  "CREATE_ACCOUNT.password1",
                                  InstancePassword.class);
        password2Field = (InstancePassword)
            control.findComponent(template,
                                  "CREATE_ACCOUNT.password2",
                                  InstancePassword.class);
        createButton =
            (InstanceButton)control.findComponent(template,
                                                  "CREATE_ACCOUNT.create",
                                                  InstanceButton.class);
        emailField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.email",
                                                     InstanceTextField.class);
        firstNameField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.firstname",
                                                     InstanceTextField.class);
        middleNameField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.middlename",
                                                     InstanceTextField.class);
        lastNameField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.lastname",
                                                     InstanceTextField.class);
        genderCombo =
            (InstanceComboBox)control.findComponent(template,
                                                    "CREATE_ACCOUNT.gender",
                                                    InstanceComboBox.class);
        dayField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.day",
                                                     InstanceTextField.class);
        monthCombo =
            (InstanceComboBox)control.findComponent(template,
                                                    "CREATE_ACCOUNT.month",
                                                    InstanceComboBox.class);
        yearField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.year",
                                                     InstanceTextField.class);
        addressField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.address",
                                                     InstanceTextField.class);
        cityField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.city",
                                                     InstanceTextField.class);
        countryField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.country",
                                                     InstanceTextField.class);
        stateField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.state",
                                                     InstanceTextField.class);
        postalCodeField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.code",
                                                     InstanceTextField.class);
        homePhoneField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.home",
                                                     InstanceTextField.class);
        businessPhoneField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.business",
                                                     InstanceTextField.class);
        cellPhoneField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.cell",
                                                     InstanceTextField.class);
        faxField =
            (InstanceTextField)control.findComponent(template,
                                                     "CREATE_ACCOUNT.fax",
                                                     InstanceTextField.class);
        shareEmailCheck =
            (InstanceCheckBox)control.findComponent(template,
                                                    "CREATE_ACCOUNT.shareemail",
                                                    InstanceCheckBox.class);
        // A single widget that could not be found makes this false, which stops later profile
        // loading.
        formValid =
            (usernameField != null) && (password1Field != null) &&
            (password2Field != null) && (emailField != null) && (firstNameField != null) &&
            (middleNameField != null) && (lastNameField != null) &&
            (genderCombo != null) && (dayField != null) && (monthCombo != null) &&
            (yearField != null) && (addressField != null) &&
            (cityField != null) && (countryField != null) &&
            (stateField != null) && (postalCodeField != null) &&
            (homePhoneField != null) && (businessPhoneField != null) &&
            (cellPhoneField != null) && (faxField != null) && (shareEmailCheck != null);
        // In create mode this call returns at once; in edit mode it fills the form as soon as the
        // widgets are bound.
        loadExistingAccount();
        return formValid;
    }

    // Returns an error message, or null when the user name and passwords are acceptable.
    private String validateInput()
    {
        String name = usernameField.getText();
        String password = new String(password1Field.getPassword());
        String password2 = new String(password2Field.getPassword());
        // Checks run in a fixed order and the first failure wins: name length 3 to 32, forbidden
        // characters in the name, password length 6 to 32, forbidden characters in the password,
        // the same two checks on the confirmation, then equality, then name against password. For
        // example, a name "ab" returns the name-length message even if the passwords are also bad.
        if ((name.length() >= 3) && (name.length() <= 32))
        {
            // The name may not contain a single quote, a double quote or a percent sign; spaces
            // are allowed here, unlike in the passwords.
            if ((name.indexOf('\'') < 0) && (name.indexOf('\"') < 0) &&
                (name.indexOf('%') < 0))
            {
                if ((password.length() >= 6) && (password.length() <= 32))
                {
                    if ((password.indexOf('\'') < 0) && (password.indexOf('\"') < 0) &&
                        (password.indexOf(' ') < 0))
                    {
                        if ((password2.length() >= 6) && (password2.length() <= 32))
                        {
                            if ((password2.indexOf('\'') < 0) && (password2.indexOf('\"') < 0) &&
                                (password2.indexOf(' ') < 0))
                            {
                                // Equality is checked only after both entries passed their own
                                // length and character checks.
                                if (!password.equals(password2))
                                {
                                    return session.stringTable.findStringTableEntry("controlpanel.newacct.Password_and_Confirmation");
                                }
                                else
                                {
                                    // The comparison is case-sensitive, so the name "Alice" with
                                    // the password "alice" passes.
                                    if (name.equals(password))
                                    {
                                        return session.stringTable.findStringTableEntry("controlpanel.newacct.Password_must_differ");
                                    }
                                    else
                                    {
                                        return null;
                                    }
                                }
                            }
                            else
                            {
                                return session.stringTable.findStringTableEntry("controlpanel.newacct.Confirm_contains");
                            }
                        }
                        else
                        {
                            // Length messages carry two placeholders: %1 is replaced by the
                            // minimum and %2 by the maximum, here 6 and 32.
                            return Toolbox.replaceAll((Toolbox.
                                                       replaceAll(session.stringTable.
                                                                  findStringTableEntry("controlpanel.newacct.Confirm_length"),
                                                                  "%1",
                                                                  Integer.toString(6))),
                                                      "%2",
                                                      Integer.toString(32));
                        }
                    }
                    else
                    {
                        return session.stringTable.findStringTableEntry("controlpanel.newacct.Password_contains");
                    }
                }
                else
                {
                    return Toolbox.replaceAll((Toolbox.
                                               replaceAll(session.stringTable.
                                                          findStringTableEntry("controlpanel.newacct.Password_length"),
                                                          "%1",
                                                          Integer.toString(6))),
                                              "%2",
                                              Integer.toString(32));
                }
            }
            else
            {
                return session.stringTable.findStringTableEntry("controlpanel.newacct.Username_contains");
            }
        }
        else
        {
            return Toolbox.replaceAll((Toolbox.
                                       replaceAll(session.stringTable.
                                                  findStringTableEntry("controlpanel.newacct.Username_length"),
                                                  "%1",
                                                  Integer.toString(3))),
                                      "%2",
                                      Integer.toString(32));
        }
    }

    public void parseAction(InstanceQuery source,
                            String[] code,
                            int count)
    {
        // Only the third token of the action code is inspected, compared without regard to case;
        // codes with two or fewer tokens do nothing.
        if (count > 2)
        {
            if (code[2].equalsIgnoreCase("create"))
            {
                // A create that arrives while a submit is still running is dropped.
                if (!this.submitting)
                {
                    this.submitting = true;
                    // The button is disabled before the thread starts and is only re-enabled from
                    // the thread's finally block.
                    createButton.setEnabled(false);
                    (new SubmitThread()).start();
                }
            }
            else if (code[2].equalsIgnoreCase("validateUser"))
            {
                // validateUser submits nothing; on success it moves to the second page of the
                // form, otherwise it shows the error as a timed status.
                String message = validateInput();
                if (message == null)
                {
                    if (this.editMode)
                    {
                        controlPane.activateRequest("EDIT_ACCOUNT_2");
                    }
                    else
                    {
                        controlPane.activateRequest("CREATE_ACCOUNT_2");
                    }
                }
                else
                {
                    controlPane.getStatusControl().setTimedStatus(2,
                                                                  message);
                }
            }
            else if (code[2].equalsIgnoreCase("cancel"))
            {
                // Cancel hides the panel for a logged-on user and otherwise returns to the LOGON
                // page.
                if (session.getAccountManager().isLoggedOn())
                {
                    controlPane.setVisible(false);
                }
                else
                {
                    controlPane.activateRequest("LOGON");
                }
            }
        }
    }

    public InstanceQuery getInitialFocus()
    {
        return usernameField;
    }

    /**
     * Releases the modal hold on the panel; the null check covers a hide before initialize has
     * bound the panel.
     */
    public void hide()
    {
        if (controlPane != null)
        {
            controlPane.releaseModal();
        }
    }

    public void show()
    {
        // Clearing the flag makes every show fetch the profile again in edit mode, so the form
        // reflects server data rather than earlier unsaved edits.
        dataLoaded = false;
        loadExistingAccount();
    }

    /**
     * Returns the first length characters when the text is longer, otherwise the text itself; for
     * example a 70-character city with a limit of 64 keeps its first 64 characters.
     */
    private String truncate(String field,
                             int length)
    {
        if (field.length() <= length)
        {
            return field;
        }
        else
        {
            return field.substring(0, length);
        }
    }

    // In edit mode, fetches the logged-on account's details from the server once and fills the form.
    public void loadExistingAccount()
    {
        if (this.editMode && !this.dataLoaded && this.formValid)
        {
            // When not logged on the method leaves dataLoaded false, so a later call tries again.
            if (!session.getAccountManager().isLoggedOn())
            {
                return;
            }
            Account account = session.getAccountManager().getCurrentAccount();
            SearchCriteria[] criteria = new SearchCriteria[1];
            // The search criterion is built from the account's numeric id turned into a string.
            criteria[0] =
                new SearchCriteria(Integer.toString(account.getId()),
                                   1, 1, 1);
            AccountInfo[] result = null;
            QNextServerLayer.ServerResponse resp =
                session.serverLayer.userSearch(criteria);
            // Status 1 counts as success; any other status leaves result null and the form
            // untouched.
            if (resp.getStatus() == 1)
            {
                result = (AccountInfo[])resp.getData();
            }
            if (result == null)
            {
                return;
            }
            // Anything other than exactly one match leaves the form as it is and dataLoaded false,
            // so the next call retries.
            if (result.length != 1)
            {
                return;
            }
            this.dataLoaded = true;
            fillFields(account, result[0]);
            return;
        }
    }

    /**
     * Both password fields are filled from the password stored in the local account object, not
     * from the server record.
     */
    private void fillFields(Account account,
                            AccountInfo info)
    {
        usernameField.setText(info.getUsername());
        password1Field.setText(account.getPassword());
        password2Field.setText(account.getPassword());
        firstNameField.setText(info.getFirstName());
        middleNameField.setText(info.getMiddleName());
        lastNameField.setText(info.getLastName());
        emailField.setText(info.getEmail());
        int day = 0;
        int month = 0;
        int year = 0;
        int gender = 0;
        try
        {
            // A gender that does not parse stays 0; parsed values are clamped to 0 to 2, so "5"
            // selects item 2 and "-1" selects item 0.
            gender = Math.min(Math.max(Integer.parseInt(info.getGender()), 0), 2);
        }
        catch (Exception e)
        {
        }
        genderCombo.setFrameItemSelected(gender);
        try
        {
            // The birth date is read by fixed positions, characters 0 to 3, 5 to 6 and 8 to 9, so
            // "1980.04.07" gives year 1980, month 4, day 7. A parse failure stops at that part and
            // leaves it and later parts at 0.
            year = Integer.parseInt(info.getBirthDate().substring(0, 4));
            month = Integer.parseInt(info.getBirthDate().substring(5, 7));
            day = Integer.parseInt(info.getBirthDate().substring(8, 10));
        }
        catch (Exception e)
        {
        }
        // The year is clamped between 1899 and the current year (Calendar field 1 is the year), so
        // a missing year of 0 becomes 1899 and is then shown as an empty field.
        year = Math.min(Math.max(1899, year),
                        Calendar.getInstance().get(1));
        month = Math.min(Math.max(0, month), 12);
        day = Math.min(Math.max(0, day), 31);
        if (year == 1899)
        {
            this.yearField.setText("");
        }
        else
        {
            this.yearField.setText(Integer.toString(year));
        }
        // The clamped month, 0 to 12, is used directly as the combo box's selected index.
        this.monthCombo.setFrameItemSelected(month);
        // A day of 0, whether missing or clamped up from a negative value, is shown as an empty
        // field.
        if (day == 0)
        {
            this.dayField.setText("");
        }
        else
        {
            this.dayField.setText(Integer.toString(day));
        }
        countryField.setText(info.getCountry());
        cityField.setText(info.getCity());
        stateField.setText(info.getState());
        addressField.setText(info.getAddress());
        postalCodeField.setText(info.getPostalCode());
        homePhoneField.setText(info.getHomePhone());
        businessPhoneField.setText(info.getBusinessPhone());
        faxField.setText(info.getFax());
        cellPhoneField.setText(info.getCellPhone());
        // The box is ticked when the stored flag is "0", matching buildAccountData, which sends
        // "0" when it is ticked.
        shareEmailCheck.setSelected(info.getShareEmail().equals("0"));
    }

    /**
     * Builds the 18 fields in the order the server update expects: name, password, first, last and
     * middle name, email, gender, birth date, country, city, state, address, postal code, home,
     * business, fax and cell phone, share flag. Text fields are cut to 50, 64, 255 or 32
     * characters depending on the field.
     */
    private String[] buildAccountData(Account account,
                                      String password1)
    {
        String[] data = new String[18];
        data[0] = truncate(usernameField.getText(), 50);
        data[1] = password1;
        data[2] = truncate(firstNameField.getText(), 64);
        data[3] = truncate(lastNameField.getText(), 64);
        data[4] = truncate(middleNameField.getText(), 64);
        data[5] = truncate(emailField.getText(), 255);
        data[6] = "";
        // Gender is sent only when the selected item carries a positive value; item value 0 or a
        // non-FrameItem selection sends an empty string.
        if (genderCombo.getSelectedItem() instanceof FrameItem)
        {
            FrameItem item = (FrameItem)genderCombo.getSelectedItem();
            if (item.getValue() > 0)
            {
                data[6] = Integer.toString(item.getValue());
            }
        }
        int year = 0;
        int month = 0;
        int day = 0;
        // A year that does not parse, such as an empty field, stays 0.
        try
        {
            year = Integer.parseInt(yearField.getText());
        }
        catch (Exception exception)
        {
        }
        if (monthCombo.getSelectedItem() instanceof FrameItem)
        {
            month = ((FrameItem)monthCombo.getSelectedItem()).getValue();
        }
        try
        {
            day = Integer.parseInt(dayField.getText());
        }
        catch (Exception exception)
        {
        }
        int current_year = Calendar.getInstance().get(1);
        // Each date part is checked on its own: a year outside 1900 to the current year, a month
        // outside 0 to 12 or a day outside 0 to 31 becomes 0.
        if ((year < 1900) || (year > current_year))
        {
            year = 0;
        }
        if ((month < 0) || (month > 12))
        {
            month = 0;
        }
        if ((day < 0) || (day > 31))
        {
            day = 0;
        }
        // Parts are zero-padded, so year 1980, month 4, day 7 becomes "1980.04.07"; a partial date
        // such as year 0, month 4, day 0 is sent as "0000.04.00".
        java.text.DecimalFormat df = new java.text.DecimalFormat("00");
        String dayStr = df.format(day);
        String monthStr = df.format(month);
        df = new java.text.DecimalFormat("0000");
        String yearStr = df.format(year);
        String dob = yearStr + "." + monthStr + "." + dayStr;
        // Only a date with all three parts zero is sent as an empty string.
        if (dob.equals("0000.00.00"))
        {
            data[7] = "";
        }
        else
        {
            data[7] = yearStr + "." + monthStr + "." + dayStr;
        }
        data[8] = truncate(countryField.getText(), 64);
        data[9] = truncate(cityField.getText(), 64);
        data[10] = truncate(stateField.getText(), 64);
        data[11] = truncate(addressField.getText(), 255);
        data[12] = truncate(postalCodeField.getText(), 32);
        data[13] = truncate(homePhoneField.getText(), 64);
        data[14] = truncate(businessPhoneField.getText(), 64);
        data[15] = truncate(faxField.getText(), 64);
        data[16] = truncate(cellPhoneField.getText(), 64);
        // The share flag defaults to "1" and becomes "0" when the box is ticked.
        data[17] = "1";
        if (shareEmailCheck.isSelected())
        {
            data[17] = "0";
        }
        // The dump is printed only when the "account" debug category is enabled in the session.
        if (session.isDebugEnabled("account"))
        {
            for (int i = 0; i < data.length; i++)
            {
                // The password (index 1) is masked in the debug output.
                System.out.println("update " + i + " = '" + (i == 1 ? "****" : data[i]) + "'");
            }
        }
        return data;
    }

    // Logs on with the new account to upload its profile details, then logs off again.
    private boolean updateAccountAfterLogin(Account account,
                                            String password)
    {
        // Logs on with the new account's id and password, the session's client info, an empty list
        // and the configured login mode.
        QNextServerLayer.ServerResponse resp =
            session.serverLayer.accountLogin(account.getId(),
                                             password, session.getClientInfo(),
                                             new ArrayList(), session.getLoginSettings().getMode());
        // The data is cast before the status is checked, but info is dereferenced only after
        // status 1 has been seen.
        QNextServerLayer.ZoneInfo info =
            (QNextServerLayer.ZoneInfo)resp.getData();
        boolean result = resp.getStatus() == 1;
        if (result)
        {
            // A login counts only when the returned zone id and zone type are both positive.
            result = (info.zoneId > 0) && (info.type > 0);
        }
        if (result)
        {
            String[] data = buildAccountData(account, password);
            // The profile update is sent under the zone id and type that this login returned.
            resp = session.serverLayer.accountUpdate(account.getId(),
                                                     info.zoneId, info.type, data);
            if (resp.getStatus() == 1)
            {
                result = ((Boolean)resp.getData()).booleanValue();
            }
            else
            {
                result = false;
            }
            // Once login succeeded the account is always logged off again, whether or not the
            // update worked.
            session.serverLayer.accountLogout(account.getId(),
                                              info.zoneId, info.type);
        }
        // True only when login and update both succeeded; the create path goes on whatever this
        // returns.
        return result;
    }

    /**
     * Runs the submit off the caller's thread so the server round trips do not block the form.
     * parseAction sets submitting and disables the create button before starting it, and the
     * finally block always undoes both on the event thread, even after the early returns or an
     * exception, so further clicks are ignored until this submit ends.
     */
    private class SubmitThread extends Thread
    {
        public void run()
        {
            String password;
            try
            {
                // The passwords are read again at submit time, since the fields may have changed
                // after validateUser ran.
                password = new String(password1Field.getPassword());
                String password2 = new String(password2Field.getPassword());
                if (password.compareTo(password2) != 0)
                {
                    // On a mismatch the user is sent back to the first page of the form with the
                    // mismatch message.
                    if (editMode)
                    {
                        controlPane.activateRequest("EDIT_ACCOUNT");
                    }
                    else
                    {
                        controlPane.activateRequest("CREATE_ACCOUNT");
                    }
                    controlPane.getStatusControl().setTimedStatus(2,
                                                                  session.stringTable.findStringTableEntry("controlpanel.newacct.Password_and_Confirmation"));
                    return;
                }
                String name = usernameField.getText();
                if (editMode)
                {
                    // The update goes out under the zone id and type already stored on the
                    // logged-on account, so no extra login is needed.
                    Account account = session.getAccountManager().getCurrentAccount();
                    controlPane.getStatusControl().setStatus(session.stringTable.findStringTableEntry("controlpanel.newacct.Updating_account_user"));
                    String[] data = buildAccountData(account, password);
                    QNextServerLayer.ServerResponse resp = session.serverLayer.accountUpdate(account.getId(), account.getZoneId(), account.getZoneType(), data);
                    boolean result = false;
                    if (resp.getStatus() == 1)
                    {
                        result = ((Boolean)resp.getData()).booleanValue();
                    }
                    if (result)
                    {
                        // The locally stored password is replaced only after the server accepted
                        // the update, so later logons keep using a working password.
                        account.setPassword(password);
                    }
                    controlPane.getStatusControl().setStatus(session.stringTable.findStringTableEntry("controlpanel.newacct.Syncronizing"));
                    // The form is reloaded from the server after every edit submit, so on failure
                    // it shows the stored values again.
                    dataLoaded = false;
                    loadExistingAccount();
                    if (!result)
                    {
                        // On failure the server's own message is shown and the user returns to the
                        // edit page.
                        controlPane.getStatusControl().setTimedStatus(2,
                                                                      resp.getMessage());
                        controlPane.activateRequest("EDIT_ACCOUNT");
                    }
                    else
                    {
                        // Config is written only after a successful update.
                        session.writeConfig();
                        // The stored name is compared with the truncated name that was sent, so a
                        // 60-character entry is compared after being cut to 50 characters.
                        boolean loginNameUpdated = !account.getName().equals(data[0]);
                        if (loginNameUpdated)
                        {
                            account.setName(data[0]);
                            // After a rename the host node's presence is refreshed and pushed as a
                            // contact update; the account's own entry in its contact list, when
                            // present, is renamed and the list and status bar are redrawn.
                            ClientTreeNode localNode = session.getHostNode();
                            localNode.presence.update(true, true);
                            session.updateContact(localNode);
                            int id = account.getId();
                            ClientTreeNode node = account.getContactList().findFirstNode(id);
                            if (node != null)
                            {
                                node.setName(account.getName());
                                session.refreshContact(node);
                                session.getContactListView().repaint();
                                session.statusBar.updateStatus();
                            }
                        }
                        String msg = session.stringTable.findStringTableEntry("controlpanel.newacct.Update");
                        msg = Toolbox.replaceAll(msg, "%1", account.getName());
                        msg = Toolbox.replaceAll(msg, "%2",
                                                 Integer.toString(
                                                                  account.getId()));
                        controlPane.getStatusControl().setStatus(msg);
                        controlPane.activateRequest("SPLASH");
                    }
                    return;
                }
                controlPane.getStatusControl().setStatus(session.stringTable.findStringTableEntry("controlpanel.newacct.Registering_account"));
                QNextServerLayer.ServerResponse resp =
                    session.serverLayer.accountRegister(name, password);
                // The id is cast before the status is checked but is dereferenced only when the
                // status is 1.
                Integer id = (Integer)resp.getData();
                boolean result = resp.getStatus() == 1;
                if (result)
                {
                    // Registration counts only when the server returns a positive id.
                    result = id.intValue() > 0;
                }
                if (result)
                {
                    String msg;
                    // The new account is added to the manager before its name and id are set.
                    Account account = new Account(session.getAccountManager());
                    session.getAccountManager().addAccount(account);
                    account.setName(name);
                    account.setId(id);
                    // Both password fields are cleared once registration succeeded.
                    password1Field.setText("");
                    password2Field.setText("");
                    // The LOGON pane may not be present, so each use of it below is guarded
                    // against null.
                    LogonBridge logon = (LogonBridge)
                        controlPane.findControlPaneBridge("LOGON");
                    if (logon != null)
                    {
                        logon.refreshAccounts(account);
                    }
                    session.accountsChanged();
                    controlPane.getStatusControl().setStatus(session.stringTable.findStringTableEntry("controlpanel.newacct.Updating_new_account"));
                    // The profile fields entered on the form are uploaded through a temporary
                    // login under the new account.
                    updateAccountAfterLogin(account,
                                            password);
                    // When the panel's accessible state is 4, the new account is logged on at once
                    // through the LOGON pane.
                    if (controlPane.getAccessibleState() == 4)
                    {
                        if (logon != null)
                        {
                            msg = session.stringTable.findStringTableEntry("controlpanel.newacct.Logging");
                            msg = Toolbox.replaceAll(msg, "%1",
                                                     account.getName());
                            msg =
                                Toolbox.replaceAll(msg, "%2",
                                                   Integer.toString(
                                                                    account.getId()));
                            controlPane.getStatusControl().setStatus(msg);
                            // A successful logon marks the pane as logged on, clears its status,
                            // marks the password as not saved, hides this form and returns without
                            // the Account_added message.
                            if (logon.logon(account, password))
                            {
                                logon.setLoggedOn(true);
                                logon.showStatus("", false);
                                account.setPasswordSaved(false);
                                hide();
                                return;
                            }
                        }
                        // If the logon failed or there is no LOGON pane, the user is sent to the
                        // LOGON page and the Account_added message is still shown.
                        controlPane.activateRequest("LOGON");
                    }
                    // %1 is replaced by the account name and %2 by its numeric id.
                    msg = session.stringTable.findStringTableEntry("controlpanel.newacct.Account_added");
                    msg = Toolbox.replaceAll(msg, "%1", account.getName());
                    msg = Toolbox.replaceAll(msg, "%2",
                                             Integer.toString(account.getId()));
                    controlPane.getStatusControl().setStatus(msg);
                }
                else
                {
                    // On failure the form goes back to its first page, the running status is
                    // cleared and the server's message is shown as a timed status.
                    controlPane.activateRequest("CREATE_ACCOUNT");
                    controlPane.getStatusControl().setStatus("");
                    controlPane.getStatusControl().setTimedStatus(2,
                                                                  resp.getMessage());
                }
            }
            finally
            {
                // The reset runs on every exit path, including the early returns and exceptions,
                // and is posted through invokeLater so the button changes on the event thread.
                Toolbox.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        createButton.setEnabled(true);
                        submitting = false;
                    }
                });
            }
        }
    }
}
