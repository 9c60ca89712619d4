@file:JvmName("PlayerControlHelperKt")

package com.calravel.pma.feature.player.view

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel

/**
 * Shows or hides the enclosing container and the strut together so both stay in step.
 */
fun PlayerControl.updatePlayerControlStrutVisibility(show: Boolean) {
    val visibility = if (show) View.VISIBLE else View.GONE
    dedicatedFragmentContainerView()?.visibility = visibility
    val strut = findPlayerControlStrut()
    strut?.visibility = visibility
}

private fun PlayerControl.dedicatedFragmentContainerView(): FragmentContainerView? {
    // A container is returned only when the direct parent is a FragmentContainerView; in any other
    // layout both lookups return null and nothing changes.
    return parent?.let {
        if (it is FragmentContainerView) {
            it
        } else {
            null
        }
    }
}

private fun PlayerControl.findPlayerControlStrut(): View? {
    // The strut is searched within the container's parent, so it must sit beside or below that
    // container.
    return dedicatedFragmentContainerView()?.parent?.let {
        if (it is ViewGroup) {
            it.findViewById(R.id.player_control_strut)
        } else {
            null
        }
    }
}

fun subscribeToViewModel(owner: LifecycleOwner, vm: PlayerControlViewModel, view: PlayerControl) {
    vm.getDisplaying().observe(owner) { view.setDisplaying(it == true) }
    vm.getShowBufferProgressAnimated().observe(owner) { view.showBufferProgressAnimated(it == true) }
    vm.getShowLoadingIndicator().observe(owner) { view.showLoadingIndicator(it == true) }

    vm.getCollapsedPlayPauseBtnDisplaying().observe(owner) { view.displayCollapsedPlaybackControls(it == true) }
    vm.getCollapsedPlayPauseBtnState().observe(owner) {
        with(it) {
            enabled?.let { enabled -> view.setCollapsedPlayPauseButtonEnabled(enabled) }
            playing?.let { playing -> view.setCollapsedPlayPauseButtonPlaying(playing) }
            // Null colors keep the current tint and background instead of clearing them.
            fgColor?.let { view.collapsed.playPause.setColorFilter(it) }
            bgColor?.let { view.collapsed.playPauseContainer.setBackgroundColor(it) }
        }
    }
    vm.getCollapsedSwitchToLiveVisible().observe(owner) { view.setCollapsedSwitchToLiveVisible(it == true) }

    view.collapsed.playPause.setOnClickListener {
        vm.doTogglePlayPause()
        // The check runs after the toggle, so the buffer spinner shows while playback is starting
        // rather than stopping.
        if (!App.getAudioService().isPlaying) {
            if (!view.collapsed.progressBarBufferProgress.isIndeterminate) {
                view.collapsed.progressBarBufferProgress.isIndeterminate = true
            }
            Ui.setVisibility(view.collapsed.progressBarBufferProgress, true)
        }
    }
    view.collapsed.playPause.setOnLongClickListener {
        vm.doStop()
        // Returning true consumes the long press, so the click does not also fire and play again.
        true
    }
    view.collapsed.switchToLive.setOnClickListener {
        vm.doSwitchToLive()
    }

    vm.getPromptPanel().observe(owner) { view.setPromptType(it) }
    vm.getPromptPlayBtnColor().observe(owner) { it?.let(view.promptBinding.promptPlayButton::setColorFilter) }
    view.promptBinding.cancel.setOnClickListener {
        view.promptBinding.promptPanel.visibility = View.GONE
        // Clearing the forced on-demand flag before refreshing stops the prompt from showing again
        // at once.
        PlayerControlHelper.mForceOnDemandVisibility.value = false
        vm.refreshViewState()
    }

    vm.getExpandedPlaybackCtrlDisplaying().observe(owner) { view.displayExpandedPlaybackControls(it == true) }
    vm.getExpandedSeekBackwardBtnEnabled().observe(owner) { view.setSeekBackwardButtonEnabled(it == true) }
    vm.getExpandedStopBtnEnabled().observe(owner) { view.setExpandedStopButtonEnabled(it == true) }
    vm.getExpandedPlayPauseBtnState().observe(owner) {
        with(it) {
            enabled?.let { enabled -> view.setExpandedPlayPauseButtonEnabled(enabled) }
            playing?.let { playing -> view.setExpandedPlayPauseButtonPlaying(playing) }
        }
    }
    vm.getExpandedSeekForwardBtnEnabled().observe(owner) { view.setSeekForwardButtonEnabled(it == true) }
    vm.getExpandedSwitchToLiveDisplaying().observe(owner) { view.setExpandedSwitchToLiveDisplaying(it == true) }

    view.expanded.playPause.setOnClickListener { vm.doTogglePlayPause() }
    view.expanded.stop.setOnClickListener { vm.doStop() }
    view.expanded.next.setOnClickListener { vm.doForward() }
    view.expanded.prev.setOnClickListener { vm.doBackward() }
    view.expanded.switchToLive.setOnClickListener { vm.doSwitchToLive() }

    vm.getSeekBarPanelDisplaying().observe(owner) { view.displaySeekBarPanel(it == true) }
}
