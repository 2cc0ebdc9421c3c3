/*
 * Maps fixed category identifiers to display names from the category list returned by
 * Utils.getCategoryResponse. Every lookup fetches that list again, scans it in order and returns
 * the first match. It returns the empty string when the list is null or nothing matches. The
 * fixed-name methods compare constants against each entry's identifier, and the recommendation
 * lookup also checks _id. getStotraCategoryName and getMantrasCategoryType instead compare a value
 * from the caller against each entry's type.
 */
package com.quavidor.shakti.util;

import android.content.Context;

import com.quavidor.shakti.model.CategoryListResponse;

import java.util.ArrayList;

public class CategoryUtil {

    /**
     * Category identifiers kept as strings and matched by exact string equality against fields of
     * each CategoryListResponse, so "1" does not match "01".
     */
    public static final String DEITIES = "1";
    public static final String SCRIPTURES = "2";
    public static final String POWERFUL_MANTRA = "3";
    public static final String AARTIS = "4";
    public static final String PRAVACHAN = "5";
    public static final String WHATS_NEW = "6";
    public static final String RECOMMENDATION = "7";
    public static final String RECOMMENDATION_LIST = "8";
    public static final String OFFLINE = "9";
    public static final String FAVOURITE = "10";
    public static final String THOUGHT_OF_THE_DAY = "11";
    public static final String POOJA = "12";
    public static final String PANCHANG = "13";

    /**
     * Returns the name of the first entry whose type, not identifier, equals identifier.
     * identifier must be non-null because equals is called on it.
     */
    public static String getStotraCategoryName(String identifier, Context mContext) {
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }

        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (identifier.equals(categoryResponse.getType())) {
                return categoryResponse.getName();
            }
        }
        return "";
    }

    /**
     * Returns the matching entry's type, which the equality test makes equal to identifier. The
     * result is therefore either identifier's value or "" when no entry has that type or the list
     * is null.
     */
    public static String getMantrasCategoryType(String identifier, Context mContext) {
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }
        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (identifier.equals(categoryResponse.getType())) {
                return categoryResponse.getType();
            }
        }
        return "";

    }

    /**
     * The scan stops at the first entry with identifier DEITIES, so if two entries share "1" the
     * earlier one's name is returned.
     */
    public static String getDeitiesCategoryName(Context mContext) {
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }
        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (DEITIES.equals(categoryResponse.getIdentifier())) {
                return categoryResponse.getName();
            }
        }
        return "";

    }

    public static String getMantrasCategoryName(Context mContext) {
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }
        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (POWERFUL_MANTRA.equals(categoryResponse.getIdentifier())) {
                return categoryResponse.getName();
            }
        }
        return "";

    }

    public static String getAarthisCategoryName(Context mContext) {
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }
        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (AARTIS.equals(categoryResponse.getIdentifier())) {
                return categoryResponse.getName();
            }
        }
        return "";

    }   public static String getRecommendationCategoryName(Context mContext) {
        // An entry matches when its _id equals RECOMMENDATION ("7") or its identifier equals
        // RECOMMENDATION_LIST ("8"). Whichever such entry comes first in the list supplies the
        // name.
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }
        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (RECOMMENDATION.equals(categoryResponse.get_id()) || RECOMMENDATION_LIST.equals(categoryResponse.getIdentifier())) {
                return categoryResponse.getName();
            }
        }
        return "";

    }
    public static String getWhatsNewCategoryName(Context mContext) {
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }
        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (WHATS_NEW.equals(categoryResponse.getIdentifier())) {
                return categoryResponse.getName();
            }
        }
        return "";

    }

    public static String getScripturesCategoryName(Context mContext) {
        ArrayList<CategoryListResponse> categoryResponses = Utils.getCategoryResponse(mContext);
        if (categoryResponses == null) {
            return "";
        }
        for (CategoryListResponse categoryResponse : categoryResponses) {
            if (SCRIPTURES.equals(categoryResponse.getIdentifier())) {
                return categoryResponse.getName();
            }
        }
        return "";
    }
}
