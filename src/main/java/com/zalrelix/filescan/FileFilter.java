/*
 * Decides which names in a directory listing the scanner keeps: any subdirectory when recursion is
 * on, otherwise names that fully match one of the compiled regular expressions, with a pause after
 * every name.
 */
package com.zalrelix.filescan;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * The <b>FileFilter</b> is a <code>java.io.FilenameFilter</code> which is a
 * callback interface that filters filenames. The use case here is collecting
 * a specified set of file names.
 *
 */

public class FileFilter implements FilenameFilter {
    private String[] patternStrings = new String[0];
    private boolean includeDirectories = false;
    private Pattern[] patterns = new Pattern[0];
    private com.zalrelix.filescan.BackgroundFileScanner scanner;

    protected FileFilter(com.zalrelix.filescan.BackgroundFileScanner scanner) {
        this.scanner = scanner;
    }

    protected void setPatterns(String[] patternStrings, boolean includeDirectories) {
        this.patternStrings = patternStrings;
        this.includeDirectories = includeDirectories;
        patterns = new Pattern[patternStrings.length];
        for (int i = 0; i < patternStrings.length; i++) {
            try {
                patterns[i] = Pattern.compile(patternStrings[i]);
            }
            catch (Throwable t) {
                // A pattern that fails to compile is left null and skipped by accept, so the other
                // patterns still apply.
                t.printStackTrace();
                patterns[i] = null;
            }
        }
    }

    public boolean accept(File directory, String fileName) {
        try {
            if (includeDirectories && ((new File(directory, fileName)).isDirectory())) {
                return true;
            }
            for (int i = 0; i < patterns.length; i++) {
                if (patterns[i] != null) {
                    // matches() needs the whole name to match: .*\.txt accepts a.txt, but the
                    // pattern txt alone does not.
                    if (patterns[i].matcher(fileName).matches()) {
                        return true;
                    }
                }
            }
            return false;
        }
        finally {
            // Runs for every name, accepted or not, so 50 names wait about 50 × 80 ms at the
            // default delay; the wait needs the scanner's monitor held.
            scanner.waitDelay(scanner.getDelayBetweenFilters());
        }
    }
}
