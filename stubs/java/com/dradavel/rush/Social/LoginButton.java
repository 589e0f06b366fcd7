package com.dradavel.rush.Social;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the sign-in SDK's login button: a tap signs in through the stand-in Facebook,
 * keeps the session and tells the auth listeners that it succeeded.
 */
public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Activity activity, final Facebook facebook) {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				facebook.authorize();
				SessionStore.save(facebook, activity);
				SessionEvents.onLoginSuccess();
			}
		});
	}
}
