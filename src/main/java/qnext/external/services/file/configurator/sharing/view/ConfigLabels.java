package qnext.external.services.file.configurator.sharing.view;

/**
 * The texts of the Share, Remove and Rename buttons of the shared folders page.
 */
public class ConfigLabels {

	public final String shareLabel;
	public final String removeLabel;
	public final String renameLabel;

	public ConfigLabels(String shareLabel, String removeLabel, String renameLabel) {
		this.shareLabel = shareLabel;
		this.removeLabel = removeLabel;
		this.renameLabel = renameLabel;
	}
}
