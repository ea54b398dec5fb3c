/*
 * Holds a parsed announcement response: a message code, then a list of entries, each of which
 * gives its HTML text through getMessage.
 */
package model;

import java.util.List;

/**
 * Response of an announcement call: a message code ("0" for a page, "1" for nothing more) and the
 * page's entries, each an HTML message.
 */
public class Tipsmodel {
    private String msgcode;
    private List<AnnouncementList> announcementList;

    public String getMsgcode() {
        return msgcode;
    }

    public List<AnnouncementList> getAnnouncementList() {
        return announcementList;
    }

    public static class AnnouncementList {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
