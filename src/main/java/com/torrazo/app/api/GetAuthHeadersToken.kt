package com.torrazo.app.api

import com.torrazo.app.data.ModelStore

/** Token-only accessor for suspend context */
internal suspend fun authToken(): String? {
    // Returns the stored value without any empty check or refresh.
    return ModelStore.token
}
