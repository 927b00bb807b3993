package com.selmevia.fakeme.lite.demo;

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
    private Boolean approved;

    /**
     * position comes from the caller, not from videoVar. "approved" and "rank" are optional and
     * default to false and 0 when absent. Every other key is read unconditionally.
     */
    public VideoItem(w7.n_2 videoVar, int position) {
        title = videoVar.v("title").k();
        videoId = videoVar.v("video_id").k();
        mp4Url = videoVar.v("video_mp4_url").k();
        gifUrl = videoVar.v("video_gif_url").k();
        category = videoVar.v("category").k();
        queryId = videoVar.v("query_id").k();
        userId = videoVar.v("user_id").k();
        this.position = position;

        if (videoVar.v("approved") != null) {
            approved = videoVar.v("approved").c();
        } else {
            approved = false;
        }

        if (videoVar.v("rank") != null) {
            rank = videoVar.v("rank").f();
        } else rank = 0;

    }

    /**
     * Empty placeholder. approved is true here, unlike the parsing constructor's default, and
     * queryId and userId stay null.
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
