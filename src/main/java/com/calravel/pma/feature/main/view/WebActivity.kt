/*
 * Shows a web page in a WebFragment hosted by this Hilt-injected activity. startActivity puts the
 * URL and title into the intent. onCreate reads them, plus optional player settings, and passes
 * all of them to the fragment that onBackPressed later uses.
 */
package com.calravel.pma.feature.main.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calravel.databinding.MainWebActivityBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.JvmStatic

@AndroidEntryPoint(AppCompatActivity::class)
class WebActivity : Hilt_WebActivity() {
    companion object {
        const val URLKEY = "urlKey"
        const val TITLE = "title"
        const val SHOW_PLAYER = "showPlayer"
        const val AUDIO_URL = "audioUrl"

        @JvmStatic
        fun startActivity(activity: Activity, uri: Uri?, title: String?) {
            activity.startActivity(
                Intent(activity, WebActivity::class.java)
                    .putExtra(URLKEY, uri)
                    .putExtra(TITLE, title)
            )
        }
    }

    private lateinit var webFragment: WebFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skips inflating a screen that is already being closed.
        if (isFinishing) return

        val binding = MainWebActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Launching without extras throws IllegalStateException.
        val extras = intent.extras ?: error("arguments are not set")
        val uri = extras.getParcelable(URLKEY) as Uri?
        val title = extras.getString(TITLE)
        val showPlayer = extras.getBoolean(SHOW_PLAYER, false)
        val audioUrl = extras.getString(AUDIO_URL)

        webFragment = binding.content.getFragment()
        // A missing uri reaches the fragment as the text "null". When absent, showPlayer defaults
        // to false and audioUrl to null.
        webFragment.setArguments(title, uri.toString(), showPlayer, audioUrl)
    }

    override fun onBackPressed() {
        // Stops the page load before the default back handling closes the activity.
        webFragment.stopLoading()
        super.onBackPressed()
    }
}

private const val TAG = "WebActivity"
