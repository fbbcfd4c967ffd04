/*
 * Shows a one-field dialog whose play button opens the pure player on the typed address; the field
 * is read anew on each tap.
 */
package com.quamevan.player.discovery.local

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.quamevan.player.discovery.R

/**
 * Asks for a video address (a URL or a file path) and plays it in the pure player.
 */
class VideoUrlEditorDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_video_url_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.url_editor_input)!!
        view.findViewById<View>(R.id.url_editor_play)?.setOnClickListener {
            // Trimmed, so input of only spaces counts as empty and shows the error instead of
            // opening a page.
            val url = input.text.toString().trim()
            if (url.isEmpty()) {
                input.error = getString(R.string.url_editor_empty)
            } else {
                VideoController.openPlayPage(view.context, url)
                // Closes only once a page has opened; it may close even after the activity has
                // saved its state.
                dismissAllowingStateLoss()
            }
        }
    }
}
