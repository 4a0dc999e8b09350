package qnext.external.services.common.data;

import com.zalrelix.common.dialog.common.CommonDialog;

import java.awt.Component;
import java.util.Arrays;

import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.services.api.SkinAPI;

/**
 * Whether the versions of the two sides of a service can work together: a version listed as
 * deprecated (four numbers, { 2, 1, 0, 15 } for "2.1.0.15") cannot. A version that cannot be read
 * counts as 0.0.0.0.
 */
public class VersionCompatibility
{
    private final int[][] deprecatedVersions;

    public VersionCompatibility(int[][] deprecatedVersions)
    {
        this.deprecatedVersions = deprecatedVersions;
    }

    /** False when either version is a deprecated one. */
    public boolean isCompatible(String version, String otherVersion)
    {
        return (false == isDeprecated(parse(version))) && (false == isDeprecated(parse(otherVersion)));
    }

    private boolean isDeprecated(int[] version)
    {
        for (int i = 0; i < deprecatedVersions.length; i++)
        {
            if (Arrays.equals(deprecatedVersions[i], version))
            {
                return true;
            }
        }
        return false;
    }

    /** The first four numbers of the version text; missing or unreadable parts give 0.0.0.0. */
    static int[] parse(String version)
    {
        int[] numbers = new int[4];
        if (null == version)
        {
            return numbers;
        }
        String[] parts = version.trim().split("\\.");
        try
        {
            for (int i = 0; i < numbers.length && i < parts.length; i++)
            {
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
        }
        catch (NumberFormatException e)
        {
            return new int[4];
        }
        return numbers;
    }

    /** Tells the user that the versions of the service named serviceName do not work together. */
    public void showIncompatibleMessage(SkinAPI skin, Component parent, String serviceName)
    {
        CommonDialog.showWarningDialog(skin, parent, serviceName,
            SkinLocale.getStringFromApi(skin, SkinLocale.MSG_ERR_VER_DIFF_ID));
    }
}
