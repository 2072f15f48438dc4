/*
 * Grid adapter that binds a list of EnrollChoiceModel entries to grid cells. Each cell gets an
 * icon and a label looked up from resource names stored in the model, and its opacity comes from
 * the model's alpha.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.ViewFinder;
import com.honeywell.hch.swdinstaller.model.enroll.EnrollChoiceModel;
import com.honeywell.mobile.platform.base.util.ResourceUtils;

import java.util.List;

public class MyGridAdapter extends BaseAdapter {

	private final String TAG = "MyGridAdapter";
	private Context mContext;
	private List<EnrollChoiceModel> mChoiceList;

	public MyGridAdapter(Context mContext, List<EnrollChoiceModel> mChoiceList) {

		this.mContext = mContext;
		// The list is held by reference and must not be null, since getCount reads its size
		// directly.
		this.mChoiceList = mChoiceList; 
	}

	@Override
	public int getCount() {

		return mChoiceList.size();
	}

	@Override
	public EnrollChoiceModel getItem(int position) {
		
		return mChoiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is just the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the item layout's own root layout parameters are
			// not applied inside the grid.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_enroll_grid_item,
					null);
		}
		
		RelativeLayout mChoiceLayout = (RelativeLayout)ViewFinder.findViewCached(convertView, R.id.choice_rl);
		ImageView icon = (ImageView)ViewFinder.findViewCached(convertView, R.id.iv_item);
		TextView name = (TextView)ViewFinder.findViewCached(convertView, R.id.tv_item);
		// The model stores resource names, which are resolved to drawable and string ids on each
		// bind.
		icon.setImageResource(ResourceUtils.getDrawableId(mContext, mChoiceList.get(position).getDeviceImage()));
		name.setText(ResourceUtils.getStringId(mContext, mChoiceList.get(position).getDeviceCategory()));
		// The alpha applies to the whole cell; for example 0.5 draws the icon and label half
		// transparent.
		mChoiceLayout.setAlpha(mChoiceList.get(position).getAlpha());

		return convertView;
	}

}
