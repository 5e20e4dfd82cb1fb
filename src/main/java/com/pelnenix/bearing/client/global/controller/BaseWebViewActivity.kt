/*
 * A base screen that shows a progress bar above a WebView. Subclasses start their work from the
 * launch extras and choose which links to handle themselves. onCreate builds every view before it
 * calls onStartup, so webView and the progress methods are ready inside it.
 */
package com.pelnenix.bearing.client.global.controller

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar

/** A screen showing a WebView, titled by the "title" extra; onStartup gets the launch extras. */
abstract class BaseWebViewActivity : Activity() {

    /**
     * Set in onCreate; reading it earlier throws.
     */
    lateinit var webView: WebView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("title")?.let { title = it }
        webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL; the default false lets every
            // link load in place.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = shouldInterceptUrl(url)
        }
        // Hidden until startProgress; GONE takes up no space in the layout.
        progress = ProgressBar(this).apply { visibility = View.GONE }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(progress)
            addView(webView)
        })
        onStartup(intent.extras)
    }

    protected abstract fun onStartup(extras: Bundle?)

    protected open fun shouldInterceptUrl(url: String) = false

    protected fun startProgress() {
        progress.visibility = View.VISIBLE
    }

    protected fun finishProgress() {
        progress.visibility = View.GONE
    }
}
