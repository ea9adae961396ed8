/*
 * Each row shows a SectionItem title above a PredicateLayout of entries loaded from
 * DatabaseIO.getItems(7, title, false). Tapping an entry's title opens PronDeActivity with the
 * entry's JSON. If the entry has audio, a speak button passes the entry to the callback. Rows are
 * recycled through a Holder, but their entry views are rebuilt, and the database queried again, on
 * every bind.
 */
package com.belbelio.edu.practice.listening.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.PronDeActivity;
import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.common.Item;
import com.belbelio.edu.practice.listening.common.SectionItem;
import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.util.IntentUtil;
import com.belbelio.edu.practice.listening.views.PredicateLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpeakAdapter extends ArrayAdapter<Item> implements KEYConstants
{
	private ArrayList<Item> items;
	private LayoutInflater vi;
	private CallbackListener.AdapterCallback adapterCallback;

	public SpeakAdapter(Context context, ArrayList<Item> items, CallbackListener.AdapterCallback callback)
	{
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.adapterCallback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		View rowView = convertView;
		
		if (rowView == null)
		{
			holder = new Holder();
			// Inflated without a parent; the holder caches the title and the entry container for
			// reuse.
			rowView = vi.inflate(R.layout.pron_list_item, null);
			holder.title = rowView.findViewById(R.id.list_item_section_text);
			Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
			holder.title.setTypeface(myTypeface);
			holder.predicateLayout = rowView.findViewById(R.id.predicate_layout);
			rowView.setTag(holder);
		}
		else
			holder = (Holder)rowView.getTag();
			
		try
		{
			final Item i = items.get(position);
			if(i != null)
			{
				// Every non-null item is cast to SectionItem. Any other type throws
				// ClassCastException, which is caught and logged, leaving the row as it was last
				// bound.
				SectionItem si = (SectionItem)i;
				holder.title.setText(si.getTitle());
				
				// A recycled row still holds the previous section's entries, so they are removed
				// before the new ones are added.
				holder.predicateLayout.removeAllViews();
				ArrayList<JSONObject> predicateItems = DatabaseIO.database(getContext()).getItems(7, si.getTitle(), false);
				for(final JSONObject jsonObject: predicateItems)
				{
					final View predicateItem = vi.inflate(R.layout.pron_predicate_item, null);
					final TextView textView = predicateItem.findViewById(R.id.title);
					textView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// The ad request comes before the activity starts. Without a callback,
							// the activity still opens.
							if(adapterCallback != null)
								adapterCallback.showAds();

							final Intent intent = new Intent(getContext(), PronDeActivity.class);
							// The entry travels as a JSON string under "EXTRAS", so the activity
							// receives text, not this object.
							intent.putExtra("EXTRAS", jsonObject.toString());
							IntentUtil.startActivity(getContext(), intent);
						}
					});
					textView.setText(jsonObject.getString("title"));
					ImageButton speak = predicateItem.findViewById(R.id.speak);
					// A missing "audio" key throws here, which stops the loop: entries added so
					// far stay and the rest are skipped. An empty value hides the button.
					if(!TextUtils.isEmpty(jsonObject.getString("audio")))
					{
						speak.setVisibility(View.VISIBLE);
						speak.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								if(adapterCallback != null)
									adapterCallback.onCallback(jsonObject);
							}
						});
					}
					else
						speak.setVisibility(View.GONE);
					// Entries are appended in the order the query returned them.
					holder.predicateLayout.addView(predicateItem, new ViewGroup.LayoutParams(20, 20));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rowView;
	}

	private static class Holder
	{
		private TextView title;
		private PredicateLayout predicateLayout;
	}
}
