/*
 * Shows a list of photo URLs in a RecyclerView, loading each into its cell with Glide and passing
 * the URL of a tapped delete button to onDelete. The adapter keeps its own copy of the list, which
 * submit replaces wholesale; removing a photo is left to the caller, who must submit the new list.
 */
package com.torrazo.app.ui.pets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torrazo.app.R

class PetPhotosAdapter(
    private val onDelete: (String) -> Unit
) : RecyclerView.Adapter<PetPhotosAdapter.VH>() {

    private val items = mutableListOf<String>()

    /**
     * Copies the contents, so later changes to the caller's list do not show until the next
     * submit; every row is rebound.
     */
    fun submit(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_pet_photo, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val img: ImageView = itemView.findViewById(R.id.photo_img)
        private val deleteBtn: View = itemView.findViewById(R.id.delete_photo_btn)

        fun bind(url: String) {
            Glide.with(itemView.context).load(url)
                .placeholder(R.drawable.bg_pet_placeholder)
                .error(R.drawable.bg_pet_placeholder)
                .centerCrop()
                .into(img)
            // The listener is replaced on each bind, so a recycled holder reports its current URL,
            // not one from an earlier row.
            deleteBtn.setOnClickListener { onDelete(url) }
        }
    }
}
