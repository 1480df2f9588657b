/*
 * Serves as the common base for the app's screens. On creation it tints the status bar, tries to
 * hide the soft keyboard, and creates a LoadingDialog and a dmax.dialog.d instance bound to this
 * activity for subclasses to use. Subclasses call super.onCreate first, then fill the public
 * contentView and titleBar fields with their own layout and title bar. The resume, pause and
 * destroy overrides only forward to the superclass.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.LoadingDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends FragmentActivity {
	public View contentView;
	public TitleBar titleBar;
	public dmax.dialog.d progressDialog;

	LoadingDialog loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupStatusBar();
		hideKeyboard();
		loadingView = new LoadingDialog(this);
		progressDialog = new dmax.dialog.d(this);
	}

	private void setupStatusBar() {
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip it but
		// still run the tint manager setup below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_blue);
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS by OR-ing or masking the window's flags, leaving
	 * every other flag untouched. It then writes the attributes back, since editing the
	 * LayoutParams alone does not change the window.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so the call does nothing when no view has
		// focus, as before any layout has been set.
		if (imm != null && getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
