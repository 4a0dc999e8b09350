package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Handles "application" actions from skin Do tags whose second token equals getActionName().
 */
public abstract class SkinApplicationCallback
         implements ApplicationCallback
{
protected SkinBinding handler;
protected JComponent component;


    /**
     * Debug switch.
     */
    private static final boolean DEBUG = false;

    /**
     * Minimal number of tokens expected in an application action.
     */
    private static final int MIN_ARGS = 3;

    /**
     * The number of first arguments which special for any action and not for precise action type.
     */
    private static final int ARG_OFFSET = 2;


    /**
     * a xml-keyword for identifying the application actions.
     */
    public static final String APP_TYPE = "application";



    /**
     * Parses the tokens from the action (Do tag) in skin.
     * Selects the action which belongs to this class
     * and calls the inner method handleAction(...).
     */
    public void parseAction(InstanceQuery query, String[] tokens, int count)
    {
        if (!isApplicationAction(tokens)) return;

        // Tokens are "application", the action name, then the arguments. ARG_OFFSET skips the
        // first two, so count 4 passes tokens[2] and tokens[3].
        int argCount = count - ARG_OFFSET;
        if ((count >= MIN_ARGS) && (argCount >= 1))
        {
            //create and fill in (complete) collection of arguments for action.
            Collection arguments = new Vector(argCount);
            for (int i = 0; i < argCount; i++)
            {
                arguments.add(tokens[i + ARG_OFFSET]);
            }


            // Only queries inside this callback's component are handled, so setComponent must be
            // called before any action arrives.
            if (!component.isAncestorOf(query.getBaseComponent()))
            {
                return;
            }

            handleAction(query, arguments);
        }
        return;
    }

    protected abstract void handleAction(InstanceQuery query, Collection arguments);

    private boolean isApplicationAction(String[] tokens)
        {
            if (tokens == null) {return false;}
            // With fewer than three tokens there is no argument, and the tokens are not treated as
            // an application action.
            if  (tokens.length < 3) {return false;}

            // string "application"
            if (!APP_TYPE.equals(tokens[0])) {return false;}

            // name of action.
            String actionName = getActionName();
            if (!actionName.equals(tokens[1])) {return false;}

            return true;
        }



        protected abstract String getActionName();



    public void setHandler(SkinBinding binding)
    {
        handler = binding;
    }


    public SkinBinding getHandler()
    {
        return handler;
    }


    public void setComponent(JComponent component)
    {
        this.component = component;
    }

    public JComponent getComponent()
    {
        return component;
    }

    protected void printTokens(InstanceQuery query, Collection arguments)
    {
        int k = 0;
        for (Iterator it = arguments.iterator(); it.hasNext(); k++)
        {
            String token = (String) it.next();
            System.err.println(this.toString() + "token[" + k + "]=" + token);
        }
    }

}
