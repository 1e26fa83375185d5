package pk.alravo.mashalrashid.attendit.asyncTasks;

/**
 * The web-socket service that MainActivity binds above API 26; it shares WebSocketTask's client.
 */
public class WebSocketTask_Lollipop extends WebSocketTask {
}
