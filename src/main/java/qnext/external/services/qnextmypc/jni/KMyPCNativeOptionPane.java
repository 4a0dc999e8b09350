/*
 * Shows modal message and confirmation dialogs for a native server and turns its integer constants
 * into skinned CommonDialog dialogs or plain JOptionPane dialogs. showMessageById and
 * reportErrorCode look up their text with getStringById. They then build a MessageTask, run it
 * through ComponentLayouts.invokeAndWait, and read the result the task stored. The static skinApi,
 * set by setSkinAPI, decides two things: whether resource strings are loaded, and whether the
 * skinned dialog is tried before the JOptionPane fallback. showMessage only logs, and runSelfTests
 * drives the dialog paths only when MyPCTrace.testCommonDlg is set.
 */
package qnext.external.services.qnextmypc.jni;

import com.zalrelix.common.dialog.common.CommonDialog;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.messages.MyPCResource;
import qnext.services.api.SkinAPI;

/**
 * All members are static. The OPTION_*, RESULT_* and MESSAGE_TYPE_* values overlap: for example
 * OPTION_YES_NO and MESSAGE_TYPE_ERROR are both 0, so one int can be read as either kind further
 * down.
 */
public final class KMyPCNativeOptionPane {
    /**
        Option type parameter: two options 'yes' and 'no'
     */
    public final static int OPTION_YES_NO = 0;
    /**
        Option type parameter: three  options 'yes', 'no' and  'cancel'
     */
    public final static int OPTION_YES_NO_CANCEL = 1;
    /**
        Parameter to display 'ok' and 'cancel' options
     */
    public final static int OPTION_OK_CANCEL = 2;
    /**
        Parameter to show no buttons
     */
    public final static int OPTION_NONE = -1;
    
    /**
        Return value: OK
     */
    public final static int RESULT_OK = 0;
    /**
        Return value: Yes
     */
    public final static int RESULT_YES = 1;        
    /**
        Return value: No
     */
    public final static int RESULT_NO = 2;
    /**
        Return value: Cancel
     */    
    public final static int RESULT_CANCEL = 3;
    
    /**
        Parameter to choose no icon
     */
    public final static int MESSAGE_TYPE_PLAIN = -1;
    /**
        Parameter to choose error icon
     */
    public final static int MESSAGE_TYPE_ERROR = 0;
    /**
        Parameter to choose information icon
     */
    public final static int MESSAGE_TYPE_INFORMATION = 1;
    /**
        Parameter to choose warning icon
     */
    public final static int MESSAGE_TYPE_WARNING = 2;
    /**
        Parameter to choose question icon
     */
    public final static int MESSAGE_TYPE_QUESTION = 3;    
        
    /**
     * Stays null until setSkinAPI is called. While it is null, getStringById returns placeholder
     * text and MessageTask goes straight to the JOptionPane path.
     */
    private static SkinAPI skinApi = null;
        
    /**
     * MyPCNativeLibrary.initStatics calls this first and treats any non-zero return as a failure.
     */
    public static native int initStatic();
        
    public static void setSkinAPI(SkinAPI skinAPI) {
        skinApi = skinAPI;
    }
        
    private static final int DEFAULT_RESULT = RESULT_OK;
        
    /**
     * Runnable so that showDialog can run the dialog through invokeAndWait and read the stored
     * result only after run has finished.
     */
    private static class MessageTask implements Runnable
    {
        public MessageTask(String message, String title, int messageType, int optionType) 
        {
            this.message = message;
            this.title = title;
            this.messageType = messageType;
            // The option type goes through normalizeMessageType, which keeps -1 to 3 and turns any
            // other value into 1. For example, OPTION_OK_CANCEL (2) stays 2, while an option value
            // of 4 would become 1.
            this.optionType = normalizeMessageType(optionType);
        }
        
