/*
 * Wraps the app's HTTP API in one singleton: every public suspend method hands a request function
 * to safeCall, which runs it on Dispatchers.IO, logs any Exception through DiagLogger and turns it
 * into a Result. The alert, device-control, recording and detection-upload methods return that
 * Result as is. The remaining methods, apart from sendHeartbeat and uploadDiagLog, unwrap it with
 * getOrThrow, so their callers see the original exception. The internal parse functions turn
 * server JSONObjects into response data classes, reading required fields with throwing getters and
 * optional ones through has/isNull checks. The object also holds two lazily built OkHttp clients,
 * a base URL read from ServerConfig and a bearer-header helper as internal members.
 */
package com.torrazo.app.api

import com.torrazo.app.ota.DiagLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * 服务端API客户端
 *
 * 提供宠物/模型相关API调用。
 * 网络请求经 [safeCall] 执行，抛出的异常被转换为 [Result.failure]。
 * **JSON 解析**用 org.json。
 */
object ApiClient {

    /**
     * Tag passed to DiagLogger for each failure that safeCall logs.
     */
    private const val TAG = "ApiClient"

    @JvmField
    internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

    /** HTTP 客户端（OkHttp 单例）。 */
    internal val client: OkHttpClient by lazy { createClient() }

    /** 上传用 OkHttp client。 */
    internal val uploadClient: OkHttpClient by lazy { createUploadClient() }

    /** 创建普通请求用的 OkHttp client（默认超时）。 */
    private fun createClient(): OkHttpClient = OkHttpClient.Builder().build()

    /** 创建上传用的 OkHttp client（见 [DEFAULT_UPLOAD_CLIENT_FACTORY]，读写超时更长）。 */
    private fun createUploadClient(): OkHttpClient = DEFAULT_UPLOAD_CLIENT_FACTORY()

    /** 当前配置的服务端 URL（从 [ServerConfig] 动态读取）。 */
    internal val baseUrl: String get() = ServerConfig.serverUrl

    /** 读取 Bearer token 拼 `Authorization` 头；无 token 时返回空 map。 */
    internal suspend fun getAuthHeaders(): Map<String, String> {
        // The token is looked up on Dispatchers.IO on every call, with no caching here, so a
        // changed or cleared token shows up in the very next header map.
        val token = withContext(Dispatchers.IO) { authToken() }
        // A null token gives an empty map instead of a header with no value, so the result can be
        // merged into a request either way; a token abc gives Authorization: Bearer abc.
        return if (token != null) mapOf("Authorization" to "Bearer $token") else emptyMap()
    }

    /**
     * 上报告警。返回 [Result.success(AlertReportResponse)] 成功，
     * 出错返回 [Result.failure]。
     */
    suspend fun reportAlert(
        deviceId: String,
        alertType: String,
        alertLevel: String,
        message: String,
        snapshotUrl: String? = null,
    ): Result<AlertReportResponse> = safeCall {
        // reportAlert, fetchAlerts and ackAlert return safeCall's Result unchanged, so an
        // exception from the request reaches the caller only as Result.failure and is never thrown
        // from here.
        reportAlertRequest(deviceId, alertType, alertLevel, message, snapshotUrl)
    }

    /**
     * 拉取告警列表。返回 [Result.success(AlertListResponse)]。
     */
    suspend fun fetchAlerts(
        deviceId: String? = null,
        alertType: String? = null,
        alertLevel: String? = null,
        ack: Boolean? = null,
        limit: Int = 50,
        offset: Int = 0,
    ): Result<AlertListResponse> = safeCall {
        // limit and offset are passed through unchanged, with defaults 50 and 0; paging is left to
        // the caller, e.g. offset 50 for the second page of 50. Null filters are forwarded as
        // null.
        fetchAlertsRequest(deviceId, alertType, alertLevel, ack, limit, offset)
    }

    /**
     * 确认告警。返回 [Result.success(Boolean)]；
     * 错误返回 [Result.failure]。
     */
    suspend fun ackAlert(alertId: String): Result<Boolean> = safeCall { ackAlertRequest(alertId) }

    // ─── 设备控制 API ────────────────────────────────────────────

    /** 拉取全部设备。返回 [Result.success(DeviceListResponse)]。 */
    suspend fun fetchDevices(): Result<DeviceListResponse> = safeCall { fetchDevicesRequest() }

    /** 拉取单个设备。返回 [Result.success(DeviceResponse)]。 */
    suspend fun fetchDevice(deviceId: String): Result<DeviceResponse> =
        safeCall { fetchDeviceRequest(deviceId) }

