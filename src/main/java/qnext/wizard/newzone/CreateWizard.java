package qnext.wizard.newzone;

/**
 * The wizard a service configuration shows its pages in: it holds the connection data of the
 * service being configured and moves between the pages.
 */
public interface CreateWizard
{
	public String getData();
	public void setData(String data);
	public String getServerData();
	public void setServerData(String data);
	public void performNext();
	public void performBack();
}
