/*
 * Holds a pet's details as one immutable value: only name and species must be given, and every
 * other field defaults to null except gender, which defaults to "unknown".
 */
package com.torrazo.app.api

data class PetUpdate(
    val name: String,
    val species: String,
    val breed: String? = null,
    val color: String? = null,
    val description: String? = null,
    val gender: String = "unknown",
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
)
