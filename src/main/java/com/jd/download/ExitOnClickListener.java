/*
 * Dialog button handler that ends the whole process with status 0 when clicked.
 */
package com.jd.download;

import android.content.DialogInterface;

final class ExitOnClickListener implements
		android.content.DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}

}
