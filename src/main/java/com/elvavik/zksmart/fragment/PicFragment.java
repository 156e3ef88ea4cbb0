/*
 * Shows one page whose content comes from a resource id. Either a drawable is stretched into an
 * ImageView, or a layout is inflated and its btn_wel button gets a click listener that does
 * nothing. The two-argument constructor writes the id and flag into the arguments Bundle, and
 * onCreateView reads them back from there, so the values survive recreation through the empty
 * constructor.
 */
package com.elvavik.zksmart.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elvavik.zksmart.R;

@SuppressLint("ValidFragment") public class PicFragment extends Fragment
{
	private int rid;
	private boolean isPic;
	public PicFragment()
	{
	}
	public PicFragment(int rid, boolean isPic)
	{
		this.rid = rid;
		this.isPic = isPic;
		Bundle args = new Bundle();
		args.putInt("rid", rid);
		args.putBoolean("isPic", isPic);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// Reads from the arguments rather than the fields, because a recreated fragment runs only
		// the empty constructor and gets back just its arguments. Requires that arguments were
		// set, as the two-argument constructor does.
		rid = getArguments().getInt("rid");
		isPic = getArguments().getBoolean("isPic");
		if(isPic){
			ImageView imageView = new ImageView(getActivity());
			view = imageView;
			imageView.setImageResource(rid);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else{
			view = inflater.inflate(rid, container, false);
			Button entry = (Button)view.findViewById(R.id.btn_wel);
			entry.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
				}
			});
		}
		return view;
	}

}
