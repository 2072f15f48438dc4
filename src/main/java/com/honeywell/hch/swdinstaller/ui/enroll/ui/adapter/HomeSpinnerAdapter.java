/*
 * Spinner adapter that shows an array of strings, with one row layout used for both the closed
 * spinner and its rows. Each rendered row puts its text in a title view and, when the text is not
 * empty, also in a right-hand text view. The adapter remembers the text of the most recently
 * rendered position.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.mobile.platform.base.util.StringUtils;

public class HomeSpinnerAdapter<T> extends ArrayAdapter<T> {

	private Context mContext;
	private String[] mDataStrings;
	private String mSelectedData;

	public HomeSpinnerAdapter(Context context, T[] datas) {
		super(context, 0, datas);
		this.mContext = context;
		// The cast needs the runtime array to be a String[]; any other array type throws
		// ClassCastException.
		this.mDataStrings = (String[]) datas;

	}

	/**
	 * Returns the text of whichever position getView rendered last, which need not be the item the
	 * user chose.
	 */
	public String getSelected() {

		return mSelectedData;
	}

	public String getItemValue(int position) {

		return (String) getItem(position);
	}

	@Override
	public int getCount() {
		// A null array yields zero rows instead of throwing.
		if (mDataStrings == null) {
			return 0;
		}

		return mDataStrings.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_home_spinner, parent, false);


		convertView.setBackgroundResource(R.drawable.list_first_item_bg);

		TextView mTextView = (TextView) convertView.findViewById(R.id.list_item_home_title);
		// The title is widened to the parent's current width on each bind.
		mTextView.setWidth(parent.getWidth());

		mSelectedData = getItemValue(position);
		mTextView.setText(mSelectedData);

		// For an empty item the right text view is hidden again, as a recycled view may show it.
		if (!StringUtils.isEmpty(mSelectedData)) {

			TextView spinnerTextView = (TextView) convertView.findViewById(R.id.right_textview_id);
			spinnerTextView.setVisibility(View.VISIBLE);
			spinnerTextView.setText(mSelectedData);
		} else {
			convertView.findViewById(R.id.right_textview_id).setVisibility(View.GONE);
		}
		return convertView;
	}

}