    /**
     * 更新设备摄像头配置。返回 [Result.success(DeviceResponse)]。
     */
    suspend fun updateDeviceCamera(
        deviceId: String,
        cameraType: String,
        rtspUrl: String?,
        rtspUsername: String?,
        rtspPassword: String?,
    ): Result<DeviceResponse> = safeCall {
        // The three RTSP values are nullable and forwarded as given with no check here, so any
        // rule tying them to cameraType is outside this method.
        updateDeviceCameraRequest(deviceId, cameraType, rtspUrl, rtspUsername, rtspPassword)
    }

    /**
     * 切换设备场景。返回 [Result.success(DeviceResponse)]。
     */
    suspend fun updateDeviceScene(
        deviceId: String,
        scene: String,
    ): Result<DeviceResponse> = safeCall { updateDeviceSceneRequest(deviceId, scene) }

    // ─── 录像 API ───────────────────────────────────────────────

    /**
     * 创建录像会话。
     *
     * @param deviceId 设备 ID
     * @param expectedSegments 预计片段数（可选）
     * @return [Result.success(RecordingSessionResponse)]
     */
    suspend fun createRecordingSession(
        deviceId: String,
        expectedSegments: Int? = null,
    ): Result<RecordingSessionResponse> = safeCall {
        // expectedSegments defaults to null and is forwarded unchanged; stopRecordingSession takes
        // the same optional value.
        createRecordingSessionRequest(deviceId, expectedSegments)
    }

    /**
     * 查询录像会话列表。
     *
     * @param deviceId 设备 ID 过滤（可选）
     * @param status 状态过滤（可选）
     * @param limit 每页条数
     * @param offset 偏移量
     * @return [Result.success(RecordingListResponse)]
     */
    suspend fun listRecordings(
        deviceId: String? = null,
        status: String? = null,
        limit: Int = 50,
        offset: Int = 0,
    ): Result<RecordingListResponse> = safeCall {
        // Same limit and offset defaults as fetchAlerts; the two optional filters are forwarded as
        // null when omitted.
        listRecordingsRequest(deviceId, status, limit, offset)
    }

    /**
     * 查询录像会话详情。
     *
     * @param sessionId 会话 ID
     * @return [Result.success(RecordingSessionDetailResponse)]
     */
    suspend fun fetchRecordingDetail(
        sessionId: String,
    ): Result<RecordingSessionDetailResponse> = safeCall {
        // Any exception thrown while fetching or reading the detail comes back as Result.failure,
        // not as a thrown error.
        fetchRecordingDetailRequest(sessionId)
    }

    /**
     * 停止录像会话。
     *
     * @param sessionId 会话 ID
     * @param expectedSegments 预计片段数（可选）
     * @return [Result.success(RecordingSessionResponse)]
     */
    suspend fun stopRecordingSession(
        sessionId: String,
        expectedSegments: Int? = null,
    ): Result<RecordingSessionResponse> = safeCall {
        // Nothing is retried here; a failed stop is only logged and returned as Result.failure, so
        // the caller decides whether to try again.
        stopRecordingSessionRequest(sessionId, expectedSegments)
    }

    /**
     * 上传录像片段文件。
     *
     * @param sessionId 会话 ID
     * @param file 片段文件
     * @param sequence 片段序号
     * @param durationSec 片段时长（秒）
     * @param width 视频宽度
     * @param height 视频高度
     * @return [Result.success(RecordingSegmentResponse)]
     */
    suspend fun uploadSegment(
        sessionId: String,
        file: java.io.File,
        sequence: Int,
        durationSec: Int,
        width: Int,
        height: Int,
    ): Result<RecordingSegmentResponse> = safeCall {
        // sessionId moves from first to last place: the request function takes file, sequence,
        // durationSec, width, height, sessionId in that order. Because width and height are both
        // Int, swapping them would still compile.
        uploadSegmentRequest(file, sequence, durationSec, width, height, sessionId)
    }

    /**
     * 查询片段列表。
     *
     * @param sessionId 会话 ID
     * @return [Result.success(SegmentListResponse)]
     */
    suspend fun listSegments(sessionId: String): Result<SegmentListResponse> = safeCall {
        // Only the session id is sent; a failure comes back as Result.failure like the other
        // recording calls.
        listSegmentsRequest(sessionId)
    }

