/*
 * Shows the signed-in user's pet list and lets them open, delete or create pets, including an
 * AI-assisted create that fills the form from a picked photo. Every network call runs on the view
 * lifecycle's coroutine scope, moves to Dispatchers.IO, and then checks _binding before it touches
 * any views. The create dialog shares state with the fragment. dialogLostViews and
 * pendingLostState connect the dialog to the map-picker result callback, and the dialog's dismiss
 * listener clears both. A successful create or delete calls loadPets again, so the list is
 * refetched from the server instead of being patched locally.
 */
package com.torrazo.app.ui.pets

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.PetData
import com.torrazo.app.api.PetImageRecommend
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentPetsBinding
import com.torrazo.app.ota.DiagLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PetsFragment : Fragment() {

    private var _binding: FragmentPetsBinding? = null
    /**
     * Throws if read while _binding is null, which is before onCreateView, after onDestroyView, or
     * after a failed inflate.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in initUi before loadPets runs, and loadPets is the only place that submits data to
     * it.
     */
    private lateinit var adapter: PetsAdapter
    private var dialogLostViews: DialogLostViews? = null
    /** The open create dialog, dismissed with the view. */
    private var createDialog: Dialog? = null
    /**
     * Set by the map-picker result and cleared by the clear button, by opening a new create
     * dialog, and by dismissing one; the create click reads it.
     */
    private var pendingLostState: LostAddressState? = null
    /**
     * Overwritten with the latest server list on each successful fetch in loadPets.
     */
    private var pets: List<PetData> = emptyList()

    companion object {
        fun newInstance() = PetsFragment()
        // Target long edge in pixels for the image sent for analysis; decoding subsamples only
        // while the edge is above twice this value.
        private const val MAX_EDGE = 1600
        private const val JPEG_QUALITY = 85
    }

    /**
     * Registered as a field initializer so it exists before the fragment starts. A null uri means
     * the user cancelled, and then nothing happens.
     */
    private val photoPicker = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> uri?.let { aiCreateFlow(it) } }

    // Receives the location picked in MapPickerActivity for the open create dialog.
    private val mapPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // The NaN defaults mark a missing extra. A result without both coordinates is ignored
            // and leaves the previous selection in place.
            val data = result.data
            val lat = data?.getDoubleExtra(MapPickerActivity.EXTRA_LAT, Double.NaN)
            val lng = data?.getDoubleExtra(MapPickerActivity.EXTRA_LNG, Double.NaN)
            val addr = data?.getStringExtra(MapPickerActivity.EXTRA_ADDRESS).orEmpty()
            if (lat != null && lng != null && !lat.isNaN() && !lng.isNaN()) {
                pendingLostState = LostAddressState(addr, lat, lng)
                updateLostRow()
            }
        }
    }

    /**
     * Redraws the lost-address row from pendingLostState. It returns early when no create dialog
     * is open, so a map result that arrives after the dialog is gone changes only the state.
     */
    private fun updateLostRow() {
        val cur = pendingLostState
        val views = dialogLostViews ?: return
        if (cur == null) {
            views.label.text = getString(R.string.pets_lost_pick_map)
            views.value.text = getString(R.string.pets_lost_pick_hint)
            views.clear.visibility = View.GONE
        } else {
            // An address is shown with the coordinates on the next line, for example "Park
            // Rd\n(31.2, 121.5)"; without an address only the coordinates appear.
            val text = if (cur.address.isNotBlank()) {
                "${cur.address}\n(${cur.lat}, ${cur.lng})"
            } else "(${cur.lat}, ${cur.lng})"
            views.label.text = getString(R.string.pets_lost_selected, "已选择")
            views.value.text = text
            views.clear.visibility = View.VISIBLE
        }
    }

    /**
     * On an inflate failure, _binding stays null and a plain error TextView becomes the view.
     * initUi then throws on binding, and onViewCreated catches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return try {
            _binding = FragmentPetsBinding.inflate(inflater, container, false)
            binding.root
        } catch (e: Throwable) {
            DiagLogger.logError("PetsInflate", e)
            TextView(requireContext()).apply {
                text = "宠物档案加载失败"
                setTextColor(0xFFF2F4F5.toInt())
                textSize = 14f
                setPadding(24, 60, 24, 24)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            initUi()
        } catch (e: Throwable) {
            DiagLogger.logError("PetsInit", e)
            // runCatching keeps a failure in the toast itself from escaping onViewCreated.
            runCatching { Toast.makeText(requireContext(), "宠物档案初始化失败: ${e.message}", Toast.LENGTH_LONG).show() }
        }
    }

    private fun initUi() {
        binding.backBtn.setOnClickListener { goBack() }
        // A null recommendation opens an empty form.
        binding.addPetBtn.setOnClickListener { showCreateDialog(null) }
        binding.aiCreateBtn.setOnClickListener {
            photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        adapter = PetsAdapter(
            { openDetail(it) },
            { openPhotos(it) },
            { confirmDelete(it) }
        )
        binding.petList.layoutManager = LinearLayoutManager(requireContext())
        binding.petList.adapter = adapter

        // The token check runs after the list is wired up. Without a token the user is told to log
        // in, the fragment pops itself, and nothing is fetched.
        if (ModelStore.token == null) {
            Toast.makeText(requireContext(), R.string.pets_need_login, Toast.LENGTH_LONG).show()
            goBack()
            return
        }
        loadPets()
    }

    private fun goBack() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Shows the loading bar, fetches on IO, and then either shows the empty view or hands the list
     * to the adapter. A failure hides the loader, shows the empty view and toasts.
     */
    fun loadPets() {
        binding.loadingBar.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val token = ModelStore.token ?: throw IllegalStateException("no token")
                val resp = withContext(Dispatchers.IO) { ApiClient.fetchPets(token) }
                // Leaving the view cancels viewLifecycleOwner's scope. The null check stops a
                // result that arrives late from touching views that no longer exist.
                if (_binding == null) return@launch
                pets = resp
                binding.loadingBar.visibility = View.GONE
                if (resp.isEmpty()) {
                    binding.emptyView.visibility = View.VISIBLE
                    binding.petList.visibility = View.GONE
                } else {
                    binding.emptyView.visibility = View.GONE
                    binding.petList.visibility = View.VISIBLE
                    adapter.submit(resp)
                }
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.loadingBar.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
                Toast.makeText(requireContext(), R.string.pets_load_fail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun aiCreateFlow(uri: Uri) {
        binding.loadingBar.visibility = View.VISIBLE
        // Disabling the button blocks a second pick while an analysis is running. Both the success
        // path and the failure path enable it again.
        binding.aiCreateBtn.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val token = ModelStore.token ?: throw IllegalStateException("no token")
                // Decoding and writing the JPEG are done off the main thread. A null file means
                // the image could not be read and ends in the failure toast.
                val file = withContext(Dispatchers.IO) { compressToCache(uri) }
                    ?: throw IllegalStateException("图片读取失败")
                // The compressed copy serves this analysis only, so it goes whatever its outcome.
                val rec = withContext(Dispatchers.IO) { try { ApiClient.analyzePetImage(token, file) } finally { file.delete() } }
                if (_binding == null) return@launch
                binding.loadingBar.visibility = View.GONE
                binding.aiCreateBtn.isEnabled = true
                // The recommendation prefills the same dialog that manual creation uses.
                showCreateDialog(rec)
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.loadingBar.visibility = View.GONE
                binding.aiCreateBtn.isEnabled = true
                Toast.makeText(requireContext(), "识别失败: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds to choose a power-of-two sample size,
     * and the second decodes the subsampled bitmap, which is then scaled so its long edge is at
     * most MAX_EDGE and saved as a cache JPEG.
     */
    private fun compressToCache(uri: Uri): File? {
        return try {
            val resolver = requireContext().contentResolver
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
            var sample = 1
            val longEdge = maxOf(opts.outWidth, opts.outHeight)
            // For a 6000x4000 photo, 6000 > 3200 doubles sample to 2, and 3000 is not above 3200,
            // so the loop stops there and the photo decodes at about 3000x2000.
            while (longEdge / sample > MAX_EDGE * 2) sample *= 2
            val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample }
            val bmp = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOpts) } ?: return null
            // Continuing that example, scale is 1600/3000 ≈ 0.533, which gives about 1600x1066.
            // Images whose long edge is already 1600 or less are kept at their decoded size.
            val scale = MAX_EDGE.toFloat() / maxOf(bmp.width, bmp.height).toFloat()
            val final = if (scale < 1f) {
                val sw = (bmp.width * scale).toInt().coerceAtLeast(1)
                val sh = (bmp.height * scale).toInt().coerceAtLeast(1)
                // createScaledBitmap can return its input, so the source is recycled only when a
                // new bitmap was produced.
                Bitmap.createScaledBitmap(bmp, sw, sh, true).also { if (it != bmp) bmp.recycle() }
            } else bmp
            // The timestamp makes each compressed copy's name unique.
            val out = File(requireContext().cacheDir, "pet_ai_${System.currentTimeMillis()}.jpg")
            out.outputStream().use { final.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            final.recycle()
            out
        } catch (e: Exception) {
            null
        }
    }

    private fun showCreateDialog(rec: PetImageRecommend?) {
        val dlg = Dialog(requireContext())
        dlg.setContentView(R.layout.dialog_pet_create)
        dlg.window?.setBackgroundDrawableResource(R.drawable.bg_card)
        val nameInput = dlg.findViewById<TextInputEditText>(R.id.pet_name_input)
        val species = dlg.findViewById<Spinner>(R.id.create_species)
        val gender = dlg.findViewById<Spinner>(R.id.create_gender)
        val breed = dlg.findViewById<TextInputEditText>(R.id.create_breed)
        val color = dlg.findViewById<TextInputEditText>(R.id.create_color)
        val weight = dlg.findViewById<TextInputEditText>(R.id.create_weight)
        val personality = dlg.findViewById<TextInputEditText>(R.id.create_personality)
        val description = dlg.findViewById<TextInputEditText>(R.id.create_description)
        val status = dlg.findViewById<TextView>(R.id.create_status)
        val cancel = dlg.findViewById<MaterialButton>(R.id.cancel_btn)
        val create = dlg.findViewById<MaterialButton>(R.id.create_btn)
        // Lost-address row: starts empty and lets the user pick a location on the map.
        val lostRow  = dlg.findViewById<View>(R.id.lost_address_row)
        val lostLabel: TextView = dlg.findViewById(R.id.lost_address_label)
        val lostValue: TextView = dlg.findViewById(R.id.lost_address_value)
        val lostClear: TextView = dlg.findViewById(R.id.lost_address_clear)
        // Keeping the row's views on the fragment lets the map-picker callback update this dialog.
        dialogLostViews = DialogLostViews(lostLabel, lostValue, lostClear)
        // Each dialog starts with no location, even if an earlier dialog picked one.
        pendingLostState = null
        updateLostRow()

        lostRow.setOnClickListener {
            mapPickerLauncher.launch(Intent(requireContext(), MapPickerActivity::class.java))
        }
        dialogLostViews?.clear?.setOnClickListener { pendingLostState = null; updateLostRow() }

        // Species spinner
        val speciesLabels = listOf(
            getString(R.string.pets_species_dog),
            getString(R.string.pets_species_cat),
            getString(R.string.pets_species_bird),
            getString(R.string.pets_species_rabbit),
            getString(R.string.pets_species_other)
        )
        species.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, speciesLabels)
        // The indices must follow the order of speciesLabels and match the reverse mapping in the
        // create click. Unknown or null species fall back to dog at index 0.
        species.setSelection(when (rec?.species) {
            "cat" -> 1; "bird" -> 2; "rabbit" -> 3; "other" -> 4; else -> 0
        })

        // Gender spinner
        val genderLabels = listOf(
            getString(R.string.pets_gender_unknown),
            getString(R.string.pets_gender_male),
            getString(R.string.pets_gender_female),
            getString(R.string.pets_gender_neutered)
        )
        gender.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, genderLabels)
        // The gender indices follow genderLabels in the same way; anything unrecognised selects
        // unknown.
        gender.setSelection(when (rec?.gender) {
            "male" -> 1; "female" -> 2; "neutered" -> 3; else -> 0
        })

        if (rec != null) {
            nameInput.setText(rec.name ?: "")
            breed.setText(rec.breed ?: "")
            color.setText(rec.color ?: "")
            // Whole-number weights are shown without a decimal part.
            val w = rec.weightKg?.let { if (it == it.toLong().toDouble()) it.toLong().toString() else it.toString() }
            weight.setText(w ?: "")
            personality.setText(rec.personality ?: "")
            description.setText(rec.description ?: "")
            // A non-blank analysis warning is shown in the status line in the warning colour
            // before the user submits.
            if (!rec.warning.isNullOrBlank()) {
                status.text = rec.warning
                status.setTextColor(requireContext().getColor(R.color.warning))
                status.visibility = View.VISIBLE
            }
        }

        cancel.setOnClickListener { dlg.dismiss() }
        create.setOnClickListener {
            // The name is the only required field, and an empty name stops submission with a
            // status message.
            val name = nameInput.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) {
                status.text = getString(R.string.pets_name_required)
                status.setTextColor(requireContext().getColor(R.color.danger))
                status.visibility = View.VISIBLE
                return@setOnClickListener
            }
            status.visibility = View.GONE
            // Disabling the button prevents duplicate creates while the request is in flight.
            create.isEnabled = false
            create.text = getString(R.string.pets_photos_uploading)

            val speciesKey = when (species.selectedItemPosition) {
                1 -> "cat"; 2 -> "bird"; 3 -> "rabbit"; 4 -> "other"; else -> "dog"
            }
            val genderKey = when (gender.selectedItemPosition) {
                1 -> "male"; 2 -> "female"; 3 -> "neutered"; else -> "unknown"
            }
            // Blank optional text fields are sent as null rather than empty strings.
            val breedValue = breed.text?.toString()?.trim()?.ifEmpty { null }
            val colorValue = color.text?.toString()?.trim()?.ifEmpty { null }
            val descValue = description.text?.toString()?.trim()?.ifEmpty { null }
            // Weight text that does not parse as a number is sent as null, with no error shown.
            val weightKg = weight.text?.toString()?.trim()?.toDoubleOrNull()
            val personalityValue = personality.text?.toString()?.trim()?.ifEmpty { null }

            // The location is captured at click time, so clearing or repicking while the request
            // runs does not change what is sent.
            val lost = pendingLostState

            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val token = ModelStore.token ?: throw IllegalStateException("no token")
                    withContext(Dispatchers.IO) {
                        // Without a picked location, the address, lat and lng are all null; a
                        // blank picked address is also sent as null.
                        ApiClient.createPet(token, name, speciesKey, breedValue, colorValue, descValue, genderKey, weightKg, personalityValue, lost?.address?.ifBlank { null }, lost?.lat, lost?.lng)
                    }
                    if (_binding == null) return@launch
                    // Dismissing runs the dismiss listener, which resets the lost-address state
                    // before the list reloads.
                    dlg.dismiss()
                    Toast.makeText(requireContext(), R.string.pets_create_ok, Toast.LENGTH_SHORT).show()
                    loadPets()
                } catch (e: Exception) {
                    if (_binding == null) return@launch
                    // On failure the button is restored so the user can retry, and the error
                    // message is shown in the status line.
                    create.isEnabled = true
                    create.text = getString(R.string.pets_create_btn)
                    status.text = e.message ?: getString(R.string.pets_load_fail)
                    status.setTextColor(requireContext().getColor(R.color.danger))
                    status.visibility = View.VISIBLE
                }
            }
        }
        dlg.show()
        // Tracked so that onDestroyView can close it.
        createDialog = dlg
        // Clears every link between the fragment and the dialog, whether the dialog closes through
        // cancel, success, back, or view teardown.
        dlg.setOnDismissListener {
            dialogLostViews = null
            pendingLostState = null
            createDialog = null
        }
    }

    /**
     * add keeps this fragment under the detail screen, and the back stack entry returns to it.
     */
    private fun openDetail(pet: PetData) {
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter, R.anim.fragment_exit)
            .add(R.id.fragment_container, PetDetailFragment.newInstance(pet.id, pet.name))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Opens the photo screen the same way, passing the pet's id and name.
     */
    private fun openPhotos(pet: PetData) {
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter, R.anim.fragment_exit)
            .add(R.id.fragment_container, PetPhotosFragment.newInstance(pet.id, pet.name))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Only the positive button deletes. A successful delete reloads the list, and a failure just
     * toasts.
     */
    private fun confirmDelete(pet: PetData) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.pets_delete))
            .setMessage(getString(R.string.pets_delete_confirm, pet.name))
            .setNegativeButton(R.string.pets_cancel, null)
            .setPositiveButton(R.string.pets_delete) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val token = ModelStore.token ?: throw IllegalStateException("no token")
                        withContext(Dispatchers.IO) { ApiClient.deletePet(token, pet.id) }
                        if (_binding == null) return@launch
                        Toast.makeText(requireContext(), R.string.pets_delete_ok, Toast.LENGTH_SHORT).show()
                        loadPets()
                    } catch (e: Exception) {
                        if (_binding == null) return@launch
                        Toast.makeText(requireContext(), R.string.pets_delete_fail, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The create dialog would outlive the view and leak its window.
        createDialog?.dismiss()
        _binding = null
    }

    /** View references of the lost-address row in the open create dialog. */
    private class DialogLostViews(val label: TextView, val value: TextView, val clear: TextView)

    /** Lost address picked on the map for the pet being created. */
    private data class LostAddressState(val address: String, val lat: Double, val lng: Double)
}
