package qnext.external.services.lib.file.filter;

import java.io.FileFilter;
import java.io.FilenameFilter;

/** A filter that can return a description about itself.
 */
public interface DescribedFilter extends FilenameFilter, FileFilter {

/**
 * A readable label for the filter; GlobFileFilter returns its glob.
 */
public String getDescription();

}
