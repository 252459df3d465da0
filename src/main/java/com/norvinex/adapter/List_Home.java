/*
 * Shows one row per BookHome entry with its time, name and location, and opens the Details
 * fragment when a row's tv_book view is tapped. getView inflates a fresh row on every call, uses
 * ViewHoler to look up the four text views, fills them from the entry at that position and wires
 * the click. The click hands the chosen entry to Details through static fields of QTSConstrains
 * and reveals the container on Home.
 */
package com.norvinex.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("ViewHolder")
public class List_Home extends BaseAdapter {
	private List<BookHome> arrBookHome;
	Context context;
	Typeface Semibold, Regular, Light;

	public List_Home(List<BookHome> arrBookHome, Context context) {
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
		// convertView is replaced, so rows are never recycled and no text or listener carries over
		// between positions.
		convertView = LayoutInflater.from(context).inflate(R.layout.line_list_home,
				null, false);
		ViewHoler viewholer = new ViewHoler(convertView);
		viewholer.tv_name.setTypeface(Semibold);
		viewholer.tv_name2.setTypeface(Regular);
		viewholer.tv_name3.setTypeface(Light);
		viewholer.tv_book.setTypeface(Regular);
		try {
			if (arrBookHome.size() > 0) {
				viewholer.tv_name
						.setText(arrBookHome.get(position).getNameTime());
				viewholer.tv_name3.setText(arrBookHome.get(position)
						.getLocationName());
				try {
					// Shows the first name getter's value, a space and the last name's first
					// letter; an empty or missing last name throws here, and the inner catch
					// leaves only this line unset.
					viewholer.tv_name2.setText(arrBookHome.get(position)
							.getFirstLastName()
							+ " "
							+ arrBookHome.get(position).getLastName()
									.charAt(0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		viewholer.tv_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Precondition: the context given to the constructor must be a FragmentActivity,
				// or this cast throws.
				FragmentManager fManager = ((FragmentActivity) context)
						.getSupportFragmentManager();
				Details details = new Details();
				FragmentTransaction ft = fManager.beginTransaction();
				ft.replace(R.id.flo_container, details);
				ft.addToBackStack("flo_container1");
				ft.commit();
				// commit only schedules the transaction, so these statics are set before Details
				// is created; checkBook is false here and true in List_My_Schedule, and IdArr
				// carries the tapped entry's id.
				QTSConstrains.checkBook = false;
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
	 * Holds the row's text views only for the current getView call; it is not attached to the row
	 * as a tag.
	 */
	public static class ViewHoler {
		TextView tv_book, tv_name, tv_name2, tv_name3;

		public ViewHoler(View view) {
			tv_book = view.findViewById(R.id.tv_book);
			tv_name = view.findViewById(R.id.tv_name);
			tv_name2 = view.findViewById(R.id.tv_name2);
			tv_name3 = view.findViewById(R.id.tv_name3);
		}
	}
}
