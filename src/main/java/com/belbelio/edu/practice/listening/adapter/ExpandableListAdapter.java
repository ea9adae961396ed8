/*
 * Shows header strings as groups, each with child AnswerItems drawn as a checkbox plus text.
 * Tapping either the checkbox or the text checks that child and unchecks its siblings, so each
 * group behaves as a single-choice question. Children are found by looking up the header text in
 * _listDataChild. The checked state lives in the AnswerItem objects, and rows are redrawn from
 * them after notifyDataSetChanged. Drawing a group header also expands that group.
 */
package com.belbelio.edu.practice.listening.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.common.AnswerItem;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter
{
	private Context _context;
	private List<String> _listDataHeader;
	/**
	 * Child lists are keyed by header text, so two headers with equal text share one list. A
	 * header with no key has no children.
	 */
	private HashMap<String, List<AnswerItem>> _listDataChild;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
							   HashMap<String, List<AnswerItem>> listChildData)
	{
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// getChildrenCount returns 0 for a header without a key, so the list does not request
		// children for it and the null here is not cast.
		if(_listDataChild.containsKey(this._listDataHeader.get(groupPosition)))
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
		else
			return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		final AnswerItem childText = (AnswerItem) getChild(groupPosition, childPosition);

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expand_list_item, null);
		}

		TextView txtListChild = convertView.findViewById(R.id.list_item_text);
		CheckBox cb = convertView.findViewById(R.id.list_item_cb);
		// The checkbox and the text both route to onChildClick, so either tap gives the same
		// result. The listeners are reset on each bind because convertView may have been drawn for
		// another position.
		cb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onChildClick(groupPosition, childPosition);
			}
		});
		txtListChild.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onChildClick(groupPosition, childPosition);
			}
		});
		// The checkbox shows the model's state. After a tap changes the model,
		// notifyDataSetChanged redraws this row from it.
		cb.setChecked(childText.isChecked());
		txtListChild.setText(childText.getTitle());
		return convertView;
	}
	/**
	 * Marks only childPosition as checked in its group. For example, with three children, tapping
	 * child 1 yields false, true, false. Tapping a child that is already checked leaves it
	 * checked, so a group cannot be cleared this way. If the header has no list, the lookup
	 * returns null and the exception is swallowed, leaving everything unchanged.
	 */
	private void onChildClick(int groupPosition, int childPosition)
	{
		try
		{
			List<AnswerItem> childTexts = _listDataChild.get(_listDataHeader.get(groupPosition));

			for(int i = 0; i < childTexts.size(); i++)
			{
				if(i == childPosition)
					_listDataChild.get(_listDataHeader.get(groupPosition)).get(i).setChecked(true);
				else
					_listDataChild.get(_listDataHeader.get(groupPosition)).get(i).setChecked(false);
			}
			// Redraws every visible row, so the siblings' checkboxes show as unchecked.
			notifyDataSetChanged();
		}
		catch(Exception e)
		{}
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		if(_listDataChild.containsKey(this._listDataHeader.get(groupPosition)))
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// Every group is expanded whenever it is drawn, so groups do not stay collapsed. A parent
		// that is not an ExpandableListView makes the cast throw, and that exception is ignored.
		try
		{
			((ExpandableListView) parent).expandGroup(groupPosition);
		}
		catch(Exception e)
		{}
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expand_list_group, null);
		}

		TextView lblListHeader = convertView
				.findViewById(R.id.list_group_text);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they are not reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
