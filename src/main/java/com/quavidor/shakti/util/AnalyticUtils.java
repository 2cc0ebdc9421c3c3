/*
 * Holds only public string constants, with no methods and no state, so that analytics calls
 * elsewhere can share one spelling for each screen, category, event, label, parameter key or
 * value. Each constant is a compile-time literal, which Java copies into every class that reads
 * it, so a changed value reaches a caller only once that caller is recompiled. The prefixes group
 * the names but not the strings: several constants in different groups hold the same text, and
 * because equal literals are interned they are one String object that equals, == and a switch
 * cannot tell apart.
 */
package com.quavidor.shakti.util;

/**
 * Utility class with constants for Events, labels to be used for Analytics
 */

public class AnalyticUtils {

    //Screen Names
    public static final String SCREEN_HOME= "Home";
    /**
     * Strings are matched by exact text, so spaces, underscores and case are part of each value:
     * "Bookmarked Content" and "Bookmarked_Content" would be two different screens.
     */
    public static final String SCREEN_SONG_SEARCH_LISTING="Song_Search_Listing";
    public static final String SCREEN_ALBUM_SEARCH_LISTING="Album_Search_Listing";
    public static final String SCREEN_RAAGA_SEARCH="Ragga_Search";
    /**
     * Holds the same text as EVT_DEITY, so a logged "Deity" does not show which of the two
     * constants produced it.
     */
    public static final String SCREEN_DEITY="Deity";
    public static final String SCREEN_GRANTHS="Granths";
    public static final String SCREEN_AARTIS="Aartis";
    /**
     * Same text as VAL_MANTRAS.
     */
    public static final String SCREEN_MANTRAS="Mantras";
    public static final String SCREEN_STROTRA="Strotra";
    public static final String SCREEN_WALLPAPERS="Wallpapers";
    public static final String SCREEN_FAVOURITES="Favourites";
    public static final String SCREEN_PLAYLIST="Playlist";
    public static final String SCREEN_AUDIO_PLAYLIST="Audio_PlayList";
    public static final String SCREEN_VIDEO_PLAYLIST="Video_playList";
    public static final String SCREEN_BOOKMARKED_CONTENT="Bookmarked Content";
    public static final String SCREEN_UNIVERSAL_SEARCH="Universal_Search";
    public static final String SCREEN_OFFLINED_TRACKS="Offlined_Tracks";
    /**
     * Same text as CATEGORY_SUBSCRIPTION and EVT_SUBSCRIPTION.
     */
    public static final String SCREEN_SUBSCRIPTION="Subscription";
    /**
     * Same text as CATEGORY_RADIO.
     */
    public static final String SCREEN_RADIO="Radio";
    public static final String SCREEN_WHATS_NEW="Whats_New";
    public static final String SCREEN_ACCOUNT="Account";
    public static final String SCREEN_DEITIES="Deities";
    public static final String SCREEN_SCRIPTURE="Scripture Listened to";
    public static final String SCREEN_LINKED_DEVICES="Linked_Devices";
    public static final String SCREEN_SETTINGS="Settings";
    public static final String SCREEN_SPECIAL_EDITION="Special_Edition";
    /**
     * "Login" is also the text of CATEGORY_LOGIN and VAL_LOGIN, and the registration screen on the
     * next line equals CATEGORY_REGISTRATION.
     */
    public static final String SCREEN_LOGIN="Login";
    public static final String SCREEN_REGISTRATION="Registration";
    public static final String SCREEN_PLAN="Plan";
    public static final String SCREEN_PAYMENT_OPTION="Payment_Option";
    public static final String SCREEN_AVAIL_OFFERS="Avail_Offers";
    public static final String SCREEN_MUSIC_PLAYER="Music_Player";
    /**
     * This value and the next two use spaces rather than underscores, as SCREEN_BOOKMARKED_CONTENT
     * and SCREEN_SCRIPTURE do.
     */
    public static final String SCREEN_CONTACT_US="Contact Us";
    public static final String SCREEN_TV_SCREEN="TV Screen";
    public static final String SCREEN_VIDEO_SCREEN="Video Screen";
    public static final String SCREEN_PRAVACHAN="Pravachan";
    public static final String SCREEN_RECOMMENDATION="Recommendation";
    public static final String SCREEN_HOROSCOPE_LISTING="Horoscope_Listing";
    public static final String SCREEN_HOROSCOPE_DETAIL="Horoscope_Detail";
    public static final String SCREEN_RECOMMENDATION_LISTING="Recommendation_Listing";
    public static final String SCREEN_PANCHANG_DETAIL="Panchang_Detail";
    /**
     * The five pooja screens are all lower case, unlike the capitalised names around them, so any
     * filter on them must use the same case.
     */
    public static final String SCREEN_POOJA="pooja";
    public static final String SCREEN_POOJA_LISTING="pooja_listing";
    public static final String SCREEN_POOJA_DETAILS="pooja_details";
    public static final String SCREEN_POOJA_PANCHANGA="pooja_panchanga";
    public static final String SCREEN_POOJA_TEXT_DETAILS="pooja_text_details";
    public static final String SCREEN_MAHURAT_CATEGORY_LISTING="Mahurat_Category_Listing";
    public static final String SCREEN_MAHURAT_LISTING="Mahurat_Listing";
    public static final String SCREEN_MAHURAT_DETAIL="Mahurat_Detail";
    public static final String SCREEN_MAHURAT_AUDIO_LISTING="Mahurat_Audio_Listing";
    public static final String SCREEN_ASTROLOGY_LISTING="Astrology_Listing";
    /**
     * Despite PRAVACHAN in their names, this value and the next three carry no Pravachan marker
     * and read as generic album and artist screens; "Album_Listing" is also distinct from
     * SCREEN_ALBUM_SEARCH_LISTING. From the following three lines on, the values include Pravachan
     * again.
     */
    public static final String SCREEN_PRAVACHAN_ALBUM_LISTING="Album_Listing";
    public static final String SCREEN_PRAVACHAN_ARTIST_DETAIL = "Artist_Detail";
    public static final String SCREEN_PRAVACHAN_ARTIST_LISTING = "Artist_Listing";
    public static final String SCREEN_PRAVACHAN_ALBUM_DETAIL = "Album_Detail";
    public static final String SCREEN_PRAVACHAN_LISTING = "Pravachan_Listing";
    public static final String SCREEN_PRAVACHAN_SUB_SECTION = "Pravachan_Sub_Section";
    public static final String SCREEN_BHAJAN_PRAVACHAN_LISTING = "Bhajan_Pravachan_Listing";


