package qnext.external.services.file.common.context;

import qnext.external.services.file.common.interfaces.OptionSource;

/**
 * What the file sharing client's parts share: the options of the running client.
 */
public interface ServiceContext extends OptionSource {
}