        public void run()
        {
            // An empty or null message or title is only logged; the dialog is still shown with it.
            if( null == message || 0 >= message.length() || 
                null == title || 0 >= title.length() )
            {                    
                Debug.log("Invalid message/title" + message + "/" + title, 
                          Debug.ErrorLevel.WARN, false );
            }

            // Set only when showSkinableMessage returns normally. Any Throwable that escapes it
            // (its own catch handles RuntimeException only, so these are Errors) leaves the flag
            // false, and the JOptionPane dialog is shown instead.
            boolean skinMessage = false;
            if( null != skinApi )
            {
                try
                {    
                    result = showSkinableMessage(message, title, messageType, optionType);
                    skinMessage = true;
                }
                catch( Throwable t )
                {
                    Debug.logExceptionAt( t, Debug.ErrorLevel.WARN);
                }
            }
            if( !skinMessage )
            {
                result = showBaseMessage(message, title, messageType, optionType);
            }
        }
        public int getResult()
        {
            return result;
        }
        private final String message;
        private final String title;
        private final int messageType;
        private final int optionType;
        
        /**
         * Holds 0, which equals RESULT_OK, until run assigns it.
         */
        private int result;
    }
       
    /**
     * Shows no dialog. It looks up the message text only to log it, ignores titleResource, and
     * always returns RESULT_CANCEL. Types other than PLAIN with YES_NO are reported as a warning
     * but handled the same way.
     */
    public static int showMessage(
        int messageResource, int titleResource, int dialogType, int optionType)
    {
        if (dialogType != MESSAGE_TYPE_PLAIN || optionType != OPTION_YES_NO )
        {    
            Debug.log("Incorrect using of showMessage: " + dialogType + "/" + optionType, 
                      Debug.ErrorLevel.WARN, false );
        }
        String message = getStringById(messageResource);        
        Debug.log("Native server reports fatal error: [" + message + "]" + message, 
                Debug.ErrorLevel.WARN, true );
        return RESULT_CANCEL;
    }
        
    /**
     * Blocks the calling thread until the dialog has been closed, then returns the RESULT_* value
     * the task recorded. The detail, when non-null, is appended to the message after a space.
     */
    private static int showDialog( int messageResource, String detail, 
                                  int titleResource, int dialogType, int optionType )    
    {
        // MESSAGE_TYPE_QUESTION (3) and any unknown value throw here, before any string lookup or
        // dialog.
        if ( MESSAGE_TYPE_PLAIN != dialogType && MESSAGE_TYPE_WARNING != dialogType &&
             MESSAGE_TYPE_ERROR != dialogType && MESSAGE_TYPE_INFORMATION != dialogType ) {
            throw new IllegalArgumentException("Invalid option type: " + dialogType);
        }
        
        String message = getStringById(messageResource);
        if( null != detail )
        {    
            // For example, message "X" with detail "[5]" becomes "X [5]".
            message += (" " + detail);
        }
        String title = getStringById(titleResource);
        MessageTask messageTask = new MessageTask(message, title, dialogType, optionType );
        // Must finish before getResult is read; otherwise the task's result would still be its
        // initial 0.
        ComponentLayouts.invokeAndWait(messageTask);
        return  messageTask.getResult();
    }

    /**
     * Uses title resource 0, the PLAIN type and OPTION_YES_NO, and discards the dialog's result.
     */
    private static void showMessageWithText(int message, String text )
    {
        showDialog(message, text, 0, MESSAGE_TYPE_PLAIN, OPTION_YES_NO);
    }
    
    /**
     * 
     * @param messageId refernce to text resource id
     */        
    public static void showMessageById(int messageId)
    {
        showMessageWithText(messageId, null);
    }

