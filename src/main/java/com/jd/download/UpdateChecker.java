/*
 * Asks a server whether a newer app version exists and, if one is offered, prompts the user,
 * downloads it and installs it. checkUpdate() posts version and device data; onResponse() parses
 * the reply on the HTTP thread and posts the dialog to the handler. The dialog's confirm listener
 * calls downloadApk() with the stored URL, and every FileDownloader message then arrives in
 * handleMessage(), which drives a progress dialog until install or failure.
 */
package com.jd.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import com.jd.util.AppHelper;

public final class UpdateChecker implements Handler.Callback, DownloadListener {

	private Context context;
	private Handler handler;
	 

	/**
	 * Computed once at class load: external storage if mounted, otherwise the data directory, plus
	 * a download folder.
	 */
	private static String downloadDir = (Environment
			.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
			.getExternalStorageDirectory().toString() : Environment
			.getDataDirectory().getAbsolutePath()) + File.separator + "download";
	private String message = "";
	private ProgressDialog progressDialog;
	/**
	 * From the server reply; 0, also the default, deletes any partial file so the download starts
	 * from byte 0.
	 */
	private int breakpointDown;
	String appUrl;

	public UpdateChecker(Context context) {
		this.context = context;
		// The Handler binds to the constructing thread's Looper, so dialogs are created and
		// updated on that thread.
		this.handler = new Handler(this);
	}

	public void checkUpdate() {
		try {
			System.out.println(" == 发送更新请求 == ");

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			JSONObject json = new JSONObject();
			json.put("appid", "YOUR_APP_ID");
			json.put("version", AppHelper.getVersion(context,
					context.getPackageName()));
			json.put("imei", tm.getDeviceId());

			System.out.println(" json.toString()= " + json.toString());
			HttpPostTask task = new HttpPostTask(new URI(
					"http://update.example:8080/AppMgr/appupgrade"), json
					.toString().getBytes());
			task.setListener(this);
			task.start2();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}

	public final void downloadApk(String aUrl) {

		if (breakpointDown == 0) {
			// Derives the name the same way FileDownloader does, so the file deleted is the one it
			// would resume.
			int index = aUrl.lastIndexOf("/");

			String fileParentName = aUrl.substring(index + 1, aUrl.length());

			String filePath = downloadDir + File.separator + fileParentName;
			File saveFile = new File(filePath);
			// Without this delete, FileDownloader resumes from the existing length with a Range
			// request.
			saveFile.delete();
		}

		FileDownloader download = new FileDownloader(aUrl);
		download.setSaveDir(downloadDir);
		download.setHandler(handler);

		download.start();
	}

	@Override
	public void onResponse(byte[] response) {

		if (response != null) {

			try {
				String str = new String(response);
				 
				System.out.println("body =" + str);

				JSONObject result = new JSONObject(str);
				 
				// Missing keys keep the earlier values.
				if (!result.isNull("breakpointdown")) {
					breakpointDown = result.getInt("breakpointdown");
				}
			 
				if (!result.isNull("appurl")) {
					appUrl = result.getString("appurl");
					// onResponse runs on the HTTP thread, so the dialog is posted to the handler's
					// thread rather than shown here.
					handler.post(new ShowDialogTask(this));
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public final void showUpdateDialog() {
		// Not cancelable: the user either starts the update with the negative button or exits the
		// process with the positive one.
		new AlertDialog.Builder(context)
				.setTitle("本软件有新版本，是否更新?")
				.setNegativeButton("确定", new UpdateConfirmListener(this))
				.setPositiveButton("退出", new ExitOnClickListener())
				.setCancelable(false).show();
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {

		case FileDownloader.STATE_START:
			// Retries send STATE_START again; the null check keeps a single dialog, which the
			// later cases rely on.
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setIndeterminate(false);
				progressDialog.setTitle("更新程序中...");
				// this.message is the field; the parameter of the same name is the Message.
				progressDialog.setMessage(this.message);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			break;
		case FileDownloader.STATE_DOWNLOADING:

			break;
		case FileDownloader.STATE_UPDATE:
			// arg1 holds the percentage computed by FileDownloader.
			progressDialog.setProgress(message.arg1);
			break;
		case FileDownloader.STATE_DOWNLOADED: {
			progressDialog.dismiss();
			progressDialog = null;

			String fileName = (String) message.obj;

			// obj is the file name; only names ending in .apk are installed, from the same
			// directory, before the context, which must be an Activity, is finished.
			if (fileName.endsWith(".apk")) {
				AppHelper.install(context, downloadDir + File.separator
						+ fileName);
			}
			((Activity) context).finish();

			break;
		}
		case FileDownloader.STATE_RESTART_FAIL: {
			progressDialog.dismiss();
			progressDialog = null;

			System.out.println(" =======Downloader.STATE_RESTART_FAIL=== ");

			new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("更新失败，请到官方网下载安装。")
					.setPositiveButton("确定", new ExitOnRestartFailListener())
					.show();

			break;
		}
		default:
			break;

		}
		// Returning true marks every message as handled, including codes with no case.
		return true;
	}
}
