/*
 * Abstract filter whose subclasses decide acceptance in accept, carrying a kind code from
 * KIND_NAME (0) to KIND_CUSTOM (6) and an optional pattern string. The no-argument constructor
 * starts at KIND_PATTERN with a null pattern.
 */
package qnext.external.services.file.common.gui.tableview;

import qnext.external.services.file.common.io.PersistentFile;

public abstract class PersistentFileFilter {

    public static final int KIND_NAME = 0;
    public static final int KIND_EXTENSION = 1;
    public static final int KIND_DATE = 2;
    public static final int KIND_SIZE = 3;
    public static final int KIND_PATH = 4;
    public static final int KIND_PATTERN = 5;
    public static final int KIND_CUSTOM = 6;

    protected int kind;
    protected String pattern;

    public abstract boolean accept(PersistentFile file);

    protected PersistentFileFilter() {
        this(KIND_PATTERN);
    }

    protected PersistentFileFilter(int kind) {
        this.kind = kind;
    }

    /**
     * A filter built from a pattern alone gets KIND_CUSTOM, the same kind that setPattern forces.
     */
    public PersistentFileFilter(String pattern) {

        this(KIND_CUSTOM);
        this.pattern = pattern;
    }

    public PersistentFileFilter(int kind, String pattern) {

        this(kind);
        this.pattern = pattern;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        // Setting a pattern always switches the kind to KIND_CUSTOM, so any other kind must be set
        // after this call.
        kind = KIND_CUSTOM;
        this.pattern = pattern;
    }

    /**
     * Allows for setting both pattern and kind.
     */
    public void setKindAndPattern(int kind, String pattern) {
        // setPattern would overwrite the caller's kind with KIND_CUSTOM, which is why setKind runs
        // second.
        this.setPattern(pattern);
        this.setKind(kind); // kind must be set after pattern
    }
}
