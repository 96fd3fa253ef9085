package com.jalritix.simplicity;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric host fix: Android's Activity.removeDialog dismisses the dialog before forgetting it,
 * Robolectric's only forgets it.
 */
@Implements(Activity.class)
public class ShadowDismissingActivity extends ShadowActivity {

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}
}
