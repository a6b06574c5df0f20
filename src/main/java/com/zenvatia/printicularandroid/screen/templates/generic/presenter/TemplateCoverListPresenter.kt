/*
 * Backs the cover list for card templates. loadTemplateCovers fills the covers from the repository
 * and reports how many there are. The list adapter then asks for the count, ids and bindings by
 * position. setOrderItemImageUrl must run before bindToView, because orderItemImageUrl is lateinit
 * and reading it unset throws. The presenter tracks one selected position, and onCoverSelected
 * passes the listener the old and new index so both rows can be redrawn.
 */
package com.zenvatia.printicularandroid.screen.templates.generic.presenter

import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate
import com.zenvatia.printicularandroid.model.LineItem
import com.zenvatia.printicularandroid.screen.templates.generic.TemplateContract
import com.zenvatia.printicularandroid.screen.templates.generic.model.TemplateRepository

class TemplateCoverListPresenter(private val templateRepository: TemplateRepository)
    : TemplateContract.CoverListPresenter {

    override lateinit var lineItem: LineItem

    private lateinit var orderItemImageUrl: String

    private var covers: List<ProductTemplate>? = null
    /**
     * -1 means nothing is selected yet, so no row shows the selected frame.
     */
    private var lastSelectedIndex: Int = -1

    private var onItemSelected: ((ProductTemplate, Int, Int) -> Unit)? = null

    override fun loadTemplateCovers(onComplete: (itemCount: Int) -> Unit,
                                    onError: (Throwable) -> Unit) {

        templateRepository.getCardTemplates(onNextItems = {

            covers = it
            onComplete(covers?.size ?: 0)
        }, onError = onError)
    }

    override fun itemCount(): Int {

        return covers?.size ?: 0
    }

    override fun idForPosition(position: Int): Int {

        // The id comes from the template name's hash, so two templates with the same name share an
        // id; it is -1 before the covers load, and position must be below itemCount().
        return covers?.get(position)?.let { it.name.hashCode() } ?: -1
    }

    override fun bindToView(view: TemplateContract.ListView, position: Int) {

        covers?.get(position)?.apply {

            // The preview comes from the first page of the first variant, and this throws if
            // either list is empty.
            val templateImage = variants[0]
                    .pages[0]

            view.apply {

                setCoverPreview(templateImage, orderItemImageUrl)

                setSelectedFrameEnabled(lastSelectedIndex == position)
            }
        }
    }

    override fun setItemSelectedListener(listener: (ProductTemplate, Int, Int) -> Unit) {

        onItemSelected = listener
    }

    override fun setOrderItemImageUrl(url: String) {

        orderItemImageUrl = url
    }

    override fun onCoverSelected(position: Int) {

        covers?.get(position)?.apply {

            // On the first selection previousIndex is -1, so the listener receives -1 and the new
            // position.
            val previousIndex = lastSelectedIndex

            lastSelectedIndex = position

            onItemSelected?.invoke(this, previousIndex, lastSelectedIndex)
        }
    }
}
