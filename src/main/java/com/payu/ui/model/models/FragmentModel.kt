package com.payu.ui.model.models

import androidx.fragment.app.Fragment
import com.payu.ui.view.activities.BackPressHandler

/**
 * A screen for the checkout to show: the fragment, its tag, whether it goes on the back stack,
 * and its own back handling.
 */
class FragmentModel {
    lateinit var fragment: Fragment
    var tag: String? = null
    var addToBackStack: Boolean = true
    var handleBackPress: BackPressHandler? = null
}
