/*
 * Holds one pet's record as an immutable value: id, name and species are required, and every other
 * field is optional, defaulting to null.
 */
package com.torrazo.app.api

/**
 * Date fields are plain unparsed strings, and photoUrls defaults to an empty list rather than
 * null, so callers can iterate it without a null check.
 */
data class PetData(
    val id: String,
    val name: String,
    val species: String,
    val gender: String? = null,
    val breed: String? = null,
    val color: String? = null,
    val description: String? = null,
    val birthDate: String? = null,
    val homeDate: String? = null,
    val weightKg: Double? = null,
    val chipId: String? = null,
    val vaccineDue: String? = null,
    val dewormDue: String? = null,
    val allergies: String? = null,
    val personality: String? = null,
    val foodBrand: String? = null,
    val guardianContact: String? = null,
    val lostAddress: String? = null,
    val lostLat: Double? = null,
    val lostLng: Double? = null,
    val photoUrls: List<String> = emptyList()
)
