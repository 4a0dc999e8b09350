package qnext.external.services.file.common.gui.render;

import java.text.DateFormat;
import java.util.Date;

import com.zalrelix.skin.SkinUtility;

import qnext.external.services.common.gui.table.renderer.TextCellRenderer;

/**
 * Renders a cell whose value is a Date: its date and time, short, as the user's locale writes them.
 */
public class DateCellRenderer extends TextCellRenderer {
    private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public DateCellRenderer(SkinUtility utility) {
        super(utility, LEFT);
    }

    protected void setValue(Object value) {
        setText(value instanceof Date ? format.format((Date) value) : (null == value ? "" : value.toString()));
    }
}
