/*
 * Shows one pet's photos in a three-column grid and lets the user add or delete them through
 * ApiClient. The pet id and name travel as fragment arguments written by newInstance and read back
 * in onViewCreated. Every request reads the token from ModelStore and runs on the IO dispatcher.
 * Its result replaces photoUrls with the list the server returns, which then goes to the adapter
 * and the count label. Picked images are shrunk and re-encoded as JPEG cache files before upload,
 * and each coroutine checks _binding after suspending because the view may be gone by then.
 */
package com.torrazo.app.ui.pets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentPetPhotosBinding
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PetPhotosFragment : Fragment() {

    private var _binding: FragmentPetPhotosBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, which is why the coroutines test
     * _binding before touching views.
     */
    private val binding get() = _binding!!

    private lateinit var adapter: PetPhotosAdapter
    /**
     * Falls back to empty when the argument is absent, and requests then go out with that empty
     * id.
     */
    private var petId: String = ""
    private var petName: String = ""
    /**
     * Holds the server's list as last received; it is only ever replaced whole by a response,
     * never edited locally.
     */
    private var photoUrls: List<String> = emptyList()

    /**
     * Registered as a property so it exists before the fragment starts, as the Activity Result API
     * requires. The contract caps a selection at MAX_UPLOAD_COUNT, and an empty list means the
     * picker was dismissed, so nothing uploads.
     */
    private val photoPicker = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(MAX_UPLOAD_COUNT)
    ) { uris ->
        if (uris.isNotEmpty()) uploadPhotos(uris)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPetPhotosBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        petId = arguments?.getString("pet_id") ?: ""
        petName = arguments?.getString("pet_name") ?: ""
        binding.petNameTitle.text = petName

        binding.backBtn.setOnClickListener { parentFragmentManager.popBackStack() }

        // Tapping a photo's delete action opens a confirmation dialog rather than deleting at
        // once.
        adapter = PetPhotosAdapter { url -> confirmDeletePhoto(url) }
        binding.photoGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.photoGrid.adapter = adapter

        binding.addPhotoBtn.setOnClickListener {
            photoPicker.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }

        loadPhotos()
    }

    private fun loadPhotos() {
        binding.loadingBar.visibility = View.VISIBLE
        binding.uploadStatus.visibility = View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val token = ModelStore.token ?: throw IllegalStateException("no token")
                val pet = withContext(Dispatchers.IO) { ApiClient.fetchPet(token, petId) }
                // The view may have been destroyed while the fetch ran, so results are dropped
                // instead of touching a null binding.
                if (_binding == null) return@launch
                photoUrls = pet.photoUrls
                binding.loadingBar.visibility = View.GONE
                adapter.submit(photoUrls)
                updateCount()
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.loadingBar.visibility = View.GONE
                Toast.makeText(requireContext(), R.string.pets_load_fail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updateCount() {
        // The photo total is appended to the localized title in code, not through a string
        // resource.
        binding.photoCountText.text =
            getString(R.string.pets_photos_title) + "（共 ${photoUrls.size} 张）"
    }

    private fun uploadPhotos(uris: List<Uri>) {
        // Kept disabled until the coroutine's success or failure branch turns it back on, so a
        // second pick cannot start while this upload runs.
        binding.addPhotoBtn.isEnabled = false
        binding.uploadStatus.text = getString(R.string.pets_photos_uploading)
        binding.uploadStatus.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val token = ModelStore.token ?: throw IllegalStateException("no token")
                val files = withContext(Dispatchers.IO) {
                    // Images that fail to compress become null and are skipped, so a partial set
                    // still uploads; the request fails only when none could be read.
                    uris.mapNotNull { compressToCache(it) }
                }
                if (files.isEmpty()) throw IllegalStateException("图片读取失败")
                val result = withContext(Dispatchers.IO) {
                    // The compressed copies serve this upload only, so they go whatever its outcome.
                    try { ApiClient.uploadPetPhotos(token, petId, files) } finally { files.forEach { it.delete() } }
                }
                if (_binding == null) return@launch
                photoUrls = result.photoUrls
                adapter.submit(photoUrls)
                updateCount()
                binding.uploadStatus.text = getString(R.string.pets_photos_upload_ok)
                binding.uploadStatus.setTextColor(requireContext().getColor(android.R.color.holo_green_light))
                binding.addPhotoBtn.isEnabled = true
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.uploadStatus.text = getString(R.string.pets_photos_upload_fail)
                binding.uploadStatus.setTextColor(requireContext().getColor(android.R.color.holo_red_light))
                binding.addPhotoBtn.isEnabled = true
            }
        }
    }

    /** 缩到 MAX_EDGE，转 JPEG，写入 cache。 */
    private fun compressToCache(uri: Uri): File? {
        return try {
            val resolver = requireContext().contentResolver
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Finds a power-of-two decode sample that keeps the longest edge at or below 3200. For
            // example, an 8000x6000 image gives 8000, then 4000, then 2000, so sample becomes 4
            // and decodes to about 2000x1500.
            while (max(bounds.outWidth, bounds.outHeight) / sample > MAX_EDGE * 2) sample *= 2

            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            var bitmap: Bitmap = resolver.openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it, null, opts) }
                ?: return null

            // Finishes with an exact scale to MAX_EDGE. Continuing the example, 1600/2000 gives
            // 0.8, producing 1600x1200, while images already within 1600 keep ratio 1 and skip
            // scaling.
            val ratio = minOf(1f, MAX_EDGE.toFloat() / max(bitmap.width, bitmap.height))
            if (ratio < 1f) {
                val w = (bitmap.width * ratio).toInt().coerceAtLeast(1)
                val h = (bitmap.height * ratio).toInt().coerceAtLeast(1)
                val scaled = Bitmap.createScaledBitmap(bitmap, w, h, true)
                // createScaledBitmap can hand back the same instance, and recycling it then would
                // destroy the bitmap still in use.
                if (scaled !== bitmap) bitmap.recycle()
                bitmap = scaled
            }

            val out = File(requireContext().cacheDir, "pet_upload_${System.currentTimeMillis()}.jpg")
            FileOutputStream(out).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos)
            }
            bitmap.recycle()
            out
        } catch (e: Exception) {
            null
        }
    }

    private fun confirmDeletePhoto(url: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.pets_photo_delete_confirm)
            .setNegativeButton(R.string.pets_cancel, null)
            .setPositiveButton(R.string.pets_delete) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val token = ModelStore.token ?: throw IllegalStateException("no token")
                        val result = withContext(Dispatchers.IO) {
                            // The server returns the pet's remaining photo list, which replaces
                            // the local copy below.
                            ApiClient.deletePetPhoto(token, petId, url)
                        }
                        if (_binding == null) return@launch
                        photoUrls = result.photoUrls
                        adapter.submit(photoUrls)
                        updateCount()
                    } catch (e: Exception) {
                        if (_binding == null) return@launch
                        Toast.makeText(requireContext(), R.string.pets_photo_delete_fail, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view be released, and pending coroutines see null and
        // return early.
        _binding = null
    }

    companion object {
        private const val MAX_EDGE = 1600
        private const val JPEG_QUALITY = 85
        private const val MAX_UPLOAD_COUNT = 9

        /**
         * The argument keys here must match the ones read in onViewCreated, or the fragment opens
         * with an empty id and name.
         */
        fun newInstance(petId: String, petName: String): PetPhotosFragment = PetPhotosFragment().apply {
            arguments = Bundle().apply {
                putString("pet_id", petId)
                putString("pet_name", petName)
            }
        }
    }
}
