package com.payu.ui.view.fragments

import androidx.fragment.app.Fragment

/**
 * A payment-option screen that the checkout opens; its content comes with the payment-option screens.
 */
class NBDetailsFragment : Fragment()