    /**
     * 获取片段下载链接。
     *
     * @param sessionId 会话 ID
     * @param segmentId 片段 ID
     * @return [Result.success(DownloadUrlResponse)]
     */
    suspend fun getSegmentDownloadUrl(
        sessionId: String,
        segmentId: String,
    ): Result<DownloadUrlResponse> = safeCall {
        // Both ids are Strings passed in the same order as this method's parameters, so a swap
        // would still compile and ask for the wrong segment.
        getSegmentDownloadUrlRequest(sessionId, segmentId)
    }

    /**
     * 删除会话及所有片段。
     *
     * @param sessionId 会话 ID
     * @return [Result.success(Boolean)]
     */
    suspend fun deleteRecording(sessionId: String): Result<Boolean> = safeCall {
        // Result.success carries whatever Boolean the request function returns, so a success
        // Result may still hold false; callers need to check both the Result and the value.
        deleteRecordingRequest(sessionId)
    }

    // ─── 训练图片上传 API ───────────────────────────────────────

    /**
     * 上传检测事件图片。
     */
    suspend fun uploadDetectionEvent(
        file: java.io.File,
        deviceId: String,
        confidence: Float,
        scene: String = "child",
        metadata: String = "",
    ): Result<DetectionEventUploadResponse> = safeCall {
        // scene defaults to child here, while createDataset and registerDevice default to pet.
        uploadDetectionEventRequest(file, deviceId, confidence, scene, metadata)
    }

    // ─── 数据集 API ────────────────────────────────────────────

    /** 获取当前用户的数据集列表。 */
    suspend fun getDatasets(): TrainingDatasetListResponse = safeCall { getDatasetsRequest() }.getOrThrow()

    /** 创建数据集。返回新图集。 */
    suspend fun createDataset(
        name: String,
        description: String?,
        scene: String = "pet",
    ): TrainingDatasetResponse = safeCall {
        // From the dataset calls on, methods call getOrThrow on safeCall's Result: the exception
        // is logged first and then rethrown unchanged, so these suspend functions throw instead of
        // returning a Result.
        createDatasetRequest(name, description, scene)
    }.getOrThrow()

    /** 删除数据集。 */
    suspend fun deleteDataset(datasetId: String) {
        // The method returns Unit; getOrThrow is called only so that a failure is rethrown instead
        // of being discarded.
        safeCall { deleteDatasetRequest(datasetId) }.getOrThrow()
    }

    /** 获取数据集内全部图片。 */
    suspend fun getDatasetImages(datasetId: String): DatasetImageListResponse = safeCall {
        // As with the other dataset calls, a failure throws the exception that safeCall caught and
        // logged.
        getDatasetImagesRequest(datasetId)
    }.getOrThrow()

    /**
     * 批量添加图片来源记录。
     */
    suspend fun addImagesToDataset(
        datasetId: String,
        imageUrls: List<String>,
        sourceType: String = "upload",
    ) {
        // imageUrls comes first in the request call while datasetId is first here; both are passed
        // by position, so keep the orders in step if either signature changes. An empty list is
        // forwarded as is.
        safeCall { addImagesToDatasetRequest(imageUrls, datasetId, sourceType) }.getOrThrow()
    }

    // ─── 图片标注 API ──────────────────────────────────────────

    /** 获取单张图片的所有标注框。 */
    suspend fun getImageAnnotations(
        datasetId: String,
        imageId: String,
    ): List<ImageAnnotationResponse> = safeCall {
        // Returns the list straight from the request function; a failure throws instead of
        // yielding an empty list.
        getImageAnnotationsRequest(datasetId, imageId)
    }.getOrThrow()

    /**
     * 批量保存图片标注。
     */
    suspend fun saveImageAnnotations(
        datasetId: String,
        imageId: String,
        annotations: List<ImageAnnotationPayload>,
    ) {
        // annotations moves to the first argument; datasetId and imageId are both Strings, so
        // swapping them would compile and send the wrong ids.
        safeCall { saveImageAnnotationsRequest(annotations, datasetId, imageId) }.getOrThrow()
    }

    /** 上传单张训练图片，返回 URL。 */
    suspend fun uploadTrainingImage(
        datasetId: String,
        file: java.io.File,
        sourceType: String = "upload",
        sourceRef: String? = null,
    ): String = safeCall { uploadTrainingImageRequest(file, sourceType, sourceRef, datasetId) }.getOrThrow()

    // ─── 训练任务 API ──────────────────────────────────────────

    /** 获取当前用户的训练任务列表。 */
    suspend fun getTrainingTasks(): TrainingTaskListResponse = safeCall { getTrainingTasksRequest() }.getOrThrow()

