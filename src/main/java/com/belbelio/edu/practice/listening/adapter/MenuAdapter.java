/*
 * Draws a menu of Item rows, choosing a section-header layout or an entry layout from isSection
 * and casting to SectionItem or EntryItem. No views are recycled: every call inflates a fresh row
 * and ignores convertView. The entries at positions 8 and 27 get specific avatar icons, keyed by
 * their position in the list.
 */
package com.belbelio.edu.practice.listening.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.common.EntryItem;
import com.belbelio.edu.practice.listening.common.Item;
import com.belbelio.edu.practice.listening.common.SectionItem;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<Item>
{
	private Typeface typeface;
	private Context mContext;
	private ArrayList<Item> items;
	/**
	 * The inflater is obtained once in the constructor and reused for every row.
	 */
	private LayoutInflater vi;
	
	public MenuAdapter(Context context, ArrayList<Item> items)
	{
		super(context, 0, items);
		this.mContext = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		final Item i = items.get(position);
		// For a null item, convertView is returned unchanged, and it may itself be null.
		if (i != null)
		{
			if(i.isSection())
			{
				SectionItem si = (SectionItem)i;
				// A new view is inflated every time because convertView could hold either layout,
				// and the adapter declares no separate view types.
				v = vi.inflate(R.layout.list_item_section, null);
				
				// The header's listeners are removed and long clicks are disabled, so a long press
				// on a header does nothing.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				
				final TextView sectionView = v.findViewById(R.id.list_item_section_text);
				typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
				sectionView.setTypeface(typeface);
				sectionView.setText(si.getTitle());
			}
			else
			{
				EntryItem ei = (EntryItem)i;
				v = vi.inflate(R.layout.list_item_row, null);
				typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
				final TextView title = v.findViewById(R.id.title);
				title.setTypeface(typeface);
				final TextView subtitle = v.findViewById(R.id.subtitle);
				typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
				subtitle.setTypeface(typeface);
				title.setText(ei.getTitle());
				// The subtitle is hidden when it is null or empty.
				if(!TextUtils.isEmpty(ei.getSubtitle()))
				{
					subtitle.setVisibility(View.VISIBLE);
					subtitle.setText(ei.getSubtitle());
				}
				else
					subtitle.setVisibility(View.GONE);
				
				// The icons are tied to list positions, so inserting items before these rows moves
				// the icons onto other entries.
				if(position == 8)
					v.findViewById(R.id.avatar).setBackgroundResource(R.drawable.ic_pronunciation);
				if(position == 27)
					v.findViewById(R.id.avatar).setBackgroundResource(R.drawable.ic_setting_selector);
			}
		}
		return v;
	}
}