    //Actions
    public static final String ACTION_SCREEN_VISITED ="Screen Visited";



    //Categories
    public static final String CATEGORY_SONG="Song";
    public static final String CATEGORY_VIDEO ="Video";
    public static final String CATEGORY_RADIO="Radio";
    public static final String CATEGORY_REGISTRATION="Registration";
    public static final String CATEGORY_LOGIN="Login";
    public static final String CATEGORY_SUBSCRIPTION="Subscription";
    public static final String CATEGORY_DOWNLOAD="Download";
    public static final String CATEGORY_SCREEN_VISITS="Screen_Visits";
    /**
     * Same text as EVT_PLAYLIST_CREATED.
     */
    public static final String CATEGORY_PLAYLIST_CREATED="Playlist_Created";
    /**
     * Screen visits are split by device into a phone and a tablet category, with the same text as
     * EVT_SCREENVISITED_PHONE and EVT_SCREENVISITED_TABLET.
     */
    public static final String CATEGORY_SCREEN_VISITED_PHONE="Screen_Visited_Phone";
    public static final String CATEGORY_SCREEN_VISITED_TABLET="Screen_Visited_Tablet";
    /**
     * Same text as EVT_SONG_PLAYED and VAL_SONG_PLAYED.
     */
    public static final String CATEGORY_SONG_PLAYED="Song_Played";
    public static final String CATEGORY_WALLPAPER_DOWNLOAD="Wallpaper_Download";
    public static final String CATEGORY_SEARCH_ITEM="Search_Item";

