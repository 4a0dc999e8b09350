/*
 * Wraps the server's skin and its utility so services can build skinned dialogs and frames and
 * load skin parsers. The template frame overloads differ in three ways: the content (a Dimension
 * or a JComponent), the row string ("Default.Title" except in one overload), and the parent, which
 * is the main frame unless a JFrame or a frame number is given. Frames and parsers that depend on
 * the caller's class loader are built inside AccessController.doPrivileged. They then pick a jar
 * path or an external loader from the owner object's loader, and return null for any other loader
 * or on an error.
 */
package qnext.services.api;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinRegisteredFrame;
import com.zalrelix.skin.SkinUtility;

import java.awt.Dimension;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JComponent;
import javax.swing.JFrame;

import qnext.client.JarClassLoader;
import qnext.client.server.QNextServer;
import qnext.client.zone.ZoneLoader;

/*
    Exposes skin creation functions to services; loader-dependent work runs in privileged blocks.
 */
public final class SkinAPI
{
    /**
     * Source of the skin, the frames and the install path; every method reads it at call time.
     */
    private QNextServer server                              = null;

    public SkinAPI(QNextServer server)
    {
        this.server                                         = server;
    }

    /**
     * The caption and the explicit parent are passed along with the default row string.
     */
    public SkinDialog createTemplateSkinFrame(String caption, boolean anchored, Dimension dimension, javax.swing.JFrame parent)
    {
        return getUtility().createTemplateSkinFrame("Default.Title", caption, anchored, dimension, parent);
    }
    public SkinDialog createTemplateSkinFrame(String title, boolean anchored, Dimension dimension)
    {
        return getUtility().createTemplateSkinFrame("Default.Title", title, anchored, dimension, server.getMainFrame());
    }
    /**
     * frameNo is resolved through getFrame, so an unknown number falls back to the main frame.
     */
    public SkinDialog createTemplateSkinFrame(String title, boolean anchored, Dimension dimension, int frameNo)
    {
        return getUtility().createTemplateSkinFrame("Default.Title", title, anchored, dimension, getFrame(frameNo));
    }
    /**
     * The only overload that lets the caller choose the row string instead of "Default.Title".
     */
    public SkinDialog createTemplateSkinFrame(String rowString, String caption, boolean anchored, javax.swing.JComponent component)
    {
        return getUtility().createTemplateSkinFrame(rowString, caption, anchored, component, server.getMainFrame());
    }
    public SkinDialog createTemplateSkinFrame(String title, boolean anchored, javax.swing.JComponent component, javax.swing.JFrame parent)
    {
        return getUtility().createTemplateSkinFrame("Default.Title", title, anchored, component, parent);
    }
    public SkinDialog createTemplateSkinFrame(String title, boolean anchored, javax.swing.JComponent component)
    {
        return getUtility().createTemplateSkinFrame("Default.Title", title, anchored, component, server.getMainFrame());
    }
    public SkinDialog createTemplateSkinFrame(String title, boolean anchored, javax.swing.JComponent component, int frameNo)
    {
        return getUtility().createTemplateSkinFrame("Default.Title", title, anchored, component, getFrame(frameNo));
    }
    /**
     * The seven arguments reach createRegisteredFrame in the same order and take on that method's
     * own parameter names there. Returns null when the owner was not loaded by a JarClassLoader.
     */
    public SkinRegisteredFrame createSkinRegisteredFrame(final Object owner, final String templateName, final boolean controlPane, final String controlPath, final String fileName, final  String resourcePath, final boolean preload)
    {
        return (SkinRegisteredFrame)AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                return createRegisteredFrame(owner, templateName, controlPane, controlPath, fileName, resourcePath, preload);
            }
        });
    }
    /**
     * Runs loadCommonDialog with this class's permissions; name becomes the template path inside
     * the common dialog jar.
     */
    public SkinParser loadCommonDialogExtension(final String name)
    {
        return (SkinParser) AccessController.doPrivileged(new PrivilegedAction() { public Object run() { return loadCommonDialog(name); }});
    }

    private SkinParser loadCommonDialog(String templatePath)
    {
        try
        {
            String installDir                           = null;
            SkinParser returnValue                      = null;

            // The jar path is built by plain concatenation, so getInstallPath must end with a
            // separator. For example, "/opt/app/" gives "/opt/app/services/commondialogs.jar".
            installDir 		                            = server.getInstallPath() + "services/commondialogs.jar";

            returnValue                                 = new SkinParser(server.skin, installDir, templatePath, "com/zalrelix/common/dialog", false, true, false);

            return returnValue;
        }
        catch (Exception ex) {ex.printStackTrace(); return null; }
    }
    /**
     * Only owners loaded by a JarClassLoader get a frame, and only that loader's jar path is
     * passed on, not the loader itself.
     */
    private SkinRegisteredFrame createRegisteredFrame(Object instance, String caption, boolean centred, String titleRow, String templatePath, String rowString, boolean auto)
    {
        if (ResourceAPI.isServiceLoader(instance.getClass()))
        {
            try
            {
                JarClassLoader loader = (JarClassLoader) instance.getClass().getClassLoader();
                return new SkinRegisteredFrame(caption, centred, titleRow, loader.getJarPath(), templatePath, rowString, auto);
            }
            catch (Exception ex) {ex.printStackTrace(); return null; }
        }

        return null;
    }
    public SkinParser loadSkinExtension(final Object owner, final String name, final String resourcePath)
    {
        return (SkinParser)AccessController.doPrivileged(new PrivilegedAction(){public Object run() {return loadSkinParser(owner, name, resourcePath);}});
    }
    private SkinParser loadSkinParser(Object instance, String templatePath, String templateFolder)
    {
        if (ResourceAPI.isExternalLoader(instance.getClass()))
        {
            try
            {
                ZoneLoader.ExternalClassLoader loader = (ZoneLoader.ExternalClassLoader)instance.getClass().getClassLoader();

                // A path that already begins with templateFolder is cut back to the part after it,
                // because the folder is passed separately. Example: folder "skins" and path
                // "skins/main.xml" become "/main.xml", then "main.xml" once every leading slash or
                // backslash is stripped.
                if (templatePath.startsWith(templateFolder) == true)
                {
                    templatePath                       = templatePath.substring(templateFolder.length());

                    while (templatePath.startsWith("/") || templatePath.startsWith("\\"))
                    {
                        templatePath                   = templatePath.substring(1);
                    }
                }

                return new SkinParser(server.skin, loader, templatePath, templateFolder, false, true, false);
            }
            catch (Exception ex) {ex.printStackTrace(); return null; }
        }

        // For jar-loaded owners, templatePath is left unchanged and goes with the jar path and the
        // folder.
        if (ResourceAPI.isServiceLoader(instance.getClass()))
        {
            try
            {
                JarClassLoader loader                       = (JarClassLoader) instance.getClass().getClassLoader();

                return new SkinParser(server.skin, loader.getJarPath(), templatePath, templateFolder, false, true, false);
            }
            catch (Exception ex) {ex.printStackTrace(); return null; }
        }

        // Owners from any other loader get null.
        return null;
    }
    /**
     * Frame numbers for getFrame. 0 and any unknown value both give the main frame.
     */
    public static final int FRAME_MAIN                          = 0;
    public static final int FRAME_LIVE                          = 1;
    public static final int FRAME_ZONE                          = 2;

    public javax.swing.JFrame getFrame(int frameNo)
    {
        switch (frameNo)
        {
            case FRAME_LIVE:    return server.getParentFrame();
            case FRAME_ZONE:    return server.getOwnerFrame();
            default:            return server.getMainFrame();
        }
    }
    /**
     * Reads the userReference set on the frame's content pane. No frame, or a reference that is
     * not an Integer, gives 0.
     */
    public int getWindowReference(int frameNo)
    {
        SkinFrame frame             = null;
        Integer integer             = null;

        frame                       = getSkinFrame(frameNo);

        if (frame != null)
        {
            if (frame.getSkinContentPane().userReference instanceof Integer)
            {
                integer                                 = (Integer)frame.getSkinContentPane().userReference;

                return integer.intValue();
            }
        }

        return 0;
    }
    /**
     * The switch has only a default case, so every frame number returns the server's qnextClient.
     */
    public SkinFrame getSkinFrame(int frameNo)
    {
        switch (frameNo)
        {
            default:            return server.qnextClient;
        }
    }
    public Skin getSkin()
    {
        return this.server.skin;
    }
    /**
     * The server skin's shared utility; every template frame method goes through it.
     */
    public SkinUtility getUtility()
    {
        return this.server.skin.utility;
    }
}
