/*
 * Checks a version endpoint for a newer build, asks the user whether to update, downloads the
 * package in the background and hands it to the system installer. Control runs checkUpdate, then
 * isUpdate's async callback, then showNoticeDialog, downloadApk, DownLoadApkTask and finally
 * installApk. The callback must set mAndroidVersion and mApkName before a download starts. The
 * background thread writes progress and a main-thread handler reads it every 500 ms to redraw one
 * notification, until isDownloadOver stops the loop.
 */
package com.hs.novasoft.update.apk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.AndroidVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Holds the Key/Value pairs from every element of the version response except the last; only
	 * "State" is read, and the update continues only when it equals "1". Entries stay between
	 * checks because the map is never cleared.
	 */
	HashMap<String, String> mHashMap = new HashMap<String, String>();

	private Context mContext;

	// 保存安装包的路径
	private String mSavePath;

	// 是否取消更新
	private boolean cancelUpdate = false;

	// 下载进度更新
	private static final int DOWNLOAD = 1;

	// 下载结束
	private static final int DOWNLOAD_FINISH = 2;

	/**
	 * Set by isUpdate's callback; downloadApk and doInBackground both read its version path, so a
	 * download can only follow a successful check.
	 */
	private AndroidVersion mAndroidVersion;

	/**
	 * Set in onPostExecute whether the download succeeded or failed; it ends the 500 ms refresh
	 * loop and turns later DOWNLOAD messages into no-ops.
	 */
	private boolean isDownloadOver = false;

	/**
	 * Last segment of the server's version path, e.g. "/apk/app.apk" gives "app.apk"; appended to
	 * mSavePath to name the downloaded file.
	 */
	private String mApkName;

	private static final int UPLOAD_ID = 99;
	// 声明NotificationManager
	private NotificationManager mNotifyManager;
	// 声明一个Builder
	private NotificationCompat.Builder mNotifyBuilder;

	/**
	 * Percentage from 0 to 100, written by the download thread and read by the handler on the main
	 * thread.
	 */
	private int progress;

	/**
	 * Bound to the looper of the thread that constructs the manager. DOWNLOAD redraws the
	 * notification from the shared progress value, and DOWNLOAD_FINISH removes the notifications.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				if (isDownloadOver)
					return;
				// 设置进度条
				mNotifyBuilder.setProgress(100, progress, false);
				mNotifyBuilder.setContentText("下载进度：" + progress + "%");
				Notification n = mNotifyBuilder.build();
				// FLAG_NO_CLEAR stops the user from swiping the notification away while the
				// download is running.
				n.flags = Notification.FLAG_NO_CLEAR;
				mNotifyManager.notify(UPLOAD_ID, n);
				Log.e("ddddd", "下载进度：" + cancelUpdate + ";" + progress + "%");
				break;
			case DOWNLOAD_FINISH:
				// cancelAll removes every notification this app has posted, not only UPLOAD_ID.
				mNotifyManager.cancelAll();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 构造器
	 * 
	 * @param context
	 */

	public UpdateManager(Context context) {
		this.mContext = context;
		mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 
	 * 检测软件更新
	 */

	public void checkUpdate() {
		isUpdate();
	}

	/**
	 * 
	 * 检查软件是否有更新版本
	 */

	private void isUpdate() {
		String url = InterFaceUtils.POST + InterFaceUtils.ANDROID_VERSION;
		// The request runs asynchronously and all parsing happens in the callback, so checkUpdate
		// returns at once.
		new AQuery(mContext).ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String response, AjaxStatus status) {
				super.callback(url, response, status);
				try {
					// The expected body is a JSON array. Elements before the last are
					// {"Key","Value"} objects, and the last holds a "date" array whose first entry
					// is parsed by Gson as AndroidVersion.
					if (url.endsWith(InterFaceUtils.ANDROID_VERSION)) {
						if (TextUtils.isEmpty(response)) {
							Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
							return;
						}

						JSONArray jsonArray = new JSONArray(response);
						if (jsonArray == null || jsonArray.length() <= 0) {
							return;
						}

						JSONObject itemJsonObj;
						// Stops one short of the end because the last element is the version
						// payload, not a pair; for a three-element array, indexes 0 and 1 fill the
						// map and index 2 is read below.
						for (int i = 0; i < jsonArray.length() - 1; i++) {
							itemJsonObj = jsonArray.getJSONObject(i);
							if (itemJsonObj == null || itemJsonObj.length() <= 0) {
								continue;
							}

							mHashMap.put(itemJsonObj.getString("Key"), itemJsonObj.getString("Value"));
						}

						// Any State other than "1", including a missing key, ends the check
						// silently with no toast.
						if (!"1".equals(mHashMap.get("State"))) {
							return;
						}

						itemJsonObj = jsonArray.getJSONObject(jsonArray.length() - 1);
						if (itemJsonObj == null || itemJsonObj.length() <= 0) {
							return;
						}

						JSONArray subJsonArray = itemJsonObj.getJSONArray("date");
						if (subJsonArray == null || subJsonArray.length() <= 0) {
							return;
						}

						final Gson gson = new Gson();
						mAndroidVersion = gson.fromJson(subJsonArray.getString(0), AndroidVersion.class);
						Log.e("isUpdate()1", mAndroidVersion.toString());
						if (mAndroidVersion == null) {
							return;
						}

						// 服务器的code
						int serviceCode = mAndroidVersion.getVersionCode();
						// 获取当前软件版本
						int versionCode = getVersionCode(mContext);
						// Only a strictly higher server code opens the dialog: server 12 against
						// installed 11 prompts, while 11 against 11 shows the no-update toast.
						if (serviceCode > versionCode) {
							String[] path = mAndroidVersion.getVersionPath().split("/");
							mApkName = path[path.length - 1];
							// 显示提示对话
							showNoticeDialog();
						} else {
							Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 */
	private int getVersionCode(Context context) {
		// Stays 0 if this package cannot be found, so any positive server code then counts as
		// newer.
		int vCode = 0;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			vCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 下载apk
	 */

	private void downloadApk() {
		Log.e("", "downloadApk  ...");
		DownLoadApkTask mDownLoadApkTask = new DownLoadApkTask();
		mDownLoadApkTask.execute(new String[] { "http://203.0.113.10:8800" + mAndroidVersion.getVersionPath() });

		// 每500毫秒刷新一次通知栏进度，直到下载结束
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Sent before the check, so one last DOWNLOAD may arrive after the download ends;
				// the handler drops it because isDownloadOver is already set.
				mHandler.sendEmptyMessage(DOWNLOAD);
				if (!isDownloadOver) {
					mHandler.postDelayed(this, 500);
				}
			}
		}, 500);
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and handle the notification;
	 * doInBackground only writes the file and the shared progress field.
	 */
	private class DownLoadApkTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			Log.e("DownLoadApkTask", "onPreExecute111111111111");
			// 实例化Builder
			mNotifyBuilder = new NotificationCompat.Builder(mContext);
			// 必须设置，否则应用程序会崩溃，setSmallIcon 的参数可以使用在应用程序中定义的图片
			mNotifyBuilder.setSmallIcon(R.drawable.download_anim0);
			// 设置LargeIcon
			mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hs_logo));
			mNotifyBuilder.setContentTitle("示例应用");
			mNotifyBuilder.setWhen(System.currentTimeMillis());

			// 初始化一个空的Intent来处理该Notification的单击操作
			Intent i = new Intent();
			// An empty Intent gives the notification a click target without opening any particular
			// screen.
			PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotifyBuilder.setContentIntent(pi);
			// 设置进度条
			mNotifyBuilder.setProgress(100, 0, false);
			// 设置正在运行
			mNotifyBuilder.setOngoing(true);
			mNotifyManager.notify(UPLOAD_ID, mNotifyBuilder.build());
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.e("DownLoadApkTask", "doInBackground");
			Log.e("DownLoadApkTask", "1");

			try {
				mSavePath = getPath(mContext);

				// Any existing file with this name is deleted and recreated, so each download
				// starts from an empty file.
				File file = new File(mSavePath + mApkName);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				Log.e("DownLoadApkTask", "2");
				URL url = new URL("http://203.0.113.10:8800" + mAndroidVersion.getVersionPath());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				Log.e("DownLoadApkTask", "3");
				// Any code other than 200 returns false without writing data.
				if (conn.getResponseCode() == 200) {
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					byte[] buf = new byte[1024];

					Log.e("DownLoadApkTask", "4");

					do {
						int numread = is.read(buf);
						// End of stream: both streams are flushed and closed and true is returned,
						// which lets onPostExecute install.
						if (numread == -1) {
							fos.flush();
							fos.close();
							is.close();
							return true;
						}
						count += numread;
						// Bytes read so far over Content-Length, scaled to a percentage; e.g.
						// 512000 of 1024000 bytes gives 50.
						progress = (int) (((float) count / length) * 100);
						fos.write(buf, 0, numread);
					} while (true);
				} else {
					System.out.println("网络错误异常！!!!");

					return false;
				}
			} catch (MalformedURLException e) {
				Log.e("DownLoadApkTask", "MalformedURLException");
				return false;
			} catch (IOException e) {
				Log.e("DownLoadApkTask", "IOException");
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 成功或失败，下载都已结束，通知栏进度不再刷新
			isDownloadOver = true;
			if (result) {
				mNotifyBuilder.setProgress(100, 100, false);
				mNotifyBuilder.setContentText("下载进度：100%");
				Notification n = mNotifyBuilder.build();
				// FLAG_AUTO_CANCEL removes the notification when tapped, and the default sound
				// plays once on completion.
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.defaults = Notification.DEFAULT_SOUND;
				mNotifyManager.notify(UPLOAD_ID, n);
				installApk();
			}

			// Sent on both success and failure, so the notifications are cleared either way.
			mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath + mApkName);
		if (!apkfile.exists()) {
			return;
		}
		// Installs only an archive that declares this app's package name and carries the installed
		// app's signatures; any other file is deleted.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the system package installer on the downloaded file through a file URI.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An unreadable or truncated archive yields null info and fails here.
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !mContext.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element and in order, so the
			// same signers listed in a different order would not match.
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns a directory path ending in a separator, so callers append only the file name. With
	 * external storage mounted it prefers the app's external cache directory, else the
	 * Android/data/<package>/cache path; otherwise it uses internal cache.
	 */
	private String getPath(Context context) {
		StringBuilder sb = new StringBuilder();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 优先保存到SD卡中
			File downloadCache = context.getExternalCacheDir();
			if (downloadCache != null) {
				sb.append(downloadCache.getAbsolutePath()).append(File.separator);
			} else {
				sb.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/")
						.append(context.getPackageName()).append("/cache/").toString();
			}
			Log.e("UpdateManager", "SDPATH==" + sb.toString());
			return sb.toString();
		} else {
			// 如果SD卡不存在或无法使用，则进入App内部存储
			sb.append(context.getCacheDir()).append(File.separator);
			Log.e("UpdateManager", "getCacheDir()==" + sb.toString());
			return sb.toString();
		}
	}
}
