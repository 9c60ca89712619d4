package com.calravel.model;

import com.calravel.rbm.data.StationLayout;

public final class StationLayouts {

    private StationLayouts() {
    }

    /** The layout's header title, else "layout-" + its id. */
    public static String getNameForAnalytic(StationLayout layout) {
        String title = layout.getHeaderTitle();
        // An empty title counts as missing. For example, id 7 gives "layout-7".
        return title != null && !title.isEmpty() ? title : "layout-" + layout.getId();
    }
}
