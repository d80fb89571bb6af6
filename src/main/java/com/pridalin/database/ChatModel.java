/*
 * Holds one chat message as twelve text fields that match the ChatList table columns one to one.
 * ChatList.insert2 reads them through the getters. The full constructor takes them in the same
 * order as those columns.
 */
package com.pridalin.database;

public class ChatModel {
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The fields are package-private, so code in com.pridalin.database can read them without the
     * getters.
     */
    String message;

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    String subjects;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    String time;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    String owner;
    public String getAll_photo() {
        return all_photo;
    }

    public void setAll_photo(String all_photo) {
        this.all_photo = all_photo;
    }

    String all_photo;

    public String getFirst_check() {
        return first_check;
    }

    public void setFirst_check(String first_check) {
        this.first_check = first_check;
    }

    /**
     * Stored in first_check; ChatList.getUnsendData selects only the rows where this is not '000'.
     */
    String first_check;
    public String getSecond_check() {
        return second_check;
    }

    public void setSecond_check(String second_check) {
        this.second_check = second_check;
    }

    String second_check;

    public String getRec_time() {
        return rec_time;
    }

    public void setRec_time(String rec_time) {
        this.rec_time = rec_time;
    }

    String rec_time;

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }

    String read_time;

    public String getEmotions() {
        return emotions;
    }

    public void setEmotions(String emotions) {
        this.emotions = emotions;
    }

    String emotions;

    public String getUniqueKey1() {
        return uniqueKey1;
    }

    public void setUniqueKey1(String uniqueKey1) {
        this.uniqueKey1 = uniqueKey1;
    }

    /**
     * Written to uniqueKey1, the primary key of a ChatList table, so two models with the same
     * value cannot both be stored in one table.
     */
    String uniqueKey1;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    String uniqueKey;

    /**
     * The argument order matches the column order of ChatList's CREATE TABLE. Swapping two String
     * arguments still compiles but stores the values in the wrong columns.
     */
    public ChatModel(String message, String subjects, String time, String owner, String all_photo, String first_check, String second_check, String rec_time, String read_time, String emotions, String uniqueKey1, String uniqueKey) {
        this.message = message;
        this.subjects = subjects;
        this.time = time;
        this.owner = owner;
        this.all_photo = all_photo;
        this.first_check = first_check;
        this.second_check = second_check;
        this.rec_time = rec_time;
        this.read_time = read_time;
        this.emotions = emotions;
        this.uniqueKey1 = uniqueKey1;
        this.uniqueKey = uniqueKey;
    }
    /**
     * Leaves every field null until the setters run. ContentValues then stores SQL NULL for each
     * field left unset.
     */
    public ChatModel()
    {

    }
}