    /**
     * 
     * @param nativeErrorCode non-zero native error code
     */
    public static void reportErrorCode(int nativeErrorCode)
    {
        // Zero means success: it is logged and no dialog appears.
        if ( 0 == nativeErrorCode ) {
            Debug.log("Attept to report success as error",
                              Debug.ErrorLevel.INFO, true);
            return ;
        }
        
        int messageId;
        String detail = null;
        // Code 12 shows message 3 and code 2 shows message 6. Every other non-zero code shows
        // message 7 with the code in brackets: for example, 5 gives detail "[5]". Codes 16, 23 and
        // 1 are logged at INFO, the rest at WARN.
        if ( 12 == nativeErrorCode )
        {    
            messageId = 3;
        }
        else if ( 2 == nativeErrorCode )
        {
            messageId = 6;
        }
        else 
        if (16 == nativeErrorCode ||
            23  == nativeErrorCode ||
             1  == nativeErrorCode )
        {
            Debug.log("Native Server reports error: " + nativeErrorCode,
                      Debug.ErrorLevel.INFO, true);
            messageId = 7;
            detail = "[" + String.valueOf(nativeErrorCode) + "]"; 
        }
        else 
        {
            Debug.log("Native Server reports unspecified error: " + nativeErrorCode, 
                        Debug.ErrorLevel.WARN, true );
            messageId = 7;
            detail = "[" + String.valueOf(nativeErrorCode) + "]";
        }

        showMessageWithText(messageId, detail);
    }

    
    /**
     * Starts from RESULT_CANCEL, so a closed dialog, an unknown type or a RuntimeException all
     * return CANCEL. The exception is PLAIN, which has already switched to OK before its dialog is
     * shown. MESSAGE_TYPE_QUESTION falls to the default branch.
     */
    private static int showBaseMessage( String message, String title, 
                                        int dialogType, int optionType )
    {
        int defaultResult = RESULT_CANCEL;
        try
        {
            switch( dialogType )
            {
                case MESSAGE_TYPE_PLAIN:
                {
                    defaultResult = RESULT_OK;
                    // The fourth argument of JOptionPane.showMessageDialog is JOptionPane's
                    // message type, so optionType chooses the dialog's icon here.
                    JOptionPane.showMessageDialog(null, message, title, optionType );
                    break;
                }
                case MESSAGE_TYPE_ERROR:
                case MESSAGE_TYPE_INFORMATION:
                case MESSAGE_TYPE_WARNING:
                {
                    int returnOption = JOptionPane.showConfirmDialog( null,
                                                                      message,
                                                                      title,
                                                                      dialogType,                                                                      
                                                                      optionType);
                    // JOptionPane.YES_OPTION, JOptionPane.OK_OPTION and RESULT_OK are all 0, so
                    // both tests accept the same answer. NO_OPTION (1) maps to RESULT_NO and
                    // CANCEL_OPTION (2) to RESULT_CANCEL. CLOSED_OPTION (-1) is logged and leaves
                    // RESULT_CANCEL.
                    if (returnOption == JOptionPane.YES_OPTION ||
                        returnOption == RESULT_OK)
                    {
                        // the dialog type with value 2 answers OK, the others Yes
                        defaultResult = (MESSAGE_TYPE_WARNING == dialogType) ? RESULT_OK : RESULT_YES;
                    } else if (returnOption == JOptionPane.NO_OPTION)
                    {
                        defaultResult = RESULT_NO;
                    }                              
                    else if (returnOption == JOptionPane.CANCEL_OPTION)
                    {
                        defaultResult = RESULT_CANCEL;
                    }
                    else
                    {
                        Debug.log("Invalid return option: " + returnOption, Debug.ErrorLevel.WARN, false );
                    }
                    break;
                    
                }
                default:
                    Debug.log("Invalid option type: " + dialogType, Debug.ErrorLevel.WARN, true );
            }
        }
        catch ( RuntimeException e)
        {
            Debug.logExceptionAt(e, Debug.ErrorLevel.WARN);
        }
        return defaultResult;
    }        
    
        
    /**
     * Chooses by dialog type: ERROR and WARNING get a yes/no confirmation, INFORMATION gets
     * yes/no/cancel, and PLAIN gets a message box. The caller's optionType is handed to each
     * helper as its dialogType parameter. RuntimeExceptions are caught here, so they return CANCEL
     * instead of triggering the JOptionPane fallback.
     */
    private static int showSkinableMessage( String message, String title, 
                                            int dialogType, int optionType )
    {
        
        int defaultResult = RESULT_CANCEL;
        try
        {
            switch( dialogType )
            {
                case MESSAGE_TYPE_ERROR:
                case MESSAGE_TYPE_WARNING:
                {
                    defaultResult = showSkinQuestionDialog(title, message, optionType);
                    break;
                }
                case MESSAGE_TYPE_INFORMATION:
                {
                    defaultResult = showSkinYesNoCancelDialog(title, message, optionType);
                    break;
                }
                case MESSAGE_TYPE_PLAIN:
                {
                    defaultResult = RESULT_OK;
                    defaultResult = showSkinMessageDialog(title, message, optionType);
                    break;
                }
                default:
                    Debug.log("Invalid option type: " + dialogType, Debug.ErrorLevel.WARN, true);
            }
        }
        catch ( RuntimeException e)
        {
            Debug.logExceptionAt(e, Debug.ErrorLevel.WARN);
        }
        return defaultResult;
    }

