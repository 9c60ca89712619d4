/*
 * Builds a caption and link for sharing a station and passes them to the injected ShareHandler.
 * shareFromPlayer picks a path from the audio service's live mode: live audio or an on-demand
 * segment. In live mode, the program name and URL come from the now-playing song plus the station
 * URL, or from an asynchronous ShareNowPlayingSchedule callback. Captions and URLs come from
 * MessageTemplates string resources and are filled in by ShareUtils.
 */
package com.calravel.pma.feature.share.view

import android.content.Context
import android.text.Html
import com.calravel.App
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.nowplaying.entity.ShareNowPlayingSchedule
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station

class ShareMethod(
    private val messageTemplates: MessageTemplates,
    private val getStationAccount: (Station) -> String,
    private val shareHandler: ShareHandler
) {

    /**
     * When the player is not live, segment must be non-null, or the segment!! below throws.
     */
    fun shareFromPlayer(context: Context, station: Station, segment: Segment?) {

        if (App.getAudioService().isLiveMode) {
            val playlistSong = PlaylistDatasource.getMostRecentSong(station.id)
            // With the program panel on, the station URL is used as the program URL. Otherwise
            // sharing waits for the schedule callback, whose pair holds the name first and the URL
            // second.
            if (NowPlayingService.isProgramPanelEnabled(context)) {
                // A missing current song or program name shares an empty name.
                val programName = App.ctx()!!.nowPlaying().currentSong.value?.programName ?: ""
                shareLiveAudio(
                    context,
                    station,
                    playlistSong,
                    programName,
                    station.url
                )
            }
            else ShareNowPlayingSchedule.get { data ->
                shareLiveAudio(
                    context,
                    station,
                    playlistSong,
                    data.first,
                    data.second
                )
            }
        }
        else {
            shareOnDemand(context, station, segment!!)
        }
    }

    fun shareLiveAudio(
        context: Context,
        station: Station,
        songInfo: SongInfo?,
        programName: String?,
        programUrl: String?
    ) {
        val template: String = if (PlaylistDatasource.isValidToShowInPlaylist(songInfo))
            context.getString(messageTemplates.liveAudioMusicCaption)
        else context.getString(messageTemplates.liveAudioCaption)
        // The third slot, which shareOnDemand fills with the segment title, is null for live
        // audio.
        val caption = ShareUtils.substituteVariables(
            template, programName, null,
            getStationAccount(station),
            station.url,
            songInfo
        )
        // The URL template follows the same check as the caption above.
        val urlTemplate: String = if (!PlaylistDatasource.isValidToShowInPlaylist(songInfo)) {
            context.getString(messageTemplates.liveAudioShareUrl)
        }
        else {
            context.getString(messageTemplates.liveAudioMusicShareUrl)
        }

        // programUrl may be null here; it is passed to the template unchanged.
        val processedUrl = ShareUtils.processUrlTemplate(urlTemplate, programUrl)
        share(context, caption, processedUrl)
    }

    fun shareOnDemand(context: Context, station: Station, segment: Segment) {
        val template =
            if (segment.hasVideo()) context.getString(messageTemplates.onDemandVideoCaption)
            else context.getString(messageTemplates.onDemandAudioCaption)
        // Markup in the segment title is stripped to plain text, and a missing program title
        // becomes empty.
        val caption = ShareUtils.substituteVariables(
            template,
            segment.program?.title ?: "",
            Html.fromHtml(segment.title).toString(),
            getStationAccount(station),
            station.url,
            null
        )
        // On-demand links use the segment's own URL rather than a URL template.
        val url = segment.url
        share(context, caption, url)
    }

    private fun share(context: Context, caption: CharSequence, url: String) {
        shareHandler.share(context, caption, url)
    }
}
