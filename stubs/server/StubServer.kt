/*
 * StubServer: a stand-in for the app's server, for tests and the launcher.
 *
 * A small working replacement, in memory, of every endpoint that ApiClient calls under /api/...:
 * login against the user list it holds (demo / demo123) and bearer tokens it checks; pets with
 * their photos (multipart uploads kept in a temp folder and served back under /files/...) and an
 * image analysis computed from the picture's own pixels; models with their .onnx files (taken from
 * stubs/models/: the detector as the pet's model, the classifier as the kindergarten scene's) and
 * md5, status, upgrade (a new version trained from the pet's photos: pending → training → published,
 * or failed with a log when there are too few photos, as time passes), activate, threshold and
 * history; negatives; devices (register, heartbeat, camera, scene); alerts (report, list, ack);
 * recordings (create, list, detail, segment upload, list and download URL, stop, delete); detection
 * events; data sets, their images and annotations; training tasks (create, start, get: a started
 * task moves through pending → training → completed or failed as time passes); diag log; share
 * link; app version.
 * Every answer is computed from what it was sent; nothing is canned. Errors are non-2xx answers
 * whose JSON carries "detail", as the app's parsers expect.
 *
 * Use: `val server = StubServer().start()` binds 127.0.0.1 on a free port; `server.url` (no
 * trailing slash) goes into ServerConfig.serverUrl; `server.stop()` ends it and deletes its temp
 * folder. Its state is public for reading in tests.
 */
package com.torrazo.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers each request on one handler: handle reads the exchange into a Call and logs it, route
 * picks the handler by method and decoded path segments, and a returned value or a thrown
 * HttpError becomes a JSON reply (any other exception becomes 500). Shared lists are touched under
 * lock, and locked also moves every unfinished upgrade on by the time passed. Upload handlers
 * check their parts before taking the lock. Tasks and upgrades have no timer: they move on only
 * when a request reaches them, by wall-clock time over millisPerEpoch. url and uploadDir exist
 * only after start, which also seeds the demo state.
 */
