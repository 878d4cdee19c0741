/*
 * Carries configuration values that Jackson deserializes, and pushes them into the static fields
 * of AppConstantsUtility. Each getter returns its own field when it is set and otherwise the
 * constant that field would overwrite. refreshApplicationConstants therefore writes a new value
 * only for fields that were supplied and writes the current value back for the rest. A caller
 * fills an instance, normally through the setters, and then calls refreshApplicationConstants.
 * Because the constants are shared static state, every later reader of AppConstantsUtility sees
 * the refreshed values.
 */
package com.renmerix.android.cakeday.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;

import java.util.Objects;

/**
 * Makes Jackson skip JSON properties that have no matching setter instead of throwing, so extra
 * keys in the payload do not stop the known ones from being read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Extras {
    /**
     * Every field starts null, and null means the matching AppConstantsUtility value is kept.
     * Because of this, a constant can never be cleared to null through this class.
     */
    private String cakedayServerStatus;
    private String cakedayPrivacyPolicyUrl, cakedayTermsOfServiceUrl, cakedayErrorMailUrl;
    private String cakedayAppVersion, cakedayOfferedBy, cakedayContactUs, cakedayShareLink, cakedayPlayStoreLink;
    private String facebookDateFormat, facebookUrl;
    /**
     * The script and condition strings are only stored here and copied into the constants of the
     * same names; nothing in this class runs or checks them.
     */
    private String facebookCheckLoginScript, facebookCheckLoginCondition, facebookNavigateToBirthdaysScript;
    private String facebookCheckBirthdaysScript, facebookCheckBirthdaysCondition, facebookGetFirstPersonIdScript;
    private String facebookReadNextSetScript;
    private String facebookGetBirthdaysCountScript, facebookCheckPersonScript, facebookGetUniqueIdScript;
    private String facebookGetNameScript, facebookGetImageUrlScript, facebookGetDateScript;

    /**
     * Copies each getter result into its AppConstantsUtility field and then logs once. Each getter
     * falls back to the constant it feeds, so a null field leaves its constant unchanged. For
     * example, with only facebookUrl set, FACEBOOK_URL changes and every other assignment writes
     * back the value already there. Nothing is synchronized, so a reader on another thread may see
     * a mix of old and new values while this runs.
     */
    public void refreshApplicationConstants() {
        AppConstantsUtility.FACEBOOK_URL = getFacebookUrl();
        AppConstantsUtility.FACEBOOK_DATE_FORMAT = getFacebookDateFormat();
        // Must come after the line above, because it reads the FACEBOOK_DATE_FORMAT just assigned.
        // It splits that format on DATE_SEPARATOR, which String.split treats as a regular
        // expression, and keeps element 0. A format with no separator is kept whole, and one that
        // starts with the separator yields an empty string. A format made only of separators gives
        // an empty array, and indexing it throws. A null format throws NullPointerException.
        AppConstantsUtility.FACEBOOK_WORKING_DATE_FORMAT = AppConstantsUtility.FACEBOOK_DATE_FORMAT.split(AppConstantsUtility.DATE_SEPARATOR)[0];

        AppConstantsUtility.FACEBOOK_CHECK_LOGIN_SCRIPT = getFacebookCheckLoginScript();
        AppConstantsUtility.FACEBOOK_CHECK_LOGIN_CONDITION = getFacebookCheckLoginCondition();
        AppConstantsUtility.FACEBOOK_NAVIGATE_TO_BIRTHDAYS_SCRIPT = getFacebookNavigateToBirthdaysScript();

        AppConstantsUtility.FACEBOOK_CHECK_BIRTHDAYS_SCRIPT = getFacebookCheckBirthdaysScript();
        AppConstantsUtility.FACEBOOK_CHECK_BIRTHDAYS_CONDITION = getFacebookCheckBirthdaysCondition();
        AppConstantsUtility.FACEBOOK_GET_FIRST_PERSON_ID_SCRIPT = getFacebookGetFirstPersonIdScript();

        AppConstantsUtility.FACEBOOK_GET_BIRTHDAYS_COUNT_SCRIPT = getFacebookGetBirthdaysCountScript();

        AppConstantsUtility.FACEBOOK_READ_NEXT_SET_SCRIPT = getFacebookReadNextSetScript();

        AppConstantsUtility.FACEBOOK_CHECK_PERSON_SCRIPT = getFacebookCheckPersonScript();
        AppConstantsUtility.FACEBOOK_GET_UNIQUE_ID_SCRIPT = getFacebookGetUniqueIdScript();
        AppConstantsUtility.FACEBOOK_GET_NAME_SCRIPT = getFacebookGetNameScript();
        AppConstantsUtility.FACEBOOK_GET_IMAGE_URL_SCRIPT = getFacebookGetImageUrlScript();
        AppConstantsUtility.FACEBOOK_GET_DATE_SCRIPT = getFacebookGetDateScript();

        AppConstantsUtility.PRIVACY_POLICY_URL = getCakedayPrivacyPolicyUrl();
        AppConstantsUtility.TERMS_OF_SERVICE_URL = getCakedayTermsOfServiceUrl();
        AppConstantsUtility.ERROR_MAIL_URL = getCakedayErrorMailUrl();
        AppConstantsUtility.APP_VERSION = getCakedayAppVersion();
        AppConstantsUtility.OFFERED_BY = getCakedayOfferedBy();
        AppConstantsUtility.CONTACT_US = getCakedayContactUs();
        AppConstantsUtility.SERVER_STATUS = getCakedayServerStatus();
        AppConstantsUtility.SHARE_LINK = getCakedayShareLink();
        AppConstantsUtility.PLAY_STORE_LINK = getCakedayPlayStoreLink();

        // This runs only after every assignment, so the message means the whole refresh finished
        // without an exception.
        Log.d("EXTRAS", "Data Refreshed");
    }

    /**
     * Objects.equals(null, x) is true only when x is null, so this is a null check: the JSON value
     * wins, and otherwise the current FACEBOOK_URL is returned. The fallback is read at call time.
     * After one refresh, a fresh instance without this field returns the refreshed URL, not the
     * one from before.
     */
    public String getFacebookUrl() {
        return Objects.equals(null, facebookUrl) ? AppConstantsUtility.FACEBOOK_URL
                                                 : facebookUrl;
    }

    /**
     * Jackson's default bean mapping sets the JSON property facebookUrl through this setter.
     * Passing null puts the getter back on its fallback.
     */
    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    /**
     * This result becomes FACEBOOK_DATE_FORMAT and is also the source of
     * FACEBOOK_WORKING_DATE_FORMAT during refresh. If both this field and the constant are null,
     * the split there fails.
     */
    public String getFacebookDateFormat() {
        return Objects.equals(null, facebookDateFormat) ? AppConstantsUtility.FACEBOOK_DATE_FORMAT
                                                        : facebookDateFormat;
    }

    public void setFacebookDateFormat(String facebookDateFormat) {
        this.facebookDateFormat = facebookDateFormat;
    }

    /**
     * The login script and its condition are refreshed together, but each falls back on its own. A
     * payload carrying only one of them pairs a new value with the old value of the other.
     */
    public String getFacebookCheckLoginScript() {
        return Objects.equals(null, facebookCheckLoginScript) ? AppConstantsUtility.FACEBOOK_CHECK_LOGIN_SCRIPT
                                                              : facebookCheckLoginScript;
    }

    public void setFacebookCheckLoginScript(String facebookCheckLoginScript) {
        this.facebookCheckLoginScript = facebookCheckLoginScript;
    }

    public String getFacebookCheckLoginCondition() {
        return Objects.equals(null, facebookCheckLoginCondition) ? AppConstantsUtility.FACEBOOK_CHECK_LOGIN_CONDITION
                                                                 : facebookCheckLoginCondition;
    }

    public void setFacebookCheckLoginCondition(String facebookCheckLoginCondition) {
        this.facebookCheckLoginCondition = facebookCheckLoginCondition;
    }

    public String getFacebookNavigateToBirthdaysScript() {
        return Objects.equals(null, facebookNavigateToBirthdaysScript) ? AppConstantsUtility.FACEBOOK_NAVIGATE_TO_BIRTHDAYS_SCRIPT
                                                                       : facebookNavigateToBirthdaysScript;
    }

    public void setFacebookNavigateToBirthdaysScript(String facebookNavigateToBirthdaysScript) {
        this.facebookNavigateToBirthdaysScript = facebookNavigateToBirthdaysScript;
    }

    public String getFacebookCheckBirthdaysScript() {
        return Objects.equals(null, facebookCheckBirthdaysScript) ? AppConstantsUtility.FACEBOOK_CHECK_BIRTHDAYS_SCRIPT
                                                                  : facebookCheckBirthdaysScript;
    }

    public void setFacebookCheckBirthdaysScript(String facebookCheckBirthdaysScript) { this.facebookCheckBirthdaysScript = facebookCheckBirthdaysScript; }

    public String getFacebookCheckBirthdaysCondition() {
        return Objects.equals(null, facebookCheckBirthdaysCondition) ? AppConstantsUtility.FACEBOOK_CHECK_BIRTHDAYS_CONDITION
                                                                     : facebookCheckBirthdaysCondition;
    }

    public void setFacebookCheckBirthdaysCondition(String facebookCheckBirthdaysCondition) { this.facebookCheckBirthdaysCondition = facebookCheckBirthdaysCondition; }

    public String getFacebookGetFirstPersonIdScript() {
        return Objects.equals(null, facebookGetFirstPersonIdScript) ? AppConstantsUtility.FACEBOOK_GET_FIRST_PERSON_ID_SCRIPT
                                                                    : facebookGetFirstPersonIdScript;
    }

    public void setFacebookGetFirstPersonIdScript(String facebookGetFirstPersonIdScript) { this.facebookGetFirstPersonIdScript = facebookGetFirstPersonIdScript; }

    public String getFacebookGetBirthdaysCountScript() {
        return Objects.equals(null, facebookGetBirthdaysCountScript) ? AppConstantsUtility.FACEBOOK_GET_BIRTHDAYS_COUNT_SCRIPT
                                                                     : facebookGetBirthdaysCountScript;
    }

    public void setFacebookGetBirthdaysCountScript(String facebookGetBirthdaysCountScript) {
        this.facebookGetBirthdaysCountScript = facebookGetBirthdaysCountScript;
    }

    public String getFacebookReadNextSetScript() {
        return Objects.equals(null, facebookReadNextSetScript) ? AppConstantsUtility.FACEBOOK_READ_NEXT_SET_SCRIPT
                                                               : facebookReadNextSetScript;
    }

    public void setFacebookReadNextSetScript(String facebookReadNextSetScript) {
        this.facebookReadNextSetScript = facebookReadNextSetScript;
    }

    public String getFacebookCheckPersonScript() {
        return Objects.equals(null, facebookCheckPersonScript) ? AppConstantsUtility.FACEBOOK_CHECK_PERSON_SCRIPT
                                                               : facebookCheckPersonScript;
    }

    public void setFacebookCheckPersonScript(String facebookCheckPersonScript) {
        this.facebookCheckPersonScript = facebookCheckPersonScript;
    }

    /**
     * Feeds FACEBOOK_GET_UNIQUE_ID_SCRIPT. The per-person getters around it follow the same
     * field-or-constant rule and do not depend on one another.
     */
    public String getFacebookGetUniqueIdScript() {
        return Objects.equals(null, facebookGetUniqueIdScript) ? AppConstantsUtility.FACEBOOK_GET_UNIQUE_ID_SCRIPT
                                                               : facebookGetUniqueIdScript;
    }

    public void setFacebookGetUniqueIdScript(String facebookGetUniqueIdScript) {
        this.facebookGetUniqueIdScript = facebookGetUniqueIdScript;
    }

    public String getFacebookGetNameScript() {
        return Objects.equals(null, facebookGetNameScript) ? AppConstantsUtility.FACEBOOK_GET_NAME_SCRIPT
                                                           : facebookGetNameScript;
    }

    public void setFacebookGetNameScript(String facebookGetNameScript) {
        this.facebookGetNameScript = facebookGetNameScript;
    }

    public String getFacebookGetImageUrlScript() {
        return Objects.equals(null, facebookGetImageUrlScript) ? AppConstantsUtility.FACEBOOK_GET_IMAGE_URL_SCRIPT
                                                               : facebookGetImageUrlScript;
    }

    public void setFacebookGetImageUrlScript(String facebookGetImageUrlScript) {
        this.facebookGetImageUrlScript = facebookGetImageUrlScript;
    }

    public String getFacebookGetDateScript() {
        return Objects.equals(null, facebookGetDateScript) ? AppConstantsUtility.FACEBOOK_GET_DATE_SCRIPT
                                                           : facebookGetDateScript;
    }

    public void setFacebookGetDateScript(String facebookGetDateScript) {
        this.facebookGetDateScript = facebookGetDateScript;
    }

    /**
     * A payload that omits the status keeps whatever SERVER_STATUS held before. Across several
     * refreshes, that is the most recent status that was actually sent.
     */
    public String getCakedayServerStatus() {
        return Objects.equals(null, cakedayServerStatus)
                                    ? AppConstantsUtility.SERVER_STATUS
                                    : cakedayServerStatus;
    }

    public void setCakedayServerStatus(String cakedayServerStatus) { this.cakedayServerStatus = cakedayServerStatus; }

    /**
     * URL strings pass through unchanged; no format or scheme check happens before they reach the
     * constants.
     */
    public String getCakedayPrivacyPolicyUrl() {
        return Objects.equals(null, cakedayPrivacyPolicyUrl) ? AppConstantsUtility.PRIVACY_POLICY_URL
                                                             : cakedayPrivacyPolicyUrl;
    }

    public void setCakedayPrivacyPolicyUrl(String cakedayPrivacyPolicyUrl) {
        this.cakedayPrivacyPolicyUrl = cakedayPrivacyPolicyUrl;
    }

    public String getCakedayTermsOfServiceUrl() {
        return Objects.equals(null, cakedayTermsOfServiceUrl) ? AppConstantsUtility.TERMS_OF_SERVICE_URL
                                                              : cakedayTermsOfServiceUrl;
    }

    public void setCakedayTermsOfServiceUrl(String cakedayTermsOfServiceUrl) {
        this.cakedayTermsOfServiceUrl = cakedayTermsOfServiceUrl;
    }

    public String getCakedayErrorMailUrl() {
        return Objects.equals(null, cakedayErrorMailUrl) ? AppConstantsUtility.ERROR_MAIL_URL
                                                         : cakedayErrorMailUrl;
    }

    public void setCakedayErrorMailUrl(String cakedayErrorMailUrl) {
        this.cakedayErrorMailUrl = cakedayErrorMailUrl;
    }

    /**
     * The value comes from the payload or the current APP_VERSION constant; this class never reads
     * the installed package's version.
     */
    public String getCakedayAppVersion() {
        return Objects.equals(null, cakedayAppVersion) ? AppConstantsUtility.APP_VERSION
                                                       : cakedayAppVersion;
    }

    public void setCakedayAppVersion(String cakedayAppVersion) {
        this.cakedayAppVersion = cakedayAppVersion;
    }

    public String getCakedayOfferedBy() {
        return Objects.equals(null, cakedayOfferedBy) ? AppConstantsUtility.OFFERED_BY
                                                      : cakedayOfferedBy;
    }

    public void setCakedayOfferedBy(String cakedayOfferedBy) {
        this.cakedayOfferedBy = cakedayOfferedBy;
    }

    public String getCakedayContactUs() {
        return Objects.equals(null, cakedayContactUs) ? AppConstantsUtility.CONTACT_US
                                                      : cakedayContactUs;
    }

    public void setCakedayContactUs(String cakedayContactUs) {
        this.cakedayContactUs = cakedayContactUs;
    }

    public String getCakedayShareLink() {
        return Objects.equals(null, cakedayShareLink) ? AppConstantsUtility.SHARE_LINK
                                                      : cakedayShareLink;
    }

    public void setCakedayShareLink(String cakedayShareLink) {
        this.cakedayShareLink = cakedayShareLink;
    }

    public String getCakedayPlayStoreLink() {
        return Objects.equals(null, cakedayPlayStoreLink) ? AppConstantsUtility.PLAY_STORE_LINK
                                                          : cakedayPlayStoreLink;
    }

    /**
     * Every setter stores its value as given. An empty string is not null, so it replaces the
     * constant on the next refresh, whereas null keeps the old value.
     */
    public void setCakedayPlayStoreLink(String cakedayPlayStoreLink) {
        this.cakedayPlayStoreLink = cakedayPlayStoreLink;
    }
}
