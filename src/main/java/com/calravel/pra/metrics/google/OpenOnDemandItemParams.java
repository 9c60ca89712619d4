package com.calravel.pra.metrics.google;

/** The same fields as a section item, reported as an on-demand item. */
public class OpenOnDemandItemParams extends OpenSectionItemParams {

    /**
     * Adds no fields; only the subclass type marks the item as on demand, and toString is
     * inherited.
     */
    public OpenOnDemandItemParams(String stationId, String stationName, String parentName,
            String itemTitle, String itemId, String contentType) {
        super(stationId, stationName, parentName, itemTitle, itemId, contentType);
    }
}
