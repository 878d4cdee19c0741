/*
 * Collects the values the rest of the program reads by name: numeric codes and delays,
 * notification channel names and ids, fragment and intent keys, date patterns, display text, and
 * scripts run against a web page. Nearly every field is final and fixed when the class loads. The
 * exceptions are the two flags NOTIFICATION_OPENED and APP_STARTED and the last group of strings,
 * which are plain statics and so form process-wide state that any code can change. BitmapUtility
 * reads the density sizes and SOURCE_FACEBOOK from here through static imports. The class has no
 * methods and needs no instance.
 */
package com.renmerix.android.cakeday.utilities;

import java.util.Locale;

public class AppConstantsUtility {
    /**
     * Values repeat across groups and must not be mixed. EVENT_NOT_UPDATED to EVENT_CREATED are 0
     * to 3, the EVENT_CARD values are 0 to 2, and DEFAULT_TYPE, PRIMARY_TYPE and SECONDARY_TYPE
     * are 0, 1 and 2. The five resolutions are square side lengths in pixels that BitmapUtility
     * picks by screen density bucket; for example, a 420 dpi screen gets 192. The notification ids
     * 9001 to 9006 and 10000 are all different from one another, as are the request codes 1000 and
     * 1001.
     */
    public static final int
            DEFAULT_YEAR = 1972,
            DEFAULT_TYPE = 0,
            BACKGROUND_ANIMATION_DELAY = 500,
            BACKGROUND_ENTER_FADE_DURATION = 1500,
            SELECT_TAB_DELAY = 250,
            SHOW_GET_STARTED_BUTTON_DELAY = 1000,
            PRIMARY_TYPE = 1,
            SECONDARY_TYPE = 2,
            EVENT_NOT_UPDATED = 0,
            EVENT_UPDATED = 1,
            EVENT_DELETED = 2,
            EVENT_CREATED = 3,
            EVENT_CARD_DEFAULT = 0,
            EVENT_CARD_HEADER = 1,
            EVENT_CARD_IMAGE = 2,
            MANAGE_EVENT_ARROW_DISPLAY_DELAY = 1000,
            FACEBOOK_ACTIVITY_LAUNCH_DELAY = 250,
            SHOW_HOME_FRAGMENT_DELAY = 1000,
            HIDE_SPLASH_SCREEN_DELAY = 750,
            SHOW_GET_STARTED_SCREEN_DELAY = 250,
            MDPI_RESOLUTION = 64,
            HDPI_RESOLUTION = 96,
            XHDPI_RESOLUTION = 128,
            XXHDPI_RESOLUTION = 192,
            XXXHDPI_RESOLUTION = 240,
            SHOW_HOME_BUTTONS_DELAY = 80,
            BACKUP_SERVICE_NOTIFICATION_ID = 9001,
            REMINDER_SERVICE_NOTIFICATION_ID = 9002,
            REMINDER_TYPE_1_NOTIFICATION_ID = 9003,
            REMINDER_TYPE_2_NOTIFICATION_ID = 9004,
            REMINDER_TYPE_3_NOTIFICATION_ID = 9005,
            REMINDER_TYPE_4_NOTIFICATION_ID = 9006,
            MY_PROFILE_REMINDER_NOTIFICATION_ID = 10000,
            BACKUP_INTENT_REQUEST_CODE = 1000,
            REMINDER_INTENT_REQUEST_CODE = 1001,
            API_TIME_OUT = 100000,
            DESKTOP_MODE_ATTEMPT = 100,
            FACEBOOK_IMPORT_ATTEMPT = 5;