    /**
     * Always returns RESULT_OK, even when the dialog throws and the exception is only logged. The
     * icon follows the value passed in: for example, showMessageById passes OPTION_YES_NO (0),
     * which equals MESSAGE_TYPE_ERROR, so the error dialog is shown.
     */
    private static int showSkinMessageDialog(String title, String message, int dialogType)
    {
        // The frame lookup sits outside the try, so a failure here reaches the catch in
        // showSkinableMessage.
        JFrame parentFrame = skinApi.getFrame(0);
        try
        {
            if (dialogType == MESSAGE_TYPE_WARNING) {
                CommonDialog.showWarningDialog(skinApi, parentFrame, title, message, 1);
            }
            else if (dialogType == MESSAGE_TYPE_ERROR) {
                CommonDialog.showErrorDialog(skinApi, parentFrame, title, message, 1);
            }
            else {
                if (dialogType != MESSAGE_TYPE_INFORMATION) {
                    Debug.log("Unknown message type: " + dialogType, Debug.ErrorLevel.INFO, true);
                }
                CommonDialog.showMessageDialog(skinApi, parentFrame, title, message, 1);
            }
        }
        catch (Exception ex)
        {
            Debug.logExceptionAt(ex, Debug.ErrorLevel.WARN);
        }
        return RESULT_OK;
    }

    /**
     * Returns only YES or NO, never CANCEL. A type other than QUESTION is logged but the dialog is
     * shown anyway.
     */
    private static int showSkinQuestionDialog(String title, String message, int dialogType)
    {
        if( MESSAGE_TYPE_QUESTION != dialogType )
        {
            Debug.log("Message type should be question", Debug.ErrorLevel.INFO, false);
        }

        JFrame parentFrame = skinApi.getFrame(0);
        return (CommonDialog.showConfirmationDialog(skinApi, parentFrame, title, message, 1))
                ? RESULT_YES
                : RESULT_NO;
    }

