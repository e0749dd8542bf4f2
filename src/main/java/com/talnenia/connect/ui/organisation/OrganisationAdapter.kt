/*
 * Shows a list of organisations as rows, each with a name and a logo, and reports taps back to the
 * caller. The adapter holds the list, the image loader and the click callback. onCreateViewHolder
 * gives the callback to each new ViewHolder, and onBindViewHolder passes that row's organisation
 * to the holder to draw.
 */
package com.talnenia.connect.ui.organisation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.utils.ImageHelper
import kotlinx.android.extensions.LayoutContainer

class OrganisationAdapter(
    private val organisations: List<Organisation>,
    private val imageHelper: ImageHelper,
    private val onClick: (Organisation) -> Unit
) :
    RecyclerView.Adapter<OrganisationAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row count comes from organisations.size, so position is a valid index only while the
        // list keeps the same size.
        holder.bindData(organisation = organisations[position], imageHelper = imageHelper)
    }

    override fun getItemCount(): Int = organisations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_organisation, parent, false),
            onClick
        )


    class ViewHolder(override val containerView: View, private val onClick: (Organisation) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(organisation: Organisation, imageHelper: ImageHelper) {
            containerView.findViewById<BoldTextView>(R.id.coachingName).text = organisation.name
            imageHelper.loadImage(
                containerView.findViewById<ImageView>(R.id.logo_image),
                organisation.logo
            )
            // The listener is set again on every bind, so a recycled holder reports the
            // organisation it now shows rather than the one it was first bound to.
            containerView.setOnClickListener {
                onClick.invoke(organisation)
            }

        }
    }
}
