/*
 * Binds each order line to a plain TextView built in code, with no layout file. A null list shows
 * no rows.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.OrderDetails

/**
 * The cart's lines in the order-details sheet, one "key: value" row each.
 */
class OrderDetailsListAdapter(private val orderDetails: ArrayList<OrderDetails>?) :
    RecyclerView.Adapter<OrderDetailsListAdapter.ViewHolder>() {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * The !! holds because getItemCount returns 0 for a null list, so RecyclerView never asks
         * to bind a position.
         */
        val line = orderDetails!![position]
        /**
         * A null key or value shows as the text "null".
         */
        holder.textView.text = "${line.key}: ${line.value}"
    }

    override fun getItemCount(): Int = orderDetails?.size ?: 0
}
