/*
 * Immutable bundle of the six text fields of an opened item. Its only behaviour is a key=value
 * text form in braces, used in the log line of the event.
 */
package com.calravel.pra.metrics.google;

public class OpenSectionItemParams {
    private final String stationId;
    private final String stationName;
    private final String parentName;
    private final String itemTitle;
    private final String itemId;
    private final String contentType;

    public OpenSectionItemParams(String stationId, String stationName, String parentName,
            String itemTitle, String itemId, String contentType) {
        this.stationId = stationId;
        this.stationName = stationName;
        this.parentName = parentName;
        this.itemTitle = itemTitle;
        this.itemId = itemId;
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation, for example "itemId=null".
        return "{stationId=" + stationId + ", stationName=" + stationName + ", parentName=" + parentName
                + ", itemTitle=" + itemTitle + ", itemId=" + itemId + ", contentType=" + contentType + "}";
    }
}
