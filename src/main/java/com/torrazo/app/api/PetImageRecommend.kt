/*
 * Carries suggested pet attributes and an optional warning; every field defaults to null, so any
 * subset may be present.
 */
package com.torrazo.app.api

data class PetImageRecommend(
    val species: String? = null,
    val gender: String? = null,
    val name: String? = null,
    val breed: String? = null,
    val color: String? = null,
    val personality: String? = null,
    val description: String? = null,
    val weightKg: Double? = null,
    val warning: String? = null
)