    //Events
    public static final String EVENT_SUBSCRIBED="Subscribed";
    /**
     * The only value here carrying an "Event_" prefix; other EVENT_ values use plain words, some
     * with spaces.
     */
    public static final String EVENT_SONG_FAVORITED="Event_Song_Favorited";
    public static final String EVENT_VIDEO_PLAYED="Video_Played";
    /**
     * Same text as EVT_RADIO_PLAYED; the two registration events below and EVENT_LOGIN_TABLET also
     * match their EVT_ twins exactly.
     */
    public static final String EVENT_RADIO_PLAYED="Radio_Played";
    public static final String EVENT_REGISTRATION_PHONE="Registration_Phone";
    public static final String EVENT_REGISTRATION_TABLET="Registration_Tablet";
    public static final String EVENT_LOGIN_TABLET="Login_Tablet";
    public static final String EVENT_LOGIN_PHONE="Login_Phone";
    /**
     * This spaced form and EVT_FAVOURITE_ADDED's "Favourite_Added" are different strings, so each
     * is counted as its own event; the same holds for EVENT_CONTENT_OFFLINED and
     * EVT_CONTENT_OFFLINED.
     */
    public static final String EVENT_FAVORITE_ADDED="Favourite Added";
    public static final String EVENT_UNFAVORITED="Unfavourited";
    public static final String EVENT_CONTENT_OFFLINED="Content Offlined";
    /**
     * The EVT_ constants are in alphabetical order of name; adding new ones in order keeps text
     * that repeats an existing constant easy to spot.
     */
    public static final String EVT_ADDED_TO_PLAYLIST="Add_to_Playlist";
    /**
     * Shares its Applied_Coupon prefix with the VAL_APPLIED_COUPON_ strings at the end of the
     * class.
     */
    public static final String EVT_APPLIED_COUPON="Applied_Coupon";
    public static final String EVT_CONTENT_OFFLINED="Content_Offlined";
    public static final String EVT_DEITY="Deity";
    public static final String EVT_FAVOURITE_ADDED="Favourite_Added";
    public static final String EVT_GRANTH="Granth";
    public static final String EVT_LOGIN_TABLET="Login_Tablet";
    public static final String EVT_PAYMENT_OPTION_SELECTED="Payment_Option_Selected";
    public static final String EVT_PLAN_SELECTED="Plan_Selected";
    public static final String EVT_PLAYLIST_CREATED="Playlist_Created";
    public static final String EVT_RADIO_PLAYED="Radio_Played";
    public static final String EVT_REGISTRATION_PHONE="Registration_Phone";
    public static final String EVT_REGISTRATION_TABLET="Registration_Tablet";
    public static final String EVT_SCREENVISITED_PHONE="Screen_Visited_Phone";
    public static final String EVT_SCREENVISITED_TABLET="Screen_Visited_Tablet";
    public static final String EVT_SEARCH="Search";
    public static final String EVT_SONG_PLAYED="Song_Played";
    public static final String EVT_SUBSCRIPTION="Subscription";
    public static final String EVT_WALLPAPER_DOWNLOADED="Wallpaper_Downloaded";

    //Labels
    public static final String LABEL_SONG_FAVOURITED="Song_Favourited";
    /**
     * Favourite and unfavourite labels come in song and video pairs, and the unfavourite values
     * insert "_Un_", so matching on "Video_Favourited" does not pick them up.
     */
    public static final String LABEL_SONG_UNFAVOURITED="SOng_Un_Favourited";
    public static final String LABEL_VIDEO_FAVOURITED="Video_Favourited";
    public static final String LABEL_VIDEO_UNFAVOURITED="Video_Un_Favourited";
    public static final String LABEL_SONG_ADD_TO_PLAYLIST="Songs_PlayList";
    /**
     * Same text as SCREEN_VIDEO_PLAYLIST.
     */
    public static final String LABEL_VIDEO_ADD_TO_PLAYLIST="Video_playList";


    //KEYS

