package unnamed;

import java.util.Date;

import javax.microedition.lcdui.DateField;

/**
 * The draft's date on the main form. A change by the user reaches ItemChangeListener.
 */
public final class TimestampField extends DateField {
    public TimestampField() {
        super((String) AppState.getInstance().menuStrings.get("DATE"), DateField.DATE);
    }

    public final void refresh() {
        setDate(new Date(SmsDraft.getInstance().timestamp));
    }
}
