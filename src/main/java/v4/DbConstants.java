package v4;

/**
 * Column names of the local tables, in the order the rows are written and read.
 */
public final class DbConstants {
    /** tbSettings: the setting's name, then its value. */
    public static final String[] SETTINGS_COLUMNS = {"key", "value"};

    /** The thread tables t&lt;id&gt;: sender, text, status (INTEGER), time. */
    public static final String[] MESSAGE_COLUMNS = {"sender", "text", "status", "time"};

    /** tbContentNt: receiver, sender, value, status (INTEGER), time. */
    public static final String[] CONTENT_COLUMNS = {"receiver", "sender", "value", "status", "time"};

    /** The tbSettings name and value columns, then the thread status column. */
    public static final String[] columns = {SETTINGS_COLUMNS[0], SETTINGS_COLUMNS[1], MESSAGE_COLUMNS[2]};

    private DbConstants() {
    }
}
