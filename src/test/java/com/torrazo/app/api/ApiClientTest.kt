/*
 * Exercises ApiClient's endpoint groups against a StubServer: authentication and error mapping,
 * pets and photos, OTA models and negatives, devices and alerts, recordings and detection events,
 * data sets and training, and share links and app versions. Before each test, setUp writes a model
 * file, starts the server over its folder, points ServerConfig at it and logs in, storing the
 * token in ModelStore; tearDown clears the token and stops the server. Some methods are handed the
 * token explicitly, while the others read the stored one. Results are checked through ApiClient's
 * parsed objects and, for served files, by downloading their URLs with a separate OkHttpClient and
 * comparing bytes.
 */
package com.torrazo.app.api

import com.torrazo.app.data.ModelStore
import com.torrazo.stub.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each ApiClient method family against the stub server: the request reaches it, the stub computes
 * its answer from what it was sent, and ApiClient parses it. Plus the error paths.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    /**
     * Holds the model file and generated pictures; JUnit deletes it after each test.
     */
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var server: StubServer
    private lateinit var token: String
    private lateinit var modelFile: File
    /**
     * A plain client, separate from ApiClient.client, used only to fetch served URLs.
     */
    private val http = OkHttpClient()

    @Before
    fun setUp() {
        // A small stand-in model file, served by the stub as the pet detector.
        val modelsDir = tmp.newFolder("models")
        // 2048 bytes following (i*7) truncated to a byte, a fixed pattern that the MD5, size and
        // byte comparisons in modelsThresholdHistoryAndNegatives check against.
        modelFile = File(modelsDir, "detector.onnx").apply { writeBytes(ByteArray(2048) { (it * 7).toByte() }) }
        // The server is given modelsDir, and modelsThresholdHistoryAndNegatives expects exactly
        // one OTA model whose bytes match this file.
        server = StubServer(modelsDir).start()
        ServerConfig.serverUrl = server.url
        // The token is kept for methods that take it as an argument and also stored in ModelStore
        // for the others.
        token = runBlocking { ApiClient.login("demo", "demo123") }
        ModelStore.saveAuth(token, "demo")
    }

    @After
    fun tearDown() {
        // Cleared so a stored token does not carry over into later tests through ModelStore.
        ModelStore.clearAuth()
        server.stop()
    }

    private fun picture(name: String, w: Int, h: Int, rgb: Int, format: String = "jpg"): File {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        // A checkerboard of 8-pixel squares alternating rgb and rgb xor 0x202020; for 0xF0F0F0 the
        // squares alternate with 0xD0D0D0, so the picture stays close to one colour.
        for (y in 0 until h) for (x in 0 until w) img.setRGB(x, y, if ((x / 8 + y / 8) % 2 == 0) rgb else rgb xor 0x202020)
        // ImageIO's writer name for JPEG is "jpeg", so "jpg" is mapped to it.
        return tmp.newFile(name).also { ImageIO.write(img, if (format == "jpg") "jpeg" else format, it) }
    }

    private fun download(url: String): ByteArray =
        http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    @Test
    fun loginAndErrorPathsCarryTheServersDetail() = runBlocking {
        // A wrong password: login rethrows the failure with the server's detail.
        try {
            // Expected to throw IOException whose message joins the status code and the server's
            // detail text.
            ApiClient.login("demo", "wrong")
            fail("login with a wrong password must throw")
        } catch (e: IOException) {
            assertEquals("HTTP 401: 用户名或密码错误", e.message)
        }
        // Result-returning family: the failure carries the detail.
        val missing = ApiClient.fetchDevice("dev-none")
        assertTrue(missing.isFailure)
        assertEquals("HTTP 404: 设备不存在", missing.exceptionOrNull()!!.message)
        // getOrThrow family: the same failure is rethrown to the caller.
        try {
            ApiClient.getTrainingTask("task-none")
            fail("getTrainingTask of an unknown id must throw")
        } catch (e: IOException) {
            assertEquals("HTTP 404: 训练任务不存在", e.message)
        }
        // Without a stored token the stored-token calls are refused.
        ModelStore.clearAuth()
        // With the stored token cleared, fetchDevices fails with a 401.
        assertEquals("HTTP 401: 未登录", ApiClient.fetchDevices().exceptionOrNull()!!.message)
        // A failed diag upload gives false rather than an exception.
        assertFalse(ApiClient.uploadDiagLog("bad-token", "x", "1.0.69", "test"))
        assertTrue(ApiClient.uploadDiagLog(token, "line 1\nline 2", "1.0.69", "test"))
        assertEquals("line 1\nline 2", server.diagLogs.single().content)
    }

    @Test
    fun petsPhotosAndImageAnalysis() = runBlocking {
        // The stub's pre-existing pets are counted so the later size checks are relative to them.
        val seeded = ApiClient.fetchPets(token)
        val pet = ApiClient.createPet(token, "咪咪", "cat", breed = "英短", weightKg = 4.5,
            lostAddress = "小区东门", lostLat = 31.2, lostLng = 121.5)
        assertEquals(listOf("咪咪", "cat", "英短", 4.5, "小区东门"),
            listOf(pet.name, pet.species, pet.breed, pet.weightKg, pet.lostAddress))
        // color was not passed to createPet, so it comes back null.
        assertNull(pet.color)
        assertEquals(seeded.size + 1, ApiClient.fetchPets(token).size)

        val updated = ApiClient.updatePet(token, pet.id, PetUpdate(name = "咪咪2", species = "cat", color = "白色", gender = "female"))
        assertEquals(listOf("咪咪2", "白色", "female"), listOf(updated.name, updated.color, updated.gender))
        assertNull(updated.breed) // PUT replaces: a field not sent is cleared
        // lostAddress still reads back after updatePet, unlike breed.
        assertEquals("小区东门", ApiClient.fetchPet(token, pet.id).lostAddress)

        // Photos: uploaded as multipart, kept by the stub and served back by URL.
        val a = picture("a.jpg", 80, 60, 0xF0F0F0)
        val b = picture("b.png", 40, 40, 0x202020, "png")
        val withPhotos = ApiClient.uploadPetPhotos(token, pet.id, listOf(a, b))
        assertEquals(2, withPhotos.photoUrls.size)
        // The first URL serves exactly the bytes of a.jpg, so the URL order follows the upload
        // list.
        assertArrayEquals(a.readBytes(), download(withPhotos.photoUrls[0]))
        val afterDelete = ApiClient.deletePetPhoto(token, pet.id, withPhotos.photoUrls[0])
        // Deleting by URL leaves only the second photo.
        assertEquals(listOf(withPhotos.photoUrls[1]), afterDelete.photoUrls)

        // Analysis follows the picture's pixels.
        val white = ApiClient.analyzePetImage(token, picture("w.jpg", 200, 150, 0xF8F8F8))
        assertEquals("白色", white.color)
        assertEquals("小白", white.name)
        assertNull(white.warning)
        val dark = ApiClient.analyzePetImage(token, picture("d.jpg", 200, 150, 0x101010))
        assertEquals("黑色", dark.color)
        assertNotNull(dark.warning)
        try {
            // A text file with a .jpg name must be rejected with an IOException carrying the
            // server's detail.
            ApiClient.analyzePetImage(token, tmp.newFile("not-a-picture.jpg").apply { writeText("hello") })
            fail("a file that is no picture must be refused")
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("无法识别的图片"))
        }

        ApiClient.deletePet(token, pet.id)
        // Deleting the pet brings the count back to the seeded size.
        assertEquals(seeded.size, ApiClient.fetchPets(token).size)
    }

    @Test
    fun modelsThresholdHistoryAndNegatives() = runBlocking {
        val ota = ApiClient.fetchOtaModels(token)
        val first = ota.single()
        assertEquals("pet", first.scene)
        // Lowercase hex, two digits per byte, compared with the onnxMd5 the server reports.
        val md5 = MessageDigest.getInstance("MD5").digest(modelFile.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, first.onnxMd5)
        assertEquals(modelFile.length(), first.onnxSize)
        assertArrayEquals(modelFile.readBytes(), download(first.onnxUrl))
        assertTrue(first.isActive)

        // Upgrading needs photos of the pet; then a new active version follows the old one once trained.
        try {
            // Without pet photos the upgrade is refused, and the model status stays ready.
            ApiClient.upgradeModel(token, first.petId)
            fail("upgrade without photos must throw")
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("请先上传宠物照片"))
        }
        assertEquals("ready", ApiClient.fetchModelStatus(token).single { it.petId == first.petId }.status)
        // Three photos of the pet make the upgrade possible.
        ApiClient.uploadPetPhotos(token, first.petId, List(3) { picture("p$it.jpg", 64, 64, 0x996633) })
        val v2 = ApiClient.upgradeModel(token, first.petId)
        assertEquals(first.version + 1, v2.version)
        val end = System.currentTimeMillis() + 5000
        // Polls every 20 ms until the status is ready again, failing after 5 s.
        while (ApiClient.fetchModelStatus(token).single { it.petId == first.petId }.status != "ready") {
            assertTrue("upgrade trained", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        // History lists the newest version first.
        assertEquals(listOf(v2.version, first.version), ApiClient.fetchPetModelHistory(token, first.petId).map { it.version })
        // History has two versions while the OTA list has a single entry, now v2.
        assertEquals(v2.modelId, ApiClient.fetchOtaModels(token).single().modelId)
        // Rolling back activates the first version again.
        assertTrue(ApiClient.activateModel(token, first.modelId).isActive)
        assertEquals(first.modelId, ApiClient.fetchOtaModels(token).single().modelId)

        ApiClient.updateModelThreshold(token, first.modelId, 0.65)
        assertEquals(0.65, ApiClient.fetchOtaModels(token).single().confThreshold!!, 1e-9)
        // Passing null clears the threshold, which then reads back as null.
        ApiClient.updateModelThreshold(token, first.modelId, null)
        assertNull(ApiClient.fetchOtaModels(token).single().confThreshold)

        ApiClient.uploadNegative(token, picture("n1.jpg", 32, 32, 0x00FF00), "shadow")
        val servedUrl = server.negatives.single().fileUrl
        // The same served URL added twice under toy counts as two negatives.
        ApiClient.addNegativeFromUrl(token, servedUrl, "toy")
        ApiClient.addNegativeFromUrl(token, servedUrl, "toy")
        val stats = ApiClient.fetchNegativeStats(token)
        assertEquals(3, stats.total)
        // Counts per category: shadow 1 and toy 2, for a total of 3.
        assertEquals(mapOf("shadow" to 1, "toy" to 2), stats.byCategory)
        // The reported total size must equal the sum of the sizes the server stored.
        assertEquals(server.negatives.sumOf { it.size }, stats.totalSizeBytes)
    }

    @Test
    fun devicesAndAlerts() = runBlocking {
        val device = ApiClient.registerDevice(token, "Pixel", "android")
        // The scene is reported as pet although registerDevice was not passed one.
        assertEquals(listOf("Pixel", "android", "pet"), listOf(device.name, device.deviceType, device.scene))
        assertNull(ApiClient.fetchDevice(device.id).getOrThrow().lastHeartbeat) // sent as JSON null
        ApiClient.sendHeartbeat(token, device.id, true, 31.5, 120.25)
        val pool = ApiClient.client.connectionPool
        // Every pooled connection is idle right after sendHeartbeat, which shows its response was
        // closed.
        assertEquals("the heartbeat's connection goes back to the pool", pool.connectionCount(), pool.idleConnectionCount())
        val beat = ApiClient.fetchDevice(device.id).getOrThrow()
        // The location is latitude and longitude joined by a comma.
        assertEquals("31.5,120.25", beat.location)
        assertEquals("online", beat.status)
        assertNotNull(beat.lastHeartbeat)
        assertEquals(listOf(device.id), ApiClient.fetchDevices().getOrThrow().devices.map { it.id })

        val cam = ApiClient.updateDeviceCamera(device.id, "rtsp", "rtsp://cam.local/1", "admin", null).getOrThrow()
        assertEquals(listOf("rtsp", "rtsp://cam.local/1", "admin"), listOf(cam.cameraType, cam.rtspUrl, cam.rtspUsername))
        // No password was passed, and none comes back.
        assertNull(cam.rtspPassword)
        // An http URL for an rtsp camera is refused as a Result failure.
        assertTrue(ApiClient.updateDeviceCamera(device.id, "rtsp", "http://x", null, null).isFailure)
        assertEquals("kindergarten", ApiClient.updateDeviceScene(device.id, "kindergarten").getOrThrow().scene)

        val critical = ApiClient.reportAlert(device.id, "fall", "critical", "有人摔倒").getOrThrow()
        ApiClient.reportAlert(device.id, "stranger", "normal", "陌生人", "http://snap/1.jpg").getOrThrow()
        assertFalse(critical.ack)
        assertEquals(2, ApiClient.fetchAlerts().getOrThrow().total)
        // Filtering by level returns only the critical alert.
        assertEquals(listOf("有人摔倒"), ApiClient.fetchAlerts(alertLevel = "critical").getOrThrow().alerts.map { it.message })
        assertTrue(ApiClient.ackAlert(critical.id).getOrThrow())
        val open = ApiClient.fetchAlerts(ack = false).getOrThrow()
        // After the critical alert is acknowledged, only the stranger alert is open.
        assertEquals(listOf("http://snap/1.jpg"), open.alerts.map { it.snapshotUrl })
        // limit caps the returned list at one alert.
        assertEquals(1, ApiClient.fetchAlerts(limit = 1).getOrThrow().alerts.size)
    }

    @Test
    fun recordingsSegmentsAndDetectionEvents() = runBlocking {
        val session = ApiClient.createRecordingSession("dev-1").getOrThrow()
        // A new session is recording, with no segments yet.
        assertEquals(listOf("dev-1", "recording", 0), listOf(session.deviceId, session.status, session.segmentCount))
        assertNull(session.stoppedAt) // sent as JSON null while it runs
        assertNull(ApiClient.fetchRecordingDetail(session.id).getOrThrow().stoppedAt)
        val clip = tmp.newFile("seg0.mp4").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        // Sequence 0, 300 s, 1280×720; fileSize echoes the 5000 bytes uploaded.
        val seg = ApiClient.uploadSegment(session.id, clip, 0, 300, 1280, 720).getOrThrow()
        assertEquals(listOf(0, 300, 1280, 720), listOf(seg.sequence, seg.durationSec, seg.width, seg.height))
        assertEquals(5000L, seg.fileSize)

        val stopped = ApiClient.stopRecordingSession(session.id, 2).getOrThrow()
        assertEquals("uploading", stopped.status) // one of two expected segments has arrived
        ApiClient.uploadSegment(session.id, clip, 1, 120, 1280, 720).getOrThrow()
        val detail = ApiClient.fetchRecordingDetail(session.id).getOrThrow()
        // The second upload completes the session, and the total duration is 300 + 120 = 420 s.
        assertEquals(listOf("completed", 2, 420), listOf(detail.status, detail.segmentCount, detail.totalDurationSec))
        assertNotNull(detail.stoppedAt)
        assertEquals(listOf(0, 1), ApiClient.listSegments(session.id).getOrThrow().segments.map { it.sequence })
        // Filtering by device and status finds this session; another device finds none.
        assertEquals(1, ApiClient.listRecordings(deviceId = "dev-1", status = "completed").getOrThrow().total)
        assertEquals(0, ApiClient.listRecordings(deviceId = "dev-2").getOrThrow().total)
        val link = ApiClient.getSegmentDownloadUrl(session.id, seg.id).getOrThrow()
        // The download link serves the clip's exact bytes and has a positive expiry.
        assertArrayEquals(clip.readBytes(), download(link.url))
        assertTrue(link.expiresIn > 0)
        assertTrue(ApiClient.deleteRecording(session.id).getOrThrow())
        // After deletion, fetching the session's detail is a failure.
        assertTrue(ApiClient.fetchRecordingDetail(session.id).isFailure)

        // The scene arrives under its own name; the snapshot comes back by URL.
        val shot = picture("event.jpg", 64, 48, 0x336699)
        val event = ApiClient.uploadDetectionEvent(shot, "dev-1", 0.87f, scene = "pet", metadata = "{\"box\":1}").getOrThrow()
        // The server records the scene under its own name, and the event's behavior is
        // pet_detected.
        assertEquals("pet", server.detectionEvents.single().scene)
        assertEquals("pet_detected", event.behavior)
        assertArrayEquals(shot.readBytes(), download(event.snapshotUrl!!))
    }

    @Test
    fun datasetsAnnotationsAndTrainingTasks() = runBlocking {
        val ds = ApiClient.createDataset("猫咪", "客厅", "pet")
        // A new set starts in building status with no images.
        assertEquals(listOf("猫咪", "building", 0), listOf(ds.name, ds.status, ds.imageCount))
        val url = ApiClient.uploadTrainingImage(ds.id, picture("t.jpg", 120, 90, 0x884422), "monitor", "42")
        // The uploaded URL is added to the set again, which gives the total of 2; the uploaded
        // copy is the one tagged monitor.
        ApiClient.addImagesToDataset(ds.id, listOf(url))
        val images = ApiClient.getDatasetImages(ds.id)
        assertEquals(2, images.total)
        val uploaded = images.images.single { it.sourceType == "monitor" }
        assertEquals(listOf(url, 120, 90, "42"), listOf(uploaded.imageUrl, uploaded.width, uploaded.height, uploaded.sourceRef))

        // A task on a set without annotations fails and says why.
        val early = ApiClient.createTrainingTask(ds.id, "first", epochs = 5)
        // Started on a set with no annotated images, the task fails with an errorMessage saying
        // why.
        ApiClient.startTrainingTask(early.id)
        val failed = ApiClient.getTrainingTask(early.id)
        assertEquals("failed", failed.status)
        assertEquals("数据集没有已标注的图片", failed.errorMessage)

        ApiClient.saveImageAnnotations(ds.id, uploaded.id, listOf(
            ImageAnnotationPayload(label = "cat", bbox_x = 0.1, bbox_y = 0.2, bbox_w = 0.3, bbox_h = 0.4, confidence = 0.9, is_auto = true),
            ImageAnnotationPayload(label = "toy", category_id = 1, bbox_x = 0.5, bbox_y = 0.5, bbox_w = 0.2, bbox_h = 0.2),
        ))
        val boxes = ApiClient.getImageAnnotations(ds.id, uploaded.id)
        assertEquals(listOf("cat", "toy"), boxes.map { it.label })
        assertEquals(0.9, boxes[0].confidence!!, 1e-9)
        // The second box was sent without confidence, so it reads back null.
        assertNull(boxes[1].confidence)
        // Once it has annotated images, the set's status becomes ready.
        assertEquals("ready", ApiClient.getDatasets().datasets.single().status)
        try {
            // bbox_x 0.9 plus bbox_w 0.5 reaches 1.4, past the picture's width of 1, so a 422 is
            // expected and the two stored boxes stay.
            ApiClient.saveImageAnnotations(ds.id, uploaded.id, listOf(
                ImageAnnotationPayload(label = "x", bbox_x = 0.9, bbox_y = 0.0, bbox_w = 0.5, bbox_h = 0.5)))
            fail("a box outside the picture must be refused")
        } catch (e: IOException) {
            assertEquals("HTTP 422", e.message) // this call reads no detail
        }
        assertEquals(2, ApiClient.getImageAnnotations(ds.id, uploaded.id).size)

        // A started task moves from pending through training to completed and publishes a model.
        server.millisPerEpoch = 30
        val task = ApiClient.createTrainingTask(ds.id, "second", epochs = 10)
        assertEquals("pending", task.status)
        ApiClient.startTrainingTask(task.id)
        assertEquals("training", ApiClient.getTrainingTask(task.id).status)
        var done = ApiClient.getTrainingTask(task.id)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 s while the task is training.
        while (done.status == "training" && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            done = ApiClient.getTrainingTask(task.id)
        }
        assertEquals("completed", done.status)
        assertEquals(100, done.progress)
        assertNotNull(done.modelId)
        assertTrue(done.accuracy!! > 0.5)
        // Two tasks exist: the failed one and this one.
        assertEquals(2, ApiClient.getTrainingTasks().total)
        val published = ApiClient.activateModel(token, done.modelId!!)
        // Publishing the task's model reports the data set id as its petId.
        assertEquals(ds.id, published.petId)

        ApiClient.deleteDataset(ds.id)
        // After deleteDataset, no data sets remain.
        assertEquals(0, ApiClient.getDatasets().total)
    }

    @Test
    fun shareLinkAndAppVersion() = runBlocking {
        // The payload {"days":7} must come back inside the served page's JSON.
        val share = ApiClient.generateShareLink(token, JSONObject().put("days", 7), summary = "一周")
        val page = JSONObject(String(download(share.getString("share_url"))))
        assertEquals("成长日记分享", page.getString("title"))
        assertEquals(7, page.getJSONObject("payload").getInt("days"))

        val current = ApiClient.fetchLatestVersion()
        assertEquals(70, current.versionCode)
        // The server's default version is 70 and has no download URL.
        assertNull(current.downloadUrl)
        // With a 10-byte APK file set, apkSize and the downloaded length both follow it.
        server.appVersion = StubServer.AppVersion(71, "1.0.70", "修复问题",
            apkFile = tmp.newFile("torrazo-1.0.70.apk").apply { writeBytes(ByteArray(10)) })
        val newer = ApiClient.fetchLatestVersion()
        assertEquals(listOf(71, "1.0.70", "修复问题", 10L), listOf(newer.versionCode, newer.latestVersion, newer.releaseNotes, newer.apkSize))
        assertEquals(10, download(newer.downloadUrl!!).size)
    }
}
