/*
 * A DialogFragment that adds nothing to the AndroidX base class.
 */
package com.daltabex.kmzd.fragment.dialog;

import androidx.fragment.app.DialogFragment;

public class FreeBookDialogFragment extends DialogFragment {
}
