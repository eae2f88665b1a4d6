/*
 * Shows one pet's details and lets the user edit them, then save them to the server. onViewCreated
 * reads the id and name from the arguments and wires the buttons, then loadPet fetches the pet on
 * the IO dispatcher and passes it to show. show stores the result in pet and rebuilds the header,
 * avatar and four field sections through fillSection. The edit dialog is filled from that stored
 * pet and builds a PetUpdate from the inputs. A successful save feeds the server's reply back into
 * show, so the page always reflects the last server copy.
 */
package com.torrazo.app.ui.pets

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.PetData
import com.torrazo.app.api.PetUpdate
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.DialogPetEditBinding
import com.torrazo.app.databinding.FragmentPetDetailBinding
import com.torrazo.app.ui.video.VideoTrainingWizardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 宠物详情：基本 / 健康 / 生活 / 联系四组信息，编辑、管理照片、上传视频训练。
 */
class PetDetailFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so null means the view is gone.
     */
    private var _binding: FragmentPetDetailBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; coroutines check _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Both come from the arguments written by newInstance; a missing argument becomes an empty
     * string, and loadPet still requests it.
     */
    private var petId: String = ""
    private var petName: String = ""
    /**
     * Null until loadPet succeeds, and read by the edit button.
     */
    private var pet: PetData? = null

    companion object {
        /** 下拉框顺序与 PetsFragment 的创建对话框一致 */
        private val SPECIES = listOf("dog", "cat", "bird", "rabbit", "other")
        /**
         * A spinner position indexes this list directly, so the list order also sets the order of
         * the dialog's labels and the value saved.
         */
        private val GENDERS = listOf("unknown", "male", "female", "neutered")

        /**
         * The keys written here must match the ones read back in onViewCreated.
         */
        fun newInstance(petId: String, petName: String): PetDetailFragment = PetDetailFragment().apply {
            arguments = Bundle().apply {
                putString("pet_id", petId)
                putString("pet_name", petName)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPetDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        petId = arguments?.getString("pet_id") ?: ""
        petName = arguments?.getString("pet_name") ?: ""
        // Shows the name passed in until the fetch completes; show then replaces it with the
        // server's name.
        binding.petNameTitle.text = petName

        binding.backBtn.setOnClickListener { parentFragmentManager.popBackStack() }
        // Clicks before the pet has loaded, or after a failed load, do nothing.
        binding.editBtn.setOnClickListener { pet?.let { showEditDialog(it) } }
        binding.managePhotosBtn.setOnClickListener {
            // replace: this page is rebuilt on return, so the photo count is reloaded
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter, R.anim.fragment_exit)
                .replace(R.id.fragment_container, PetPhotosFragment.newInstance(petId, petName))
                .addToBackStack(null)
                .commit()
        }
        binding.uploadVideoRow.setOnClickListener {
            // Passes petName, which holds the server's name once show has run.
            VideoTrainingWizardActivity.start(requireContext(), petId, petName)
        }

        loadPet()
    }

    private fun loadPet() {
        // Failures, including a missing token, go to the catch block. Each path checks _binding
        // after the suspension because the view may have been destroyed while the request ran.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val token = ModelStore.token ?: throw IllegalStateException("no token")
                val p = withContext(Dispatchers.IO) { ApiClient.fetchPet(token, petId) }
                if (_binding == null) return@launch
                show(p)
            } catch (e: Exception) {
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), R.string.pets_load_fail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun show(p: PetData) {
        // Kept so the edit button can prefill the dialog from the latest server copy.
        pet = p
        petName = p.name
        binding.petNameTitle.text = p.name
        binding.photoCount.text = String.format(getString(R.string.pets_photos_count), p.photoUrls.size)
        if (p.photoUrls.isNotEmpty()) {
            // Only the first photo URL is used; the placeholder shows while loading and on error.
            Glide.with(this)
                .load(p.photoUrls.first())
                .placeholder(R.drawable.bg_pet_placeholder)
                .error(R.drawable.bg_pet_placeholder)
                .circleCrop()
                .into(binding.petAvatar)
        } else {
            binding.petAvatar.setImageResource(R.drawable.bg_pet_placeholder)
        }
        // Only null is replaced with the placeholder; unlike fillSection, a blank description is
        // shown as it is.
        binding.descText.text = p.description ?: getString(R.string.pets_detail_empty)

        // Whole numbers drop the decimal part: 5.0 becomes "5 kg", while 5.25 stays "5.25 kg". A
        // null weight stays null and shows the placeholder.
        val weight = p.weightKg?.let { w ->
            (if (w == w.toLong().toDouble()) w.toLong().toString() else w.toString()) + " kg"
        }
        fillSection(binding.baseContainer, listOf(
            R.string.pets_field_species to speciesLabel(p.species),
            R.string.pets_field_gender to genderLabel(p.gender),
            R.string.pets_field_breed to p.breed,
            R.string.pets_field_color to p.color,
            R.string.pets_field_weight to weight,
            R.string.pets_field_chip to p.chipId,
        ))
        fillSection(binding.healthContainer, listOf(
            R.string.pets_field_vaccine to p.vaccineDue,
            R.string.pets_field_deworm to p.dewormDue,
            R.string.pets_field_allergies to p.allergies,
        ))
        fillSection(binding.lifeContainer, listOf(
            R.string.pets_field_birth to p.birthDate,
            R.string.pets_field_home to p.homeDate,
            R.string.pets_field_personality to p.personality,
            R.string.pets_field_food to p.foodBrand,
        ))
        // The address comes first; otherwise both coordinates form "(lat, lng)". If only one
        // coordinate is set, the result is null and the placeholder is shown.
        val lost = p.lostAddress ?: if (p.lostLat != null && p.lostLng != null) "(${p.lostLat}, ${p.lostLng})" else null
        fillSection(binding.contactContainer, listOf(
            R.string.pets_field_guardian to p.guardianContact,
            R.string.pets_field_lost_address to lost,
        ))
    }

    /** 每个字段一行：名称 + 值（未填写显示占位） */
    private fun fillSection(container: LinearLayout, rows: List<Pair<Int, String?>>) {
        // show runs again after each save, so old rows are cleared first to avoid duplicates.
        container.removeAllViews()
        val ctx = requireContext()
        val empty = getString(R.string.pets_detail_empty)
        for ((label, value) in rows) {
            val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
            // A zero width with weights 1 and 2 gives the label one third of the row and the value
            // two thirds.
            row.addView(TextView(ctx).apply { text = getString(label) },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // Null, empty or whitespace-only values all show the same placeholder.
            row.addView(TextView(ctx).apply { text = value?.ifBlank { null } ?: empty },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f))
            container.addView(row)
        }
    }

    /**
     * A species code that is not in the list is shown raw.
     */
    private fun speciesLabel(species: String): String = when (species) {
        "dog" -> getString(R.string.pets_species_dog)
        "cat" -> getString(R.string.pets_species_cat)
        "bird" -> getString(R.string.pets_species_bird)
        "rabbit" -> getString(R.string.pets_species_rabbit)
        "other" -> getString(R.string.pets_species_other)
        else -> species
    }

    /**
     * Null stays null so fillSection shows the placeholder; an unlisted value is shown raw.
     */
    private fun genderLabel(gender: String?): String? = when (gender) {
        null -> null
        "male" -> getString(R.string.pets_gender_male)
        "female" -> getString(R.string.pets_gender_female)
        "neutered" -> getString(R.string.pets_gender_neutered)
        "unknown" -> getString(R.string.pets_gender_unknown)
        else -> gender
    }

    /**
     * A new dialog and binding are made on each call, prefilled from the pet passed in rather than
     * from the current inputs.
     */
    private fun showEditDialog(p: PetData) {
        val dlg = Dialog(requireContext())
        val eb = DialogPetEditBinding.inflate(layoutInflater)
        dlg.setContentView(eb.root)
        dlg.window?.setBackgroundDrawableResource(R.drawable.bg_card)

        eb.petEditSpecies.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            SPECIES.map { speciesLabel(it) })
        // An unlisted species gives indexOf -1, which is raised to 0, so the spinner shows the
        // first entry.
        eb.petEditSpecies.setSelection(SPECIES.indexOf(p.species).coerceAtLeast(0))
        eb.petEditGender.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            GENDERS.map { genderLabel(it) })
        // A null gender is treated as "unknown"; an unlisted value also falls to position 0.
        eb.petEditGender.setSelection(GENDERS.indexOf(p.gender ?: "unknown").coerceAtLeast(0))

        eb.petEditName.setText(p.name)
        eb.petEditBreed.setText(p.breed.orEmpty())
        eb.petEditColor.setText(p.color.orEmpty())
        // Uses the same whole-number formatting as show, without the unit.
        eb.petEditWeight.setText(p.weightKg?.let { if (it == it.toLong().toDouble()) it.toLong().toString() else it.toString() }.orEmpty())
        eb.petEditBirth.setText(p.birthDate.orEmpty())
        eb.petEditHome.setText(p.homeDate.orEmpty())
        eb.petEditChip.setText(p.chipId.orEmpty())
        eb.petEditVaccine.setText(p.vaccineDue.orEmpty())
        eb.petEditDeworm.setText(p.dewormDue.orEmpty())
        eb.petEditAllergies.setText(p.allergies.orEmpty())
        eb.petEditPersonality.setText(p.personality.orEmpty())
        eb.petEditFood.setText(p.foodBrand.orEmpty())
        eb.petEditGuardian.setText(p.guardianContact.orEmpty())
        eb.petEditDesc.setText(p.description.orEmpty())
        eb.editStatus.visibility = View.GONE

        eb.cancelBtn.setOnClickListener { dlg.dismiss() }
        eb.saveBtn.setOnClickListener {
            val name = eb.petEditName.text?.toString()?.trim().orEmpty()
            // The trimmed name must not be empty; the status line turns into an error and the
            // request is not sent.
            if (name.isEmpty()) {
                eb.editStatus.text = getString(R.string.pets_name_required)
                eb.editStatus.setTextColor(requireContext().getColor(R.color.danger))
                eb.editStatus.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // Trims each input and turns an empty result into null, so cleared fields are sent as
            // null.
            fun text(v: com.google.android.material.textfield.TextInputEditText) =
                v.text?.toString()?.trim()?.ifEmpty { null }
            // getOrElse covers a position outside the list, such as -1 when nothing is selected.
            // Weight text that does not parse becomes null.
            val update = PetUpdate(
                name = name,
                species = SPECIES.getOrElse(eb.petEditSpecies.selectedItemPosition) { "dog" },
                breed = text(eb.petEditBreed),
                color = text(eb.petEditColor),
                description = text(eb.petEditDesc),
                gender = GENDERS.getOrElse(eb.petEditGender.selectedItemPosition) { "unknown" },
                birthDate = text(eb.petEditBirth),
                homeDate = text(eb.petEditHome),
                weightKg = text(eb.petEditWeight)?.toDoubleOrNull(),
                chipId = text(eb.petEditChip),
                vaccineDue = text(eb.petEditVaccine),
                dewormDue = text(eb.petEditDeworm),
                allergies = text(eb.petEditAllergies),
                personality = text(eb.petEditPersonality),
                foodBrand = text(eb.petEditFood),
                guardianContact = text(eb.petEditGuardian),
            )
            // Blocks a second submit while the request runs; only the failure path turns the
            // button back on.
            eb.saveBtn.isEnabled = false
            eb.editStatus.text = getString(R.string.pets_detail_saving)
            eb.editStatus.visibility = View.VISIBLE
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val token = ModelStore.token ?: throw IllegalStateException("no token")
                    val saved = withContext(Dispatchers.IO) { ApiClient.updatePet(token, petId, update) }
                    if (_binding == null) return@launch
                    dlg.dismiss()
                    Toast.makeText(requireContext(), R.string.pets_detail_saved, Toast.LENGTH_SHORT).show()
                    // Re-renders from the server's reply, which also updates pet for the next
                    // edit.
                    show(saved)
                } catch (e: Exception) {
                    if (_binding == null) return@launch
                    eb.saveBtn.isEnabled = true
                    // The failure text is followed by the exception message, and the dialog stays
                    // open for another try.
                    eb.editStatus.text = getString(R.string.pets_detail_save_fail) + "：${e.message}"
                    eb.editStatus.setTextColor(requireContext().getColor(R.color.danger))
                }
            }
        }
        dlg.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here is what the coroutines' _binding checks rely on.
        _binding = null
    }
}
