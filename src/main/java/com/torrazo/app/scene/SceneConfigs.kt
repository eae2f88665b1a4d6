/*
 * Keeps scenes in a map keyed by sceneId, preloaded with the pet and kindergarten configs.
 */
package com.torrazo.app.scene

/**
 * Registry of available scenes.
 * Register new scenes by calling [register].
 */
object SceneConfigs {
    private val registry = mutableMapOf<String, SceneConfig>()

    init {
        register(PetScene.config)
        register(KindergartenScene.config)
    }

    /**
     * Registering an existing sceneId replaces the earlier config.
     */
    fun register(config: SceneConfig) {
        registry[config.sceneId] = config
    }

    /**
     * Returns null for an unregistered id.
     */
    operator fun get(sceneId: String): SceneConfig? = registry[sceneId]

    fun all(): List<SceneConfig> = registry.values.toList()

    fun default() = registry[Scenes.PET]
}
