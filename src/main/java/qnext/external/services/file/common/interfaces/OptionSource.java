package qnext.external.services.file.common.interfaces;

/**
 * Gives the options of the file sharing client by their keys (OptionStore's keys).
 */
public interface OptionSource {

	Object getOption(Integer key);
}