    /**
     * 创建训练任务，失败抛异常。
     */
    suspend fun createTrainingTask(
        datasetId: String,
        name: String? = null,
        epochs: Int = 50,
    ): TrainingTaskResponse = safeCall { createTrainingTaskRequest(datasetId, name, epochs) }.getOrThrow()

    /** 启动训练。 */
    suspend fun startTrainingTask(taskId: String) {
        // Takes the id of an existing task, such as the one in the TrainingTaskResponse returned
        // by createTrainingTask; a failure is rethrown.
        safeCall { startTrainingTaskRequest(taskId) }.getOrThrow()
    }

    /** 查询训练任务详情。 */
    suspend fun getTrainingTask(taskId: String): TrainingTaskResponse = safeCall { getTrainingTaskRequest(taskId) }.getOrThrow()

    // ─── 录像 API ───────────────────────────────────────────────

    /** 将 JSON 转为 [RecordingSessionResponse]。 */
    internal fun parseRecordingSession(json: JSONObject): RecordingSessionResponse {
        // getString and getInt throw JSONException when a required field is missing. Only
        // stopped_at is optional, and a missing key or JSON null gives null.
        return RecordingSessionResponse(
            id = json.getString("id"),
            deviceId = json.getString("device_id"),
            status = json.getString("status"),
            segmentCount = json.getInt("segment_count"),
            totalDurationSec = json.getInt("total_duration_sec"),
            startedAt = json.getString("started_at"),
            stoppedAt = json.optStringOrNull("stopped_at"),
            createdAt = json.getString("created_at"),
        )
    }

    /** 将 JSON 转为 [RecordingSegmentResponse]。 */
    internal fun parseRecordingSegment(json: JSONObject): RecordingSegmentResponse {
        // id, session_id, sequence, status, duration_sec, width, height and created_at are
        // required and throw JSONException if missing. file_size is checked with has and isNull
        // before getLong, because getLong throws on a missing key and optLong would turn a missing
        // size into 0 instead of null.
        return RecordingSegmentResponse(
            id = json.getString("id"),
            sessionId = json.getString("session_id"),
            sequence = json.getInt("sequence"),
            status = json.getString("status"),
            fileUrl = json.optStringOrNull("file_url"),
            fileSize = if (json.has("file_size") && !json.isNull("file_size")) json.getLong("file_size") else null,
            durationSec = json.getInt("duration_sec"),
            width = json.getInt("width"),
            height = json.getInt("height"),
            uploadedAt = json.optStringOrNull("uploaded_at"),
            createdAt = json.getString("created_at"),
        )
    }

    // ─── Internal ───────────────────────────────────────────────

    /** 执行 [block]，捕获异常并记录日志后转为 [Result.failure]。 */
    private suspend fun <T> safeCall(block: suspend () -> T): Result<T> = try {
        // block runs inside the try, so any Exception raised by building the request, the network
        // call or JSON parsing becomes Result.failure. Throwables that are not Exceptions, and the
        // coroutine's cancellation, still propagate. Every public method goes through here, so
        // each failure is logged exactly once, even when the caller later rethrows it with
        // getOrThrow. The request functions call OkHttp's blocking execute(), so block runs on
        // Dispatchers.IO whatever the caller's thread.
        Result.success(withContext(Dispatchers.IO) { block() })
    } catch (e: CancellationException) {
        // This catch has to stay ahead of the Exception catch: CancellationException is itself an
        // Exception, so without it a cancelled coroutine would be logged and returned as a failure
        // instead of ending.
        throw e
    } catch (e: Exception) {
        // Only the message is logged, not the stack trace; an exception without a message is
        // logged with the text null.
        DiagLogger.logWarning(TAG, "API call failed: ${e.message}")
        // The original exception object is kept, so getOrThrow in the callers rethrows the same
        // type the request raised.
        Result.failure(e)
    }

    // ─── Pet API ──────────────────────────────────────────────────

    /** 登录并返回 token，失败抛异常。 */
    suspend fun login(username: String, password: String): String = safeCall {
        // Returns the token string; a failed login throws the caught exception after it has been
        // logged, with no fallback value.
        loginRequest(username, password)
    }.getOrThrow()

    /** 获取当前用户的宠物列表，失败抛异常。 */
    suspend fun fetchPets(token: String): List<PetData> = safeCall {
        // Pet and model calls take the token as an explicit parameter, while the alert,
        // device-control and recording methods take none.
        fetchPetsRequest(token)
    }.getOrThrow()

