/*
 * Wraps one Room database and its three DAOs for annotation sessions, their objects and their
 * exclusion zones, mostly forwarding each call unchanged. Objects and zones belong to a session
 * through its session id. The cascading deletes remove child rows before the session row, and the
 * full-session readers put a session together with its children. saveFullSession inserts or
 * updates a session and replaces its children inside one transaction, while copyImageToPrivateDir
 * is a file copy that touches no table.
 */
package com.torrazo.app.data.annotation

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import com.torrazo.app.data.annotation.entity.AnnotationObject
import com.torrazo.app.data.annotation.entity.AnnotationSession
import com.torrazo.app.data.annotation.entity.ExclusionZone
import java.io.File
import kotlinx.coroutines.flow.Flow

/**
 * 标注数据库仓库。
 *
 * 为标注流程提供统一的数据访问接口。
 */
class AnnotationRepository(context: Context) {

    /**
     * Used only by copyImageToPrivateDir, for filesDir and the content resolver.
     */
    private val appContext = context.applicationContext

    /**
     * The database handle is kept, not just its DAOs, because saveFullSession needs it for
     * withTransaction.
     */
    private val db = AnnotationDatabase.getInstance(context)
    private val sessionDao = db.annotationSessionDao()
    private val objectDao = db.annotationObjectDao()
    private val zoneDao = db.exclusionZoneDao()

    /**
     * The getter calls getAll on every read, so each access returns a new Flow from the DAO.
     */
    val allSessions: Flow<List<AnnotationSession>>
        get() = sessionDao.getAll()

    // ==================== Session CRUD ====================

    suspend fun getLatestSession() = sessionDao.getLatestSession()

    suspend fun getSessionById(id: Long) = sessionDao.getById(id)

    suspend fun getSessionByImagePath(imagePath: String) = sessionDao.getByImagePath(imagePath)

    suspend fun insertSession(session: AnnotationSession): Long = sessionDao.insert(session)

    suspend fun insertSessions(sessions: List<AnnotationSession>) = sessionDao.insertAll(sessions)

    suspend fun updateSession(session: AnnotationSession) = sessionDao.update(session)

    suspend fun updateSessionStatus(id: Long, status: Int) =
        sessionDao.updateStatus(id, status)

    suspend fun deleteSession(session: AnnotationSession) = sessionDao.delete(session)

    /**
     * Objects and zones for the id are deleted before the session row itself.
     */
    suspend fun deleteSessionById(id: Long) {
        objectDao.deleteBySessionId(id)
        zoneDao.deleteBySessionId(id)
        sessionDao.deleteById(id)
    }

    /**
     * Uses the same child-first order as deleteSessionById, but across every session.
     */
    suspend fun deleteAllSessions() {
        objectDao.deleteAll()
        zoneDao.deleteAll()
        sessionDao.deleteAll()
    }

    // ==================== Object CRUD ====================

    suspend fun getObjectsBySessionId(sessionId: Long) = objectDao.getBySessionId(sessionId)

    suspend fun getSelectedObjectsBySessionId(sessionId: Long) =
        objectDao.getSelectedBySessionId(sessionId)

    suspend fun getObjectById(id: Long) = objectDao.getById(id)

    suspend fun insertObject(obj: AnnotationObject): Long = objectDao.insert(obj)

    suspend fun insertObjects(objects: List<AnnotationObject>) = objectDao.insertAll(objects)

    suspend fun updateObject(obj: AnnotationObject) = objectDao.update(obj)

    suspend fun updateObjectSelected(id: Long, isSelected: Boolean) =
        objectDao.updateSelected(id, isSelected)

    /**
     * Reads the current flag and writes its negation, so a selected object becomes unselected. An
     * unknown id returns without writing anything.
     */
    suspend fun toggleObjectSelected(id: Long) {
        val obj = objectDao.getById(id) ?: return
        objectDao.updateSelected(id, !obj.isSelected)
    }

    suspend fun updateAllObjectsSelected(sessionId: Long, isSelected: Boolean) =
        objectDao.updateSelectedBySessionId(sessionId, isSelected)

    suspend fun deleteObject(obj: AnnotationObject) = objectDao.delete(obj)

    suspend fun deleteObjectById(id: Long) = objectDao.deleteById(id)

    suspend fun deleteObjectsBySessionId(sessionId: Long) =
        objectDao.deleteBySessionId(sessionId)

