/*
 * Settings screen that shows mobile data used this period against a user-chosen monthly limit, and
 * links to the about page, the privacy page and a location-permission request. On creation it
 * reads three SharedPreferences keys (isLimit, limitLevel, limitDisply) into fields, and the
 * switch, the NumberPicker and the custom-value dialog then edit those fields. The switch saves
 * its state straight away. A chosen limit is only written back when the limit button is pressed
 * while the picker is open, and that same press hides the picker again. The progress bar and the
 * used-traffic text are derived from TrafficHelper's mobile byte count and are refreshed on every
 * resume.
 */
package cn.veltanix.netmaster.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.AboutActivity;
import cn.veltanix.netmaster.activity.MainActivity;
import cn.veltanix.netmaster.activity.WebActivity;
import cn.veltanix.netmaster.helper.TrafficHelper;
import cn.veltanix.netmaster.ui.UISwitchButton;
import cn.veltanix.netmaster.utils.CommonUtils;

import java.lang.reflect.Field;

public class SettingFragment extends BaseFragment implements View.OnClickListener{
	private static final String LOG_TAG = "SettingFragment";
	/**
	 * Upper bound, in MB, for a custom limit; the same value is put into the error toast.
	 */
	private static final int MAX_SET_BY_SELF_TRAFFIC = 6000;

	/**
	 * The array index is the stored limitLevel. The first nine entries end in "M", which
	 * getProgress strips before parsing. The last entry is never stored as a display value;
	 * picking it opens the input dialog instead.
	 */
	private static final String LIMIT_LEVEL[] = { "10M", "50M", "100M", "150M", "200M", "250M", "300M", "400M", "500M", "自定义" };
	
	private SharedPreferences preferences;
	private Button limitBtn;
	private Handler mHandler = new Handler();
	/**
	 * Picker index and its label; both live only in memory until the limit button saves them.
	 */
	private int limitLevel;
	private String limitDisply;
	private boolean isLimit;
	private TextView setLimitTV, currentLimitTV;
	private ProgressBar usedTrafficPB;
	private NumberPicker valuepicker;
	private View lineView,lineView2,lineView3,mTrafficLimitLayout,mGrantLocationPermission;
	private TrafficHelper trafficHelper;
	private Button grantLocationPermissionBtn;

