/*
 * Decides whether a menu item may show the now-playing indicator by checking its originalKey for
 * an '@' and matching its key to the fragment class of the current playing source.
 */
package com.calravel.adapters

import com.calravel.fragments.LiveFragment
import com.calravel.fragments.MenuFragment
import com.calravel.fragments.OnDemandFragment
import com.calravel.news.NewsFragment
import com.calravel.pma.app.navigation.MenuItem

fun MenuItem.canDisplayNowPlaying(mPlayingSource: MenuFragment.PlayingSource?) =
    withoutQualifier() == true && matchToPlayingSource(mPlayingSource)

/**
 * Yields null when originalKey is null, which the == true check in canDisplayNowPlaying treats as
 * false.
 */
private fun MenuItem.withoutQualifier() =
    originalKey?.contains('@')?.not()

private fun MenuItem.matchToPlayingSource(playingSource: MenuFragment.PlayingSource?) =
    when (playingSource) {
        MenuFragment.PlayingSource.LIVE -> key.equals(LiveFragment::class.java.name, true)
        MenuFragment.PlayingSource.ON_DEMAND -> key.equals(OnDemandFragment::class.java.name, true)
        MenuFragment.PlayingSource.NEWS -> key.equals(NewsFragment::class.java.name, true)
        else -> false
    }
