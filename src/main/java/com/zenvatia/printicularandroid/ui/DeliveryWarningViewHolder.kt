/*
 * Builds the content view for a delivery warning dialog. initDialog inflates the layout, connects
 * the positive button to the caller's listener and writes the product categories into the body
 * text. The caller then reads the view property, which must happen after initDialog.
 */
package com.zenvatia.printicularandroid.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.zenvatia.printicularandroid.R

class DeliveryWarningViewHolder {

    /**
     * Set only by initDialog, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: View
        private set
    private lateinit var textViewTitle: TextView
    private lateinit var textViewBody: TextView
    private lateinit var imageViewIcon: ImageView
    private lateinit var buttonOkay: Button

    fun initDialog(context: Context, productCategories: List<String>, onClickListener: View.OnClickListener) {
        // With a null parent, layout params on the layout's root are not applied until the caller
        // attaches the view.
        view = LayoutInflater.from(context).inflate(R.layout.layout_shipping_option_warning, null)
        buttonOkay = view.findViewById(R.id.button_positive)
        buttonOkay.setOnClickListener(onClickListener)
        textViewTitle = view.findViewById(R.id.text_view_title)
        textViewBody = view.findViewById(R.id.text_view_text)
        // ["A", "B"] gives "A, B".
        textViewBody.text = context.getString(R.string.delivery_info_warning, productCategories.joinToString(", "))
    }

}
