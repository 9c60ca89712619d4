/*
 * Shows a row of share buttons for whatever the player is playing and routes each click to the
 * matching share method. The panel keeps a station and a segment, reloaded from the player when
 * the panel becomes visible or when the player switches between live and on-demand. The click
 * handlers read these two fields. The buttons are created once from the layout; updateSharePanel
 * then removes them all and adds back only those the share item list calls for, in that list's
 * order.
 */
package com.calravel.pma.feature.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.databinding.ViewSharePanelBinding;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.utils.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SharePanel extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "SharePanel";

	private final ImageButton facebookButton;
	private final ImageButton twitterButton;
	private final ImageButton bookmarkButton;
	private final ImageButton emailButton;
	private final View messageButton;
	private final ImageButton shareButton;
	private final Player.Callback audioServiceCallback;

    private Station mStation;
    private Segment mSegment;

	public SharePanel(Context context) {
		this(context, null);
	}

    public SharePanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SharePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches the layout's children; the binding keeps a
		// reference to each button, so the buttons survive removeAllViews and can be added again.
		inflate(context, R.layout.view_share_panel, this);
		ViewSharePanelBinding vb = ViewSharePanelBinding.bind(this);
		facebookButton = vb.facebookButton;
		twitterButton = vb.twitterButton;
		bookmarkButton = vb.bookmarkButton;
		emailButton = vb.emailButton;
		messageButton = vb.messageButton;
		shareButton = vb.shareButton;

		audioServiceCallback = new AudioServiceListener();

		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// The visibility argument belongs to changedView, which can be an ancestor of this panel,
		// so hiding a parent also unregisters the player callback.
		super.onVisibilityChanged(changedView, visibility);
		// Registers on VISIBLE and unregisters otherwise; the player keeps a callback once, so
		// repeated VISIBLE events only refresh.
		switch (visibility) {
		case VISIBLE:
			Log.d(TAG, "onVisibilityChanged() called with: visibility = [" + visibility + "]");
			App.getAudioService().addCallback(audioServiceCallback);
			refreshData();
			break;
		default:
			App.getAudioService().removeCallback(audioServiceCallback);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Attaching again reports VISIBLE, which registers the callback anew.
		App.getAudioService().removeCallback(audioServiceCallback);
		super.onDetachedFromWindow();
	}

	class AudioServiceListener implements Player.Callback {

		@Override
		public void onSwitchToOnDemand(Segment segment) {
			refreshData();
		}

		@Override
		public void onSwitchToLive(Station station) {
			refreshData();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.bookmarkButton:
			onBookmarkButtonClick();
			break;
		case R.id.emailButton:
			onEmailButtonClick();
			break;
		case R.id.facebookButton:
			onFacebookButtonClick();
			break;
		case R.id.messageButton:
			onMessageBtnClick();
			break;
		case R.id.shareButton:
			onGenericShareBtnClick();
			break;
		case R.id.twitterButton:
			onTwitterButtonClick();
			break;
		default:
			LogUtils.e(TAG, "Unexpected Id");
			break;
		}
	}

	/**
	 * Overwrites any values given through setStation and setSegment with the player's current
	 * ones, then rebuilds the buttons.
	 */
	public void refreshData() {
	    mStation = App.getAudioService().getStation();
	    mSegment = App.getAudioService().getSegment();

		updateSharePanel();
	}

    /**
     * The setters do not rebuild the buttons; call updateSharePanel to make the panel reflect a
     * new station or segment.
     */
    public void setStation(Station station) {
        mStation = station;
    }

    public void setSegment(Segment segment) {
        mSegment = segment;
    }

	public void updateSharePanel() {
		// In live mode a null segment is passed, so loadItems keeps the bookmark entry, and that
		// button is then added only when the current live program is bookmarkable; share types
		// with no button are logged and skipped.
		final ArrayList<ShareDialogHelper.ShareItem> shareItems = ShareUtils.loadItems(getContext(), App.getAudioService().isLiveMode() ? null : mSegment);
		removeAllViews();
		for (ShareDialogHelper.ShareItem shareItem : shareItems) {
			switch (shareItem.shareType) {
			case BOOKMARK_TYPE:
				if (isCurrentProgramBookmarkable()) {
					addView(bookmarkButton);
				}
				break;
			case GENERIC_TYPE:
				addView(shareButton);
				break;
			case FACEBOOK_TYPE:
				addView(facebookButton);
				break;
			case TWITTER_TYPE:
				addView(twitterButton);
				break;
			case SMS_TYPE:
				addView(messageButton);
				break;
			case EMAIL_TYPE:
				addView(emailButton);
				break;
			default:
				LogUtils.e(TAG, "Unknown share shareItem: " + shareItem);
				break;
            }
		}
	}

	private boolean isCurrentProgramBookmarkable() {
		return getCurrentProgram().mapToBoolean(Program::isBookmarkable).orElse(false);
	}

	private Optional<Program> getCurrentProgram() {
		if (App.getAudioService().isLiveMode()) {
			// Exceptional turns an exception from loading the live program into an empty result,
			// so a failed load and a missing program both fall back to the program cached in the
			// now-playing state.
			return Exceptional.of(() -> NowPlayingService.loadCurrentProgram(App.getAudioService().getStation()))
					.getOptional()
                    .or(() -> Optional.ofNullable(App.ctx().nowPlaying().currentLiveProgram));
		} else {
		    // On demand, a missing segment or a news-feed segment gives no program, which hides
		    // the bookmark button and rules out the email popup.
		    return Optional.ofNullable(App.getAudioService().getSegment())
                    .filterNot(Segment::isNewsFeed)
                    .map(Segment::getProgram);
		}
	}

	private void onBookmarkButtonClick() {
		Context context = getContext();
		// With no station set yet, the app model's primary station is used; in live mode the
		// player's time to live is cast to an int before being passed on.
		Station station = mStation == null ? getPrimaryStation() : mStation;
		if (App.getAudioService().isLiveMode()) {
			ShareBookmark.shareThroughBookmark(context, station.getId(), (int) App.getAudioService().getTimeToLive(), App.getStationsService());
		} else {
			ShareBookmark.shareThroughBookmark(context, station.getId(), mSegment, App.getStationsService());
		}
	}

	private void onFacebookButtonClick() {
		ShareMethods.FACEBOOK.shareFromPlayer(getContext(), mStation, mSegment);
	}

	private void onTwitterButtonClick() {
		ShareMethods.TWITTER.shareFromPlayer(getContext(), mStation, mSegment);
	}

	private void onEmailButtonClick() {
		// Live and bookmarkable: a popup lets the user choose between sharing now or later; live
		// otherwise: shares at once; on demand: shares the segment.
		if (App.getAudioService().isLiveMode()) {
			if (isCurrentProgramBookmarkable()) {
				showEmailPopup();
			} else {
				shareEmailImmediately();
			}
		} else {
			ShareMethods.EMAIL.shareOnDemand(getContext(), mStation, mSegment);
		}
	}

	private void onMessageBtnClick() {
		ShareMethods.SMS.shareFromPlayer(getContext(), mStation, mSegment);
	}

	private void shareEmailImmediately() {
		ShareMethods.EMAIL.shareFromPlayer(getContext(), mStation, mSegment);
	}

	private void onGenericShareBtnClick() {
		ShareMethods.GENERIC.shareFromPlayer(getContext(), mStation, mSegment);
	}

	private void showEmailPopup() {
		// The program is looked up again here, so if it is no longer found, no popup appears and
		// nothing is shared.
		getCurrentProgram().ifPresent(this::showPopup);
	}

	private void showPopup(Program program) {
		final Context context = getContext();
		final String programTitle = Strings.nullToEmpty(program.getTitle());

		// Holds the chosen index across the two listeners; it starts at 0 to match the preselected
		// item. Choice 0 emails the program with the station's most recent song, and choice 1
		// opens the bookmark screen for the station.
		AtomicInteger item = new AtomicInteger(0);
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.share_program_select_sharing))
				.setSingleChoiceItems(new CharSequence[]{
						context.getString(R.string.share_program_immediately, programTitle),
						context.getString(R.string.share_program_as_soon_as_ready, programTitle)
				}, 0, (dialog, which) -> item.set(which))
				.setNegativeButton(R.string.popup_cancel, null)
				.setPositiveButton(getContext().getString(R.string.share_program_share), (dialog, which) -> {
					switch (item.get()){
						case 0:
							ShareMethods.EMAIL.shareLiveAudio(getContext(), mStation, PlaylistDatasource.getMostRecentSong(mStation.getId()),
									program.getTitle(), program.getUrl());
							break;
						case 1:
							ShareBookmarkActivity.start(context, mStation.getId());
							break;
						default:
							Log.wtf(TAG, "Selected item does not exist");
					}
				}).show();
	}

	private static Station getPrimaryStation() {
		return App.ctx().model().getPrimaryStation();
	}
}
