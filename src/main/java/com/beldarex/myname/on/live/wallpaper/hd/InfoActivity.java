/*
 * Shows a full-screen information page with a banner area. The OK image opens MenuActivity with no
 * transition and closes this page. Back is handed to the ADpps library, with MenuActivity as the
 * screen to return to.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

public class InfoActivity extends ActivityADpps{

	private ImageView bt_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_info);
		setBanner(R.id.hueco_banner);

		bt_ok = findViewById(R.id.iv_ok);

		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(InfoActivity.this, MenuActivity.class);
				startActivity(intent);
				InfoActivity.this.overridePendingTransition(0,0);
				// Finishing removes this page from the back stack once the menu is open.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		ADpps.onBackActivity(this,MenuActivity.class,null);
	}
}
