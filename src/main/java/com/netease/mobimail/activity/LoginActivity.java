/*
 * Shows the login layout, and by default first plays a logo-move-up animation on the splash image,
 * with a LoginAnimationListener bound to this activity. When the "animate" extra is false, the
 * splash is hidden and the login view is shown immediately.
 */
package com.netease.mobimail.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.mobimail.R;

public class LoginActivity extends BaseActivity2 {
	LinearLayout loginView;
	ImageView splashView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// A missing extra defaults to true, so plain launches animate.
		boolean animate = getIntent().getBooleanExtra("animate", true);
		splashView = (ImageView) findViewById(R.id.main_splash);
		loginView = (LinearLayout) findViewById(R.id.main_login);
		if (animate) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.mail_logo_move_up);
			anim.setAnimationListener(new LoginAnimationListener(this));
			splashView.startAnimation(anim);
		} else {
			splashView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
		}
	}
}
