/*
 * Shows dataset images in a RecyclerView, each with a thumbnail loaded by Glide and a badge saying
 * whether the image has an annotation. Taps are passed to the onClick callback. The list starts as
 * the one given to the constructor and can be swapped as a whole with submit.
 */
package com.torrazo.app.ui.dataset

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torrazo.app.R
import com.torrazo.app.data.training.entity.DatasetImageEntity
import com.torrazo.app.databinding.ItemDatasetImageBinding

class ImageGridAdapter(
    private val original: List<DatasetImageEntity>,
    private val onClick: (DatasetImageEntity) -> Unit
) : RecyclerView.Adapter<ImageGridAdapter.VH>() {

    /**
     * Starts as the constructor list; submit replaces only this reference and leaves original
     * untouched.
     */
    private var items: List<DatasetImageEntity> = original

    fun submit(list: List<DatasetImageEntity>) {
        items = list
        // Every row is rebound because the new list may differ in size and order.
        notifyDataSetChanged()
    }

    class VH(val binding: ItemDatasetImageBinding) : RecyclerView.ViewHolder(binding.root) {
        val thumb: ImageView = binding.thumb
        val badge: TextView = binding.statusBadge
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemDatasetImageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VH(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val img = items[position]

        // Glide shows the placeholder until the image URL loads, and centerCrop fills the cell.
        Glide.with(holder.thumb.context)
            .load(img.imageUrl)
            .placeholder(R.drawable.bg_pet_placeholder)
            .centerCrop()
            .into(holder.thumb)

        // Both the text and the background follow hasAnnotation, so a recycled holder never keeps
        // the badge of the previous image.
        holder.badge.text = if (img.hasAnnotation) "已标注" else "未标注"
        holder.badge.setBackgroundResource(
            if (img.hasAnnotation) R.drawable.bg_badge else R.drawable.bg_time_tag
        )

        // Set on each bind, so the listener captures the image now at this position rather than
        // one from an earlier bind.
        holder.itemView.setOnClickListener { onClick(img) }
    }
}
