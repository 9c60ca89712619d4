package com.calravel.pma.feature.main.view

import com.calravel.App
import com.calravel.rbm.data.Station

fun StreamPickerAdapter.getSelectedStation(index: Int): Station?
        = if (index < 0 || index >= count) null else get(index)

/**
 * For the News and OnDemand pickers selects the station at the given position,
 * or the nearest available one below it; selects nothing if none is available.
 */
@Deprecated("TODO: will(should) be removed")
fun switchNewsOnDemandStreamPickers(position: Int) {
    val newsInstance = StreamPickerAdapter.getNewsInstance()
    newsInstance.setAnyAvailable(App.ctx()!!.model().stations, position)
    val onDemandInstance = StreamPickerAdapter.getOnDemandInstance()
    onDemandInstance.setAnyAvailable(App.ctx()!!.model().stations, position)
}

fun StreamPickerAdapter.setAnyAvailable(liveStations: List<Station>, startPos: Int) {
    // Walks down from startPos and selects the first station the adapter knows; startPos must lie
    // inside liveStations.
    for (pos in startPos downTo 0)
        getStationInfoIndex(liveStations[pos]).let { if (it != -1) {selectedIndex = it; return} }
    // No station found, so the selection is cleared.
    selectedIndex = -1
}
