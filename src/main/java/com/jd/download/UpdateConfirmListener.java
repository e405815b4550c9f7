/*
 * Dialog button handler that starts downloading the URL the checker stored from the server reply.
 */
package com.jd.download;

import android.content.DialogInterface;

final class UpdateConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	private UpdateChecker checker;

	UpdateConfirmListener(UpdateChecker owner) {
		checker = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		checker.downloadApk(checker.appUrl);
	}

}
