/*
 * Binds each JSONObject to a row that shows its "title" rendered as HTML, next to a speak button.
 * Tapping the button hands that row's object to the AdapterCallback, if one was given. Rows are
 * recycled through a Holder kept in the view's tag, so inflation and font loading happen only when
 * a new row is created.
 */
package com.belbelio.edu.practice.listening.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.listener.CallbackListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailAdapter extends ArrayAdapter<JSONObject> implements KEYConstants
{
	/**
	 * getCount and getItem read this list directly. It starts as the same list the base
	 * ArrayAdapter holds, so changes to it show after notifyDataSetChanged.
	 */
	public ArrayList<JSONObject> jsonObjects;
	private CallbackListener.AdapterCallback adapterCallback;

	public DetailAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objects, CallbackListener.AdapterCallback callback)
	{
		super(context, textViewResourceId, objects);
		this.jsonObjects = objects;
		this.adapterCallback = callback;
	}

	@Override
	public int getCount()
	{
		return jsonObjects.size();
	}

	@Override
	public JSONObject getItem(int position)
	{
		return jsonObjects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		View rowView = convertView;
		
		// The item is fetched before the recycle check so that the click listener below captures
		// this position's object.
		final JSONObject jsonObject = getItem(position);

		if (rowView == null)
		{
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.pron_detail_list_item, parent, false);
			holder.title = rowView.findViewById(R.id.title);
			// The font is loaded from assets only when a row is inflated, not on every bind.
			Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
			holder.title.setTypeface(myTypeface);
			holder.speak = rowView.findViewById(R.id.speak);
			rowView.setTag(holder);
		}
		else
			holder = (Holder)rowView.getTag();

		try
		{
			// If "title" is missing, getString throws, and the row keeps the text and listener
			// from its previous binding.
			holder.title.setText(Html.fromHtml(jsonObject.getString("title")));
			// The listener is replaced on every bind, so a recycled button reports the current
			// row's object rather than the one it first showed.
			holder.speak.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// The callback may be null, in which case the button does nothing.
					if(adapterCallback != null)
						adapterCallback.onCallback(jsonObject);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rowView;
	}

	private static class Holder
	{
		private TextView title;
		private ImageButton speak;
	}
}
