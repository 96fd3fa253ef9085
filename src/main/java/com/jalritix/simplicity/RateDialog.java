package com.jalritix.simplicity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Asks the user to rate the app: "Rate now" opens the app's store listing and closes the dialog,
 * "Later" only closes it.
 */
public class RateDialog extends Dialog implements View.OnClickListener {

	public RateDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.rate_dialog);
		findViewById(R.id.btnRate).setOnClickListener(this);
		findViewById(R.id.btnLater).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRate) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
			getContext().startActivity(i);
		}
		dismiss();
	}
}