    /** 获取单个宠物详情。 */
    suspend fun fetchPet(token: String, petId: String): PetData = safeCall {
        // The request function takes petId before token, the reverse of this method; both are
        // Strings, so the order has to be kept by hand.
        fetchPetRequest(petId, token)
    }.getOrThrow()

    /**
     * 创建宠物，返回创建后的 [PetData]，失败抛异常。
     */
    suspend fun createPet(
        token: String,
        name: String,
        species: String,
        breed: String? = null,
        color: String? = null,
        description: String? = null,
        gender: String? = null,
        weightKg: Double? = null,
        personality: String? = null,
        lostAddress: String? = null,
        lostLat: Double? = null,
        lostLng: Double? = null,
    ): PetData = safeCall {
        // All twelve values are passed by position, and breed, color, description, gender,
        // personality and lostAddress are all String?, so this list must match the request
        // function's parameter order exactly or values land in the wrong fields silently.
        createPetRequest(
            token, name, species, breed, color, description, gender,
            weightKg, personality, lostAddress, lostLat, lostLng
        )
    }.getOrThrow()

    /**
     * 更新宠物，成功后返回最新 [PetData]。
     */
    suspend fun updatePet(
        token: String,
        petId: String,
        update: PetUpdate,
    ): PetData = safeCall {
        // petId and token are again swapped relative to this signature; the PetUpdate is forwarded
        // whole.
        updatePetRequest(petId, token, update)
    }.getOrThrow()

    /** 删除宠物，失败抛异常。 */
    suspend fun deletePet(token: String, petId: String) {
        // The return value is discarded; only the rethrown exception tells the caller the delete
        // failed.
        safeCall { deletePetRequest(petId, token) }.getOrThrow()
    }

    /**
     * 上传宠物图片进行识别。
     */
    suspend fun analyzePetImage(
        token: String,
        imageFile: java.io.File,
    ): PetImageRecommend = safeCall {
        // The file goes first and the token last; the File is handed on with no check here that it
        // exists.
        analyzePetImageRequest(imageFile, token)
    }.getOrThrow()

    /**
     * 上传照片到指定宠物，返回更新后的 [PetData]。
     */
    suspend fun uploadPetPhotos(
        token: String,
        petId: String,
        photoFiles: List<java.io.File>,
    ): PetData = safeCall {
        // The whole list is forwarded in one call; an empty list is passed through with no early
        // return.
        uploadPetPhotosRequest(petId, token, photoFiles)
    }.getOrThrow()

    /** 删除宠物照片，返回更新后的 PetData。 */
    suspend fun deletePetPhoto(
        token: String,
        petId: String,
        photoUrl: String,
    ): PetData = safeCall {
        // Returns the PetData produced by the request function; petId and token are swapped
        // relative to this method.
        deletePetPhotoRequest(petId, token, photoUrl)
    }.getOrThrow()

    // ─── Model API ─────────────────────────────────────────────

    /** 拉取指定宠物的云端模型历史。 */
    suspend fun fetchPetModelHistory(
        token: String,
        petId: String,
    ): List<CloudModel> = safeCall {
        // Returns the model list for one pet; petId goes before token in the request call.
        fetchPetModelHistoryRequest(petId, token)
    }.getOrThrow()

    /** 拉取可 OTA 升级的云端模型。 */
    suspend fun fetchOtaModels(token: String): List<CloudModel> = safeCall {
        // An empty list and a failure can be told apart: a failure throws instead of returning an
        // empty list.
        fetchOtaModelsRequest(token)
    }.getOrThrow()

    /** 拉取模型训练状态列表。 */
    suspend fun fetchModelStatus(token: String): List<ModelStatus> = safeCall {
        // Same pattern as fetchOtaModels: the list on success, the logged exception rethrown on
        // failure.
        fetchModelStatusRequest(token)
    }.getOrThrow()

    // ─── Model Upgrade API ──────────────────────────────────────

    /** 升级模型，返回新模型 CloudModel。 */
    suspend fun upgradeModel(token: String, petId: String): CloudModel = safeCall {
        // upgradeModel is keyed by pet id and activateModel by model id; each returns the
        // CloudModel from the request function.
        upgradeModelRequest(petId, token)
    }.getOrThrow()

    /** 激活指定模型版本，返回更新后的 CloudModel。 */
    suspend fun activateModel(token: String, modelId: String): CloudModel = safeCall {
        // modelId goes before token in the request call, the reverse of this method's parameters.
        activateModelRequest(modelId, token)
    }.getOrThrow()

