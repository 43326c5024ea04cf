package com.garrivia.pipapp.Activities;

import a.a.a.a.e_2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.c_2;
import android.support.v7.app.d_2;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.R;

/**
 * Entry screen. With no "link" extra it opens MainActivity with the cached home JSON, downloading
 * it first if needed. With a link it hands straight to MainActivity.
 */
public class SplashScreen extends d_2 {

	private String link = "";
	private JsonCache cache;
	private AppUtils deviceUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		deviceUtils = new AppUtils();
		// A failure loading the logo is only logged, so the splash still proceeds.
		try{
			ImageView background = (ImageView) findViewById(R.id.imageView4);
			g_2
				.a(this)
				.a(Integer.valueOf(R.drawable.logo))
				.a(R.drawable.logo)
				.c()
				.a(background);
		}catch (Exception e){
			e.printStackTrace();
		}

		if(getIntent()!=null) {
			Intent intent = getIntent();
			if (intent.hasExtra("link"))
				link = intent.getStringExtra("link");
		}

		// An empty link means a normal launch rather than one from a notification.
		if (link.equals("")){
			String buildParams = deviceUtils.buildRequestParams(this);
			final String url = getString(R.string.json_main) + "?type=home" + "&" + buildParams;

			cache = JsonCache.getInstance(this);
			String json = cache.getJson("home_json");

			// Cached JSON is used without any network check; only a cache miss needs the download.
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
			Intent openIntent = new Intent(this,MainActivity.class);
			openIntent.putExtra("link",link);
			startActivity(openIntent);
		}


	}

	private void showNoConnectionDialog() {
		c_2.a_2 builder = new c_2.a_2(SplashScreen.this);
		//set text of title
		builder.a(getString(R.string.noConnectionTitle));

		//set message
		builder.b(getString(R.string.noConnectionMessage));
		//set positive button
		builder.a(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				SplashScreen.this.finish();
				// Retry restarts this activity with the same intent, so the link extra and the
				// cache check run again.
				SplashScreen.this.startActivity(SplashScreen.this.getIntent());
			}
		});

		//set negative button
		builder.b(getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				SplashScreen.this.finish();
				// Exit ends the whole process, not just this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		});


		c_2 alertDialog = builder.b();

		// Not cancelable, so the user must pick Retry or Exit.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void downloadHomeJson(String url){
		final com.c.a.a.a_2 client = new com.c.a.a.a_2();
		client.a(10000);
		client.a(url, new com.c.a.a.c_2() {
			@Override
			public void a(int code) {
				/// No Code Here
			}

			@Override
			public void c(){
				/// No Code Here
			}

			@Override
			public void a(int responseCode, e_2[] h, byte[] response) {
				String repString = new String(response);
				// saveJson returns false only when the stored body already equals this one, and
				// then MainActivity is not opened.
				if (cache.saveJson("home_json", repString)){
					openMainActivity(repString);
				}
			}

			@Override
			public void a(int responseCode, e_2[] h, byte[] response, Throwable thr) {
				// no code here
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
		super.onPause();
		// Finishing on pause drops the splash from the back stack once another screen covers it.
		finish();
	}

}