    public static final String KEY_CURRENT_TIME="Current_Time";
    /**
     * Several keys have a VAL_ constant with identical text: KEY_SONG_NAME and VAL_SONG_NAME,
     * KEY_USER_ID and VAL_USER_ID, KEY_TYPE and VAL_TYPE, KEY_PLAY_DURATION and VAL_PLAY_DURATION.
     */
    public static final String KEY_SONG_NAME="Song_Name";
    public static final String KEY_VIDEO_NAME="Video_Name";
    /**
     * Both count keys end in lower-case "count", so "Favorite_Songs_Count" would be a separate
     * key.
     */
    public static final String KEY_FAVORITE_SONGS_COUNT="Favorite_Songs_count";
    public static final String KEY_FAVORITE_VIDEOS_COUNT="Favorite_Videos_count";
    /**
     * Same text as EVENT_SUBSCRIBED and VAL_SUBSCRIBED.
     */
    public static final String KEY_SUBSCRIBED="Subscribed";
    public static final String KEY_USER_ID="User_ID";
    public static final String KEY_TYPE="Type";
    /**
     * "Screen name" has a space and a lower-case n, while VAL_SCREEN_NAME is "Screen_Name"; they
     * are two distinct keys.
     */
    public static final String KEY_SCREEN_NAME="Screen name";
    public static final String KEY_STATUS="Status";
    /**
     * Differs from VAL_PLAY_TIME ("Play_time") only in the case of one letter, which is enough to
     * make them separate strings.
     */
    public static final String KEY_PLAY_TIME="Play_Time";
    public static final String KEY_PLAY_DURATION="Play_duration";
    public static final String KEY_FREQUENCY="Frequency";
    public static final String KEY_NETWORK="Network";
    /**
     * Spaced form of VAL_NEW_DEVICE_LINKED ("New_Device_Linked"); the two never compare equal.
     */
    public static final String KEY_NEW_DEVICE_LINKED="New Device Linked";
    public static final String KEY_SUBSCRIPTION_MODE="Subscription_Mode";
    public static final String KEY_SONG_DURATION="Song_Duration";
    public static final String KEY_PLAYLIST_NAME="PlayList_name";
    public static final String KEY_VIDEO_PLAYLIST_COUNT="Video_PlayList_Count";
    /**
     * The text sent is "Audio_PlayList_Count", not a Songs_ form, so reports list this key under
     * Audio.
     */
    public static final String KEY_SONGS_PLAYLIST_COUNT="Audio_PlayList_Count";
    public static final String KEY_SUBSCRIPTION_TYPE="Subscription_Type";



    //Values

    public static final String VAL_ACCOUNT_KIT_MOBILE="AccountKit PhoneNumber";
    public static final String VAL_ACCOUNT_KIT_EMAIL="AccountKit EmailID";
    public static final String VAL_TYPE_NEW="New";
    public static final String VAL_TYPE_RENEWAL="Renewal";
    public static final String VAL_BOKU="Boku";
    public static final String VAL_CCAVENUE="CCavenue";
    public static final String VAL_GOOGLE_IAP="Google_IAP";
    public static final String VAL_GOOGLE_PLUS="Google_Plus";
    public static final String VAL_IOS_IAP="IOS_IAP";
    public static final String VAL_NEW_DEVICE_LINKED="New_Device_Linked";
    public static final String VAL_LOGIN_STATUS="Login_Status";
    /**
     * Fixed outcome values come in pairs: Success and Failure here, Yes and No below.
     */
    public static final String VAL_SUCCESS="Success";
    public static final String VAL_FAILURE="Failure";
    public static final String VAL_LOGIN="Login";
    public static final String VAL_EMAIL="Email";
    public static final String VAL_FB="Facebook";
    public static final String VAL_TV="TV";
    public static final String VAL_DEITY_CONTENT_VISITED="Deity_Content_Visited";
    public static final String VAL_CONTENT_DETAILS="Content_Details";
    /**
     * From here most VAL_ strings are shaped like parameter names, in ID and Name pairs for deity,
     * granth, wallpaper, album, artist, story, horoscope, category, mahurat, astrology and
     * pravachan.
     */
    public static final String VAL_DEITY_ID="Deity_ID";
    public static final String VAL_DEITY_NAME="Deity_Name";
    public static final String VAL_VIDEOS="Videos";
    public static final String VAL_SONGS="Songs";
    /**
     * Equals KEY_TYPE, and VAL_TYPES on the next line differs from it by one trailing s.
     */
    public static final String VAL_TYPE="Type";
    public static final String VAL_TYPES="Types";

