/*
 * Holds one video's metadata, built either from a JSON object plus a caller-given position or as
 * an empty placeholder. Most fields are fixed after construction; only category, rank, gifUrl and
 * mp4Url have setters, so just those four can change later.
 */
package com.selmevia.fakeme.lite.demo;

import com.google.gson.JsonObject;

public class VideoItem {
    private int rank;
    private String category;
    private String queryId;
    private int position;
    private String title;
    private String videoId;
    private String userId;
    private String gifUrl;
    private String mp4Url;
    /**
     * Boxed, but both constructors assign it and no setter touches it, so isApproved never unboxes
     * null.
     */
    private Boolean approved;

    /**
     * position comes from the caller, not from json. "approved" and "rank" are optional and
     * default to false and 0 when absent. Every other key is read unconditionally.
     */
    public VideoItem(JsonObject json, int position) {
        title = json.get("title").getAsString();
        videoId = json.get("video_id").getAsString();
        mp4Url = json.get("video_mp4_url").getAsString();
        gifUrl = json.get("video_gif_url").getAsString();
        category = json.get("category").getAsString();
        queryId = json.get("query_id").getAsString();
        userId = json.get("user_id").getAsString();
        this.position = position;

        if (json.get("approved") != null) {
            approved = json.get("approved").getAsBoolean();
        } else {
            approved = false;
        }

        if (json.get("rank") != null) {
            rank = json.get("rank").getAsInt();
        } else rank = 0;

    }

    /**
     * Placeholder form: the text fields become empty strings, queryId and userId stay null, and
     * position stays 0. approved is true here, unlike the JSON form, where a missing key gives
     * false.
     */
    VideoItem() {
        title = "";
        videoId = "";
        mp4Url = "";
        gifUrl = "";
        category = "";
        rank = 0;
        approved = true;
    }

    public boolean isApproved() {
        return approved;
    }

    String getCategory() {
        return category;
    }

    int getPosition() {
        return position;
    }

    String getQueryId() {
        return queryId;
    }

    int getRank() {
        return rank;
    }

    String getTitle() {
        return title;
    }

    String getUserId() {
        return userId;
    }

    String getVideoId() {
        return videoId;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    void setRank(int value) {
        rank = value;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }
}