class StubServer(
    /** Folder whose *.onnx files are served as the models (the monitor developer's small ones). */
    val modelsDir: File = File(System.getProperty("user.dir"), "stubs/models"),
) {

    // ─── public state (read it in tests; the server changes it under [lock]) ───────────────

    val lock = Any()
    /** username → password */
    val users = mutableMapOf("demo" to "demo123")
    /** token → username */
    val tokens = mutableMapOf<String, String>()
    val pets = mutableListOf<Pet>()
    val models = mutableListOf<Model>()
    val negatives = mutableListOf<Negative>()
    val devices = mutableListOf<Device>()
    val alerts = mutableListOf<Alert>()
    val sessions = mutableListOf<Session>()
    val segments = mutableListOf<Segment>()
    val detectionEvents = mutableListOf<DetectionEvent>()
    val datasets = mutableListOf<Dataset>()
    val images = mutableListOf<DatasetImage>()
    val annotations = mutableListOf<Annotation>()
    val tasks = mutableListOf<Task>()
    val upgrades = mutableListOf<Upgrade>()
    val diagLogs = mutableListOf<DiagLog>()
    val shares = mutableListOf<Share>()
    /** What GET /api/app/version answers; a test may replace it to offer a newer version. */
    @Volatile var appVersion = AppVersion(versionCode = 70, versionName = "1.0.69", releaseNotes = "")
    /** Time one training epoch takes; a task's length is epochs × this. */
    @Volatile var millisPerEpoch = 20L
    /** A model upgrade trains this many epochs, and fails with fewer photos of the pet than [minUpgradePhotos]. */
    val upgradeEpochs = 5
    val minUpgradePhotos = 3
    /** Every request as "METHOD /path", in arrival order. */
    val requestLog = mutableListOf<String>()
    /** Folder of the uploaded files (served under /files/). */
    lateinit var uploadDir: File
        private set

    lateinit var url: String
        private set

    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private var nextId = 1

    class Pet(
        val id: String, val owner: String, var name: String, var species: String,
        val fields: MutableMap<String, Any> = mutableMapOf(),
        val photoUrls: MutableList<String> = mutableListOf(),
        val createdAt: String,
    )
    class Model(
        val id: String, val owner: String, val petId: String, val petName: String, val version: Int,
        var isActive: Boolean, val scene: String, val file: File, val md5: String, val accuracy: Double?,
        val strategy: String?, var confThreshold: Double?, var updatedAt: String,
    )
    class Negative(val id: String, val owner: String, val category: String, val fileUrl: String, val size: Long)
    class Device(
        val id: String, val owner: String, var name: String, var deviceType: String, var status: String,
        var scene: String?, var cameraType: String? = null, var rtspUrl: String? = null,
        var rtspUsername: String? = null, var rtspPassword: String? = null, var location: String? = null,
        var lastHeartbeat: String? = null, val createdAt: String,
    )
    class Alert(
        val id: String, val owner: String, val deviceId: String, val alertType: String, val alertLevel: String,
        val message: String, val snapshotUrl: String?, var ack: Boolean, val timestamp: String,
    )
    class Session(
        val id: String, val owner: String, val deviceId: String, var status: String, var expectedSegments: Int?,
        val startedAt: String, var stoppedAt: String? = null, val createdAt: String,
    )
    class Segment(
        val id: String, val sessionId: String, val sequence: Int, val file: File, val fileUrl: String,
        val durationSec: Int, val width: Int, val height: Int, val uploadedAt: String,
    )
    class DetectionEvent(
        val id: String, val owner: String, val deviceId: String, val confidence: Double, val scene: String,
        val metadata: String, val snapshotUrl: String, val behavior: String,
    )
    class Dataset(
        val id: String, val owner: String, val name: String, val description: String?, val scene: String,
        val createdAt: String, var updatedAt: String,
    )
    class DatasetImage(
        val id: String, val datasetId: String, val fileName: String?, val imageUrl: String, val width: Int?,
        val height: Int?, val fileSize: Int?, val sourceType: String, val sourceRef: String?, val createdAt: String,
    )
    class Annotation(
        val id: String, val imageId: String, val label: String, val categoryId: Int, val bboxX: Double,
        val bboxY: Double, val bboxW: Double, val bboxH: Double, val confidence: Double?, val isAuto: Boolean,
        val createdAt: String,
    )
    class Task(
        val id: String, val owner: String, val datasetId: String, val name: String?, val epochs: Int,
        val scene: String, var status: String = "pending", var startedAtMillis: Long? = null,
        var accuracy: Double? = null, var loss: Double? = null, var modelId: String? = null,
        var strategy: String? = null, var trainingLog: String? = null, var errorMessage: String? = null,
        var startedAt: String? = null, var completedAt: String? = null, val createdAt: String,
    )
    /** A pet's model upgrade: [model] is published when its training ends. */
    class Upgrade(val model: Model, val photos: Int, val startedAtMillis: Long, var status: String = "pending",
                  var trainingLog: String? = null)
    class DiagLog(val owner: String, val content: String, val appVersion: String, val deviceModel: String, val receivedAt: String)
    class Share(val id: String, val owner: String, val shareType: String, val payload: JSONObject, val title: String,
                val summary: String, val expiresDays: Int, val createdAt: String)
    data class AppVersion(
        val versionCode: Int, val versionName: String, val releaseNotes: String,
        val forceUpdate: Boolean = false, val apkFile: File? = null,
    )

    /** Thrown by a handler to answer with [code] and {"detail": message}. */
    class HttpError(val code: Int, message: String) : Exception(message)

    // ─── life cycle ─────────────────────────────────────────────────────────────────────

    fun start(): StubServer {
        uploadDir = java.nio.file.Files.createTempDirectory("torrazo-stub").toFile()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        executor = Executors.newFixedThreadPool(4).also { server.executor = it }
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        url = "http://127.0.0.1:${server.address.port}"
        synchronized(lock) { seed() }
        return this
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        if (::uploadDir.isInitialized) uploadDir.deleteRecursively()
    }

    /** The demo user's first state: one pet, and one model per .onnx file in [modelsDir]. */
    private fun seed() {
        val now = now()
        val pet = Pet(newId("pet"), "demo", "豆豆", "dog", createdAt = now)
        pet.fields["gender"] = "male"
        pet.fields["breed"] = "柯基"
        pets.add(pet)
        modelFiles().forEach { file ->
            // A two-class classifier serves the kindergarten scene, a detector the pet scene.
            val kindergarten = file.name.contains("classif", ignoreCase = true)
            val petId = if (kindergarten) "kindergarten" else pet.id
            val petName = if (kindergarten) "幼儿园" else pet.name
            val version = models.count { it.petId == petId } + 1
            models.forEach { if (it.petId == petId) it.isActive = false }
            models.add(Model(newId("model"), "demo", petId, petName, version, true,
                if (kindergarten) "kindergarten" else "pet", file, md5(file), 0.9, null, null, now))
        }
    }

    /** The detector among the model files (else the first of them). */
    private fun detectorFile(): File? =
        modelFiles().let { files -> files.find { it.name.contains("detect", ignoreCase = true) } ?: files.firstOrNull() }

    private fun modelFiles(): List<File> =
        modelsDir.listFiles { f -> f.isFile && f.name.endsWith(".onnx") }?.sortedBy { it.name } ?: emptyList()

    // ─── dispatch ───────────────────────────────────────────────────────────────────────

    private class Call(val method: String, val path: String, val query: Map<String, String>,
                       val headers: Map<String, String>, val body: ByteArray, val contentType: String) {
        fun json(): JSONObject = if (body.isEmpty()) JSONObject() else try {
            JSONObject(String(body, Charsets.UTF_8))
        } catch (e: Exception) {
            throw HttpError(400, "请求体不是 JSON")
        }
    }

    private class Reply(val code: Int, val bytes: ByteArray, val type: String)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val call = Call(
                exchange.requestMethod.uppercase(Locale.ROOT),
                uri.rawPath.split('/').joinToString("/") { decode(it) },
                parseQuery(uri.rawQuery),
                exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase(Locale.ROOT) to v.first() },
                exchange.requestBody.readBytes(),
                exchange.requestHeaders.getFirst("Content-Type") ?: "",
            )
            synchronized(lock) { requestLog.add("${call.method} ${call.path}") }
            route(call)
        } catch (e: HttpError) {
            jsonReply(e.code, JSONObject().put("detail", e.message))
        } catch (e: Exception) {
            jsonReply(500, JSONObject().put("detail", "服务器内部错误: ${e.message}"))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        if (reply.bytes.isNotEmpty()) exchange.responseBody.use { it.write(reply.bytes) } else exchange.close()
    }

    private fun route(c: Call): Reply {
        val p = c.path.trimEnd('/').split('/').drop(1) // "/api/pets/x" → [api, pets, x]
        val m = c.method
        if (p.firstOrNull() == "files") return serveFile(p.drop(1))
        if (p.firstOrNull() == "share" && p.size == 2 && m == "GET") return synchronized(lock) { viewShare(p[1]) }
        if (p.firstOrNull() != "api") throw HttpError(404, "Not Found")
        val r = p.drop(1)
        // Public endpoints first; everything else needs a bearer token.
        if (m == "POST" && r == listOf("auth", "login")) return jsonReply(200, synchronized(lock) { login(c.json()) })
        if (m == "GET" && r == listOf("app", "version")) return jsonReply(200, version())
        val user = synchronized(lock) { userOf(c) }
        val result: Any = when {
            // alerts
            r == listOf("alerts") && m == "GET" -> locked { listAlerts(user, c.query) }
            r == listOf("alerts") && m == "POST" -> locked { reportAlert(user, c.json()) }
            r.size == 3 && r[0] == "alerts" && r[2] == "ack" && m == "POST" -> locked { ackAlert(user, r[1]) }
            // devices
            r == listOf("devices") && m == "GET" -> locked { listDevices(user) }
            r == listOf("devices", "register") && m == "POST" -> locked { registerDevice(user, c.json()) }
            r.size == 2 && r[0] == "devices" && m == "GET" -> locked { deviceJson(device(user, r[1])) }
            r.size == 3 && r[0] == "devices" && r[2] == "camera" && m == "PUT" -> locked { updateCamera(user, r[1], c.json()) }
            r.size == 3 && r[0] == "devices" && r[2] == "scene" && m == "PUT" -> locked { updateScene(user, r[1], c.json()) }
            r.size == 3 && r[0] == "devices" && r[2] == "heartbeat" && m == "POST" -> locked { heartbeat(user, r[1], c.json()) }
            // recordings
            r == listOf("recordings") && m == "POST" -> locked { createSession(user, c.json()) }
            r == listOf("recordings") && m == "GET" -> locked { listSessions(user, c.query) }
            r.size == 2 && r[0] == "recordings" && m == "GET" -> locked { sessionDetail(user, r[1]) }
            r.size == 2 && r[0] == "recordings" && m == "DELETE" -> locked { deleteSession(user, r[1]) }
            r.size == 3 && r[0] == "recordings" && r[2] == "stop" && m == "POST" -> locked { stopSession(user, r[1], c.json()) }
            r.size == 3 && r[0] == "recordings" && r[2] == "segments" && m == "POST" -> uploadSegment(user, r[1], multipart(c))
            r.size == 3 && r[0] == "recordings" && r[2] == "segments" && m == "GET" -> locked { listSegments(user, r[1]) }
            r.size == 5 && r[0] == "recordings" && r[2] == "segments" && r[4] == "download-url" && m == "GET" ->
                locked { segmentDownloadUrl(user, r[1], r[3]) }
            // detection events
            r == listOf("detection-events") && m == "POST" -> detectionEvent(user, multipart(c))
            // data sets and training
            r == listOf("training", "datasets") && m == "GET" -> locked { listDatasets(user) }
            r == listOf("training", "datasets") && m == "POST" -> locked { createDataset(user, c.json()) }
            r.size == 3 && r[0] == "training" && r[1] == "datasets" && m == "DELETE" -> locked { deleteDataset(user, r[2]) }
            r.size == 4 && r[1] == "datasets" && r[3] == "images" && m == "GET" -> locked { listImages(user, r[2]) }
            r.size == 4 && r[1] == "datasets" && r[3] == "images" && m == "POST" -> addImages(user, r[2], c.json())
            r.size == 5 && r[1] == "datasets" && r[3] == "images" && r[4] == "upload" && m == "POST" ->
                uploadTrainingImage(user, r[2], multipart(c))
            r.size == 6 && r[1] == "datasets" && r[5] == "annotations" && m == "GET" -> locked { getAnnotations(user, r[2], r[4]) }
            r.size == 6 && r[1] == "datasets" && r[5] == "annotations" && m == "POST" ->
                locked { saveAnnotations(user, r[2], r[4], c.json()) }
            r == listOf("training", "tasks") && m == "GET" -> locked { listTasks(user) }
            r == listOf("training", "tasks") && m == "POST" -> locked { createTask(user, c.json()) }
            r.size == 3 && r[0] == "training" && r[1] == "tasks" && m == "GET" -> locked { taskJson(task(user, r[2])) }
            r.size == 4 && r[1] == "tasks" && r[3] == "start" && m == "POST" -> locked { startTask(user, r[2]) }
            // pets
            r == listOf("pets") && m == "GET" -> locked { JSONObject().put("items", JSONArray(pets.filter { it.owner == user }.map { petJson(it) })) }
            r == listOf("pets") && m == "POST" -> locked { createPet(user, c.json()) }
            r == listOf("pets", "analyze") && m == "POST" -> analyzePet(multipart(c))
            r.size == 2 && r[0] == "pets" && m == "GET" -> locked { petJson(pet(user, r[1])) }
            r.size == 2 && r[0] == "pets" && m == "PUT" -> locked { updatePet(user, r[1], c.json()) }
            r.size == 2 && r[0] == "pets" && m == "DELETE" -> locked { deletePet(user, r[1]) }
            r.size == 3 && r[0] == "pets" && r[2] == "photos" && m == "POST" -> uploadPetPhotos(user, r[1], multipart(c))
            r.size == 3 && r[0] == "pets" && r[2] == "photos" && m == "DELETE" -> locked { deletePetPhoto(user, r[1], c.json()) }
            r.size == 3 && r[0] == "pets" && r[2] == "models" && m == "GET" -> locked { petModels(user, r[1]) }
            r.size == 4 && r[0] == "pets" && r[2] == "models" && r[3] == "upgrade" && m == "POST" -> locked { upgradeModel(user, r[1]) }
            // models and negatives
            r == listOf("models") && m == "GET" ->
                locked { JSONObject().put("items", JSONArray(models.filter { it.owner == user && it.isActive }.map { modelJson(it) })) }
            r == listOf("models", "status") && m == "GET" -> locked { modelStatus(user) }
            r == listOf("models", "negative-stats") && m == "GET" -> locked { negativeStats(user) }
            r == listOf("models", "negatives", "url") && m == "POST" -> negativeFromUrl(user, c.json())
            r == listOf("models", "negatives", "upload") && m == "POST" -> negativeUpload(user, multipart(c))
            r.size == 3 && r[0] == "models" && r[2] == "threshold" && m == "PUT" -> locked { threshold(user, r[1], c.json()) }
            r.size == 3 && r[0] == "models" && r[2] == "activate" && m == "POST" -> locked { activate(user, r[1]) }
            // diag log, share
            r == listOf("diag", "log") && m == "POST" -> locked { diagLog(user, c.json()) }
            r == listOf("share", "generate") && m == "POST" -> locked { generateShare(user, c.json()) }
            else -> throw HttpError(404, "Not Found")
        }
        return if (result is Reply) result else jsonReply(200, result)
    }

    private inline fun <T> locked(block: () -> T): T = synchronized(lock) { upgrades.forEach { advance(it) }; block() }

    // ─── auth ───────────────────────────────────────────────────────────────────────────

    private fun login(body: JSONObject): JSONObject {
        val username = body.optString("username")
        val password = body.optString("password")
        if (username.isBlank() || password.isEmpty()) throw HttpError(422, "用户名和密码不能为空")
        if (users[username] != password) throw HttpError(401, "用户名或密码错误")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = username
        return JSONObject().put("token", token).put("username", username)
    }

    private fun userOf(c: Call): String {
        val header = c.headers["authorization"] ?: throw HttpError(401, "未登录")
        val token = header.removePrefix("Bearer ").trim()
        return tokens[token] ?: throw HttpError(401, "登录已失效，请重新登录")
    }

    // ─── alerts ─────────────────────────────────────────────────────────────────────────

    private fun reportAlert(user: String, b: JSONObject): JSONObject {
        val deviceId = required(b, "device_id")
        val alert = Alert(newId("alert"), user, deviceId, required(b, "alert_type"), required(b, "alert_level"),
            required(b, "message"), optText(b, "snapshot_url"), false, now())
        alerts.add(alert)
        return alertJson(alert)
    }

    private fun listAlerts(user: String, q: Map<String, String>): JSONObject {
        val all = alerts.filter { a ->
            a.owner == user &&
                (q["device_id"] == null || a.deviceId == q["device_id"]) &&
                (q["alert_type"] == null || a.alertType == q["alert_type"]) &&
                (q["alert_level"] == null || a.alertLevel == q["alert_level"]) &&
                (q["ack"] == null || a.ack.toString() == q["ack"])
        }.sortedByDescending { it.timestamp }
        val page = all.drop(q["offset"]?.toIntOrNull() ?: 0).take(q["limit"]?.toIntOrNull() ?: 50)
        return JSONObject().put("alerts", JSONArray(page.map { alertJson(it) })).put("total", all.size)
    }

    private fun ackAlert(user: String, id: String): JSONObject {
        val alert = alerts.find { it.id == id && it.owner == user } ?: throw HttpError(404, "告警不存在")
        alert.ack = true
        return alertJson(alert)
    }

    private fun alertJson(a: Alert) = obj(
        "id" to a.id, "device_id" to a.deviceId, "alert_type" to a.alertType, "alert_level" to a.alertLevel,
        "message" to a.message, "snapshot_url" to a.snapshotUrl, "ack" to a.ack, "timestamp" to a.timestamp,
    )

    // ─── devices ────────────────────────────────────────────────────────────────────────

    private fun registerDevice(user: String, b: JSONObject): JSONObject {
        val model = required(b, "model")
        val platform = required(b, "platform")
        val scene = b.optString("scene", "pet")
        // The same phone registering again gets its device back, with the scene it sent now.
        val device = devices.find { it.owner == user && it.name == model && it.deviceType == platform }
            ?: Device(newId("dev"), user, model, platform, "online", scene, createdAt = now()).also { devices.add(it) }
        device.scene = scene
        return deviceJson(device)
    }

    private fun listDevices(user: String): JSONObject {
        val mine = devices.filter { it.owner == user }
        return JSONObject().put("devices", JSONArray(mine.map { deviceJson(it) })).put("total", mine.size)
    }

    private fun device(user: String, id: String) =
        devices.find { it.id == id && it.owner == user } ?: throw HttpError(404, "设备不存在")

    private fun updateCamera(user: String, id: String, b: JSONObject): JSONObject {
        val d = device(user, id)
        d.cameraType = optText(b, "camera_type")
        d.rtspUrl = optText(b, "rtsp_url")
        d.rtspUsername = optText(b, "rtsp_username")
        d.rtspPassword = optText(b, "rtsp_password")
        if (d.cameraType == "rtsp" && d.rtspUrl?.startsWith("rtsp://") != true) throw HttpError(422, "RTSP 地址无效")
        return deviceJson(d)
    }

    private fun updateScene(user: String, id: String, b: JSONObject): JSONObject {
        val d = device(user, id)
        d.scene = required(b, "scene")
        return deviceJson(d)
    }

    private fun heartbeat(user: String, id: String, b: JSONObject): JSONObject {
        val d = device(user, id)
        d.status = if (b.optBoolean("is_online", true)) "online" else "offline"
        if (b.has("latitude") && b.has("longitude")) d.location = "${b.getDouble("latitude")},${b.getDouble("longitude")}"
        d.lastHeartbeat = now()
        return deviceJson(d)
    }

    private fun deviceJson(d: Device) = obj(
        "id" to d.id, "name" to d.name, "device_type" to d.deviceType, "camera_type" to d.cameraType,
        "rtsp_url" to d.rtspUrl, "rtsp_username" to d.rtspUsername, "rtsp_password" to d.rtspPassword,
        "status" to d.status, "scene" to d.scene, "location" to d.location, "last_heartbeat" to d.lastHeartbeat,
        "created_at" to d.createdAt,
    )

    // ─── recordings ─────────────────────────────────────────────────────────────────────

    private fun createSession(user: String, b: JSONObject): JSONObject {
        val now = now()
        val s = Session(newId("rec"), user, required(b, "device_id"), "recording",
            if (b.has("expected_segments")) b.getInt("expected_segments") else null, now, createdAt = now)
        sessions.add(s)
        return sessionJson(s)
    }

    private fun session(user: String, id: String) =
        sessions.find { it.id == id && it.owner == user } ?: throw HttpError(404, "录像会话不存在")

    private fun listSessions(user: String, q: Map<String, String>): JSONObject {
        val all = sessions.filter {
            it.owner == user && (q["device_id"] == null || it.deviceId == q["device_id"]) &&
                (q["status"] == null || it.status == q["status"])
        }.sortedByDescending { it.createdAt }
        val page = all.drop(q["offset"]?.toIntOrNull() ?: 0).take(q["limit"]?.toIntOrNull() ?: 50)
        return JSONObject().put("sessions", JSONArray(page.map { sessionJson(it) })).put("total", all.size)
    }

    private fun sessionDetail(user: String, id: String): JSONObject {
        val s = session(user, id)
        return sessionJson(s).put("segments", JSONArray(segmentsOf(s.id).map { segmentJson(it) }))
    }

    private fun stopSession(user: String, id: String, b: JSONObject): JSONObject {
        val s = session(user, id)
        if (b.has("expected_segments")) s.expectedSegments = b.getInt("expected_segments")
        if (s.stoppedAt == null) s.stoppedAt = now()
        s.status = sessionStatusAfterStop(s)
        return sessionJson(s)
    }

    /** A stopped session still waiting for expected segments is "uploading", else "completed". */
    private fun sessionStatusAfterStop(s: Session): String {
        val expected = s.expectedSegments
        return if (expected != null && segmentsOf(s.id).size < expected) "uploading" else "completed"
    }

    private fun deleteSession(user: String, id: String): JSONObject {
        val s = session(user, id)
        segmentsOf(s.id).forEach { it.file.delete() }
        segments.removeAll { it.sessionId == s.id }
        sessions.remove(s)
        return JSONObject().put("deleted", true).put("id", id)
    }

    private fun uploadSegment(user: String, sessionId: String, parts: List<Part>): JSONObject {
        val filePart = parts.find { it.name == "file" && it.fileName != null } ?: throw HttpError(422, "缺少文件")
        val sequence = field(parts, "sequence").toIntOrNull() ?: throw HttpError(422, "sequence 无效")
        val duration = field(parts, "duration_sec").toIntOrNull() ?: throw HttpError(422, "duration_sec 无效")
        val width = field(parts, "width").toIntOrNull() ?: throw HttpError(422, "width 无效")
        val height = field(parts, "height").toIntOrNull() ?: throw HttpError(422, "height 无效")
        synchronized(lock) {
            val s = session(user, sessionId)
            val stored = store(filePart, "segment")
            // A segment sent again under the same sequence replaces the earlier one.
            segments.filter { it.sessionId == s.id && it.sequence == sequence }.forEach { it.file.delete(); segments.remove(it) }
            val seg = Segment(newId("seg"), s.id, sequence, stored, fileUrl(stored), duration, width, height, now())
            segments.add(seg)
            if (s.stoppedAt != null) s.status = sessionStatusAfterStop(s)
            return segmentJson(seg)
        }
    }

    private fun listSegments(user: String, sessionId: String): JSONObject {
        val list = segmentsOf(session(user, sessionId).id)
        return JSONObject().put("segments", JSONArray(list.map { segmentJson(it) })).put("total", list.size)
    }

    private fun segmentDownloadUrl(user: String, sessionId: String, segmentId: String): JSONObject {
        val seg = segmentsOf(session(user, sessionId).id).find { it.id == segmentId } ?: throw HttpError(404, "片段不存在")
        return JSONObject().put("url", seg.fileUrl).put("expires_in", 3600)
    }

    private fun segmentsOf(sessionId: String) = segments.filter { it.sessionId == sessionId }.sortedBy { it.sequence }

    private fun sessionJson(s: Session): JSONObject {
        val segs = segmentsOf(s.id)
        return obj(
            "id" to s.id, "device_id" to s.deviceId, "status" to s.status, "segment_count" to segs.size,
            "total_duration_sec" to segs.sumOf { it.durationSec }, "started_at" to s.startedAt,
            "stopped_at" to s.stoppedAt, "created_at" to s.createdAt,
        )
    }

    private fun segmentJson(g: Segment) = obj(
        "id" to g.id, "session_id" to g.sessionId, "sequence" to g.sequence, "status" to "uploaded",
        "file_url" to g.fileUrl, "file_size" to g.file.length(), "duration_sec" to g.durationSec,
        "width" to g.width, "height" to g.height, "uploaded_at" to g.uploadedAt, "created_at" to g.uploadedAt,
    )

    // ─── detection events ───────────────────────────────────────────────────────────────

    private fun detectionEvent(user: String, parts: List<Part>): JSONObject {
        val filePart = parts.find { it.name == "file" && it.fileName != null } ?: throw HttpError(422, "缺少图片")
        val deviceId = field(parts, "device_id").ifBlank { throw HttpError(422, "缺少 device_id") }
        val confidence = field(parts, "confidence").toDoubleOrNull() ?: throw HttpError(422, "confidence 无效")
        val scene = field(parts, "scene").ifBlank { "child" }
        val metadata = field(parts, "metadata")
        synchronized(lock) {
            val stored = store(filePart, "event")
            // The behaviour is the scene's detection, marked uncertain below half confidence.
            val behavior = if (confidence >= 0.5) "${scene}_detected" else "${scene}_uncertain"
            val e = DetectionEvent(newId("evt"), user, deviceId, confidence, scene, metadata, fileUrl(stored), behavior)
            detectionEvents.add(e)
            return JSONObject().put("id", e.id).put("device_id", deviceId).put("snapshot_url", e.snapshotUrl)
                .put("behavior", behavior).put("status", "received")
        }
    }

    // ─── data sets, images, annotations ─────────────────────────────────────────────────

    private fun createDataset(user: String, b: JSONObject): JSONObject {
        val name = required(b, "name")
        if (datasets.any { it.owner == user && it.name == name }) throw HttpError(409, "数据集名称已存在")
        val now = now()
        val d = Dataset(newId("ds"), user, name, optText(b, "description"), b.optString("scene", "pet"), now, now)
        datasets.add(d)
        return datasetJson(d)
    }

    private fun dataset(user: String, id: String) =
        datasets.find { it.id == id && it.owner == user } ?: throw HttpError(404, "数据集不存在")

    private fun listDatasets(user: String): JSONObject {
        val mine = datasets.filter { it.owner == user }
        return JSONObject().put("total", mine.size).put("datasets", JSONArray(mine.map { datasetJson(it) }))
    }

    private fun deleteDataset(user: String, id: String): JSONObject {
        val d = dataset(user, id)
        if (tasks.any { it.datasetId == d.id && advance(it).status == "training" }) throw HttpError(409, "数据集正在训练中，无法删除")
        val imageIds = images.filter { it.datasetId == d.id }.map { it.id }.toSet()
        annotations.removeAll { it.imageId in imageIds }
        images.removeAll { it.datasetId == d.id }
        datasets.remove(d)
        return JSONObject().put("deleted", true).put("id", id)
    }

    private fun listImages(user: String, datasetId: String): JSONObject {
        val list = images.filter { it.datasetId == dataset(user, datasetId).id }
        return JSONObject().put("total", list.size).put("images", JSONArray(list.map { imageJson(it) }))
    }

    /** Adds pictures by URL; URLs of this server are measured from the stored file. */
    private fun addImages(user: String, datasetId: String, b: JSONObject): JSONObject {
        val urls = b.optJSONArray("image_urls") ?: throw HttpError(422, "缺少 image_urls")
        val sourceType = b.optString("source_type", "upload")
        synchronized(lock) {
            val d = dataset(user, datasetId)
            val added = (0 until urls.length()).map { i ->
                val u = urls.getString(i)
                val local = localFile(u)
                val size = local?.let { imageSize(it.readBytes()) }
                DatasetImage(newId("img"), d.id, u.substringAfterLast('/'), u, size?.first, size?.second,
                    local?.length()?.toInt(), sourceType, null, now()).also { images.add(it) }
            }
            d.updatedAt = now()
            return JSONObject().put("added", added.size).put("images", JSONArray(added.map { imageJson(it) }))
        }
    }

    private fun uploadTrainingImage(user: String, datasetId: String, parts: List<Part>): JSONObject {
        val filePart = parts.find { it.name == "file" && it.fileName != null } ?: throw HttpError(422, "缺少图片")
        val size = imageSize(filePart.data) ?: throw HttpError(422, "无法识别的图片")
        synchronized(lock) {
            val d = dataset(user, datasetId)
            val stored = store(filePart, "train")
            val img = DatasetImage(newId("img"), d.id, filePart.fileName, fileUrl(stored), size.first, size.second,
                filePart.data.size, field(parts, "source_type").ifBlank { "upload" },
                field(parts, "source_ref").ifBlank { null }, now())
            images.add(img)
            d.updatedAt = now()
            return imageJson(img)
        }
    }

    private fun image(user: String, datasetId: String, imageId: String): DatasetImage {
        val d = dataset(user, datasetId)
        return images.find { it.id == imageId && it.datasetId == d.id } ?: throw HttpError(404, "图片不存在")
    }

    private fun getAnnotations(user: String, datasetId: String, imageId: String): JSONObject {
        val img = image(user, datasetId, imageId)
        return JSONObject().put("annotations", JSONArray(annotations.filter { it.imageId == img.id }.map { annotationJson(it) }))
    }

    /** Replaces every box of the image with the ones sent; boxes are fractions of the picture. */
    private fun saveAnnotations(user: String, datasetId: String, imageId: String, b: JSONObject): JSONObject {
        val img = image(user, datasetId, imageId)
        val arr = b.optJSONArray("annotations") ?: throw HttpError(422, "缺少 annotations")
        val now = now()
        val list = (0 until arr.length()).map { i ->
            val a = arr.getJSONObject(i)
            val x = a.getDouble("bbox_x"); val y = a.getDouble("bbox_y")
            val w = a.getDouble("bbox_w"); val h = a.getDouble("bbox_h")
            if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > 1.0001 || y + h > 1.0001) {
                throw HttpError(422, "第 ${i + 1} 个标注框超出图片范围")
            }
            Annotation(newId("ann"), img.id, required(a, "label"), a.optInt("category_id", 0), x, y, w, h,
                if (a.has("confidence") && !a.isNull("confidence")) a.getDouble("confidence") else null,
                a.optBoolean("is_auto", false), now)
        }
        annotations.removeAll { it.imageId == img.id }
        annotations.addAll(list)
        datasets.find { it.id == img.datasetId }?.updatedAt = now
        return JSONObject().put("saved", list.size).put("annotations", JSONArray(list.map { annotationJson(it) }))
    }

    private fun datasetJson(d: Dataset): JSONObject {
        val imgs = images.filter { it.datasetId == d.id }
        val annotated = imgs.count { img -> annotations.any { it.imageId == img.id } }
        // A set is "building" until a picture is annotated, "ready" then, "in_use" while it trains.
        val status = when {
            tasks.any { it.datasetId == d.id && advance(it).status == "training" } -> "in_use"
            annotated > 0 -> "ready"
            else -> "building"
        }
        return obj(
            "id" to d.id, "name" to d.name, "description" to d.description,
            "source" to (imgs.map { it.sourceType }.distinct().singleOrNull() ?: "manual"),
            "image_count" to imgs.size, "annotated_count" to annotated, "status" to status, "scene" to d.scene,
            "cover_url" to imgs.firstOrNull()?.imageUrl, "created_at" to d.createdAt, "updated_at" to d.updatedAt,
            "owner_id" to d.owner,
        )
    }

    private fun imageJson(i: DatasetImage): JSONObject {
        val has = annotations.any { it.imageId == i.id }
        return obj(
            "id" to i.id, "dataset_id" to i.datasetId, "file_name" to i.fileName, "image_url" to i.imageUrl,
            "thumbnail_url" to i.imageUrl, "width" to i.width, "height" to i.height, "file_size" to i.fileSize,
            "source_type" to i.sourceType, "source_ref" to i.sourceRef, "has_annotation" to has,
            "annotation_status" to if (has) "annotated" else "pending", "created_at" to i.createdAt,
        )
    }

    private fun annotationJson(a: Annotation) = obj(
        "id" to a.id, "image_id" to a.imageId, "label" to a.label, "category_id" to a.categoryId,
        "bbox_x" to a.bboxX, "bbox_y" to a.bboxY, "bbox_w" to a.bboxW, "bbox_h" to a.bboxH,
        "confidence" to a.confidence, "is_auto" to a.isAuto, "is_deleted" to false,
        "created_at" to a.createdAt, "updated_at" to a.createdAt,
    )

    // ─── training tasks ─────────────────────────────────────────────────────────────────

    private fun createTask(user: String, b: JSONObject): JSONObject {
        val d = dataset(user, required(b, "dataset_id"))
        val epochs = b.optInt("epochs", 50)
        if (epochs !in 1..1000) throw HttpError(422, "epochs 须在 1 到 1000 之间")
        val t = Task(newId("task"), user, d.id, optText(b, "name"), epochs, d.scene, createdAt = now())
        tasks.add(t)
        return taskJson(t)
    }

    private fun task(user: String, id: String) = tasks.find { it.id == id && it.owner == user } ?: throw HttpError(404, "训练任务不存在")

    private fun listTasks(user: String): JSONObject {
        val mine = tasks.filter { it.owner == user }
        return JSONObject().put("total", mine.size).put("tasks", JSONArray(mine.map { taskJson(it) }))
    }

    private fun startTask(user: String, id: String): JSONObject {
        val t = advance(task(user, id))
        if (t.status != "pending" && t.status != "failed") throw HttpError(409, "任务已开始")
        val imgs = images.filter { it.datasetId == t.datasetId }
        val boxes = annotations.filter { a -> imgs.any { it.id == a.imageId } }
        t.startedAt = now()
        t.errorMessage = null
        if (boxes.isEmpty()) {
            // Nothing to learn from: the task fails at once and says why.
            t.status = "failed"
            t.errorMessage = "数据集没有已标注的图片"
            t.completedAt = now()
            return taskJson(t)
        }
        t.status = "training"
        t.startedAtMillis = System.currentTimeMillis()
        return taskJson(t)
    }

    /** Whole epochs since [startedAtMillis]. */
    private fun epochsSince(startedAtMillis: Long): Int =
        ((System.currentTimeMillis() - startedAtMillis) / millisPerEpoch.coerceAtLeast(1)).toInt()

    /** One "epoch i/n" line per epoch done, or null before the first. */
    private fun epochLog(done: Int, epochs: Int): String? = (1..done).joinToString("\n") { "epoch $it/$epochs" }.ifEmpty { null }

    /** Moves a running task on by the time passed; at the end it publishes an inactive model. */
    private fun advance(t: Task): Task {
        val started = t.startedAtMillis ?: return t
        if (t.status != "training") return t
        val done = epochsSince(started).coerceAtMost(t.epochs)
        val imgIds = images.filter { it.datasetId == t.datasetId }.map { it.id }.toSet()
        val boxes = annotations.filter { it.imageId in imgIds }
        // The final accuracy grows with the number of boxes; the loss falls with each epoch.
        val finalAccuracy = (0.5 + 0.05 * boxes.size).coerceAtMost(0.98)
        val fraction = done.toDouble() / t.epochs
        t.accuracy = round3(0.3 + (finalAccuracy - 0.3) * fraction)
        t.loss = round3(1.0 - (finalAccuracy - 0.02) * fraction)
        t.trainingLog = epochLog(done, t.epochs)
        if (done >= t.epochs) {
            t.status = "completed"
            t.completedAt = now()
            val d = datasets.find { it.id == t.datasetId }
            val labels = boxes.map { it.label }.distinct().sorted()
            t.strategy = "labels=${labels.joinToString(",")}; images=${imgIds.size}; boxes=${boxes.size}; epochs=${t.epochs}"
            val file = modelFiles().let { files ->
                files.find { it.name.contains(if (t.scene == "kindergarten") "classif" else "detect", true) } ?: files.firstOrNull()
            }
            if (file != null) {
                val petId = t.datasetId
                val model = Model(newId("model"), t.owner, petId, d?.name ?: t.datasetId,
                    models.count { it.petId == petId } + 1, false, t.scene, file, md5(file), t.accuracy, t.strategy,
                    null, now())
                models.add(model)
                t.modelId = model.id
            }
        }
        return t
    }

    private fun taskJson(t0: Task): JSONObject {
        val t = advance(t0)
        val progress = when (t.status) {
            "completed" -> 100
            "training" -> ((System.currentTimeMillis() - t.startedAtMillis!!) * 100 / (t.epochs * millisPerEpoch.coerceAtLeast(1))).toInt().coerceIn(0, 99)
            else -> 0
        }
        return obj(
            "id" to t.id, "dataset_id" to t.datasetId, "name" to t.name, "status" to t.status, "model_id" to t.modelId,
            "strategy" to t.strategy, "scene" to t.scene, "progress" to progress, "accuracy" to t.accuracy,
            "loss" to t.loss, "epochs" to t.epochs, "batch_size" to 16, "learning_rate" to 0.001,
            "training_log" to t.trainingLog, "error_message" to t.errorMessage, "started_at" to t.startedAt,
            "completed_at" to t.completedAt, "created_at" to t.createdAt, "owner_id" to t.owner,
        )
    }

    // ─── pets ───────────────────────────────────────────────────────────────────────────

    private val petTextFields = listOf(
        "gender", "breed", "color", "description", "birth_date", "home_date", "chip_id", "vaccine_due",
        "deworm_due", "allergies", "personality", "food_brand", "guardian_contact", "lost_address",
    )
    private val petNumberFields = listOf("weight_kg", "lost_lat", "lost_lng")

    private fun pet(user: String, id: String) = pets.find { it.id == id && it.owner == user } ?: throw HttpError(404, "宠物不存在")

    private fun createPet(user: String, b: JSONObject): JSONObject {
        val pet = Pet(newId("pet"), user, required(b, "name"), required(b, "species"), createdAt = now())
        applyPetFields(pet, b)
        pets.add(pet)
        return petJson(pet)
    }

    /** PUT replaces the pet's fields with those sent; a field left out is cleared (the lost_* ones stay). */
    private fun updatePet(user: String, id: String, b: JSONObject): JSONObject {
        val pet = pet(user, id)
        pet.name = required(b, "name")
        pet.species = required(b, "species")
        pet.fields.keys.retainAll(setOf("lost_address", "lost_lat", "lost_lng"))
        applyPetFields(pet, b)
        return petJson(pet)
    }

    private fun applyPetFields(pet: Pet, b: JSONObject) {
        petTextFields.forEach { k -> optText(b, k)?.let { pet.fields[k] = it } }
        petNumberFields.forEach { k ->
            if (b.has(k) && !b.isNull(k)) pet.fields[k] = b.optDouble(k).takeUnless { it.isNaN() } ?: throw HttpError(422, "$k 不是数字")
        }
    }

    private fun deletePet(user: String, id: String): JSONObject {
        val pet = pet(user, id)
        pet.photoUrls.forEach { localFile(it)?.delete() }
        pets.remove(pet)
        models.removeAll { it.petId == pet.id }
        return JSONObject().put("deleted", true).put("id", id)
    }

    private fun uploadPetPhotos(user: String, petId: String, parts: List<Part>): JSONObject {
        val files = parts.filter { it.fileName != null }
        if (files.isEmpty()) throw HttpError(422, "没有照片")
        if (files.size > 9) throw HttpError(422, "一次最多上传 9 张照片")
        files.forEach { if (imageSize(it.data) == null) throw HttpError(422, "无法识别的图片：${it.fileName}") }
        synchronized(lock) {
            val pet = pet(user, petId)
            files.forEach { pet.photoUrls.add(fileUrl(store(it, "pet"))) }
            return petJson(pet)
        }
    }

    private fun deletePetPhoto(user: String, petId: String, b: JSONObject): JSONObject {
        val pet = pet(user, petId)
        val photoUrl = required(b, "photo_url")
        if (!pet.photoUrls.remove(photoUrl)) throw HttpError(404, "照片不存在")
        localFile(photoUrl)?.delete()
        return petJson(pet)
    }

    private fun petJson(p: Pet): JSONObject {
        val o = JSONObject().put("id", p.id).put("name", p.name).put("species", p.species)
        (petTextFields + petNumberFields).forEach { o.put(it, p.fields[it] ?: JSONObject.NULL) }
        return o.put("photo_urls", JSONArray(p.photoUrls)).put("created_at", p.createdAt)
    }

    /**
     * Suggests fields for a new pet from the picture's pixels: its main colour (mean of the pixels),
     * a name after that colour, and a warning when the picture is too dark, too small or flat.
     */
    private fun analyzePet(parts: List<Part>): JSONObject {
        val part = parts.find { it.fileName != null } ?: throw HttpError(422, "缺少图片")
        val img = try {
            ImageIO.read(part.data.inputStream())
        } catch (e: Exception) {
            null
        } ?: throw HttpError(422, "无法识别的图片")
        var r = 0L; var g = 0L; var b = 0L; var lumSq = 0.0
        val stepX = maxOf(1, img.width / 64); val stepY = maxOf(1, img.height / 64)
        var n = 0
        for (y in 0 until img.height step stepY) for (x in 0 until img.width step stepX) {
            val rgb = img.getRGB(x, y)
            val pr = rgb shr 16 and 0xff; val pg = rgb shr 8 and 0xff; val pb = rgb and 0xff
            r += pr; g += pg; b += pb
            val lum = 0.299 * pr + 0.587 * pg + 0.114 * pb
            lumSq += lum * lum
            n++
        }
        val mr = r / n.toDouble(); val mg = g / n.toDouble(); val mb = b / n.toDouble()
        val meanLum = 0.299 * mr + 0.587 * mg + 0.114 * mb
        val spread = Math.sqrt((lumSq / n - meanLum * meanLum).coerceAtLeast(0.0))
        val (color, name) = colorName(mr, mg, mb)
        val warning = when {
            img.width < 64 || img.height < 64 -> "图片太小（${img.width}×${img.height}），识别结果可能不准确"
            meanLum < 40 -> "图片过暗，识别结果可能不准确"
            spread < 8 -> "图片几乎是纯色，未发现宠物轮廓"
            else -> null
        }
        return obj(
            "color" to color, "name" to name,
            "description" to "照片 ${img.width}×${img.height}，主色$color",
            "warning" to warning,
        )
    }

    private fun colorName(r: Double, g: Double, b: Double): Pair<String, String> {
        val max = maxOf(r, g, b); val min = minOf(r, g, b)
        return when {
            max < 60 -> "黑色" to "小黑"
            min > 190 -> "白色" to "小白"
            max - min < 30 -> "灰色" to "小灰"
            r >= g && g >= b && r - b > 60 && g > 110 -> "黄色" to "小黄"
            r >= g && r >= b && g < 110 && r > 120 -> "棕色" to "小棕"
            r >= g && r >= b -> "橘色" to "小橘"
            g >= r && g >= b -> "绿色" to "小绿"
            else -> "蓝色" to "小蓝"
        }
    }

    // ─── models ─────────────────────────────────────────────────────────────────────────

    private fun model(user: String, id: String) = models.find { it.id == id && it.owner == user } ?: throw HttpError(404, "模型不存在")

    private fun petModels(user: String, petId: String): JSONObject {
        val list = models.filter { it.owner == user && it.petId == petId }.sortedByDescending { it.version }
        if (list.isEmpty() && pets.none { it.id == petId && it.owner == user }) throw HttpError(404, "宠物不存在")
        return JSONObject().put("items", JSONArray(list.map { modelJson(it) }))
    }

    /** A new version for the pet, to be trained on its photos; [advance] publishes it as the active one. */
    private fun upgradeModel(user: String, petId: String): JSONObject {
        val pet = pet(user, petId)
        if (pet.photoUrls.isEmpty()) throw HttpError(422, "请先上传宠物照片")
        val file = detectorFile() ?: throw HttpError(503, "没有可用的模型文件")
        val previous = models.filter { it.petId == pet.id } +
            upgrades.filter { it.model.petId == pet.id && it.status != "failed" }.map { it.model }
        val model = Model(newId("model"), user, pet.id, pet.name, (previous.maxOfOrNull { it.version } ?: 0) + 1, false,
            "pet", file, md5(file), round3((0.6 + 0.03 * pet.photoUrls.size).coerceAtMost(0.97)),
            "photos=${pet.photoUrls.size}", previous.firstOrNull { it.confThreshold != null }?.confThreshold, now())
        upgrades.add(Upgrade(model, pet.photoUrls.size, System.currentTimeMillis()))
        return modelJson(model, "pending")
    }

    /**
     * Moves an upgrade on by the time passed: pending for one epoch, then it fails when the pet has fewer than
     * [minUpgradePhotos] photos, else trains [upgradeEpochs] epochs and publishes its version.
     */
    private fun advance(u: Upgrade) {
        if (u.status == "ready" || u.status == "failed") return
        val done = epochsSince(u.startedAtMillis) - 1
        if (done < 0) return
        if (u.photos < minUpgradePhotos) {
            u.status = "failed"
            u.trainingLog = "照片不足：${u.photos} 张，至少需要 $minUpgradePhotos 张"
            return
        }
        u.status = "training"
        u.trainingLog = epochLog(done.coerceAtMost(upgradeEpochs), upgradeEpochs)
        if (done < upgradeEpochs) return
        u.status = "ready"
        models.forEach { if (it.petId == u.model.petId) it.isActive = false }
        u.model.isActive = true
        u.model.updatedAt = now()
        models.add(u.model)
    }

    private fun activate(user: String, id: String): JSONObject {
        val m = model(user, id)
        models.filter { it.owner == user && it.petId == m.petId }.forEach { it.isActive = it === m }
        m.updatedAt = now()
        return modelJson(m)
    }

    private fun threshold(user: String, id: String, b: JSONObject): JSONObject {
        val m = model(user, id)
        // An empty body ({}) resets to the default threshold.
        val t = if (b.has("conf_threshold") && !b.isNull("conf_threshold")) b.getDouble("conf_threshold") else null
        if (t != null && (t <= 0.0 || t >= 1.0)) throw HttpError(422, "阈值须在 0 到 1 之间")
        m.confThreshold = t
        m.updatedAt = now()
        return modelJson(m)
    }

    /** The statuses as a bare array, one of the forms that the app reads. */
    private fun modelStatus(user: String): JSONArray {
        val items = pets.filter { it.owner == user }.map { p ->
            val list = models.filter { it.petId == p.id }
            // The latest upgrade while it runs or after it failed, else what the pet's models say.
            val upgrade = upgrades.lastOrNull { it.model.petId == p.id }?.takeIf { it.status != "ready" }
            val status = when {
                upgrade != null -> upgrade.status
                list.isNotEmpty() -> "ready"
                p.photoUrls.isNotEmpty() -> "pending"
                else -> "none"
            }
            obj("pet_id" to p.id, "status" to status, "training_log" to if (upgrade != null) upgrade.trainingLog
                else list.maxByOrNull { it.version }?.let { "v${it.version} 准确率 ${it.accuracy}" })
        }
        return JSONArray(items)
    }

    private fun modelJson(m: Model, status: String = "ready") = obj(
        "model_id" to m.id, "pet_id" to m.petId, "pet_name" to m.petName,
        "pet_avatar" to pets.find { it.id == m.petId }?.photoUrls?.firstOrNull(), "version" to m.version,
        "is_active" to m.isActive, "status" to status, "accuracy" to m.accuracy, "updated_at" to m.updatedAt,
        "strategy" to m.strategy, "scene" to m.scene, "onnx_url" to "$url/files/models/${m.file.name}",
        "onnx_size" to m.file.length(), "onnx_md5" to m.md5, "conf_threshold" to m.confThreshold,
    )

    // ─── negatives ──────────────────────────────────────────────────────────────────────

    private fun negativeFromUrl(user: String, b: JSONObject): JSONObject {
        val source = required(b, "url")
        val category = required(b, "category")
        val bytes = localFile(source)?.readBytes() ?: try {
            URI(source).toURL().openConnection().apply { connectTimeout = 5000; readTimeout = 10000 }
                .getInputStream().use { it.readBytes() }
        } catch (e: Exception) {
            throw HttpError(422, "无法下载图片：${e.message}")
        }
        if (imageSize(bytes) == null) throw HttpError(422, "链接不是图片")
        return synchronized(lock) { addNegative(user, category, Part("file", source.substringAfterLast('/'), bytes)) }
    }

    private fun negativeUpload(user: String, parts: List<Part>): JSONObject {
        val part = parts.find { it.name == "file" && it.fileName != null } ?: throw HttpError(422, "缺少图片")
        if (imageSize(part.data) == null) throw HttpError(422, "无法识别的图片")
        return synchronized(lock) { addNegative(user, field(parts, "category").ifBlank { "other" }, part) }
    }

    private fun addNegative(user: String, category: String, part: Part): JSONObject {
        val stored = store(part, "neg")
        val n = Negative(newId("neg"), user, category, fileUrl(stored), stored.length())
        negatives.add(n)
        return JSONObject().put("id", n.id).put("category", category).put("file_url", n.fileUrl)
    }

    private fun negativeStats(user: String): JSONObject {
        val mine = negatives.filter { it.owner == user }
        val byCategory = JSONObject()
        mine.groupingBy { it.category }.eachCount().forEach { (k, v) -> byCategory.put(k, v) }
        return JSONObject().put("total", mine.size).put("total_size_bytes", mine.sumOf { it.size }).put("by_category", byCategory)
    }

    // ─── diag log, share, version ───────────────────────────────────────────────────────

    private fun diagLog(user: String, b: JSONObject): JSONObject {
        val log = DiagLog(user, b.optString("content"), b.optString("app_version"), b.optString("device_model"), now())
        diagLogs.add(log)
        return JSONObject().put("received", log.content.length).put("lines", log.content.lines().count { it.isNotBlank() })
    }

    private fun generateShare(user: String, b: JSONObject): JSONObject {
        val payload = b.optJSONObject("payload") ?: throw HttpError(422, "缺少 payload")
        val days = b.optInt("expires_days", 0)
        val s = Share(newId("share"), user, b.optString("share_type", "diary_report"), payload,
            b.optString("title"), b.optString("summary"), days, now())
        shares.add(s)
        return obj(
            "share_id" to s.id, "share_url" to "$url/share/${s.id}", "title" to s.title, "summary" to s.summary,
            "expires_days" to days,
            "expires_at" to if (days > 0) iso(Date(System.currentTimeMillis() + days * 86_400_000L)) else null,
        )
    }

    private fun viewShare(id: String): Reply {
        val s = shares.find { it.id == id } ?: throw HttpError(404, "分享不存在")
        return jsonReply(200, JSONObject().put("title", s.title).put("summary", s.summary)
            .put("share_type", s.shareType).put("payload", s.payload).put("created_at", s.createdAt))
    }

    private fun version(): JSONObject {
        val v = appVersion
        val apkUrl = v.apkFile?.let { "$url/files/app/${it.name}" }
        return obj(
            "version_code" to v.versionCode, "version_name" to v.versionName, "latest_version" to v.versionName,
            "release_notes" to v.releaseNotes, "apk_size" to v.apkFile?.length(), "force_update" to v.forceUpdate,
            "apk_url" to apkUrl, "download_url" to apkUrl,
        )
    }

    // ─── files ──────────────────────────────────────────────────────────────────────────

    private fun serveFile(p: List<String>): Reply {
        val file = when {
            p.size == 2 && p[0] == "models" -> modelFiles().find { it.name == p[1] }
            p.size == 2 && p[0] == "app" -> appVersion.apkFile?.takeIf { it.name == p[1] }
            p.size == 1 -> File(uploadDir, p[0]).takeIf { it.isFile && it.parentFile == uploadDir }
            else -> null
        } ?: throw HttpError(404, "文件不存在")
        val type = when (file.extension.lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "mp4" -> "video/mp4"
            else -> "application/octet-stream"
        }
        return Reply(200, file.readBytes(), type)
    }

    /** Keeps an uploaded part in the temp folder under a fresh name with its own extension. */
    private fun store(part: Part, prefix: String): File {
        val ext = part.fileName?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() && it.length <= 5 } ?: "bin"
        val file = File(uploadDir, "${newId(prefix)}.$ext")
        file.writeBytes(part.data)
        return file
    }

    private fun fileUrl(file: File) = "$url/files/${file.name}"

    /** The stored file behind one of this server's /files/ URLs, or null. */
    private fun localFile(fileUrl: String): File? {
        if (!fileUrl.startsWith("$url/files/")) return null
        return File(uploadDir, fileUrl.removePrefix("$url/files/")).takeIf { it.isFile && it.parentFile == uploadDir }
    }

    // ─── multipart ──────────────────────────────────────────────────────────────────────

    class Part(val name: String, val fileName: String?, val data: ByteArray)

    private fun multipart(c: Call): List<Part> {
        val boundary = c.contentType.split(';').map { it.trim() }
            .find { it.startsWith("boundary=") }?.removePrefix("boundary=")?.trim('"')
            ?: throw HttpError(415, "需要 multipart/form-data")
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var pos = indexOf(c.body, delimiter, 0)
        while (pos >= 0) {
            var start = pos + delimiter.size
            if (start + 1 < c.body.size && c.body[start] == '-'.code.toByte() && c.body[start + 1] == '-'.code.toByte()) break
            start += 2 // CRLF after the delimiter
            val headerEnd = indexOf(c.body, "\r\n\r\n".toByteArray(), start)
            if (headerEnd < 0) break
            val headers = String(c.body, start, headerEnd - start, Charsets.UTF_8)
            val next = indexOf(c.body, delimiter, headerEnd + 4)
            if (next < 0) break
            val data = c.body.copyOfRange(headerEnd + 4, next - 2) // CRLF before the next delimiter
            val disposition = headers.lines().find { it.startsWith("Content-Disposition", ignoreCase = true) } ?: ""
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            parts.add(Part(name, fileName, data))
            pos = next
        }
        return parts
    }

    private fun field(parts: List<Part>, name: String) =
        parts.find { it.name == name && it.fileName == null }?.data?.toString(Charsets.UTF_8) ?: ""

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    // ─── helpers ────────────────────────────────────────────────────────────────────────

    /** Width and height of a JPEG/PNG/… picture, or null when it is not one. */
    private fun imageSize(bytes: ByteArray): Pair<Int, Int>? = try {
        ImageIO.read(bytes.inputStream())?.let { it.width to it.height }
    } catch (e: Exception) {
        null
    }

    private fun required(b: JSONObject, key: String): String =
        optText(b, key) ?: throw HttpError(422, "缺少字段 $key")

    private fun optText(b: JSONObject, key: String): String? =
        if (!b.has(key) || b.isNull(key)) null else b.optString(key).takeIf { it.isNotBlank() }

    /** A JSON object of the pairs; a null value is sent as JSON null. */
    private fun obj(vararg pairs: Pair<String, Any?>): JSONObject {
        val o = JSONObject()
        pairs.forEach { (k, v) -> o.put(k, v ?: JSONObject.NULL) }
        return o
    }

    private fun jsonReply(code: Int, json: Any) =
        Reply(code, json.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun newId(prefix: String) = synchronized(lock) { "$prefix-${nextId++}" }

    private fun now() = iso(Date())

    private fun iso(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    private fun round3(v: Double) = Math.round(v * 1000) / 1000.0

    private fun md5(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.isNotEmpty() }?.associate {
            val i = it.indexOf('=')
            if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
        } ?: emptyMap()

    private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
}
