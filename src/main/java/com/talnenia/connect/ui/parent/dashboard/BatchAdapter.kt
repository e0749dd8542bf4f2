/*
 * RecyclerView adapter over the user's batches. Each item_batch row shows a batch name and a
 * selection mark, and a tap passes that batch to onClick. The current batch is matched by name
 * against currentBatch, which is fixed when the adapter is built, so a new choice shows only once
 * a new adapter is made.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.data.model.user.Batche
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_batch.view.*

/**
 * The batch named currentBatch is marked as the current one.
 */
class BatchAdapter(
    private val list: MutableList<Batche>,
    private val context: Context,
    private val currentBatch: String,
    private val onClick: (Batche) -> Unit
) : RecyclerView.Adapter<BatchAdapter.ViewHolder>() {

    // Rows are inflated with the context given to the constructor rather than the parent's
    // context.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bindData(list[position], currentBatch, onClick)

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(batch: Batche, currentBatch: String, onClick: (Batche) -> Unit) {
            containerView.batch_name.text = batch.name
            // The match is by name, not by id, so two batches with the same name would both be
            // marked. INVISIBLE keeps the mark's space, so names stay aligned across rows.
            containerView.batch_selected.visibility = if (batch.name == currentBatch) View.VISIBLE else View.INVISIBLE
            // The listener is replaced on every bind, so a recycled row passes its current batch.
            containerView.setOnClickListener { onClick(batch) }
        }
    }
}
