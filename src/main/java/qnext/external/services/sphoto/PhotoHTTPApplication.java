/*
 * Serves the web photo pages through the HTTP application framework. GET and POST both go to
 * handleRequest, which parses the connection into request parameters, has the shared PhotoPages
 * instance pick a page for them, and lets that page write the response to the same connection. The
 * request path, isActive, initialize, close and actionPerformed all test
 * PhotoSettings.enableWebPhoto first and return early when it is off. addMenuItem checks that the
 * framework and skin APIs exist before it builds a skin menu entry for this application.
 */
package qnext.external.services.sphoto;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.file.FileSystemSettings;
import qnext.external.services.sphoto.links.RequestParams;
import qnext.external.services.sphoto.links.PhotoPages;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.services.DefaultHTTPApplication;

/**
 * HTTP application serving the web photo pages.
 */
public class PhotoHTTPApplication extends DefaultHTTPApplication
    implements SkinComponent
{
  private static final boolean enabled = false;

  public String getName()
  {
    return "Web Photo";
  }

  public String getIdentification()
  {
    return "photo";
  }

  public String getVersion()
  {
    return "1.00.00";
  }

  public boolean isPublic()
  {
    return true;
  }

  /**
   * @see qnext.services.DefaultHTTPApplication#isActive()
   */
  public boolean isActive()
  {
    // The framework sees the application as active exactly when the global web photo flag is on,
    // so switching the flag off hides it without any other change.
    if (false == PhotoSettings.enableWebPhoto)
    {
      return false;
    } // end if
    return true;
  } // end isActive()

  public boolean processValidationFailure(HTTPConnect connection)
  {
    return true;
  }

  /**
   * Answers a web photo request with the matching page.
   */
  private boolean handleRequest(HTTPConnect connection, boolean isPost)
  {
    // When the feature is off, false tells the caller this application did not answer the request.
    if (false == PhotoSettings.enableWebPhoto)
    {
      return false;
    } // end if
    try
    {
      RequestParams params;
      params = new qnext.external.services.sphoto.links.RequestParams(connection);
      qnext.external.services.sphoto.links.PhotoPages pages;
      pages = qnext.external.services.sphoto.links.PhotoPages.getInstance();
      // The page is chosen from the parsed parameters and writes its own response, so true is
      // returned only if parsing, dispatch and page handling all finish without throwing.
      pages.dispatch(params).handle(connection);
      return true;
    } // end try
    catch (Throwable t)
    {
      // Any Throwable, including errors raised by page code, is logged at error level and becomes
      // a false result instead of reaching the server.
      DebugLog.report(t, DebugLog.Level.ERROR);
    } // end catch
    return false;
  } // end handleRequest(HTTPConnect, boolean)

  public boolean processGet(HTTPConnect connection)
  {
    // GET passes false and POST passes true into the one shared handler.
    return handleRequest(connection, false);
  }

  public boolean processPost(HTTPConnect connection)
  {
    return handleRequest(connection, true);
  } // end processPost(HTTPConnect)

  public void processChildConnection(HTTPConnect connection, int reqType, Socket socket)
  {
  } // end processChildConnection(HTTPConnect, int, Socket)

  public long serverAuthenticationRequest(String realm, String user)
  {
    // Every realm and user pair gets 0.
    return 0;
  }

  public void initialize(String configuration)
  {
    if (false == PhotoSettings.enableWebPhoto)
    {
      return;
    } // end if
    // Disposer.init runs only when web photo is enabled; PhotoService also calls it from its
    // static initializer.
    qnext.external.services.lib.external.util.dispose.Disposer.init();
  } // end initialize(String)

  public void close()
  {
    if (false == PhotoSettings.enableWebPhoto)
    {
      return;
    } // end if
  }

  public String getConfigurationData()
  {
    return "";
  }

  /**
   * @see qnext.external.services.common.gui.skin.SkinComponent#createMenu(javax.swing.JComponent)
   */
  public void createMenu(JComponent menuRoot)
  {
  } // end createMenu(JComponent)

  private void addMenuItem(JComponent parent) throws IllegalStateException, IllegalArgumentException
  {
    // The checks run in order (api, then skin, then parent), and the first one that fails throws
    // before any menu item is built.
    if (null == api)
    {
      throw new IllegalStateException("The http api is not initialized");
    } // end if
    if (null == api.skin)
    {
      throw new IllegalStateException("The skin api is not initialized");
    } // end if
    if (null == parent)
    {
      throw new IllegalArgumentException("Invalid menu component");
    }
    InstanceMenuItem menuItem;
    int priority = 100;
    // The item is registered under a fixed skin key, labelled with getName(), with this object as
    // the listener and priority 100.
    menuItem = super.api.skin.getUtility().getSkinMenu().constructMenuItem("Menu.HTTP.Application.PHOTO",
                                                                           getName(), this, parent, priority);

    // The item is enabled only while FileSystemSettings reports mode 1.
    menuItem.setEnabled(FileSystemSettings.getMode() == 1);
    menuItem.setMnemonic('M');
  } // end addMenuItem(JComponent)

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent event)
  {
    if (false == PhotoSettings.enableWebPhoto)
    {
      return;
    } // end if
  } // end actionPerformed(ActionEvent)

} // end public class PhotoHTTPApplication extends DefaultHTTPApplication implements SkinComponent
