/*
 * Lists BookHome entries as schedule rows showing time, name and location, and opens the Details
 * fragment when a row's tv_checkin view is tapped. getView inflates a new row for each position,
 * looks up its four text views through ViewHoler and fills them from the list. The click passes
 * the entry to Details through QTSConstrains, with checkBook set to true, the opposite of
 * List_Home, and shows the container on Home.
 */
package com.norvinex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvinex.Home;
import com.norvinex.R;
import com.norvinex.fragment.Details;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.model.BookHome;

import java.util.List;

public class List_My_Schedule extends BaseAdapter {

	private List<BookHome> arrBookHome;
	Context context;
	Typeface Semibold, Regular, Light;

	public List_My_Schedule(List<BookHome> arrBookHome, Context context) {
		super();
		this.arrBookHome = arrBookHome;
		this.context = context;
		setFont(context);
	}

	@Override
	public int getCount() {
		return arrBookHome.size();
	}

	@Override
	public Object getItem(int position) {
		return arrBookHome.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The recycled view is discarded, so each call builds a new row from the layout.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.line_list_my_schedule, null, false);
		ViewHoler viewholer = new ViewHoler(convertView);
		viewholer.tv_checkin.setTypeface(Regular);
		viewholer.tv_name.setTypeface(Semibold);
		viewholer.tv_name2.setTypeface(Regular);
		viewholer.tv_name3.setTypeface(Light);

		if (arrBookHome.size() > 0) {
			viewholer.tv_name.setText(arrBookHome.get(position).getNameTime());
			try {
				// The name line joins the first name getter's value with the last name's initial;
				// if the last name is empty or absent the exception is caught and the other fields
				// are still filled.
				viewholer.tv_name2.setText(arrBookHome.get(position)
						.getFirstLastName()
						+ " "
						+ arrBookHome.get(position).getLastName().charAt(0));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Unlike the name line, a failure here is not caught and would propagate out of
			// getView.
			viewholer.tv_name3.setText(arrBookHome.get(position)
					.getLocationName());
		}
		viewholer.tv_checkin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires the constructor's context to be a FragmentActivity for this cast to
				// succeed.
				FragmentManager fManager = ((FragmentActivity) context)
						.getSupportFragmentManager();
				Details details = new Details();
				FragmentTransaction ft = fManager.beginTransaction();
				ft.replace(R.id.flo_container, details);
				ft.addToBackStack("flo_container1");
				ft.commit();
				// These statics are read once the scheduled transaction creates Details; true here
				// and false in List_Home, while IdArr is the tapped entry's id.
				QTSConstrains.checkBook = true;
				QTSConstrains.IdArr = arrBookHome.get(position).getId();
				Home.flo_container.setVisibility(View.VISIBLE);
			}
		});

		return convertView;
	}

	private void setFont(Context mContext) {
		Semibold = Typeface.createFromAsset(mContext.getAssets(),
				QTSConstrains.ProximaNova_Semibold);
		Regular = Typeface.createFromAsset(mContext.getAssets(),
				QTSConstrains.ProximaNova_Regular);
		Light = Typeface.createFromAsset(mContext.getAssets(),
				QTSConstrains.ProximaNova_Light);
	}

	/**
	 * Lookup holder for one inflated row, rebuilt on each getView call.
	 */
	public static class ViewHoler {
		TextView tv_checkin, tv_name, tv_name2, tv_name3;

		public ViewHoler(View view) {
			tv_checkin = view.findViewById(R.id.tv_checkin);
			tv_name = view.findViewById(R.id.tv_name);
			tv_name2 = view.findViewById(R.id.tv_name2);
			tv_name3 = view.findViewById(R.id.tv_name3);
		}
	}
}
