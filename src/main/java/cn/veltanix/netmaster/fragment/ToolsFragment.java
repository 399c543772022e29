/*
 * Tools menu that turns five rows into launches of test and information screens. The video and web
 * rows both open TestAct and tell it which test to run through a "type" extra. The multi-test row
 * first checks fine-location permission: if it is missing, the row asks for it with request code 1
 * and returns. A tap made after the grant is what opens MultiSpeedAct.
 */
package cn.veltanix.netmaster.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.TestAct;
import cn.veltanix.netmaster.activity.WifiAround;
import cn.veltanix.netmaster.activity.WifiInfoAct;
import cn.veltanix.netmaster.ui.MultiSpeedAct;

public class ToolsFragment extends BaseFragment implements View.OnClickListener {

	private static final String LOG_TAG = "ToolsFragment";

	public ToolsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tools, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View v) {
		TextView title = (TextView) v.findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.title_tools));

		v.findViewById(R.id.view_video_test).setOnClickListener(this);
		v.findViewById(R.id.view_web_test).setOnClickListener(this);
		v.findViewById(R.id.view_network_info).setOnClickListener(this);
		v.findViewById(R.id.view_room_test).setOnClickListener(this);
		v.findViewById(R.id.multi_test).setOnClickListener(this);
	}

	/**
	 * Builds a new fragment on every call rather than reusing one.
	 */
	public static Fragment getInstance() {
		return new ToolsFragment();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Branches are matched by view id, and ids that match none of them are ignored.
		if (id == R.id.view_video_test) {
			Log.e(LOG_TAG, "Video test start");
			Intent intent = new Intent(getActivity(), TestAct.class);
			intent.putExtra("type", "video");
			startActivity(intent);
		}

		else if (id == R.id.view_web_test) {
			Log.e(LOG_TAG, "Web test start");
			Intent intent = new Intent(getActivity(), TestAct.class);
			intent.putExtra("type", "web");
			startActivity(intent);
		}

		// 网络信息
		else if (id == R.id.view_network_info) {
			Log.e(LOG_TAG, "networkinfo start");
			Intent intent = new Intent(getActivity(), WifiInfoAct.class);
			startActivity(intent);
		}

		// 房间测试
		else if (id == R.id.view_room_test) {
			Intent intent = new Intent(getActivity(), WifiAround.class);
			startActivity(intent);

		}

		// 需要定位权限
		else if (id == R.id.multi_test) {
			// When permission is missing, this tap only shows the system prompt and does not
			// launch the screen, even if the user grants it.
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(),new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		 		return;
			}
			Intent intent = new Intent(getActivity(), MultiSpeedAct.class);
			startActivity(intent);

		}

	}

}
