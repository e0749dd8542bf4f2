/*
 * Shows a list of Doubt items in a RecyclerView. onCreateViewHolder inflates item_doubt and gives
 * each holder the click callback. onBindViewHolder passes the doubt at that position, along with
 * the shared view model and image helper, to bindData. bindData fills the row's image, text and
 * asker fields and wires two taps: the bookmark icon sends a bookmark request through the view
 * model, and the whole row calls onClick with its doubt.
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
import kotlinx.android.synthetic.main.item_doubt.view.*

class DoubtsAdapter(
        private val doubtsList: List<Doubt>,
        private val doubtViewModel: DoubtsViewModel,
        private val imageHelper: ImageHelper,
        private val onClick: (Doubt) -> Unit) : RecyclerView.Adapter<DoubtsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(doubtsList[position], doubtViewModel, imageHelper)
    }

    override fun getItemCount(): Int {
        return doubtsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_doubt, parent, false)
        return ViewHolder(inflatedView, onClick)
    }

    class ViewHolder(override val containerView: View, val onClick: (Doubt) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(doubt: Doubt, doubtViewModel: DoubtsViewModel, imageHelper: ImageHelper) {
            // An image string of two characters or fewer counts as no image, so "ab" hides the
            // view while "abc" loads it. The else branch must set GONE, or a recycled row would
            // keep the previous doubt's image visible.
            if (doubt.image != null && doubt.image.length > 2) {
                imageHelper.loadDoubtImage(containerView.doubt_image, doubt.image)
                containerView.doubt_image.visibility = View.VISIBLE
            } else
                containerView.doubt_image.visibility = View.GONE
            containerView.doubt_title.text = doubt.title
            containerView.doubt_desc.text = doubt.description
            containerView.userName.text = doubt.askedBy.name
            containerView.doubt_subject.text = doubt.subject
            // No avatar shows the placeholder, not the previous asker's picture.
            imageHelper.loadProfileImage(containerView.userImage, doubt.askedBy.avatar)
            // A recycled row drops the bookmark icon of the doubt it showed before.
            containerView.markBookmark.setImageDrawable(null)
            // The listener is set again on each bind so that its closure holds the doubt this row
            // now shows. The icon switches to bookmarked as soon as the request is handed to the
            // view model, without waiting for a server reply.
            containerView.markBookmark.setOnClickListener {
                val map = HashMap<String, Any?>()
                map["bookmarkId"] = doubt.id
                map["category"] = "doubt"
                map["comments"] = doubt.title
                doubtViewModel.storeBookMarkOnServer(map)
                containerView.markBookmark.setImageResource(R.drawable.ic_bookmarked)
            }
            // Reset on each bind so a recycled row reports its current doubt, not an earlier one.
            containerView.setOnClickListener {
                onClick(doubt)

            }
        }


    }
}
