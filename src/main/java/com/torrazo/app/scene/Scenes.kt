package com.torrazo.app.scene

/**
 * Scene identifiers. Each scene defines a detection domain with its own
 * classes, models, and detection thresholds.
 */
object Scenes {
    /**
     * SceneConfigs.default() looks up this id in the registry.
     */
    const val PET = "pet"
    const val KINDERGARTEN = "kindergarten"
}
