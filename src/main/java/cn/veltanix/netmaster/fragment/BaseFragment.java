/*
 * Base class for the app's fragments: any subclass that calls super.onCreate gets the shared
 * GlobalApp instance stored in mGlobalApp, while onSaveInstanceState adds nothing beyond
 * Fragment's own behaviour.
 */
package cn.veltanix.netmaster.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.veltanix.netmaster.activity.GlobalApp;

public class BaseFragment extends Fragment{
	protected GlobalApp mGlobalApp;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGlobalApp = GlobalApp.getInstance();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


}
