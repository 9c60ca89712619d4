/*
 * Hosts a PlayerControl view that it builds in code, binds it to an activity-scoped
 * PlayerControlViewModel through subscribeToViewModel, and nests a SeekBarFragment in the expanded
 * panel's seek slot. Its companion lets other fragments locate the instance, first among their own
 * children and then among their siblings, and reach its view. onStart and onStop forward those
 * lifecycle events to the view model, and onStart also sets up the cast route button when casting
 * is enabled.
 */
package com.calravel.pma.feature.player.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.calravel.R
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel
import com.calravel.pra.player.cast.CastHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.JvmStatic

@AndroidEntryPoint(Fragment::class)
class PlayerControlFragment : Hilt_PlayerControlFragment() {

    /**
     * Scoped to the activity, so every fragment in the same activity that asks for it gets the
     * same instance and state.
     */
    private val vm: PlayerControlViewModel by activityViewModels()

    companion object {
        @JvmStatic
        fun getPlayerControl(fragment: Fragment): PlayerControl? {
             return find(fragment)?.getPlayerControl()
        }

        @JvmStatic
        fun find(fragment: Fragment): PlayerControlFragment? {
            // Children are searched before siblings; when several match, the first in the
            // manager's list wins, and null comes back when neither manager holds one.
            return findInside(fragment) ?: findOutside(fragment)
        }

        private fun findInside(fragment: Fragment): PlayerControlFragment? {
            return fragment.childFragmentManager.fragments.filterIsInstance<PlayerControlFragment>().firstOrNull()
        }

        private fun findOutside(fragment: Fragment): PlayerControlFragment? {
            return fragment.parentFragmentManager.fragments.filterIsInstance<PlayerControlFragment>().firstOrNull()
        }
    }

    private fun getPlayerControl(): PlayerControl? {
        // Null before onCreateView and after the view is destroyed; the cast holds because
        // onCreateView always returns a PlayerControl.
        return view as PlayerControl?
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Built in code, not inflated; the container and saved state are not used.
        return PlayerControl(inflater.context, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view as PlayerControl
        // Observers bind to the view's lifecycle, so a destroyed view drops its set.
        subscribeToViewModel(viewLifecycleOwner, vm, view)
        // The fixed tag and replace mean a re-created view gets one fresh SeekBarFragment in the
        // seek slot rather than a second one stacked on the old.
        childFragmentManager.beginTransaction()
            .replace(view.expanded.seek.id, SeekBarFragment(), "SeekBarFragment")
            .commit()
    }

    @JvmOverloads
    fun collapse(animated: Boolean = true) {
        getPlayerControl()?.collapse(animated)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onViewLifecycleStop in onStop, so the view model sees each start and stop of
        // this fragment.
        vm.onViewLifecycleStart()

        if (CastHelper.isEnabled(context)) {
            // Set up the media router button.
            val button: MediaRouteButton = getPlayerControl()!!.expanded.root.findViewById(R.id.media_route_button)
            CastButtonFactory.setUpMediaRouteButton(context!!, button)
        }
    }

    override fun onStop() {
        super.onStop()
        vm.onViewLifecycleStop()
    }

    private fun setupExperimentalUi() {
        val viewId = View.generateViewId()
        // A generated id gives the fragment manager a container it can find; the container goes in
        // at index 1 of the expanded root, right after its first child.
        FragmentContainerView(requireContext()).apply {
            setId(viewId)
        }.let { container ->
            (view as PlayerControl).expanded.root.addView(container, 1)
        }
        childFragmentManager.beginTransaction()
            .add(viewId, ExperimentalFragment::class.java, null, null)
            .commit()
    }
}
