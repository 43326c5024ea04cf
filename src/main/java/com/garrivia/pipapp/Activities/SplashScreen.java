/*
 * Entry screen that shows the logo full screen and decides where the app starts. Without a "link"
 * extra it looks up the home JSON in JsonCache under "home_json". It opens MainActivity with the
 * cached copy, downloads the JSON when there is none and the network is up, or offers retry or
 * exit when offline. With a link it passes only the link on to MainActivity. onPause finishes the
 * activity, so the splash leaves the back stack once the next screen covers it.
 */
package com.garrivia.pipapp.Activities;

import cz.msebera.android.httpclient.Header;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.R;

public class SplashScreen extends AppCompatActivity {

	/**
	 * Stays empty unless the launching intent carries a "link" extra, as the notification tap
	 * intent does; empty selects the home-JSON path.
	 */
	private String link = "";
	private JsonCache cache;
	private AppUtils deviceUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		deviceUtils = new AppUtils();
		// A failure to load the logo is only printed; startup continues either way.
		try{
			ImageView background = (ImageView) findViewById(R.id.imageView4);
			Glide
				.with(this)
				.load(R.drawable.logo)
				.placeholder(R.drawable.logo)
				.crossFade()
				.into(background);
		}catch (Exception e){
			e.printStackTrace();
		}

		if(getIntent()!=null) {
			Intent intent = getIntent();
			if (intent.hasExtra("link"))
				link = intent.getStringExtra("link");
		}

		if (link.equals("")){
			String buildParams = deviceUtils.buildRequestParams(this);
			final String url = getString(R.string.json_main) + "?type=home" + "&" + buildParams;

			cache = JsonCache.getInstance(this);
			// A cached copy is used as is, with no network request, so the home screen can open
			// offline.
			String json = cache.getJson("home_json");

			if(json == null) {
				if (deviceUtils.isNetworkAvailable(this)) {
					downloadHomeJson(url);
				} else{
					showNoConnectionDialog();
				}
			}else{
				openMainActivity(json);
			}
		} else {
			// A deep link skips the home JSON entirely; MainActivity receives only the link.
			Intent openIntent = new Intent(this,MainActivity.class);
			openIntent.putExtra("link",link);
			startActivity(openIntent);
		}


	}

	private void showNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
		//set text of title
		builder.setTitle(getString(R.string.noConnectionTitle));

		//set message
		builder.setMessage(getString(R.string.noConnectionMessage));
		//set positive button
		builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				SplashScreen.this.finish();
				// Retry restarts the activity with the same intent, so the cache and network
				// checks run again from onCreate.
				SplashScreen.this.startActivity(SplashScreen.this.getIntent());
			}
		});

		//set negative button
		builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				SplashScreen.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		});


		AlertDialog alertDialog = builder.create();

		// Not cancelable, so the user has to pick retry or exit.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void downloadHomeJson(String url){
		final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		// Ten-second timeout in milliseconds.
		client.setTimeout(10000);
		client.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {
			@Override
			public void onRetry(int code) {
				/// No Code Here
			}

			@Override
			public void onStart(){
				/// No Code Here
			}

			@Override
			public void onSuccess(int responseCode, Header[] h, byte[] response) {
				// The bytes are decoded with the platform default charset.
				String repString = new String(response);
				// This is reached only after getJson returned null, so saveJson takes its insert
				// branch and returns true, and the main screen opens.
				if (cache.saveJson("home_json", repString)){
					openMainActivity(repString);
				}
			}

			@Override
			public void onFailure(int responseCode, Header[] h, byte[] response, Throwable thr) {
				// With no cached home to fall back on, the user may retry or exit.
				showNoConnectionDialog();
			}
		});
	}

	public void openMainActivity(String json){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("home_json",json);
		intent.putExtra("link",link);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Finishing here makes the splash single-use: going back from MainActivity does not return
		// to it.
		super.onPause();
		finish();
	}

}
