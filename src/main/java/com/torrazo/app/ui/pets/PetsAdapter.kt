/*
 * Shows a list of pets in a RecyclerView. Each row has the pet's name, a tag line built from
 * species, breed and color, an optional description, and, when the pet has photos, a photo count
 * with the first photo as the avatar. submit replaces the whole list at once. Each row passes taps
 * on itself, its manage-photos button and its delete button to the three callbacks given at
 * construction, along with the row's PetData.
 */
package com.torrazo.app.ui.pets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torrazo.app.R
import com.torrazo.app.api.PetData

class PetsAdapter(
    private val onPetClick: (PetData) -> Unit,
    private val onManagePhotos: (PetData) -> Unit,
    private val onDelete: (PetData) -> Unit
) : RecyclerView.Adapter<PetsAdapter.VH>() {

    /**
     * Backing list owned by the adapter; submit copies the caller's elements into it, so later
     * changes to the caller's list do not reach the adapter until the next submit.
     */
    private val items = mutableListOf<PetData>()

    fun submit(list: List<PetData>) {
        items.clear()
        items.addAll(list)
        // Redraws every row, because no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent only
        // supplies layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_pet, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.pet_avatar)
        private val name: TextView = itemView.findViewById(R.id.pet_name)
        private val tags: TextView = itemView.findViewById(R.id.pet_tags)
        private val desc: TextView = itemView.findViewById(R.id.pet_desc)
        private val photoCount: TextView = itemView.findViewById(R.id.pet_photo_count)
        private val manageBtn: View = itemView.findViewById(R.id.manage_photos_btn)
        private val deleteBtn: View = itemView.findViewById(R.id.delete_pet_btn)

        fun bind(pet: PetData) {
            val ctx = itemView.context
            // Listeners are reassigned on every bind so a recycled holder calls back with the pet
            // it now shows, not the one it held before.
            itemView.setOnClickListener { onPetClick(pet) }

            name.text = pet.name

            // Unknown species values fall back to the raw string, so "hamster" is shown as
            // "hamster". The map is rebuilt on every bind.
            val speciesZh = mapOf(
                "dog" to "🐶 狗",
                "cat" to "🐱 猫",
                "bird" to "🐦 鸟",
                "rabbit" to "🐰 兔",
                "other" to "🐾 其他"
            )[pet.species] ?: pet.species

            val tagParts = mutableListOf(speciesZh)
            pet.breed?.let { tagParts.add(it) }
            pet.color?.let { tagParts.add("🎨 $it") }
            // For species "cat", breed "Siamese" and a null color, the tag line is the cat label
            // followed by " · Siamese".
            tags.text = tagParts.joinToString(" · ")

            // Both branches set visibility, so a recycled row never keeps the previous pet's
            // description state.
            if (!pet.description.isNullOrBlank()) {
                desc.text = pet.description
                desc.visibility = View.VISIBLE
            } else {
                desc.visibility = View.GONE
            }

            if (pet.photoUrls.isNotEmpty()) {
                // The format string is given one integer argument: the number of photo URLs.
                photoCount.text = String.format(ctx.getString(R.string.pets_photos_count), pet.photoUrls.size)
                photoCount.visibility = View.VISIBLE
                // Only the first URL is loaded; the placeholder shows while loading and replaces
                // the image if the load fails.
                Glide.with(ctx)
                    .load(pet.photoUrls.first())
                    .placeholder(R.drawable.bg_pet_placeholder)
                    .error(R.drawable.bg_pet_placeholder)
                    .centerCrop()
                    .into(avatar)
            } else {
                photoCount.visibility = View.GONE
                // Cancels a load still running for a previous pet and clears the drawable, so a
                // recycled row neither keeps nor later receives that pet's photo.
                Glide.with(ctx).clear(avatar)
                avatar.setImageDrawable(null)
                avatar.setBackgroundResource(R.drawable.bg_pet_placeholder)
            }

            manageBtn.setOnClickListener { onManagePhotos(pet) }
            deleteBtn.setOnClickListener { onDelete(pet) }
        }
    }
}
