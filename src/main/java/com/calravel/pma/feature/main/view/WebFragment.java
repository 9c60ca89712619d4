/*
 * Shows a URL in a WebView with JavaScript enabled, plus an optional button that plays the page's
 * audio. setArguments may run before or after the view exists: it stores the values and then loads
 * at once if the binding is present, and otherwise onViewCreated loads them. load sets the
 * activity title and loads the page; it shows the button only when the player is requested and an
 * audio url is present. play builds a Segment from the audio url and the title and passes it to
 * the audio service.
 */
package com.calravel.pma.feature.main.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calravel.App;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.CustomWebViewClient;
import com.calravel.databinding.FragmentWebBinding;
import com.calravel.rbm.data.Segment;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * A web page in a WebView, optionally with a button that plays the page's audio.
 */
@AndroidEntryPoint(Fragment.class)
public class WebFragment extends Hilt_WebFragment {

    private FragmentWebBinding vb;
    private String title;
    private String url;
    private boolean showPlayer;
    private String audioUrl;

    public WebFragment() {
    }

    public static void startInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Stores what to show; the page loads now if the view exists, else when it is created. */
    public void setArguments(String title, String url, boolean showPlayer, String audioUrl) {
        this.title = title;
        this.url = url;
        this.showPlayer = showPlayer;
        this.audioUrl = audioUrl;
        // vb is non-null only between onCreateView and onDestroyView, so this check keeps load
        // from touching a view that does not exist.
        if (vb != null) {
            load();
        }
    }

    public void stopLoading() {
        if (vb != null) {
            vb.webView.stopLoading();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vb = FragmentWebBinding.inflate(inflater, container, false);
        vb.webView.getSettings().setJavaScriptEnabled(true);
        vb.webView.setWebViewClient(new CustomWebViewClient(vb.progressBar));
        vb.play.setOnClickListener(v -> play());
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Nothing loads until a url has been set.
        if (url != null) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is cleared so that setArguments and stopLoading leave the view alone until a
        // new one is created.
        vb = null;
    }

    private void load() {
        if (title != null) {
            requireActivity().setTitle(title);
        }
        Ui.setDisplaying(vb.play, showPlayer && LangUtils.isNotEmpty(audioUrl));
        vb.webView.loadUrl(url);
    }

    private void play() {
        Segment segment = new Segment();
        segment.setAudioUrl(audioUrl);
        segment.setTitle(title);
        App.getAudioService().playOnDemand(segment, null, true);
    }
}
