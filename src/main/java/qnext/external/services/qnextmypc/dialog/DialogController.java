package qnext.external.services.qnextmypc.dialog;

/**
 * Shows and hides the MyPC dialog over the page model it edits.
 */
public interface DialogController {
    public void show();

    public void hide();

    public void handleError(Throwable e);

    public void setHost(PageModel host);

    public PageModel getHost();
}
