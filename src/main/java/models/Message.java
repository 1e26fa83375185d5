package models;

import org.json.JSONException;

/**
 * One row of a list: a notification, a chat line, a settings entry or an outgoing packet. Several
 * getters are names for the same field: key, title, contact id, receiver, recipient and name; text,
 * summary, content, value and body; status and type.
 */
public class Message {
    private int id;
    private String key;
    private String text;
    private String sender;
    private String status;
    private String time;
    private String msgId;

    public Message() {
    }

    /**
     * The id also stands as the time, so a packet's message id names the row it was stored in.
     */
    public Message(int id, String key, String text) {
        this.id = id;
        this.key = key;
        this.text = text;
        this.time = String.valueOf(id);
    }

    public Message(int id, String receiver, String sender, String value) throws JSONException {
        this(id, receiver, value);
        this.sender = sender;
    }

    public Message(String msgId, String receiver, String value) throws JSONException {
        this.msgId = msgId;
        this.key = receiver;
        this.text = value;
    }

    public Message(int id, String receiver, String sender, String value, String status, String time) {
        this.id = id;
        this.key = receiver;
        this.sender = sender;
        this.text = value;
        this.status = status;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getContactId() {
        return key;
    }

    public String getReceiver() {
        return key;
    }

    public String getRecipient() {
        return key;
    }

    public String getName() {
        return key;
    }

    public void setTitle(String title) {
        this.key = title;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return text;
    }

    public String getValue() {
        return text;
    }

    public String getBody() {
        return text;
    }

    public void setSummary(String summary) {
        this.text = summary;
    }

    public void setContent(String content) {
        this.text = content;
    }

    public String getSender() {
        return sender;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getMsgId() {
        return msgId;
    }
}
