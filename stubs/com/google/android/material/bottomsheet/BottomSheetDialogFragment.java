// Stands in for Material's BottomSheetDialogFragment (an AAR): a DialogFragment.
package com.google.android.material.bottomsheet;

import androidx.fragment.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {
}
