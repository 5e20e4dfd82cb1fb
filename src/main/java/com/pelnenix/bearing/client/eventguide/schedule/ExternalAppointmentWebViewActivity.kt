package com.pelnenix.bearing.client.eventguide.schedule

import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.global.controller.BaseWebViewActivity
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import com.pelnenix.util.asSequence
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.coroutines.work

import java.net.URLEncoder

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 *
 * Loads and displays the form for the external appointment detail view.
 *
 **/
class ExternalAppointmentWebViewActivity :
    BaseWebViewActivity(),
    CoroutineScope by CoroutineScope(Dispatchers.main) + SupervisorJob() + CoroutineName("ExternalAppointmentWebViewActivity") {

    private var scheduleItemOid: String? = null

    override fun onStartup(extras: Bundle?) {
        val event =
            extras?.getParcelable<Event>("com.pelnenix.activeEvent")
        // With no event oid, no progress or request is started and the web view stays blank.
        if (event?.oid.isNullOrEmpty()) {
            return
        }

        scheduleItemOid = extras?.getString("oid")
        // The default "external_form" applies only when the extra is absent.
        val directive =
            extras
                ?.getString("directive", "external_form")

        startProgress()
        launch {
            val result = withContext(Dispatchers.io) {
                fetchResponse(directive)
            }

            // Progress is finished before the result check, so the indicator stops on both success
            // and error.
            finishProgress()

            if (result !is JsonHttpResult || result.json == null) {
                onErrorOccurred()
                return@launch
            }

            try {
                val json = result.json
                val formPostUrl = json.getString("url")
                // Entries whose value is JSON null are dropped, and values are encoded but keys
                // are not; {"a":"x y","b":null} becomes "a=x+y".
                val formPostBody = json
                    .getJSONObject("body")
                    .asSequence()
                    .filterNot { (_, value) -> value == JSONObject.NULL }
                    .map { (key, value) -> "$key=${URLEncoder.encode(value.toString(), "UTF-8")}" }
                    .joinToString("&")
                    .toByteArray()

                webView.postUrl(
                    formPostUrl,
                    formPostBody
                )
            } catch (e: Exception) {
                // A missing "url" or "body" key throws and ends up here.
                CCLogger.error(
                    TAG,
                    "onStartup",
                    "Error forming post body",
                    e
                )
                onErrorOccurred()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    private fun onErrorOccurred() {
        onBackPressed()
    }

    override fun shouldInterceptUrl(url: String): Boolean {
        var resultCode = RESULT_CANCELED
        var actionType: String? = null
        when {
            !url.startsWith("nx://done/") -> return false
            url.contains("succeeded") -> {
                actionType = Uri.parse(url).getQueryParameter("action")
                resultCode = RESULT_OK
            }
            url.endsWith("failed") -> resultCode = RESULT_FIRST_USER
            !url.endsWith("cancelled") -> return false
        }

        // Finishing is posted as a coroutine, so this method returns true at once and the web view
        // does not load the done URL.
        launch {
            actionType?.let { handleAction(it) }
            setResult(resultCode)
            finish()
        }

        return true
    }

    /**
     * "create" and unrecognised actions do nothing.
     */
    private fun handleAction(actionType: String?) {
        when (actionType) {
            "create" -> {
            }
            "update" -> showToast()
            "accept" -> acceptItem()
            "decline", "cancel" -> removeItem()
            else -> {
            }
        }
    }

    private fun showToast() {
        scheduleItemOid?.let {
            Toast.makeText(
                this,
                R.string.appointment_update_pending,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Returns null without starting work when scheduleItemOid is unknown.
     */
    private fun acceptItem() = scheduleItemOid?.let { oid ->
        work("accept appointment work") {
            acceptItemWork(oid)
        }
    }

    private fun removeItem() = scheduleItemOid?.let { oid ->
        work("remove appointment work") {
            removeItemWork(oid)
        }
    }

    companion object {
        private const val TAG = "ExternalAppointmentWebViewActivity"
    }
}
