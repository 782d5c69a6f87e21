package com.payu.ui.model.models

/** A tooltip's title, text and image. */
class ToolTipModel(val title: String, val text: String, val image: Int)
