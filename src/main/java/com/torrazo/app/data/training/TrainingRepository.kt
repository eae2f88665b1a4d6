/*
 * Keeps training datasets, their images, per-image annotations and training tasks in step between
 * a remote API client and a local DAO. Reads call the API first, map each reply item to an entity,
 * write the entities into the DAO and return them. When any exception is thrown, reads return what
 * the DAO already holds instead. Writes go to the API first and touch the DAO only after that call
 * succeeds, and they report failure as null or false rather than throwing. The overloads without a
 * dataset id look it up from the cached image, so an image must have been stored by
 * fetchDatasetImages before its annotations can reach the server.
 */
package com.torrazo.app.data.training

import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.ImageAnnotationPayload
import com.torrazo.app.data.training.dao.TrainingDao
import com.torrazo.app.data.training.entity.DatasetImageEntity
import com.torrazo.app.data.training.entity.ImageAnnotationEntity
import com.torrazo.app.data.training.entity.TrainingDatasetEntity
import com.torrazo.app.data.training.entity.TrainingTaskEntity

/**
 * Holds no state beyond its two collaborators, so every result comes either from the API or from
 * the DAO.
 */
class TrainingRepository(
    private val dao: TrainingDao,
    private val apiClient: ApiClient
) {
    /**
     * The returned list is the freshly mapped server list rather than a re-read of the DAO. A null
     * description is stored as an empty string.
     */
    suspend fun fetchDatasets(): List<TrainingDatasetEntity> {
        return try {
            val response = apiClient.getDatasets()
            val entities = response.datasets.map {
                TrainingDatasetEntity(
                    it.id, it.name, it.description ?: "", it.source,
                    it.imageCount, it.annotatedCount, it.status,
                    it.scene, it.coverUrl, it.createdAt,
                    it.updatedAt, it.ownerId
                )
            }
            dao.insertDatasets(entities)
            entities
        } catch (e: Exception) {
            // Any failure lands here, including one thrown by insertDatasets after the API call
            // succeeded, and the caller then gets the cached rows instead.
            dao.getAllDatasets()
        }
    }

    suspend fun getLocalDatasets(): List<TrainingDatasetEntity> = dao.getAllDatasets()

    /**
     * Returns null on any failure. The DAO is written only after the server has supplied the id
     * and other fields, so no local-only dataset is ever created.
     */
    suspend fun createDataset(name: String, description: String, scene: String = "pet"): TrainingDatasetEntity? {
        return try {
            val response = apiClient.createDataset(name, description, scene)
            val entity = TrainingDatasetEntity(
                response.id, response.name, response.description ?: "", response.source,
                response.imageCount, response.annotatedCount, response.status, response.scene,
                response.coverUrl, response.createdAt, response.updatedAt, response.ownerId
            )
            dao.insertDataset(entity)
            entity
        } catch (e: Exception) {
            null
        }
    }

    suspend fun deleteDataset(datasetId: String): Boolean {
        return try {
            // The server delete runs first; if it throws, the local row is kept and false is
            // returned, so the two stores do not diverge.
            apiClient.deleteDataset(datasetId)
            dao.deleteDatasetById(datasetId)
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun fetchDatasetImages(datasetId: String): List<DatasetImageEntity> {
        return try {
            val response = apiClient.getDatasetImages(datasetId)
            val entities = response.images.map {
                DatasetImageEntity(
                    it.id, it.datasetId,
                    it.fileName, it.imageUrl, it.thumbnailUrl,
                    it.width, it.height, it.fileSize,
                    it.sourceType, it.sourceRef, it.hasAnnotation,
                    it.annotationStatus, it.createdAt
                )
            }
            dao.insertImages(entities)
            entities
        } catch (e: Exception) {
            dao.getImagesByDataset(datasetId)
        }
    }

    suspend fun getLocalImages(datasetId: String): List<DatasetImageEntity> = dao.getImagesByDataset(datasetId)

    /**
     * Returns true once the add call succeeds; fetchDatasetImages catches its own errors, so a
     * failed refresh of the cache does not turn the result into false.
     */
    suspend fun addImagesToDataset(datasetId: String, imageUrls: List<String>, sourceType: String = "upload"): Boolean {
        return try {
            apiClient.addImagesToDataset(datasetId, imageUrls, sourceType)
            fetchDatasetImages(datasetId)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * For example, if the cached image has datasetId "d1", this becomes fetchAnnotations("d1",
     * imageId). If the image is not cached or its datasetId is blank, only local annotations are
     * returned and no network call is made.
     */
    suspend fun fetchAnnotations(imageId: String): List<ImageAnnotationEntity> {
        val image = dao.getImageById(imageId)
        val datasetId = image?.datasetId?.takeIf { it.isNotBlank() }
        return if (datasetId != null) {
            fetchAnnotations(datasetId, imageId)
        } else {
            dao.getAnnotationsByImage(imageId)
        }
    }

    suspend fun fetchAnnotations(datasetId: String, imageId: String): List<ImageAnnotationEntity> {
        return try {
            val list = apiClient.getImageAnnotations(datasetId, imageId)
            val entities = list.map {
                ImageAnnotationEntity(
                    it.id, it.imageId,
                    it.label, it.categoryId, it.bboxX,
                    it.bboxY, it.bboxW, it.bboxH,
                    it.confidence, it.isAuto, it.isDeleted,
                    it.createdAt, it.updatedAt
                )
            }
            // Old rows for the image are removed before the insert so annotations dropped on the
            // server also vanish locally. If the insert then throws, the catch returns whatever
            // the DAO still holds, which may be nothing.
            dao.deleteAnnotationsByImage(imageId)
            dao.insertAnnotations(entities)
            entities
        } catch (e: Exception) {
            dao.getAnnotationsByImage(imageId)
        }
    }

    suspend fun saveAnnotations(imageId: String, annotations: List<AnnotationCreate>): Boolean {
        // Without a cached image carrying a non-blank dataset id the API cannot be addressed, so
        // false is returned before anything is sent.
        val datasetId = dao.getImageById(imageId)?.datasetId?.takeIf { it.isNotBlank() } ?: return false
        return saveAnnotations(datasetId, imageId, annotations)
    }

    suspend fun saveAnnotations(datasetId: String, imageId: String, annotations: List<AnnotationCreate>): Boolean {
        return try {
            val payload = annotations.map {
                ImageAnnotationPayload(
                    label = it.label,
                    category_id = it.categoryId,
                    bbox_x = it.bboxX,
                    bbox_y = it.bboxY,
                    bbox_w = it.bboxW,
                    bbox_h = it.bboxH,
                    confidence = it.confidence,
                    is_auto = it.isAuto,
                )
            }
            // This server write precedes every local change, so a failed save leaves the cached
            // annotations and the image status untouched.
            apiClient.saveImageAnnotations(datasetId, imageId, payload)
            dao.deleteAnnotationsByImage(imageId)
            // Local rows are built from what was sent, not from a server reply, so each gets a local
            // id from the image id and its position (distinct keys, so REPLACE keeps every row), and
            // createdAt and updatedAt stay empty until the next fetchAnnotations replaces them.
            val entities = payload.mapIndexed { index, it ->
                ImageAnnotationEntity(
                    id = "$imageId#$index",
                    imageId = imageId,
                    label = it.label,
                    categoryId = it.category_id,
                    bboxX = it.bbox_x,
                    bboxY = it.bbox_y,
                    bboxW = it.bbox_w,
                    bboxH = it.bbox_h,
                    confidence = it.confidence,
                    isAuto = it.is_auto,
                    createdAt = "",
                    updatedAt = "",
                )
            }
            dao.insertAnnotations(entities)
            // For example, saving an empty list clears the image's annotations and marks it false
            // with "pending". Saving two boxes marks it true with "annotated".
            dao.updateAnnotationStatus(imageId, annotations.isNotEmpty(), if (annotations.isEmpty()) "pending" else "annotated")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Follows the same fetch, cache, else fall back to cache pattern as fetchDatasets, here for
     * training tasks.
     */
    suspend fun fetchTasks(): List<TrainingTaskEntity> {
        return try {
            val response = apiClient.getTrainingTasks()
            val entities = response.tasks.map {
                TrainingTaskEntity(
                    it.id, it.datasetId,
                    it.name, it.status, it.modelId, it.strategy,
                    it.scene, it.progress, it.accuracy, it.loss,
                    it.epochs, it.batchSize, it.learningRate,
                    it.trainingLog, it.errorMessage, it.startedAt,
                    it.completedAt, it.createdAt, it.ownerId
                )
            }
            dao.insertTasks(entities)
            entities
        } catch (e: Exception) {
            dao.getAllTasks()
        }
    }

    suspend fun getLocalTasks(): List<TrainingTaskEntity> = dao.getAllTasks()

    /**
     * A null name and the default of 50 epochs are passed to the API as given. The stored row is
     * built entirely from the server's reply.
     */
    suspend fun createTrainingTask(datasetId: String, name: String? = null, epochs: Int = 50): TrainingTaskEntity? {
        return try {
            val response = apiClient.createTrainingTask(datasetId, name, epochs)
            val entity = TrainingTaskEntity(
                response.id, response.datasetId, response.name,
                response.status, response.modelId, response.strategy, response.scene,
                response.progress, response.accuracy, response.loss, response.epochs,
                response.batchSize, response.learningRate, response.trainingLog,
                response.errorMessage, response.startedAt, response.completedAt,
                response.createdAt, response.ownerId
            )
            dao.insertTask(entity)
            entity
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only reports whether the API call succeeded and does not update the cached task, so its
     * local status changes only after the next fetchTasks.
     */
    suspend fun startTrainingTask(taskId: String): Boolean {
        return try {
            apiClient.startTrainingTask(taskId)
            true
        } catch (e: Exception) {
            false
        }
    }
}