    /**
     * Turns the CommonDialog answer into a RESULT_* value: -2 becomes RESULT_YES, -3 becomes
     * RESULT_NO, and any other value becomes RESULT_CANCEL.
     */
    private static int showSkinYesNoCancelDialog(String title, String message, int dialogType)
    {
        if( MESSAGE_TYPE_QUESTION != dialogType )
        {
            Debug.log("Message type should be question", Debug.ErrorLevel.INFO, false);
        }

        JFrame parentFrame = skinApi.getFrame(0);
        int result = CommonDialog.showYesNoCancelDialog(skinApi, parentFrame, title, message, 1);
        if (result == -2) {
            return RESULT_YES;
        }
        return (result == -3)
                ? RESULT_NO
                : RESULT_CANCEL;
    }


        
    /**
     * 
     * @param stringId id for resource string
     * @return the resource string, or a placeholder text if it cannot be loaded
     */
    private static String getStringById(int stringId)
    {
        // Never returns null or an empty string. Without skinApi, or when the resource is missing
        // or empty, it returns text such as "Cannot find string id: 7". MyPCResource itself is
        // queried only when skinApi has been set.
        String result = null;
        if ( null != skinApi ) {
            result = MyPCResource.getString( stringId );
        }
        else
        {
            Debug.log("Cannot load string. Skin api is not set: " + stringId, 
                      Debug.ErrorLevel.WARN, false );
        }
        if ( null == result || 0 >= result.length() )
        {    
            result = "Cannot find string id: "+stringId;
        }
        return result;
    }
    
    // Make sure that it can be one of the following;
    // MESSAGE_TYPE_PLAIN,
    // MESSAGE_TYPE_ERROR,
    // MESSAGE_TYPE_INFORMATION,
    // MESSAGE_TYPE_WARNING,
    // MESSAGE_TYPE_QUESTION
    private static int normalizeMessageType(int messageType)
    {
        // The five MESSAGE_TYPE values (-1 to 3) pass through unchanged; anything else is logged
        // and becomes MESSAGE_TYPE_INFORMATION.
        switch(messageType)
        {
            case MESSAGE_TYPE_PLAIN:
            case MESSAGE_TYPE_ERROR:
            case MESSAGE_TYPE_INFORMATION:
            case MESSAGE_TYPE_WARNING:
            case MESSAGE_TYPE_QUESTION:
                return messageType;  
        }
        Debug.log("Unknown message type: " + messageType, 
                         Debug.ErrorLevel.INFO, false );
        return MESSAGE_TYPE_INFORMATION;
        
    }
        
    /**
     * Shows one dialog per native code from 1 to 23, then one per listed message id (id 5 appears
     * twice). Each dialog blocks until it is closed.
     */
    private static void runMessageSelfTest()
    {
        if( true == MyPCTrace.testCommonDlg)
        {
            for( int i = 1; 24 > i; i++ )
            {
                reportErrorCode( i );
            }
            int messages[] = { 5,
                               8,
                               12,
                                1,
                                2,
                                3,
                                4,
                                5,
            };
            for( int i = 0; messages.length > i; i++ )
            {
                showMessageById(messages[i]);
            }
        }
    }
        
    /**
     * Each row is {message resource, dialog type, option type}. The dialog types in rows 1 to 3
     * reuse OPTION_* values that equal INFORMATION (1), ERROR (0) and WARNING (2), and row 4 is
     * PLAIN, so all four rows pass showDialog's check. Each result is printed to stdout.
     */
    private static void runOptionSelfTest()
    {
        if( true == MyPCTrace.testCommonDlg)
        {
            int options[][] = { { 4,
                                  OPTION_YES_NO_CANCEL, 
                                  RESULT_CANCEL },
                                { 24,
                                  OPTION_YES_NO, 
                                  RESULT_CANCEL},
                                { 22,
                                  OPTION_OK_CANCEL, 
                                  RESULT_NO},
                                { 17,
                                  MESSAGE_TYPE_PLAIN, 
                                  RESULT_YES},                                      
                                    
            };
            for( int i = 0; options.length > i; i++ )
            { 
                int result = showDialog( options[i][0], null, 0, 
                                                options[i][1],
                                                options[i][2]);
                System.out.println("returns: "+result);
            }
        }
    }
    /**
     * Runs the dialog self tests when they are enabled
     */
    public static void runSelfTests()
    {
        // Each helper checks the flag again, so it does nothing when called directly with testing
        // off.
        if( true == MyPCTrace.testCommonDlg)
        {
            runMessageSelfTest();
            runOptionSelfTest();
        }
    }
}
