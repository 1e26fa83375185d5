package v4;

/**
 * Column names of the local tables, in the order the rows are written and read. Each array also
 * stands under the other names its callers use.
 */
public final class DbConstants {
    /** tbSettings: the setting's name, then its value. */
    public static final String[] SETTINGS_COLUMNS = {"key", "value"};
    public static final String[] SETRINGCOLUN = SETTINGS_COLUMNS;
    public static final String[] settingsColumns = SETTINGS_COLUMNS;
    public static final String[] SETTINGS = SETTINGS_COLUMNS;

    /** The thread tables t&lt;id&gt;: sender, text, status (INTEGER), time. */
    public static final String[] MESSAGE_COLUMNS = {"sender", "text", "status", "time"};
    public static final String[] CHAT_COLUMNS = MESSAGE_COLUMNS;

    /** tbContentNt: receiver, sender, value, status (INTEGER), time. */
    public static final String[] CONTENT_COLUMNS = {"receiver", "sender", "value", "status", "time"};
    public static final String[] CONTENT_NT = CONTENT_COLUMNS;

    /** The tbSettings name and value columns, then the thread status column. */
    public static final String[] columns = {SETTINGS_COLUMNS[0], SETTINGS_COLUMNS[1], MESSAGE_COLUMNS[2]};

    private DbConstants() {
    }
}
