/*
 * Background task that downloads a list of frame files into a folder while a horizontal progress
 * dialog shows overall progress. onPreExecute builds and shows the dialog, doInBackground fetches
 * each URL in order through downloadFile, and onProgressUpdate feeds the dialog. onPostExecute
 * compares the number of finished files with the list size. It shows a toast if any are missing;
 * otherwise, when openEditor is false, it opens the editor deep link for frameId. The dialog is
 * created in onPreExecute, so the task has to be started with execute.
 */
package com.garrivia.pipapp.Libraries;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FrameDownloader extends AsyncTask<String, Integer, List> {

	private List<String> urls = new ArrayList<>();
	/**
	 * URLs that returned 200 and were fully written; its size is compared with totalCount at the
	 * end.
	 */
	private List<String> downloaded = new ArrayList<>();
	private Context context;
	private File folder;
	private int totalCount;
	private float progress = 0;
	private String frameId;
	private Boolean openEditor = true;
	private AppSettings settings;
	private AppUtils deviceUtils;
	ProgressDialog progressDialog;

	public FrameDownloader(Context context, File folder, List<String> urls, String frameId, Boolean openEditor){
		this.folder = folder;
		this.urls = urls;
		this.context = context;
		this.frameId = frameId;
		settings = new AppSettings(context);
		deviceUtils = new AppUtils();
		this.openEditor = openEditor;
	}

	private void downloadFile(String url){
		// The file name is the URL's last path segment with spaces turned into underscores, then
		// passed through toWebpUrl; two URLs with the same last segment write to the same file.
		String fileName = Uri.parse(url).getLastPathSegment();
		fileName = fileName.replace(" ","_");
		fileName = deviceUtils.toWebpUrl(fileName);
		File targetFile = new File(folder, fileName);

		try{
			URL remoteUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) remoteUrl.openConnection();
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			// This is -1 when the server sends no length, and the formula below then counts the
			// current file as 0.
			int fileLength = conn.getContentLength();
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				FileOutputStream output = new FileOutputStream(targetFile);
				byte[] buffer = new byte[1024];
				int count;
				int total = 0;
				while ((count = input.read(buffer)) != -1) {
					total += count;
					progress = fileLength > 0 ? (float) total / fileLength : 0;
					// Adds files already finished plus one to the fraction of this file. With 4
					// URLs, one finished and the second half read, this gives 0.5 + 1 + 1 = 2.5,
					// and 2.5 * 100 / 4 publishes 62.
					progress = progress + downloaded.size() + 1;
					publishProgress((int) (progress * 100 / totalCount));

					output.write(buffer, 0, count);
				}
				output.close();
				input.close();
				downloaded.add(url);
			}else {
				settings.log("Remote File not found", url);
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected List downloadAll(String... data){
		totalCount = urls.size();
		for(String url : urls){
			downloadFile(url);
		}
		// The result is always null; onPostExecute relies on the downloaded list instead.
		return null;
	}

	protected void finishDownload(List result){
		super.onPostExecute(result);

		if (downloaded.size() == totalCount){
			// If the user cancelled the dialog, the completion branch is skipped even though all
			// files arrived; the editor deep link opens only when openEditor is false.
			if(progressDialog.isShowing()) {
				settings.log("Frame Status", " All Components Downloaded");
				if(!openEditor)
					new DeepLinkHandler(context, context.getString(R.string.deeplinkPrefix) + "EditorFragment/" + frameId);
			}
		}else{
			settings.log("Frame Status", " Components Missing");
			Toast.makeText(context, context.getString(R.string.incompleteFrameset), Toast.LENGTH_SHORT).show();
		}
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}

	protected void updateProgress(Integer... progress){
		super.onProgressUpdate(progress);
		// progress[0] is a percentage, matching the dialog maximum of 100.
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected List doInBackground(String... data) {
		return downloadAll(data);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}

	@Override
	protected void onPostExecute(List result) {
		finishDownload(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loadingFrames));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		// Cancelable, so the back key dismisses the dialog but does not stop the download.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
}
