/*
 * Shows a list of Doubt items in a RecyclerView using the item_doubt_personal row, which has no
 * asker name or picture. Each holder receives the click callback when it is created. On bind, the
 * holder fills the image, title, description and subject. It wires the bookmark icon to send a
 * bookmark request through the view model, and wires the row to call onClick with its doubt.
 */
package com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.czone.connect.R
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.utils.ImageHelper

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_doubt_personal.view.*

class PersonalDoubtsAdapter(
        private val doubtsList: List<Doubt>,
        private val doubtsViewModel: DoubtsViewModel,
        private val imageHelper: ImageHelper,
        private val onClick: (Doubt) -> Unit) : RecyclerView.Adapter<PersonalDoubtsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(doubtsList[position], doubtsViewModel, imageHelper)
    }

    override fun getItemCount(): Int {
        return doubtsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_doubt_personal, parent, false)
        return ViewHolder(inflatedView, onClick)
    }

    class ViewHolder(override val containerView: View, val onClick: (Doubt) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(doubt: Doubt, doubtsViewModel: DoubtsViewModel, imageHelper: ImageHelper) {
            // An image string of length two or less is treated as absent: "ab" hides the view and
            // "abc" loads it. Setting GONE here keeps a recycled row from showing a stale image.
            if (doubt.image != null && doubt.image.length > 2) {
                imageHelper.loadDoubtImage(containerView.doubt_image, doubt.image)
                containerView.doubt_image.visibility = View.VISIBLE
            } else
                containerView.doubt_image.visibility = View.GONE

            containerView.doubt_title.text = doubt.title
            containerView.doubt_desc.text = doubt.description
            containerView.doubt_subject.text = doubt.subject
            // A recycled row drops the bookmark icon of the doubt it showed before.
            containerView.markBookmark.setImageDrawable(null)
            // Sends bookmarkId, category "doubt" and the title as comments. The icon turns
            // bookmarked right after the call, not after any reply, and the closure captures the
            // doubt bound at this moment.
            containerView.markBookmark.setOnClickListener {
                val map = HashMap<String, Any?>()
                map["bookmarkId"] = doubt.id
                map["category"] = "doubt"
                map["comments"] = doubt.title
                doubtsViewModel.storeBookMarkOnServer(map)
                containerView.markBookmark.setImageResource(R.drawable.ic_bookmarked)
            }
            // Reset on every bind so the tap passes the doubt the row currently shows.
            containerView.setOnClickListener {
                onClick(doubt)

            }
        }
    }
}
