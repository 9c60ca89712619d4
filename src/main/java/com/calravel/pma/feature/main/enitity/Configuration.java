/*
 * Immutable holder of a station's two player bar button colours, foreground and background, boxed
 * so that null can mean the app's default.
 */
package com.calravel.pma.feature.main.enitity;

/** Per-station look of the player bar; null colours mean the app's defaults. */
public class Configuration {

    /**
     * Nullable; null falls back to the default colour.
     */
    private final Integer playerCompressedPlayBtnFgColor;
    private final Integer playerCompressedPlayBtnBgColor;

    public Configuration(Integer playerCompressedPlayBtnFgColor, Integer playerCompressedPlayBtnBgColor) {
        this.playerCompressedPlayBtnFgColor = playerCompressedPlayBtnFgColor;
        this.playerCompressedPlayBtnBgColor = playerCompressedPlayBtnBgColor;
    }

    public Integer getPlayerCompressedPlayBtnFgColor() {
        return playerCompressedPlayBtnFgColor;
    }

    public Integer getPlayerCompressedPlayBtnBgColor() {
        return playerCompressedPlayBtnBgColor;
    }
}
