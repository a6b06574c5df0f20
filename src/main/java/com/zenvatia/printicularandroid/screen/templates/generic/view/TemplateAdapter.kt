/*
 * Adapts a presenter-backed list of template covers to a RecyclerView, leaving the presenter to
 * supply the item count, stable ids and per-row content. Each row inflates item_template into a
 * TemplateViewHolder, which the presenter fills through bindToView. Tapping a row reports that
 * row's position back to the presenter through onCoverSelected.
 */
package com.zenvatia.printicularandroid.screen.templates.generic.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.templates.generic.TemplateContract

class TemplateAdapter(private val listPresenter: TemplateContract.CoverListPresenter) :
    RecyclerView.Adapter<TemplateViewHolder>() {

    init {
        // Stable ids let RecyclerView match rows across data changes, which relies on
        // idForPosition giving each item a distinct id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false)
        return TemplateViewHolder(view)
    }

    override fun getItemCount() = listPresenter.itemCount()

    override fun getItemId(position: Int): Long {
        return listPresenter.idForPosition(position).toLong()
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        listPresenter.bindToView(holder, position)

        // The listener is replaced on every bind, so a recycled row reports the position of the
        // item it currently shows.
        holder.itemView.setOnClickListener{
            listPresenter.onCoverSelected(position)
        }
    }
}
