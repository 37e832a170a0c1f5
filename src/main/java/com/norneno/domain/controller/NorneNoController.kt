package com.norneno.domain.controller

import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.Image
import com.norneno.data.dto.ServerErrorDto
import com.norneno.data.dto.about.AboutWorkTime
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.settings.FBSettings
import com.norneno.data.ws.serializers.AboutWorkTimeWeekSerializer
import com.norneno.data.ws.serializers.DateSerializer
import com.norneno.data.ws.serializers.FBSettingsSerializer
import com.norneno.data.ws.serializers.FieldErrorSerializer
import com.norneno.data.ws.serializers.ImageSerializer
import com.norneno.data.ws.serializers.SocialNetworkSerializer
import com.norneno.data.ws.serializers.TimePeriodSerializer
import com.norneno.data.ws.serializers.WorkTimeWeekSerializer
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.BaseRequest
import com.norneno.presentation.utils.AppExecutors
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date

/** Sends the app's requests to the backend off the main thread and hands the answers back on it. */
class NorneNoController(private val executors: AppExecutors) {
    /** Counts the calls of cancel(); an answer is handed on only if none came after its request was sent. */
    private var cancelled = 0

    fun <T> execute(request: BaseRequest<T>, builder: RequestBuilder<T>) {
        val sent = cancelled
        executors.networkIO.execute {
            val result = runCatching { call(request) }
            executors.mainThread.execute {
                if (sent == cancelled) result.fold({ builder.onSuccess(it) }, { builder.onError(it) })
            }
        }
    }

    /** Drops the answers of the requests sent so far: their builders hear nothing. */
    fun cancel() {
        cancelled++
    }

    private fun <T> call(request: BaseRequest<T>): T {
        val query = request.query.entries.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        val url = URL(AppConfig.getBaseUrl() + request.path + if (query.isEmpty()) "" else "?$query")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            AuthSettings.getToken()?.let { connection.setRequestProperty("Authorization", it) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            // No answer, or the server says it is down: the app is cut off from it.
            val code = try { connection.responseCode } catch (e: IOException) { throw NoInternetException(e) }
            if (code == HttpURLConnection.HTTP_UNAVAILABLE) throw NoInternetException()
            if (code !in 200..299) {
                val error = connection.errorStream?.reader()?.use { gson.fromJson(it, ServerErrorDto::class.java) }
                throw IOException(error?.description ?: "HTTP $code")
            }
            return connection.inputStream.reader().use { gson.fromJson(it, request.responseType) }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** The one Gson of the network layer, with the serializers of the server's own formats. */
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateSerializer())
            .registerTypeAdapter(TimePeriod::class.java, TimePeriodSerializer())
            .registerTypeAdapter(WorkTime::class.java, WorkTimeWeekSerializer())
            .registerTypeAdapter(AboutWorkTime::class.java, AboutWorkTimeWeekSerializer())
            .registerTypeAdapter(SocialNetwork::class.java, SocialNetworkSerializer())
            .registerTypeAdapter(FBSettings::class.java, FBSettingsSerializer())
            .registerTypeAdapter(FieldError::class.java, FieldErrorSerializer())
            .registerTypeAdapter(Image::class.java, ImageSerializer())
            .create()
    }
}
