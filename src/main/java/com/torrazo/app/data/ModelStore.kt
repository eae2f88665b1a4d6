/*
 * Keeps this app's local state: simple settings, a queue of pending uploads and a list of
 * downloaded models, each stored as strings or JSON text in one SharedPreferences file, plus
 * detection records in a SQLite table whose rows point at image files on disk. init must run
 * before any other member, because prefs, appContext and modelsDir are lateinit, and the lazy
 * directories and database also read appContext. The upload queue and the model list are each
 * rewritten as a whole JSON array on every change, and their writers are @Synchronized so that two
 * concurrent changes cannot overwrite each other.
 */
package com.torrazo.app.data

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object ModelStore {
    private const val PREFS_NAME = "torrazo_store"
    private const val KEY_SCENE_ID = "scene_id"
    private const val KEY_TOKEN = "auth_token"
    private const val KEY_USERNAME = "username"
    private const val KEY_SESSION_ID = "session_id"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_PENDING_UPLOADS = "pending_uploads"
    private const val KEY_MODELS = "local_models"
    private const val KEY_CURRENT_MODEL = "current_model_id"
    private const val KEY_RECORDING_SESSION_ID = "recording_session_id"

    /**
     * Using any preference member before init throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // This directory is created at init, while the others below are created on first access;
        // mkdirs returning false for an existing directory is harmless here.
        modelsDir = File(appContext.filesDir, "models").apply { mkdirs() }
    }

    // ── 文件目录 ──
    val recordingsDirectory: File by lazy { File(appContext.filesDir, "recordings").apply { mkdirs() } }
    /**
     * Each lazy directory is built once on first read and cached for the process, so it needs init
     * to have run first.
     */
    val playbackDirectory: File by lazy { File(appContext.filesDir, "playback").apply { mkdirs() } }
    val detectionsDirectory: File by lazy { File(appContext.filesDir, "detections").apply { mkdirs() } }
    private lateinit var modelsDir: File
    /**
     * Reading this before init throws, because modelsDir is lateinit.
     */
    val modelsDirectory: File get() = modelsDir

    // ── 认证 ──
    fun saveAuth(token: String, username: String) =
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USERNAME, username).apply()

    /**
     * Null until saveAuth has run, and again after clearAuth.
     */
    val token: String? get() = prefs.getString(KEY_TOKEN, null)

    val username: String? get() = prefs.getString(KEY_USERNAME, null)

    /**
     * Removes only the token and username; the device, session, scene and recording ids stay
     * stored.
     */
    fun clearAuth() =
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USERNAME).apply()

    // ── 设备 ID ──
    fun setDeviceId(deviceId: String) =
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()

    fun getDeviceId(): String? = prefs.getString(KEY_DEVICE_ID, null)

    // ── 会话 ──
    fun saveSessionId(sessionId: String) =
        prefs.edit().putString(KEY_SESSION_ID, sessionId).apply()

    fun getSessionId(): String? = prefs.getString(KEY_SESSION_ID, null)

    // ── 场景 ──
    fun saveSceneId(sceneId: String) =
        prefs.edit().putString(KEY_SCENE_ID, sceneId).apply()

    /**
     * Falls back to "pet" when no scene was ever saved; the elvis handles the nullable platform
     * return.
     */
    val sceneId: String get() = prefs.getString(KEY_SCENE_ID, "pet") ?: "pet"

    // ── 录制会话 ID（持久保存） ──
    fun saveRecordingSessionId(sessionId: String) =
        prefs.edit().putString(KEY_RECORDING_SESSION_ID, sessionId).apply()

    fun getRecordingSessionId(): String? = prefs.getString(KEY_RECORDING_SESSION_ID, null)

    fun clearRecordingSessionId() =
        prefs.edit().remove(KEY_RECORDING_SESSION_ID).apply()

    // ── 待上传队列 ──
    data class PendingUpload(
        val sessionId: String,
        val sequence: Int,
        val filePath: String,
        val durationSec: Int,
        val width: Int,
        val height: Int,
    )

    /**
     * An entry is identified by sessionId plus sequence: enqueuing ("s1", 2) again drops the old
     * ("s1", 2) and appends the new one at the end, so the list never holds duplicates of that
     * pair.
     */
    @Synchronized
    fun enqueuePendingUpload(upload: PendingUpload) {
        // Read, change and write happen under one lock, so two concurrent enqueues cannot each
        // save a list missing the other's entry.
        val queue = getPendingUploads().toMutableList()
        queue.removeAll { it.sessionId == upload.sessionId && it.sequence == upload.sequence }
        queue.add(upload)
        savePendingUploads(queue)
    }

    @Synchronized
    fun getPendingUploads(): List<PendingUpload> {
        // A missing key reads as "[]", which parses to an empty list.
        val json = prefs.getString(KEY_PENDING_UPLOADS, "[]") ?: "[]"
        // One malformed element, such as a missing key or a non-integer sequence, makes the whole
        // queue read as empty, and the next save then replaces the stored text.
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                PendingUpload(
                    o.getString("session_id"), o.getInt("sequence"),
                    o.getString("file_path"), o.getInt("duration_sec"),
                    o.getInt("width"), o.getInt("height"),
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Removing an entry that is not queued changes nothing but still rewrites the same list.
     */
    @Synchronized
    fun removePendingUpload(sessionId: String, sequence: Int) {
        val remaining = getPendingUploads().filterNot {
            it.sessionId == sessionId && it.sequence == sequence
        }
        savePendingUploads(remaining)
    }

    @Synchronized
    fun clearPendingUploads() =
        prefs.edit().remove(KEY_PENDING_UPLOADS).apply()

    /**
     * This has no lock of its own and is called only from the synchronized enqueue and remove.
     * apply updates the in-memory preferences at once and writes to disk later, so a read right
     * after sees the new list.
     */
    private fun savePendingUploads(list: List<PendingUpload>) {
        val arr = JSONArray()
        list.forEach {
            arr.put(JSONObject().apply {
                put("session_id", it.sessionId)
                put("sequence", it.sequence)
                put("file_path", it.filePath)
                put("duration_sec", it.durationSec)
                put("width", it.width)
                put("height", it.height)
            })
        }
        prefs.edit().putString(KEY_PENDING_UPLOADS, arr.toString()).apply()
    }

    // ── 本地模型缓存 ──
    @Synchronized
    fun saveLocalModel(model: LocalModel) {
        // Only one model is kept per petId: saving a model replaces any stored model for the same
        // pet, even one with a different modelId, and appends the new one at the end.
        val list = getLocalModels().toMutableList()
        list.removeAll { it.petId == model.petId }
        list.add(model)
        val arr = JSONArray()
        list.forEach { m ->
            arr.put(JSONObject().run {
                put("model_id", m.modelId); put("pet_id", m.petId)
                put("pet_name", m.petName); put("version", m.version)
                // A null accuracy or threshold is written as JSON null so that getLocalModels can
                // read it back as null through isNull.
                put("accuracy", m.accuracy ?: JSONObject.NULL)
                put("conf_threshold", m.confThreshold ?: JSONObject.NULL)
                put("scene", m.scene)
                put("file_name", m.fileName); put("downloaded_at", m.downloadedAt)
            })
        }
        prefs.edit().putString(KEY_MODELS, arr.toString()).apply()
    }

    /**
     * Neither the stored current model id nor the model file is touched here; getCurrentModel
     * falls back to the first stored model if the removed one was current.
     */
    @Synchronized
    fun removeLocalModel(modelId: String) {
        val list = getLocalModels().filter { it.modelId != modelId }
        val arr = JSONArray()
        list.forEach { m ->
            arr.put(JSONObject().run {
                put("model_id", m.modelId); put("pet_id", m.petId)
                put("pet_name", m.petName); put("version", m.version)
                put("accuracy", m.accuracy ?: JSONObject.NULL)
                put("conf_threshold", m.confThreshold ?: JSONObject.NULL)
                put("scene", m.scene)
                put("file_name", m.fileName); put("downloaded_at", m.downloadedAt)
            })
        }
        prefs.edit().putString(KEY_MODELS, arr.toString()).apply()
    }

    /**
     * This is not synchronized. Missing optional fields get defaults: version 1, scene "pet",
     * downloaded_at 0. A missing model_id, pet_id, pet_name or file_name makes the whole list read
     * as empty.
     */
    fun getLocalModels(): List<LocalModel> {
        val json = prefs.getString(KEY_MODELS, "[]") ?: "[]"
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                LocalModel(
                    o.getString("model_id"), o.getString("pet_id"),
                    o.getString("pet_name"), o.optInt("version", 1),
                    if (o.isNull("accuracy")) null else o.optDouble("accuracy"),
                    if (o.isNull("conf_threshold")) null else o.optDouble("conf_threshold"),
                    o.optString("scene", "pet"),
                    o.getString("file_name"), o.optLong("downloaded_at", 0),
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * saveLocalModel keeps at most one model per pet, so the first match is the only one.
     */
    fun getLocalModelByPet(petId: String): LocalModel? =
        getLocalModels().firstOrNull { it.petId == petId }

    fun getLocalModelsByScene(scene: String): List<LocalModel> =
        getLocalModels().filter { it.scene == scene }

    fun getLocalModel(modelId: String): LocalModel? =
        getLocalModels().firstOrNull { it.modelId == modelId }

    fun setCurrentModel(modelId: String) =
        prefs.edit().putString(KEY_CURRENT_MODEL, modelId).apply()

    fun getCurrentModelId(): String? = prefs.getString(KEY_CURRENT_MODEL, null)

    /**
     * When no id is stored, or the stored id is no longer in the list, this returns the first
     * stored model, meaning the earliest saved one still present. It returns null only when the
     * list is empty.
     */
    fun getCurrentModel(): LocalModel? {
        val id = getCurrentModelId()
        return id?.let { getLocalModel(it) } ?: getLocalModels().firstOrNull()
    }

    /** 更新单个模型的 conf_threshold */
    @Synchronized
    fun updateConfThreshold(modelId: String, confThreshold: Double?) {
        val list = getLocalModels().toMutableList()
        val idx = list.indexOfFirst { it.modelId == modelId }
        // An unknown modelId returns without writing anything.
        if (idx < 0) return
        // Passing null clears the threshold, which is then stored as JSON null.
        list[idx] = list[idx].copy(confThreshold = confThreshold)
        val arr = JSONArray()
        list.forEach { m ->
            arr.put(JSONObject().run {
                put("model_id", m.modelId); put("pet_id", m.petId)
                put("pet_name", m.petName); put("version", m.version)
                put("accuracy", m.accuracy ?: JSONObject.NULL)
                put("conf_threshold", m.confThreshold ?: JSONObject.NULL)
                put("scene", m.scene)
                put("file_name", m.fileName); put("downloaded_at", m.downloadedAt)
            })
        }
        prefs.edit().putString(KEY_MODELS, arr.toString()).apply()
    }

    // ── 检测记录（SQLite） ──
    private class DetectionDb(ctx: Context) : SQLiteOpenHelper(ctx, "detections.db", null, 3) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("""CREATE TABLE detections (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    pet_id TEXT, pet_name TEXT, confidence REAL, timestamp INTEGER,
                    snapshot_path TEXT, crop_path TEXT, dhash INTEGER, box TEXT
                )""")
        }
        override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) {
            if (old < 2) {
                db.execSQL("ALTER TABLE detections ADD COLUMN snapshot_path TEXT")
                db.execSQL("ALTER TABLE detections ADD COLUMN dhash INTEGER")
                db.execSQL("ALTER TABLE detections ADD COLUMN box TEXT")
            }
            if (old < 3) {
                db.execSQL("ALTER TABLE detections ADD COLUMN crop_path TEXT")
            }
        }
    }

    /**
     * Opened on the first detection call and kept open for the life of the process.
     */
    private val db: SQLiteDatabase by lazy { DetectionDb(appContext).writableDatabase }

    fun addDetection(
        petId: String, petName: String, confidence: Double,
        snapshotPath: String? = null, cropPath: String? = null,
        dhash: Long? = null, box: String? = null,
    ) {
        db.insert("detections", null, ContentValues().apply {
            put("pet_id", petId); put("pet_name", petName)
            // The timestamp is the insert time in milliseconds and is the only sort key for
            // reading and trimming records.
            put("confidence", confidence); put("timestamp", System.currentTimeMillis())
            put("snapshot_path", snapshotPath); put("crop_path", cropPath)
            put("dhash", dhash); put("box", box)
        })
    }

    /**
     * Returns at most limit rows, newest first; the limit is passed as the SQL LIMIT text.
     */
    fun getDetections(limit: Int = 50): List<DetectionRecord> {
        val list = mutableListOf<DetectionRecord>()
        db.query("detections", null, null, null, null, null,
            "timestamp DESC", limit.toString()
        ).use { c ->
            val petIdIdx = c.getColumnIndex("pet_id")
            val nameIdx = c.getColumnIndex("pet_name")
            val confIdx = c.getColumnIndex("confidence")
            val tsIdx = c.getColumnIndex("timestamp")
            val snapIdx = c.getColumnIndex("snapshot_path")
            val cropIdx = c.getColumnIndex("crop_path")
            val hashIdx = c.getColumnIndex("dhash")
            val boxIdx = c.getColumnIndex("box")
            while (c.moveToNext()) {
                // Column 0 is id in both new and upgraded tables, because ALTER TABLE appends
                // columns after it. The optional columns become null when they are absent (index
                // -1) or hold SQL NULL.
                list.add(DetectionRecord(
                    c.getLong(0), c.getString(petIdIdx), c.getString(nameIdx),
                    c.getDouble(confIdx), c.getLong(tsIdx),
                    if (snapIdx >= 0 && !c.isNull(snapIdx)) c.getString(snapIdx) else null,
                    if (cropIdx >= 0 && !c.isNull(cropIdx)) c.getString(cropIdx) else null,
                    if (hashIdx >= 0 && !c.isNull(hashIdx)) c.getLong(hashIdx) else null,
                    if (boxIdx >= 0 && !c.isNull(boxIdx)) c.getString(boxIdx) else null,
                ))
            }
        }
        return list
    }

    /**
     * The record with the latest timestamp, or null when the table is empty.
     */
    fun getLastDetection(): DetectionRecord? = getDetections(limit = 1).firstOrNull()

    /**
     * Deletes only the row; its snapshot and crop files stay on disk.
     */
    fun deleteDetection(id: Long) {
        db.delete("detections", "id=?", arrayOf(id.toString()))
    }

    /**
     * Keeps the newest maxCount records. For example, with 53 rows and maxCount 50, the 3 oldest
     * lose their files and rows.
     */
    fun trimDetections(maxCount: Int = 50) {
        val all = getDetections(limit = Int.MAX_VALUE)
        if (all.size <= maxCount) return
        // A failed file delete is swallowed by runCatching, and the row is still removed.
        all.drop(maxCount).forEach { d ->
            d.snapshotPath?.let { runCatching { File(it).delete() } }
            d.cropPath?.let { runCatching { File(it).delete() } }
            db.delete("detections", "id=?", arrayOf(d.id.toString()))
        }
    }

    /**
     * Deletes every record's image files first, then all rows with a single statement.
     */
    fun clearDetections() {
        getDetections(limit = Int.MAX_VALUE).forEach { d ->
            d.snapshotPath?.let { runCatching { File(it).delete() } }
            d.cropPath?.let { runCatching { File(it).delete() } }
        }
        db.delete("detections", null, null)
    }
}