    public static final boolean
            DEFAULT_REPLACE_FLAG = false,
            DEFAULT_FAVOURITE = false,
            DEFAULT_ALTERED = false;
    /**
     * A fixed locale, the same on every device, for code that formats or parses text with it, so
     * that output does not follow the user's language settings.
     */
    public static final Locale
            LOCALE = Locale.US;
    /**
     * The intervals are built from hours. BACKUP_INTERVAL is 5 × 60 × 60 × 1000 = 18,000,000 and
     * REMINDER_INTERVAL is 12 × 60 × 60 × 1000 = 43,200,000, that is five and twelve hours in
     * milliseconds. Every operand is a long literal, so the products are computed in long
     * arithmetic.
     */
    public static final long
            SERVICE_AUTO_STOP_DELAY = 300000L,
            BACKUP_INTERVAL = ((5L * 60L * 60L) * 1000L),
            REMINDER_INTERVAL = ((12L * 60L * 60L) * 1000L);
    /**
     * Several values share a spelling but are separate fields. The backup, reminder-service and
     * profile-reminder channel ids equal their channel names, so changing one leaves the other as
     * it was. NULL is the four-letter text, not a null reference. DATE_SEPARATOR is the same
     * character that separates the patterns inside FACEBOOK_DATE_FORMAT. Read as date patterns,
     * LOCAL_BACKUP_DATE_FORMAT uses a 12-hour hour ('hh'), so its am/pm marker ('aa') is what
     * tells morning from evening.
     */
    public static final String
            DOUBLE_QUOTE = "\"",
            COMMA = ",",
            BLANK = "",
            HYPHEN = "-",
            SPACE = " ",
            OK = "OK",
            LATER = "Later",
            IMPORTED_FROM_FACEBOOK = "Imported from Facebook",
            MANUALLY_ADDED = "Manually Added",
            SOURCE_FACEBOOK = "Facebook",
            SOURCE_MANUAL = "Manual",
            APP = "app",
            TEMP = "Temp",
            MESSAGE = "message",
            NULL = "null",
            DATE_SEPARATOR = ";",
            DATE_SUFFIX_1 = "st",
            DATE_SUFFIX_2 = "nd",
            DATE_SUFFIX_3 = "rd",
            DATE_SUFFIX_4 = "th",
            DATE = "Date",
            MONTH = "Month",
            PERSON_EXTRA = "PersonExtra",
            PERSON = "Person",
            NAME = "Name",
            BIRTHDAYS = "Birthdays",
            WEDDING_ANNIVERSARIES = "Wedding Anniversaries",
            OTHER_EVENTS = "Other Events",
            FAVOURITES = "Favourites",
            RECENT = "Recent",
            TODAY = "Today",
            TOMORROW = "Tomorrow",
            YESTERDAY = "Yesterday",
            THIS_WEEK = "This Week",
            THIS_MONTH = "This Month",
            NEXT_WEEK = "Next Week",
            NEXT_YEAR = "Next Year",
            REMINDER_TYPE_1 = "ReminderType1",
            REMINDER_TYPE_2 = "ReminderType2",
            REMINDER_TYPE_3 = "ReminderType3",
            REMINDER_TYPE_4 = "ReminderType4",
            MAILTO = "mailto:",
            REMINDERS_FRAGMENT_TAG = "RemindersFragment",
            EVENTS_FRAGMENT_TAG_1 = "EventsFragment1",
            EVENTS_FRAGMENT_TAG_2 = "EventsFragment2",
            SEARCH_FRAGMENT_TAG = "SearchFragment",
            BROWSER_FRAGMENT_TAG = "BrowserFragment",
            ABOUT_FRAGMENT_TAG = "AboutFragment",
            YOUR_DATA_FRAGMENT_TAG = "YourDataFragment",
            SETTINGS_FRAGMENT_TAG = "SettingsFragment",
            BACKUP_RESTORE_FRAGMENT_TAG = "BackupRestoreFragment",
            HOME_FRAGMENT_TAG = "HomeFragment",
            MY_PROFILE_FRAGMENT_TAG = "MyProfileFragment",
            ALL_EVENTS = "AllEvents",
            MY_PROFILE = "MyProfile",
            START_SEARCH_TAG = "StartSearch",
            EVENT_TYPE_TAG = "EventType",
            EVENT_EDIT_TAG = "EventEdit",
            UPCOMING = "Upcoming",
            BROWSER_URL = "browserUrl",
            BROWSER_TEXT = "browserText",
            REQUEST_FROM_TAG = "RequestFrom",
            MONTH_FORMAT_1 = "MM",
            MONTH_FORMAT_2 = "MMMM",
            DATE_FORMAT_1 = "dd",
            YEAR_FORMAT_1 = "yyyy",
            DEFAULT_TIME_ZONE = "Asia/Calcutta",
            LOCAL_BACKUP_DATE_FORMAT = "dd MMM yyyy hh:mm:ss aa",
            FACEBOOK_ATTEMPT_DATE_FORMAT = "dd-MM-yyyy",
            BACKUP_WORKER_TAG = "Backup Worker",
            REMINDER_WORKER_TAG = "Reminder Worker",
            BACKUP_SERVICE_NOTIFICATION_CHANNEL_NAME = "Backup Service",
            REMINDER_SERVICE_NOTIFICATION_CHANNEL_NAME = "Reminder Service",
            MY_PROFILE_REMINDER_NOTIFICATION_CHANNEL_NAME = "My Profile Reminder",
            REMINDER_NOTIFICATION_CHANNEL_NAME_1 = "Favourites - Next Week",
            REMINDER_NOTIFICATION_CHANNEL_NAME_2 = "Favourites - Tomorrow",
            REMINDER_NOTIFICATION_CHANNEL_NAME_3 = "Favourites - Today",
            REMINDER_NOTIFICATION_CHANNEL_NAME_4 = "Others Events - Today",
            BACKUP_SERVICE_NOTIFICATION_CHANNEL_ID = "Backup Service",
            REMINDER_SERVICE_NOTIFICATION_CHANNEL_ID = "Reminder Service",
            MY_PROFILE_REMINDER_NOTIFICATION_CHANNEL_ID = "My Profile Reminder",
            REMINDER_NOTIFICATION_CHANNEL_ID_1 = "Reminder Channel 1",
            REMINDER_NOTIFICATION_CHANNEL_ID_2 = "Reminder Channel 2",
            REMINDER_NOTIFICATION_CHANNEL_ID_3 = "Reminder Channel 3",
            REMINDER_NOTIFICATION_CHANNEL_ID_4 = "Reminder Channel 4",
            MY_PROFILE_REMINDER_TYPE_1 = "MyProfileReminderType1",
            MY_PROFILE_REMINDER_TYPE_2 = "MyProfileReminderType2",
            MY_PROFILE_REMINDER_TYPE_3 = "MyProfileReminderType3",
            TEXT_PLAIN = "text/plain",
            ALTERED_FACEBOOK_EVENTS = "Altered Facebook Events",
            BACKUP_INTENT_ACTION = "android.intent.action.cakeday.BACKUP_INTENT_ACTION",
            REMINDER_INTENT_ACTION = "android.intent.action.cakeday.REMINDER_INTENT_ACTION",
            OPEN_NOTIFICATION_INTENT_ACTION = "android.intent.action.cakeday.OPEN_NOTIFICATION_INTENT_ACTION",
            NOTIFICATION_OPENED_INTENT_ACTION = "android.intent.action.cakeday.NOTIFICATION_OPENED_INTENT_ACTION";
    /**
     * MONTH_ARRAY starts with Jan at index 0, so a month numbered 1 to 12 needs one subtracted
     * before lookup; for example, 3 gives index 2, Mar. EVENT_ARRAY holds the same three texts as
     * EVENT_BIRTHDAY, EVENT_WEDDING_ANNIVERSARY and EVENT_OTHER, in that order, as separate
     * literals.
     */
    public static final String[]
            MONTH_ARRAY = {
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"},
            EVENT_ARRAY = {
                    "Birthday",
                    "Wedding Anniversary",
                    "Other"
            };
    /**
     * IMAGE_FORMAT is the MIME wildcard that matches any image type. The first FACEBOOK_INTENT_URL
     * carries the address held in the second as the value of its href parameter.
     */
    public static final String
            EVENT_BIRTHDAY = "Birthday",
            EVENT_WEDDING_ANNIVERSARY = "Wedding Anniversary",
            EVENT_OTHER = "Other",
            LAST_BACKUP_TIME_LOCAL = "LastBackupTimeLocal",
            IMAGE_DATA = "data",
            IMAGE_FORMAT = "image/*",
            FACEBOOK_INTENT_URL_1 = "fb://facewebmodal/f?href=https://www.facebook.com",
            FACEBOOK_INTENT_URL_2 = "https://www.facebook.com",
            EVENT_STATE = "EventState",
            EXTRAS = "extras";
    /**
     * Unlike the constants, these flags are mutable and shared by the whole process. Both start
     * false and keep whatever value code last set until the process ends.
     */
    public static boolean
            NOTIFICATION_OPENED = false,
            APP_STARTED = false;
    /**
     * These strings are not final, so they are not compile-time constants: readers get the current
     * value at run time, and code may replace it. In the scripts, %d is a format placeholder for
     * the index of one entry among the matched elements. FACEBOOK_CHECK_PERSON_SCRIPT and
     * FACEBOOK_GET_UNIQUE_ID_SCRIPT are identical, and FACEBOOK_GET_FIRST_PERSON_ID_SCRIPT is the
     * same query fixed at index 0. FACEBOOK_DATE_FORMAT holds four patterns, each followed by ';',
     * the last included.
     */
    public static String
            FACEBOOK_URL = "https://m.facebook.com",
            FACEBOOK_DATE_FORMAT = "dd MMM;MMM dd;E, dd MMM;E, MMM dd;",
            FACEBOOK_WORKING_DATE_FORMAT = "dd MMM",
            FACEBOOK_CHECK_LOGIN_SCRIPT = "document.getElementsByClassName('_59tf _2ftq _7gxv').length;",
            FACEBOOK_CHECK_LOGIN_CONDITION = "9",
            FACEBOOK_NAVIGATE_TO_BIRTHDAYS_SCRIPT = "window.location.href='https://m.facebook.com/events/calendar/birthdays/';",
            FACEBOOK_CHECK_BIRTHDAYS_SCRIPT = "document.getElementsByClassName('lr _1htr').length;",
            FACEBOOK_CHECK_BIRTHDAYS_CONDITION = "1",
            FACEBOOK_GET_FIRST_PERSON_ID_SCRIPT = "document.getElementsByClassName('_55ws _5as-')[0].getElementsByTagName('a')[0].getAttribute('href');",
            FACEBOOK_GET_BIRTHDAYS_COUNT_SCRIPT = "document.getElementsByClassName('_55ws _5as-').length;",
            FACEBOOK_READ_NEXT_SET_SCRIPT = "window.scrollTo(0,document.body.scrollHeight);",
            FACEBOOK_CHECK_PERSON_SCRIPT = "document.getElementsByClassName('_55ws _5as-')[%d].getElementsByTagName('a')[0].getAttribute('href');",
            FACEBOOK_GET_UNIQUE_ID_SCRIPT = "document.getElementsByClassName('_55ws _5as-')[%d].getElementsByTagName('a')[0].getAttribute('href');",
            FACEBOOK_GET_NAME_SCRIPT = "document.getElementsByClassName('_55ws _5as-')[%d].getElementsByTagName('p')[0].innerText;",
            FACEBOOK_GET_IMAGE_URL_SCRIPT = "document.getElementsByClassName('_55ws _5as-')[%d].getElementsByTagName('i')[0].style.backgroundImage.replace('url(\"','').replace('\")','');",
            FACEBOOK_GET_DATE_SCRIPT = "document.getElementsByClassName('_55ws _5as-')[%d].getElementsByTagName('p')[1].innerText;",
            PRIVACY_POLICY_URL = "https://www.sample-vendor.example/privacy-policy-en-mobile",
            TERMS_OF_SERVICE_URL = "https://www.sample-vendor.example/terms-of-service-en-mobile",
            ERROR_MAIL_URL = "https://www.sample-vendor.example/utilities/sendErrorMail",
            APP_VERSION = "1.0.6",
            CONTACT_US = "support@sample-vendor.example",
            OFFERED_BY = "Sample Vendor Ltd.",
            SERVER_STATUS = "OK",
            PLAY_STORE_LINK = "https://links.sample-vendor.example/store",
            SHARE_LINK = "https://links.sample-vendor.example/share";
}
