package qnext.external.services.lib.file.filter;

import java.io.File;

/** Callback for processing the files of a tree.
 */
public interface FileProcessor {

/**
 * depth is 0 for the root's direct children.
 */
public void process(File f,int depth);

}
