/*
 * Shows a chapter list in which each row has two buttons: one opens reference material or
 * subtopics depending on the adapter's type, and the other opens PracticeActivity for that
 * chapter. Both taps also rewrite the chapter names stored in Hawk under "recently_studied",
 * putting the tapped chapter first. Utils is injected through Koin and handed to each holder at
 * bind time, because the nested ViewHolder is not an inner class and cannot reach the adapter's
 * fields.
 */
package com.talnenia.connect.ui.parent.practice.fullcourse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.ui.parent.practice.ReferenceMaterialActivity
import com.talnenia.connect.ui.parent.practice.SubtopicActivity
import com.talnenia.connect.utils.Utils
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chapter.view.*
import org.koin.core.KoinComponent
import org.koin.core.inject

class ChapterAdapter(private val chapters: MutableList<Chapters>,
                     private val context: Context,
                     private val type: String) :
        RecyclerView.Adapter<ChapterAdapter.ViewHolder>(), KoinComponent {


    /**
     * Resolved from Koin on first access, then reused for every bind.
     */
    private val utils: Utils by inject()

    class ViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(chapter: Chapters,
                     utils: Utils,
                     context: Context,
                     type: String) {
            containerView.chapter_name.text = chapter.name
            // Cleared on every bind so a recycled row does not show a value left from a previous
            // chapter.
            containerView.count.text = ""
            containerView.view_concepts.setOnClickListener {
                // Only the exact string "Subtopic" opens ReferenceMaterialActivity, with the id
                // under "subtopic". Any other type treats the row as a chapter and opens
                // SubtopicActivity with the id under "chapterId".
                if (type.contentEquals("Subtopic")) {
                    run {
                        val bundle = Bundle()
                        bundle.putString("subtopic", chapter.id)
                        utils.startNewActivity(context, bundle, ReferenceMaterialActivity::class.java)
                    }
                } else {
                    val bundle = Bundle()
                    bundle.putString("chapterId", chapter.id)
                    utils.startNewActivity(context, bundle, SubtopicActivity::class.java)
                }
                // Keep the most recently studied chapter names, newest first
                val names = Hawk.get<MutableList<String>>("recently_studied")
                // With two or more names, the old first name moves to index 1 and the tapped name
                // takes index 0, so the size never grows: [A, B, C] tapped with X becomes [X, A,
                // C]. With exactly one name, [A] becomes [X, A]. Null or empty storage starts over
                // as [X]. Tapping the same chapter twice gives [X, X, ...].
                if (names != null && names.isNotEmpty() && names.size > 1) {
                    names[1] = names[0]
                    names[0] = chapter.name
                    Hawk.put("recently_studied", names)
                } else if (names != null && names.isNotEmpty() && names.size == 1) {
                    val lastName = names[0]
                    names[0] = chapter.name
                    names.add(lastName)
                    Hawk.put("recently_studied", names)
                } else {
                    val recentNames = mutableListOf<String>()
                    recentNames.add(chapter.name)
                    Hawk.put("recently_studied", recentNames)
                }
            }

            // This is the same recently-studied update as above, but here it happens before the
            // activity starts, whereas view_concepts starts its activity first.
            containerView.practice_concepts.setOnClickListener {
                val names = Hawk.get<MutableList<String>>("recently_studied")
                if (names != null && names.isNotEmpty() && names.size > 1) {
                    names[1] = names[0]
                    names[0] = chapter.name
                    Hawk.put("recently_studied", names)
                } else if (names != null && names.isNotEmpty() && names.size == 1) {
                    val lastName = names[0]
                    names[0] = chapter.name
                    names.add(lastName)
                    Hawk.put("recently_studied", names)
                } else {
                    val recentNames = mutableListOf<String>()
                    recentNames.add(chapter.name)
                    Hawk.put("recently_studied", recentNames)
                }
                val bundle = Bundle()
                bundle.putString("practice_topic_id", chapter.id)
                // The adapter's type is passed on unchanged, so PracticeActivity receives the same
                // value that chose the view_concepts target.
                bundle.putString("practice_type", type)
                utils.startNewActivity(context, bundle, PracticeActivity::class.java)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(chapters[position], utils, context, type)
    }

    override fun getItemCount() = chapters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
                inflater.inflate(
                        R.layout.item_chapter,
                        parent,
                        false
                )
        )
    }
}
