/*
 * Restyles the text field of a NumberPicker as the picker adds its children: each addView overload
 * calls super first and then updateView. updateView gives any EditText opaque white text at size
 * 15 in scaled pixels and leaves other views unchanged.
 */
package cn.veltanix.netmaster.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class MyNumberPicker extends NumberPicker {
	
	public MyNumberPicker(Context context) {
		super(context);
	} // constructor

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	} // constructor
	
	public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} // constructor

	@Override
	public void addView(View child) {
		super.addView(child);
		updateView(child);
	} // addView
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child);
	} // addView
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	} // addView
	
	/**
	 * Public, so it can also be applied to a view added some other way.
	 */
	public void updateView(View view) {
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			editText.setTextColor(0xFFFFFFFF);
			editText.setTextSize(15);

		} // if
	} // updateView
}