	public SettingFragment() {
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trafficHelper = TrafficHelper.getInstance();
		// A private preferences file shared by the switch, the picker save path and the cancel
		// path.
		preferences = getActivity().getSharedPreferences("SP_AppInfo",getActivity().MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	/**
	 * Percent of the limit used: the trailing unit character is dropped, the rest is parsed as MB,
	 * and the traffic byte count is divided by the limit converted to bytes, then clamped to 100.
	 * Example: "100M" with 52428800 bytes gives 52428800 / 104857600 * 100 = 50.
	 */
	private int getProgress() {
		if (CommonUtils.isStringEmpty(limitDisply))
			return 0;
		String substring = limitDisply.substring(0, limitDisply.length() - 1);
		int limitTraffic = Integer.parseInt(substring);
		int progress = (int) ((float) trafficHelper.getMobileTraffic() / ((float) limitTraffic * 1024 * 1024) * 100);
		if (progress > 100)
			return 100;
		return progress;
	}

	private void updateView(){
		// Integer division rounds down to whole MB, so 1572864 bytes shows as "1MB".
		String currentTraffic = (trafficHelper.getMobileTraffic()/1024/1024)+"MB";
		currentLimitTV.setText(currentTraffic);
		usedTrafficPB.setProgress(getProgress());
	}

	private void initView(View v) {
		// The defaults give level 0 and "10M" on first launch, which match LIMIT_LEVEL[0].
		isLimit = preferences.getBoolean("isLimit", false);
		limitLevel = preferences.getInt("limitLevel", 0);
		limitDisply = preferences.getString("limitDisply", "10M");

		TextView title = (TextView)v.findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.setting));
		v.findViewById(R.id.rl_arrow).setOnClickListener(this);
		v.findViewById(R.id.privacy_row).setOnClickListener(this);
		currentLimitTV = (TextView) v.findViewById(R.id.tv_current_limit);
		usedTrafficPB = (ProgressBar) v.findViewById(R.id.pb_traffic_used);
		lineView = v.findViewById(R.id.view_line);
		lineView2 = v.findViewById(R.id.view_line2);
		lineView3 = v.findViewById(R.id.view_line3);
		mTrafficLimitLayout = v.findViewById(R.id.ml_traffic_limit);
		mGrantLocationPermission = v.findViewById(R.id.ml_grant_location_permission);
		setLimitTV = (TextView) v.findViewById(R.id.tv_set_limit);
		setLimitTV.setText(limitDisply);
		limitBtn = (Button) v.findViewById(R.id.btn_traffic_up_limit);
		limitBtn.setOnClickListener(this);
		grantLocationPermissionBtn = (Button)v.findViewById(R.id.btn_grant_location_permission);
		grantLocationPermissionBtn.setOnClickListener(this);

		UISwitchButton limitSW = (UISwitchButton) v.findViewById(R.id.sb_limit);
		// The listener is registered before setChecked below, so restoring the saved state can go
		// through the same visibility and save code.
		limitSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isLimit = isChecked;
				if (isChecked) {
					lineView.setVisibility(View.VISIBLE);
					mTrafficLimitLayout.setVisibility(View.VISIBLE);
				} else {
					lineView.setVisibility(View.GONE);
					mTrafficLimitLayout.setVisibility(View.GONE);
				}
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("isLimit", isLimit);
				edit.commit();
			}
		});
		limitSW.setChecked(isLimit);

		valuepicker = (NumberPicker) v.findViewById(R.id.numberPicker);
		// Blocking descendant focus keeps the picker's inner text field from taking focus or
		// opening the keyboard, so values are chosen only by scrolling.
		valuepicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		valuepicker.setDisplayedValues(LIMIT_LEVEL);
		valuepicker.setMinValue(0);
		valuepicker.setMaxValue(LIMIT_LEVEL.length - 1);
		valuepicker.setValue(limitLevel);
		valuepicker.setWrapSelectorWheel(false);
		valuepicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Indexes 0 to 8 update only the in-memory choice and its label; index 9 asks for
				// a custom number instead.
				switch (newVal) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					limitLevel = newVal;
					limitDisply = LIMIT_LEVEL[limitLevel];
					setLimitTV.setText(limitDisply);
					break;
				case 9:
					showInputDialog();
					break;
				default:
					break;
				}
			}
		});
		setNumberPickerDividerColor(valuepicker);
		
		mTrafficLimitLayout.setOnClickListener(this);
	}

	/**
	 * Swaps NumberPicker's private selection-divider drawable for a solid colour, found by
	 * reflection on the field name. If no field has that name, nothing changes; if setting it
	 * throws, the error is printed and the default divider stays. The method returns after the
	 * first field that matches.
	 */
	private void setNumberPickerDividerColor(NumberPicker np) {
		NumberPicker picker = np;
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					ColorDrawable colorDrawable = new ColorDrawable(
							getResources().getColor(R.color.setting_line));
					pf.set(picker, colorDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}

	}

	private void showInputDialog() {
		final EditText editText = new EditText(getActivity());
		AlertDialog inputDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.please_input)).setView(editText)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String text = editText.getText().toString();
								// The length check runs first, so parseInt only ever sees at most
								// four digits and cannot overflow. Accepted values run from 1 to
								// 6000, e.g. "1200" passes, while "0" and "7000" only show the
								// toast.
								if (CommonUtils.isNumeric(text) && text.length() <= 4
										&& Integer.parseInt(text) <= MAX_SET_BY_SELF_TRAFFIC
										&& Integer.parseInt(text) > 0) {
									onSetBySelf(Integer.parseInt(text));
									dialog.dismiss();
								} else {
									Toast.makeText(getActivity(),String.format(getString(R.string.max_limit),MAX_SET_BY_SELF_TRAFFIC),Toast.LENGTH_LONG).show();
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling reloads the last saved level and label and moves the picker
						// back off the custom entry, which undoes the scroll that opened this
						// dialog.
						limitLevel = preferences.getInt("limitLevel", 0);
						limitDisply = preferences.getString("limitDisply", "10M");
						valuepicker.setValue(limitLevel);
						setLimitTV.setText(limitDisply);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Example: 1200 sets level 9 and label "1200M". The simulated click then reaches onClick while
	 * the picker is still visible, so it takes the save branch, which persists the value, updates
	 * the bar and hides the picker.
	 */
	private void onSetBySelf(int limit) {
		limitLevel = 9;
		limitDisply = limit + "M";
		setLimitTV.setText(limitDisply);
		limitBtn.performClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Traffic can change while the screen is away, so the text and bar are recomputed on each
		// resume.
		updateView();
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_arrow) {
			// The about screen is started 240 ms after the tap rather than at once.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),AboutActivity.class);
					startActivity(intent);
				}
			}, 240);

		} else if (id == R.id.privacy_row) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),WebActivity.class);
					intent.putExtra("url", "https://app.example/ST_privacy.html");
					startActivity(intent);
				}
			}, 240);
		}
		else if(id == R.id.btn_traffic_up_limit){
			// The button toggles: the first press opens the picker, and the second press saves
			// with apply(), which writes asynchronously, unlike the switch's commit(). It then
			// recomputes the bar from the new limit and closes the picker.
			if(valuepicker.getVisibility() == View.GONE){
				valuepicker.setVisibility(View.VISIBLE);
				lineView2.setVisibility(View.VISIBLE);
			} else{
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("limitLevel", limitLevel);
				edit.putString("limitDisply", limitDisply);
				edit.apply();
				usedTrafficPB.setProgress(getProgress());
				valuepicker.setVisibility(View.GONE);
				lineView2.setVisibility(View.GONE);
				}
		} else if (id == R.id.btn_grant_location_permission) {
			// The request is only forwarded when the host is a MainActivity; under any other host
			// the tap does nothing.
			if (getActivity() instanceof MainActivity) {
				MainActivity activity = (MainActivity) getActivity();
				activity.requestLocationPermissionFromSetting();
			}
		}
	}

}
