package com.velnotor.livescoring.ui;

/**
 * MessageEvent used by SportSections to communicate expanded content to one another,
 * each SportSection listens for that event an hides its content if it is not the expanded view.
 */
public class SportSectionExpandMessageEvent {

    /**
     * The key is sport type plus section title, for example "Rugby" + "Fixtures", built the same
     * way as the shared-preference cache key.
     */
    private String sportTypeSection;

    public SportSectionExpandMessageEvent(String sectionType) {
        this.sportTypeSection = sectionType;
    }

    public String getSectionType() {
        return sportTypeSection;
    }
}