    /**
     * 拉取云端负例集统计。
     *
     * @return [NegativeStats]
     */
    suspend fun fetchNegativeStats(token: String): NegativeStats = safeCall {
        // The stats object comes straight from the request function; a failure throws.
        fetchNegativeStatsRequest(token)
    }.getOrThrow()

    // ─── Negative Sample API ────────────────────────────────────

    /** 按 URL 添加负例。 */
    suspend fun addNegativeFromUrl(token: String, url: String, category: String) {
        // The return value is discarded; only a rethrown exception reaches the caller. Here the
        // token stays first, as in this method.
        safeCall { addNegativeFromUrlRequest(token, url, category) }.getOrThrow()
    }

    /** 上传图片文件到负例集。 */
    suspend fun uploadNegative(token: String, file: java.io.File, category: String) {
        // The file goes first and the token last, unlike addNegativeFromUrlRequest, which takes
        // the token first.
        safeCall { uploadNegativeRequest(file, category, token) }.getOrThrow()
    }

    /**
     * 调整指定模型的检测置信度阈值。
     */
    suspend fun updateModelThreshold(
        token: String,
        modelId: String,
        confThreshold: Double?,
    ) {
        // A null confThreshold is forwarded as null with no default filled in here; a failure is
        // rethrown.
        safeCall {
            updateModelThresholdRequest(modelId, token, confThreshold)
        }.getOrThrow()
    }

    // ─── Device API ────────────────────────────────────────────

    /**
     * 注册设备。失败抛异常。
     *
     * @param scene 场景类型，默认 "pet"
     */
    suspend fun registerDevice(
        token: String,
        model: String,
        platform: String,
        scene: String = "pet",
    ): DeviceResponse = safeCall {
        // Unlike fetchDevices and fetchDevice, registration throws on failure instead of returning
        // a Result, and scene defaults to pet.
        registerDeviceRequest(token, model, platform, scene)
    }.getOrThrow()

    /**
     * 心跳上报运行时状态（在线 + GPS）。
     *
     * 失败时仅 [DiagLogger] 记录不抛异常。
     */
    suspend fun sendHeartbeat(
        token: String,
        deviceId: String,
        isOnline: Boolean,
        latitude: Double? = null,
        longitude: Double? = null,
    ) {
        // The Result is not used, so a failed heartbeat shows up only in safeCall's log line and
        // the caller carries on; cancellation still propagates because safeCall rethrows it.
        safeCall {
            sendHeartbeatRequest(deviceId, token, isOnline, latitude, longitude)
        }
    }

    /**
     * 上传诊断日志。
     *
     * @return 请求结果；请求失败时为 `false`
     */
    suspend fun uploadDiagLog(
        token: String,
        content: String,
        appVersion: String,
        deviceModel: String,
    ): Boolean = safeCall {
        // getOrDefault(false) makes a failed upload and a request that returns false look the same
        // to the caller: both give false.
        uploadDiagLogRequest(token, content, appVersion, deviceModel)
    }.getOrDefault(false)

    // ─── Share API ────────────────────────────────────────────────

    /**
     * 生成分享链接，返回服务端响应 JSON。
     */
    suspend fun generateShareLink(
        token: String,
        payload: JSONObject,
        title: String = "成长日记分享",
        summary: String = "",
    ): JSONObject = safeCall {
        // Returns the response JSONObject unparsed; the title and summary defaults apply when the
        // caller leaves them out.
        generateShareLinkRequest(token, payload, title, summary)
    }.getOrThrow()

    // ─── App Version API ──────────────────────────────────────────

    /**
     * 获取最新 APP 版本信息。
     *
     * @return [AppVersionInfo] 版本信息
     */
    suspend fun fetchLatestVersion(): AppVersionInfo = safeCall {
        // Takes no token and passes none on; a failure throws.
        fetchLatestVersionRequest()
    }.getOrThrow()

    // ─── JSON → Data class helpers ───────────────────────────────

