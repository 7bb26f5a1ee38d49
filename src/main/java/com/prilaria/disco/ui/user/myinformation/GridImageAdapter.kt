/*
 * Shows picked images in a grid, followed by one add tile while fewer than selectMax images are
 * picked. Image tiles load the compressed file when one exists. Their delete button removes the
 * entry from list and reports the index to the remove listener. Taps on the add tile and on image
 * tiles go to the listeners supplied by the caller.
 */
package com.prilaria.disco.ui.user.myinformation

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.entity.LocalMedia
import com.prilaria.disco.R

class GridImageAdapter(context: Context?, private val mOnAddPicClickListener: onAddPicClickListener) :
    RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    private val mInflater = LayoutInflater.from(context)
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnRemoveListener: OnRemoveListener? = null

    /**
     * A null list counts as empty, which leaves only the add tile, so list!! is never reached in
     * that case.
     */
    var list: List<LocalMedia>? = ArrayList()
        private set

    var selectMax = 9
        private set

    interface onAddPicClickListener {
        fun onAddPicClick()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View)
    }

    interface OnRemoveListener {
        fun onRemove(position: Int)
    }

    /**
     * Only swaps the reference; no notify call is made here.
     */
    fun setList(list: List<LocalMedia>?) {
        this.list = list
    }

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setOnRemoveListener(listener: OnRemoveListener) {
        mOnRemoveListener = listener
    }

    private fun size() = list?.size ?: 0

    /**
     * With 3 images and selectMax 9 the count is 4 and position 3 is the add tile; at 9 images the
     * add tile disappears.
     */
    override fun getItemCount(): Int = if (size() < selectMax) size() + 1 else size()

    override fun getItemViewType(position: Int): Int = if (position == size()) TYPE_CAMERA else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(mInflater.inflate(R.layout.grid_image_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.image.setImageResource(R.mipmap.ic_add_image)
            holder.image.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
            // INVISIBLE hides the delete icon but keeps its layout space.
            holder.delete.visibility = View.INVISIBLE
            return
        }
        val media = list!![position]
        val path = if (media.compressPath.isNullOrEmpty()) media.path else media.compressPath
        Glide.with(holder.itemView.context)
            .load(path)
            .apply(RequestOptions().centerCrop().placeholder(R.mipmap.default_loading))
            .into(holder.image)
        holder.delete.visibility = View.VISIBLE
        holder.delete.setOnClickListener {
            // Reads the position at click time, because earlier deletions shift rows after this
            // one was bound.
            val index = holder.adapterPosition
            val current = list
            if (index != RecyclerView.NO_POSITION && current != null && index < current.size) {
                // A mutable list is edited in place; otherwise list is replaced by a copy that
                // omits the index.
                if (current is MutableList) current.removeAt(index) else list = current.filterIndexed { i, _ -> i != index }
                notifyItemRemoved(index)
                // Rebinds the rows after the removed one, so their positions and the add tile are
                // up to date.
                notifyItemRangeChanged(index, itemCount)
                mOnRemoveListener?.onRemove(index)
            }
        }
        holder.image.setOnClickListener { mOnItemClickListener?.onItemClick(holder.adapterPosition, it) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fiv)
        val delete: ImageView = view.findViewById(R.id.iv_del)
    }

    companion object {
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }
}
