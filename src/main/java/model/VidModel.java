/*
 * Holds a parsed videos response: a message code and a list of entries, each giving only its
 * video's url.
 */
package model;

import java.util.List;

/**
 * Response of the videos call: a message code ("0" for a page, "1" for nothing more) and the
 * page's videos.
 */
public class VidModel {
    private String msgcode;
    private List<VideoList> videoList;

    public String getMsgcode() {
        return msgcode;
    }

    public List<VideoList> getVideoList() {
        return videoList;
    }

    public static class VideoList {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
