/*
 * Lists JSONObject records, each with a bold title, an optional light description and an optional
 * favorite toggle. Toggling writes through DatabaseIO.updateFavorite using the current tableIndex.
 * On success it flips the button image and the object's "favorite" value. filter narrows the shown
 * list by title substring, using filterList as the full source. The constructor leaves filterList
 * empty, so it must be filled before filtering, or any filter empties the list.
 */
package com.belbelio.edu.practice.listening.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.database.KEYConstants;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MainAdapter extends ArrayAdapter<JSONObject> implements KEYConstants
{
	/**
	 * Passed to updateFavorite on every toggle. It stays 0 until setTableIndex is called.
	 */
	private int tableIndex = 0;
	/**
	 * Reused as scratch storage: it holds the bold font and then the light font while a new row is
	 * set up.
	 */
	private Typeface typeface;
	private Context mContext;
	public ArrayList<JSONObject> jsonObjects;
	/**
	 * The full set that filter copies from. filter reads it but never changes it.
	 */
	public ArrayList<JSONObject> filterList;

	public MainAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objects)
	{
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.jsonObjects = objects;
		filterList = new ArrayList<JSONObject>();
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
		
		final JSONObject jsonObject = getItem(position);
		
		if (rowView == null)
		{
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item_row, parent, false);
			holder.title = rowView.findViewById(R.id.title);
			typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
			holder.title.setTypeface(typeface);
			holder.subtitle = rowView.findViewById(R.id.subtitle);
			typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
			holder.subtitle.setTypeface(typeface);
			holder.favoriteButton = rowView.findViewById(R.id.favoriteButton);
			rowView.setTag(holder);
		}
		else
			holder = (Holder)rowView.getTag();

		try
		{
			holder.title.setText(jsonObject.getString("title"));
			// The subtitle and favorite button are hidden explicitly when their keys are missing,
			// because a recycled row may still show them from an earlier item.
			if(jsonObject.has("desc"))
			{
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(jsonObject.getString("desc"));
			}
			else
				holder.subtitle.setVisibility(View.GONE);
			if(jsonObject.has("favorite"))
			{
				holder.favoriteButton.setVisibility(View.VISIBLE);
				// Only the string "1" counts as favorited. Any other value shows the unfavorited
				// image.
				if(jsonObject.getString("favorite").equals("1"))
					holder.favoriteButton.setBackgroundResource(R.drawable.btn_favorited_selector);
				else
					holder.favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
			}
			else
				holder.favoriteButton.setVisibility(View.GONE);
			// A final copy of the holder, so the anonymous listener can reach the button.
			final Holder holder2 = holder;
			holder.favoriteButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					try
					{
						// The state is read at tap time, so repeated taps alternate correctly. The
						// current state goes to updateFavorite as a boolean (true when "1"). Only
						// a result other than -1 changes the image and the stored value.
						if(jsonObject.getString("favorite").equals("1"))
						{
							if(DatabaseIO.database(mContext).updateFavorite(jsonObject.getInt("id"), true, tableIndex) != -1)
							{
								holder2.favoriteButton.setBackgroundResource(R.drawable.btn_favorite_selector);
								// Updates the in-memory object, so a later rebind shows the new
								// state without reloading from the database.
								getItem(position).put("favorite", "0");
							}
						}
						else
						{
							if(DatabaseIO.database(mContext).updateFavorite(jsonObject.getInt("id"), false, tableIndex) != -1)
							{
								holder2.favoriteButton.setBackgroundResource(R.drawable.btn_favorited_selector);
								getItem(position).put("favorite", "1");
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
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
		private TextView subtitle;
		private ImageButton favoriteButton;
	}
	
	/**
	 * Both the query and the titles are lowercased with the default locale before the substring
	 * test. For example, "AB" matches the title "Cabin", because "cabin" contains "ab". An empty
	 * query restores all of filterList. A null query throws before clear, so the list is
	 * untouched. A record without "title" throws partway through, which leaves only the matches
	 * found so far and skips notifyDataSetChanged.
	 */
	public void filter(String sequence)
	{
		try
		{
			sequence = sequence.toLowerCase(Locale.getDefault());
			// jsonObjects is cleared and refilled in place, so the base adapter keeps seeing the
			// same list object.
			this.jsonObjects.clear();
			if(sequence.length() == 0)
				this.jsonObjects.addAll(filterList);
			else
			{
				for (JSONObject jsonObject : filterList)
				{
					if(jsonObject.getString("title").toLowerCase(Locale.getDefault()).contains(sequence))
						this.jsonObjects.add(jsonObject);
				}
			}
			notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setTableIndex(int tableIndex)
	{
		this.tableIndex = tableIndex;
	}
}
