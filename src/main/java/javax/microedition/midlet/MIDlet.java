/*
 * Runs a MIDlet-style application on an Android Activity and keeps the running context, package
 * name, current view and language in static fields that other classes read. setCurrent is the only
 * path that changes the on-screen Canvas, and it pairs hideNotify on the old view with showNotify
 * on the new one. onPause also calls hideNotify, while onResume only calls startApp, so a view is
 * shown again only through setCurrent. platformRequest opens a URL through an intent. The back key
 * builds an exit dialog whose button text depends on languageType and whose clicks go to separate
 * listener classes.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.exception.MicroEditionException;

/**
 * The MIDlet life cycle over an Android activity: startApp runs on resume, pauseApp on pause and
 * destroyApp on destroy. The back key asks before the activity finishes.
 */
public abstract class MIDlet extends Activity {

	// the running midlet, set before any view is made
	public static Context context;

	/**
	 * Set only through initMIDlet.
	 */
	public static String packageName;

	// the view on screen
	public static javax.microedition.graphics.Canvas myView;

	// 0 default, 1 Chinese
	public static int languageType = 0;

	public AlertDialog exitDialog;

	/**
	 * Overwrites the context that onCreate set and also records the package name.
	 */
	protected void initMIDlet(MIDlet midlet, String packageName) {
		MIDlet.context = midlet;
		MIDlet.packageName = packageName;
	}

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, before any subclass code builds a view, so views created later can use it.
		context = this;
		// Android requires window features to be requested before setContentView, which is why
		// this runs in onCreate and not in setCurrent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so startApp can run again after pauseApp.
		startApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseApp();
		// myView is static and stays null until the first setCurrent.
		if (myView != null) {
			myView.hideNotify();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyApp(true);
	}

	// shows the view full screen; the view hidden before is told so, and the new one is shown
	public void setCurrent(javax.microedition.graphics.Canvas view) {
		// Passing the view that is already current skips hideNotify but still calls showNotify
		// again below.
		if (myView != null && myView != view) {
			myView.hideNotify();
		}
		myView = view;
		// setContentView is skipped for a view that already has a parent, because Android refuses
		// to add a view that already has one.
		if (view.getParent() == null) {
			setContentView(view);
		}
		view.requestFocus();
		view.showNotify();
	}

	public void platformRequest(String url) throws MicroEditionException {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// When no activity can handle the URL, the caller gets a MicroEditionException with no
			// message.
			throw new MicroEditionException();
		}
	}

	public void notifyDestroyed() {
		// finish() leads to onDestroy, and onDestroy calls destroyApp(true).
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The same listener serves the cancel path below, so closing the dialog without a
			// button is reported as a negative click.
			final DismissListener dismiss = new DismissListener(this);
			exitDialog = new AlertDialog.Builder(this)
					.setTitle(getApplicationInfo().loadLabel(getPackageManager()))
					.setMessage(languageType == 1 ? "\u9000\u51fa\u6e38\u620f\uff1f" : "Exit the game?")
					.setPositiveButton(languageType == 1 ? "\u9000\u51fa" : "Exit", new ExitListener(this))
					.setNeutralButton(languageType == 1 ? "\u8bc4\u5206" : "Rate", new RateListener(this))
					.setNegativeButton(languageType == 1 ? "\u53d6\u6d88" : "Cancel", new CancelListener(this))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dismiss.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					})
					.create();
			exitDialog.show();
			// Returning true consumes the back key, so the activity's default back handling does
			// not run. Other keys go to Activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
