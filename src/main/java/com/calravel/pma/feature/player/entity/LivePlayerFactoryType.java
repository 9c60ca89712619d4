package com.calravel.pma.feature.player.entity;

/** How the live engine is built. */
public enum LivePlayerFactoryType {
    /** ExoPlayer with its default buffers. */
    EXO_PLAYER,
    /** ExoPlayer with small buffers: quicker start, closer to the live edge. */
    EXO_PLAYER_LOW_LATENCY
}
