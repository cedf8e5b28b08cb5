/*
 * Binds a list of gallery items to cells, loading each image with Glide and showing its like,
 * download and comment counts. The fragment either replaces the whole list or appends a page to
 * it. A tap on a cell looks up the item at the holder's current position, stores it in the view's
 * tag and forwards the view to the single click listener.
 */
package com.landenor.pepegallery

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class PepeGalleryListAdapter(context: Context, pepeGalleryItemList: MutableList<PepeGalleryItem>) :
    RecyclerView.Adapter<PepeGalleryListAdapter.PepeGalleryItemViewHolder>() {

    private var listener: View.OnClickListener? = null
    /**
     * Replaced on a full reload and grown on an append; setPepeGalleryItemList gives the adapter
     * its own copy.
     */
    private var pepeGalleryItemList: MutableList<PepeGalleryItem>
    /**
     * A Glide request manager tied to the construction context, reused for every bind.
     */
    private val glide: RequestManager

    init {
        this.glide = Glide.with(context)
        this.pepeGalleryItemList = pepeGalleryItemList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PepeGalleryItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_pepe_gallery_item, parent, false)
        return PepeGalleryItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PepeGalleryItemViewHolder, position: Int) {
        val pepeGalleryItem = pepeGalleryItemList[position]

        // Each bind starts a new load into the same ImageView; Glide clears the earlier request on
        // a recycled view's target.
        glide.load(Uri.parse(pepeGalleryItem.getImageUrl()))
            .into(holder.imgPepeImage)

        holder.txtLikeCount.text = pepeGalleryItem.likeCount.toString()
        holder.txtDownCount.text = pepeGalleryItem.downCount.toString()
        holder.txtCommentCount.text = pepeGalleryItem.commentCount.toString()
    }

    override fun getItemCount(): Int {
        return pepeGalleryItemList.size
    }

    /**
     * Copies the input, so later changes to the caller's list don't reach the adapter;
     * notifyDataSetChanged then redraws every cell.
     */
    fun setPepeGalleryItemList(pepeGalleryItemList: List<PepeGalleryItem>) {
        this.pepeGalleryItemList = pepeGalleryItemList.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Example: with 20 items held and a page of 20 added, the inserted range is announced as start
     * 20 with count 20.
     */
    fun appendPepeGalleryItems(pepeGalleryItemList: List<PepeGalleryItem>) {
        val startIndex = this.pepeGalleryItemList.size
        this.pepeGalleryItemList.addAll(pepeGalleryItemList)
        notifyItemRangeInserted(startIndex, pepeGalleryItemList.size)
    }

    fun setPepeGalleryItemClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }


    inner class PepeGalleryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val imgPepeImage: ImageView
        val txtLikeCount: TextView
        val txtDownCount: TextView
        val txtCommentCount: TextView

        init {
            // The whole cell is clickable, and the holder itself handles the click.
            itemView.setOnClickListener(this)
            imgPepeImage = itemView.findViewById<ImageView>(R.id.img_pepe_image)
            txtLikeCount = itemView.findViewById<TextView>(R.id.txt_like_count)
            txtDownCount = itemView.findViewById<TextView>(R.id.txt_down_count)
            txtCommentCount = itemView.findViewById<TextView>(R.id.txt_comment_count)
        }

        override fun onClick(v: View) {
            // NO_POSITION occurs when the item was removed or the data changed before the next
            // layout; such clicks are ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }

            val pepeGalleryItem = pepeGalleryItemList[adapterPosition]

            // The tag is how the fragment's listener receives the clicked item.
            v.tag = pepeGalleryItem
            listener?.onClick(v)
        }
    }
}
