/*
 * Runnable that shows the update dialog, for posting to a Handler's thread.
 */
package com.jd.download;

final class ShowDialogTask implements Runnable {

	private UpdateChecker owner;

	ShowDialogTask(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showUpdateDialog();
	}
}