    // ==================== Zone CRUD ====================

    suspend fun getZonesBySessionId(sessionId: Long) = zoneDao.getBySessionId(sessionId)

    suspend fun getZoneById(id: Long) = zoneDao.getById(id)

    suspend fun insertZone(zone: ExclusionZone): Long = zoneDao.insert(zone)

    suspend fun insertZones(zones: List<ExclusionZone>) = zoneDao.insertAll(zones)

    suspend fun updateZone(zone: ExclusionZone) = zoneDao.update(zone)

    suspend fun deleteZone(zone: ExclusionZone) = zoneDao.delete(zone)

    suspend fun deleteZoneById(id: Long) = zoneDao.deleteById(id)

    suspend fun deleteZonesBySessionId(sessionId: Long) = zoneDao.deleteBySessionId(sessionId)

    // ==================== 聚合操作 ====================

    /**
     * 获取完整的标注会话（含物体和排除区）
     */
    suspend fun getFullSession(sessionId: Long): FullAnnotationSession? {
        // Returns null when the session is missing. Otherwise objects and zones come from two
        // separate queries, each possibly an empty list.
        val session = sessionDao.getById(sessionId) ?: return null
        val objects = objectDao.getBySessionId(sessionId)
        val zones = zoneDao.getBySessionId(sessionId)
        return FullAnnotationSession(session, objects, zones)
    }

    /**
     * 获取最新的完整标注会话
     */
    suspend fun getLatestFullSession(): FullAnnotationSession? {
        // Loads children by the id of whichever session the DAO reports as latest.
        val session = sessionDao.getLatestSession() ?: return null
        val objects = objectDao.getBySessionId(session.id)
        val zones = zoneDao.getBySessionId(session.id)
        return FullAnnotationSession(session, objects, zones)
    }

    /**
     * 保存完整的标注会话（替换物体和排除区）
     */
    suspend fun saveFullSession(
        session: AnnotationSession,
        objects: List<AnnotationObject>,
        zones: List<ExclusionZone>
    ): Long = db.withTransaction {
        // An id of 0 marks a new session, which is inserted under its generated id. Any other id
        // is updated with updatedAt set to now and keeps the id passed in.
        val sessionId = if (session.id == 0L) {
            sessionDao.insert(session)
        } else {
            sessionDao.update(session.copy(updatedAt = System.currentTimeMillis()))
            session.id
        }
        // Saving replaces rather than merges, in one transaction. Every stored object for the
        // session is deleted first, so passing an empty list clears them all.
        objectDao.deleteBySessionId(sessionId)
        if (objects.isNotEmpty()) {
            // Every object is copied with the resolved session id. For example, if a new session
            // is given id 7, objects carrying sessionId 0 are stored with 7.
            objectDao.insertAll(objects.map { it.copy(sessionId = sessionId) })
        }
        // Zones follow the same delete-then-insert rule as objects, so an empty list clears them.
        zoneDao.deleteBySessionId(sessionId)
        if (zones.isNotEmpty()) {
            zoneDao.insertAll(zones.map { it.copy(sessionId = sessionId) })
        }
        // This id is the transaction's result and so the function's return value.
        sessionId
    }

    /**
     * 把选中的图片复制到应用私有目录（filesDir/annotation_images），返回文件路径；
     * 读不到或复制失败返回 null，调用方继续使用原 Uri。
     */
    fun copyImageToPrivateDir(uri: Uri): String? {
        return try {
            // mkdirs leaves an existing directory as it is.
            val dir = File(appContext.filesDir, "annotation_images").apply { mkdirs() }
            // The name is the current time in milliseconds, with no extension.
            val file = File(dir, "img_${System.currentTimeMillis()}")
            // A null stream returns null before the output file is opened.
            val input = appContext.contentResolver.openInputStream(uri) ?: return null
            // Both streams are closed by use, even when copyTo throws.
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 创建空的标注会话
     */
    suspend fun createSession(
        imagePath: String,
        imageWidth: Int,
        imageHeight: Int,
        segModel: String
    ): Long {
        // The session starts with status 0, and fields not passed here take the entity's defaults.
        // No objects or zones are written.
        val session = AnnotationSession(
            imagePath = imagePath,
            imageWidth = imageWidth,
            imageHeight = imageHeight,
            segModel = segModel,
            status = 0
        )
        // Returns the row id that the insert generates.
        return sessionDao.insert(session)
    }
}