    /** 将 JSON 转为 [PetData]。 */
    internal fun parsePetData(json: JSONObject): PetData {
        // A missing or non-array photo_urls gives an empty JSONArray, so photoUrls ends up as an
        // empty list, never null.
        val photoUrls = json.optJSONArray("photo_urls") ?: JSONArray()
        // optStringOrNull gives null for a missing key or JSON null, and the takeUnless check maps
        // any whitespace-only value to null too. A blank field and an absent field therefore look
        // the same to callers.
        return PetData(
            id = json.getString("id"),
            name = json.getString("name"),
            species = json.getString("species"),
            gender = json.optStringOrNull("gender")?.takeUnless { it.isBlank() },
            breed = json.optStringOrNull("breed")?.takeUnless { it.isBlank() },
            color = json.optStringOrNull("color")?.takeUnless { it.isBlank() },
            description = json.optStringOrNull("description")?.takeUnless { it.isBlank() },
            birthDate = json.optStringOrNull("birth_date")?.takeUnless { it.isBlank() },
            homeDate = json.optStringOrNull("home_date")?.takeUnless { it.isBlank() },
            weightKg = if (json.has("weight_kg") && !json.isNull("weight_kg")) json.getDouble("weight_kg") else null,
            chipId = json.optStringOrNull("chip_id")?.takeUnless { it.isBlank() },
            vaccineDue = json.optStringOrNull("vaccine_due")?.takeUnless { it.isBlank() },
            dewormDue = json.optStringOrNull("deworm_due")?.takeUnless { it.isBlank() },
            allergies = json.optStringOrNull("allergies")?.takeUnless { it.isBlank() },
            personality = json.optStringOrNull("personality")?.takeUnless { it.isBlank() },
            foodBrand = json.optStringOrNull("food_brand")?.takeUnless { it.isBlank() },
            guardianContact = json.optStringOrNull("guardian_contact")?.takeUnless { it.isBlank() },
            lostAddress = json.optStringOrNull("lost_address")?.takeUnless { it.isBlank() },
            lostLat = if (json.has("lost_lat") && !json.isNull("lost_lat")) json.getDouble("lost_lat") else null,
            lostLng = if (json.has("lost_lng") && !json.isNull("lost_lng")) json.getDouble("lost_lng") else null,
            photoUrls = (0 until photoUrls.length()).map { photoUrls.getString(it) },
        )
    }

    /** 将 JSON 转为 [CloudModel]。 */
    internal fun parseCloudModel(json: JSONObject): CloudModel {
        // model_id, pet_id, pet_name, version and onnx_url are required and throw JSONException if
        // missing; a missing is_active defaults to false and a missing scene to pet.
        return CloudModel(
            modelId = json.getString("model_id"),
            petId = json.getString("pet_id"),
            petName = json.getString("pet_name"),
            petAvatar = json.optStringOrNull("pet_avatar")?.takeUnless { it.isBlank() },
            version = json.getInt("version"),
            isActive = json.optBoolean("is_active", false),
            status = json.optStringOrNull("status")?.takeUnless { it.isBlank() },
            accuracy = if (json.has("accuracy") && !json.isNull("accuracy")) json.getDouble("accuracy") else null,
            updatedAt = json.optStringOrNull("updated_at")?.takeUnless { it.isBlank() },
            strategy = json.optStringOrNull("strategy")?.takeUnless { it.isBlank() },
            scene = json.optString("scene", "pet"),
            onnxUrl = json.getString("onnx_url"),
            onnxSize = if (json.has("onnx_size") && !json.isNull("onnx_size")) json.getLong("onnx_size") else null,
            onnxMd5 = if (json.isNull("onnx_md5")) null else json.optString("onnx_md5").takeUnless { it.isBlank() },
            confThreshold = if (!json.has("conf_threshold") || json.isNull("conf_threshold")) null else json.getDouble("conf_threshold"),
        )
    }

    /** 将 JSON 中的 `items`（或 `models` / `history`）数组转为模型列表。 */
    internal fun parseCloudModelList(json: JSONObject): List<CloudModel> {
        // Keys are tried in order and the first one holding an array wins even if it is empty:
        // {items: [], models: [m]} yields an empty list because items is present. With none of the
        // three keys the result is an empty list.
        val arr = json.optJSONArray("items")
            ?: json.optJSONArray("models")
            ?: json.optJSONArray("history")
            ?: JSONArray()
        // Every element must be an object: a non-object element makes getJSONObject throw, so one
        // bad element fails the whole list.
        return (0 until arr.length()).map { parseCloudModel(arr.getJSONObject(it)) }
    }

    // ─── 数据集 & 图标注 — JSON 解析 helper ──────────────────────