    public static final String VAL_USER_ID="User_ID";
    public static final String VAL_NO="No";
    public static final String VAL_YES="Yes";
    public static final String VAL_TAB_NAME="Tab_Name";
    public static final String VAL_GRANTH_ID="Granth_ID";
    public static final String VAL_GRANTH_NAME="Granth_Name";
    public static final String VAL_MANTRAS="Mantras";
    public static final String VAL_SCRIPTURES="Scriptures";
    public static final String VAL_PLAY_TIME="Play_time";
    public static final String VAL_PLAY_DURATION="Play_duration";
    public static final String VAL_SONG_NAME="Song_Name";
    public static final String VAL_SONG_PLAYED="Song_Played";
    public static final String VAL_SUBSCRIBED="Subscribed";
    /**
     * The wallpaper deity fields carry their own Wallpaper_ prefix, so they never equal
     * VAL_DEITY_ID or VAL_DEITY_NAME.
     */
    public static final String VAL_WALLPAPER_DEITY_ID="Wallpaper_Deity_ID";
    public static final String VAL_WALLPAPER_DEITY_NAME="Wallpaper_Deity_Name";
    public static final String VAL_WALLPAPER_ID="Wallpaper_ID";
    public static final String VAL_WALLPAPER_NAME="Wallpaper_Name";
    /**
     * Named SEARCH_KEYWORD, but the text sent is just "Keyword".
     */
    public static final String VAL_SEARCH_KEYWORD="Keyword";
    public static final String VAL_ALBUM_ID="Album_ID";
    public static final String VAL_ARTIST_ID="Artist_ID";
    public static final String VAL_ALBUM_NAME="Album_Name";
    public static final String VAL_ARTIST_NAME="Artist_Name";
    public static final String VAL_STORY_ID="Story_ID";
    public static final String VAL_STORY_NAME="Story_Name";
    public static final String VAL_SCREEN_NAME="Screen_Name";
    public static final String VAL_HOROSCOPE_ID="Horoscope_ID";
    public static final String VAL_HOROSCOPE_NAME="Horoscope_Name";
    public static final String VAL_CATEGORY_ID="Category_ID";
    public static final String VAL_CATEGORY_NAME="Category_Name";
    public static final String VAL_CATEGORY_TYPE="Category_Type";
    public static final String VAL_PANCHANG_NAME="Panchang_Name";
    public static final String VAL_MAHURAT_CATEGORY_ID="Mahurat_Category_ID";
    public static final String VAL_MAHURAT_CATEGORY_NAME="Mahurat_Category_Name";
    public static final String VAL_MAHURAT_ID="Mahurat_ID";
    public static final String VAL_MAHURAT_NAME="Mahurat_Name";
    public static final String VAL_ASTROLOGY_ID="Astrology_ID";
    public static final String VAL_ASTROLOGY_NAME="Astrology_Name";
    public static final String VAL_PRAVACHAN_ID = "Pravachan_ID";
    public static final String VAL_PRAVACHAN_NAME = "Pravachan_Name";
    public static final String VAL_PRAVACHAN_FILTER = "Pravachan_Filter";
    /**
     * Unlike its neighbours this is display text with spaces and mixed case rather than an
     * underscored identifier, and exact-text matching applies to it in the same way.
     */
    public static final String VAL_AOL_PRAVACHAN_NAME = "Art Of living";
    /**
     * The plan, payment and coupon strings that end the class share the Selected_ and
     * Applied_Coupon_ prefixes, which keeps them together when reports sort by name.
     */
    public static final String VAL_SELECTED_PLAN_TYPE="Selected_Plan_Type";
    public static final String VAL_SELECTED_PLAN_TOTAL="Selected_Plan_Total";
    public static final String VAL_SELECTED_PLAN_SUBSCRIPTION_AMOUNT="Selected_Plan_Subscription_Amount";
    public static final String VAL_SELECTED_PAYMENT_OPTION="Selected_Payment_Option";
    public static final String VAL_APPLIED_COUPON_CODE="Applied_Coupon_Code";
    public static final String VAL_APPLIED_COUPON_FORMAT="Applied_Coupon_Format";
    public static final String VAL_APPLIED_COUPON_ID="Applied_Coupon_ID";
    public static final String VAL_APPLIED_COUPON_TYPE="Applied_Coupon_Type";
    /**
     * EVT_PLAYLIST_CREATED and CATEGORY_PLAYLIST_CREATED use "Playlist_Created" instead of this
     * Created_ ordering.
     */
    public static final String VAL_CREATED_PLAYLIST_NAME="Created_Playlist_Name";
}
