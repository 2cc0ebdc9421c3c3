package com.quavidor.shakti.model;

import java.util.ArrayList;

/**
 * A pooja story (/stories/{id}?tag=pooja): its tabs and its sections. Each section opens a web
 * page whose htmlLink already holds a query string.
 */
public class Pooja {
    /**
     * The field name is the JSON key "_id".
     */
    private String _id;
    private String name;
    private String filter;
    /**
     * Null when the key is absent.
     */
    private ArrayList<String> tabs;
    private ArrayList<Sections> sections;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getFilter() {
        return filter;
    }

    public ArrayList<String> getTabs() {
        return tabs;
    }

    public ArrayList<Sections> getSections() {
        return sections;
    }

    /**
     * One pooja; a section that is not yet open shows commingSoonImage and its startDate.
     */
    public static class Sections {
        private String _id;
        private String name;
        private String filter;
        /**
         * Already carries a query string, so any added parameter must be joined with '&', not '?'.
         */
        private String htmlLink;
        private String picture;
        private String banner;
        /**
         * Kept as sent by the server and shown as text; it is not parsed here.
         */
        private String startDate;
        /**
         * The misspelling matches the JSON keys here and in commingSoonImage; renaming either
         * stops it being filled.
         */
        private boolean isCommingSoon;
        private String commingSoonImage;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getFilter() {
            return filter;
        }

        public String getHtmlLink() {
            return htmlLink;
        }

        public String getPicture() {
            return picture;
        }

        public String getBanner() {
            return banner;
        }

        public String getStartDate() {
            return startDate;
        }

        public boolean isCommingSoon() {
            return isCommingSoon;
        }

        public String getCommingSoonImage() {
            return commingSoonImage;
        }
    }
}