    internal fun parseTrainingDataset(json: JSONObject): TrainingDatasetResponse {
        // Only id and name are required; missing counts default to 0, status to building, scene to
        // pet, and the timestamps and owner to empty strings, so those fields are never null.
        return TrainingDatasetResponse(
            id = json.getString("id"),
            name = json.getString("name"),
            description = json.optStringOrNull("description")?.takeUnless { it.isBlank() },
            source = json.optString("source", "manual"),
            imageCount = json.optInt("image_count", 0),
            annotatedCount = json.optInt("annotated_count", 0),
            status = json.optString("status", "building"),
            scene = json.optString("scene", "pet"),
            coverUrl = json.optStringOrNull("cover_url")?.takeIf { it.isNotBlank() },
            createdAt = json.optString("created_at", ""),
            updatedAt = json.optString("updated_at", ""),
            ownerId = json.optString("owner_id", ""),
        )
    }

    /**
     * id, dataset_id and image_url are required; width, height and file_size come out as null when
     * missing or JSON null, not 0.
     */
    internal fun parseDatasetImage(json: JSONObject): DatasetImageResponse {
        return DatasetImageResponse(
            id = json.getString("id"),
            datasetId = json.getString("dataset_id"),
            fileName = json.optStringOrNull("file_name")?.takeUnless { it.isBlank() },
            imageUrl = json.getString("image_url"),
            thumbnailUrl = json.optStringOrNull("thumbnail_url")?.takeUnless { it.isBlank() },
            width = if (!json.has("width") || json.isNull("width")) null else json.getInt("width"),
            height = if (!json.has("height") || json.isNull("height")) null else json.getInt("height"),
            fileSize = if (!json.has("file_size") || json.isNull("file_size")) null else json.getInt("file_size"),
            sourceType = json.optString("source_type", "upload"),
            sourceRef = json.optStringOrNull("source_ref")?.takeIf { it.isNotBlank() },
            hasAnnotation = json.optBoolean("has_annotation", false),
            annotationStatus = json.optString("annotation_status", "pending"),
            createdAt = json.optString("created_at", ""),
        )
    }

    /**
     * id, image_id, label and the four bbox values are required and throw if missing, while
     * category_id defaults to 0 and confidence stays null when absent.
     */
    internal fun parseImageAnnotation(json: JSONObject): ImageAnnotationResponse {
        return ImageAnnotationResponse(
            id = json.getString("id"),
            imageId = json.getString("image_id"),
            label = json.getString("label"),
            categoryId = json.optInt("category_id", 0),
            bboxX = json.getDouble("bbox_x"),
            bboxY = json.getDouble("bbox_y"),
            bboxW = json.getDouble("bbox_w"),
            bboxH = json.getDouble("bbox_h"),
            confidence = if (!json.has("confidence") || json.isNull("confidence")) null else json.getDouble("confidence"),
            isAuto = json.optBoolean("is_auto", false),
            isDeleted = json.optBoolean("is_deleted", false),
            createdAt = json.optString("created_at", ""),
            updatedAt = json.optString("updated_at", ""),
        )
    }

    /**
     * Only id and dataset_id are required. Missing numbers fall back to fixed values (progress 0,
     * epochs 50, batch_size 16, learning_rate 0.001), so a task JSON holding just the two ids
     * still parses.
     */
    internal fun parseTrainingTask(json: JSONObject): TrainingTaskResponse {
        return TrainingTaskResponse(
            id = json.getString("id"),
            datasetId = json.getString("dataset_id"),
            name = json.optStringOrNull("name")?.takeUnless { it.isBlank() },
            status = json.optString("status", "pending"),
            modelId = json.optStringOrNull("model_id")?.takeUnless { it.isBlank() },
            strategy = json.optStringOrNull("strategy")?.takeUnless { it.isBlank() },
            scene = json.optString("scene", "pet"),
            progress = json.optInt("progress", 0),
            accuracy = if (!json.has("accuracy") || json.isNull("accuracy")) null else json.getDouble("accuracy"),
            loss = if (!json.has("loss") || json.isNull("loss")) null else json.getDouble("loss"),
            epochs = json.optInt("epochs", 50),
            batchSize = json.optInt("batch_size", 16),
            learningRate = if (!json.has("learning_rate") || json.isNull("learning_rate")) 0.001 else json.getDouble("learning_rate"),
            trainingLog = json.optStringOrNull("training_log")?.takeUnless { it.isBlank() },
            errorMessage = json.optStringOrNull("error_message")?.takeUnless { it.isBlank() },
            startedAt = json.optStringOrNull("started_at")?.takeUnless { it.isBlank() },
            completedAt = json.optStringOrNull("completed_at")?.takeUnless { it.isBlank() },
            createdAt = json.optString("created_at", ""),
            ownerId = json.optString("owner_id", ""),
        )
    }
}

/** The string under [key], or null when it is missing or JSON null (optString reads JSON null as "null"). */
internal fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
