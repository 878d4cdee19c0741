/*
 * Immutable holder for a title, a description and an Integer image id, all set once in the
 * constructor. The fields are final and have no setters, so different values need a new instance.
 */
package com.renmerix.android.cakeday.models;

public class GetStarted {
    private final String getStartedTitle, getStartedDescription;
    private final Integer getStartedImage;

    public GetStarted(String getStartedTitle, String getStartedDescription, Integer getStartedImage) {
        this.getStartedTitle = getStartedTitle;
        this.getStartedDescription = getStartedDescription;
        this.getStartedImage = getStartedImage;
    }

    public String getGetStartedTitle() {
        return getStartedTitle;
    }

    public String getGetStartedDescription() {
        return getStartedDescription;
    }

    public Integer getGetStartedImage() {
        return getStartedImage;
    }
}
