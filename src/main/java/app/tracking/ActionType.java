package app.tracking;

/**
 * The functions a tracking call may name, e.g. "send_event('tid', 'rt2', 'project_random')".
 */
public enum ActionType {
    None(""),
    SendEvent("send_event");

    private final String functionName;

    ActionType(String functionName) {
        this.functionName = functionName;
    }

    /** The type of the function the call names before its '(' ; None when unknown. */
    public static ActionType fromName(String call) {
        int end = call.indexOf('(');
        String name = (end < 0 ? call : call.substring(0, end)).trim();
        for (ActionType type : values()) {
            if (type != None && type.functionName.equals(name)) {
                return type;
            }
        }
        return None;
    }
}
