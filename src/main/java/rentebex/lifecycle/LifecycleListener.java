/*
 * Lists the Activity lifecycle and result callbacks, with the same parameters as the matching
 * Activity methods, for code that wants them passed on.
 */
package rentebex.lifecycle;

import android.content.Intent;

/**
 * Activity生命周期回调
 */
public interface LifecycleListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

	void onPause();

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onRestart();

	void onResume();

	void onStart();

	void onStop();
}
