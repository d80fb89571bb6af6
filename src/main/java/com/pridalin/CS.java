package com.pridalin;

/**
 * One chat message row: sender number, subject (message kind), image url or file path, message
 * text, time, reaction (emotion), temp (thumbnail or extra data) and the message's unique id.
 */
public class CS {
    private String number;
    private String subject;
    private String image_url;
    private String message;
    private String time;
    private String emotion;
    private String temp;
    private String uniqueId;

    public CS(String number, String subject, String image_url, String message, String time,
              String emotion, String temp, String uniqueId) {
        this.number = number;
        this.subject = subject;
        this.image_url = image_url;
        this.message = message;
        this.time = time;
        this.emotion = emotion;
        this.temp = temp;
        this.uniqueId = uniqueId;
    }

    public String getNumber() {
        return number;
    }

    public String getSubject() {
        return subject;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public String getTemp() {
        return temp;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
