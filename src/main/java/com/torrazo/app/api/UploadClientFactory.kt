package com.torrazo.app.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

// Builds the client for uploads, with longer read and write timeouts.
internal val DEFAULT_UPLOAD_CLIENT_FACTORY: () -> OkHttpClient = {
    OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()
}
