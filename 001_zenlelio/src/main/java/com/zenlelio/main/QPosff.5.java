package com.zenlelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenlelio.lib.AsyncImageFileLoader;
import com.zenlelio.lib.Utilis;
import com.pwbuyer.main.R;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * InflateParams is suppressed because every row layout here is inflated without a parent view.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class QPosff extends Activity
{
	// Backs ItemAdapter, whose row count is this list's size.
	private LinkedList<PxData> mList = new LinkedList<PxData>();
	
	// Value 1 selects the form-date view. Child rows show iFormdate in the name field and group
	// rows hide their icon. Any other value gives the normal view.
	int abMode = 0;
	
	class GroupData
	{
		public String strText1;
		public String strText2;
		public String strMoney;
		public String strOriMoney;
		public String strPic;
		public String strTextG1;
		public String strTextG2;
		public String strTime;
		public String SEARCH;
	}
	
	// One child row, kept entirely as display strings. iPic goes to Utilis.getResourceImage in the
	// expandable list and to Utilis.getScaleBitmap in the flat list.
	class PxData
	{
		public String iPic;
		public String iGoods;
		public String iFormdate;
		public String iName;
		public String iCountry;
		public String iCompany;
		public String iMoney;
		public String iImpo;
		public String iNumber;
		public String iCreatetime;
	}
	
	// Two-level list. childs must hold one list per entry in groups, in the same order, or the
	// child lookups throw.
	class ExpandItemAdapter extends BaseExpandableListAdapter
	{
		private Context context = null;
		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		private AsyncImageFileLoader asyncImageFileLoader;
		
		public ExpandItemAdapter(Context context)
		{
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		/**
		 * Clears the lists held so far, then keeps the given lists by reference with no copy.
		 * Passing null makes the count methods throw.
		 */
		public void setData(LinkedList<GroupData> groupData, LinkedList< List<PxData> > pxData)
		{
			if (groups!=null)
				groups.clear();
			if (childs!=null)
				childs.clear();
			groups = groupData;
			childs = pxData;
		}
		
		public PxData getData(int groupPosition, int childPosition)
		{
			// Same lookup as getChild, but typed for callers.
			return childs.get(groupPosition).get(childPosition);
		}

		public Object getChild(int groupPosition, int childPosition)
		{
			return childs.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions, matching hasStableIds returning false.
		 */
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		private class ViewHolder
		{
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textMoney;
			TextView textCountry;
			TextView textNumber;
			TextView textCompany;
			TextView textItime;
		}

		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
		{
			PxData data = childs.get(groupPosition).get(childPosition);
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// The layout is inflated and its views looked up only once per row view. Recycled
			// views bring their holder back through the tag, so every field must be written again
			// on each call.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);		
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");
			try 
			{
				// A null or empty picture name falls back to icon_store. A failure while loading
				// is only printed, and the row is still filled.
				if (data.iPic!=null && data.iPic.length()>0)
				{	
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QPosff.this, data.iPic));
				}
				else
				{
		            holder.imageItem.setImageResource(R.drawable.icon_store);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// mode 1 shows the form date in place of the item name
			if (abMode==1)
				holder.textName.setText(data.iFormdate);
			else
				holder.textName.setText(data.iName);
			holder.textGoodsNo.setText(data.iGoods);
			holder.textImpo.setText(data.iImpo);
			holder.textMoney.setText(data.iMoney);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			return convertView;
		}

		public int getChildrenCount(int groupPosition)
		{
			// Throws if groupPosition has no matching entry in childs.
			return childs.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition)
		{
			return groups.get(groupPosition);
		}

		public int getGroupCount()
		{
			return groups.size();
		}

		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		private class GroupViewHolder
		{
			ImageView imageIcon;
			TextView text1, text2;
			TextView textMoney, textOriMoney;
			TextView textG1, textG2;
			TextView tTime;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupData data = groups.get(groupPosition);
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder holder;
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.plist_group, null);
				holder = new GroupViewHolder();
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
				holder.textOriMoney = (TextView) convertView.findViewById(R.id.textOriMoney);
				holder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
				holder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
				holder.tTime = (TextView) convertView.findViewById(R.id.text_ttime);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupViewHolder) convertView.getTag();
			}
			
			// The icon is set back to VISIBLE here because a recycled group view may still be
			// hidden from mode 1.
			if (abMode==1)	holder.imageIcon.setVisibility(View.GONE);
			else
			{
				holder.imageIcon.setVisibility(View.VISIBLE);			
				try
				{
					// Same fallback as the child rows: no picture name gives icon_store, and load
					// errors are only printed.
					if (data.strPic!=null && data.strPic.length()>0)
					{
						holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QPosff.this, data.strPic));
					}
					else
					{
		                holder.imageIcon.setImageResource(R.drawable.icon_store);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			holder.text1.setText(data.strText1);
			holder.text2.setText(data.strText2);
			holder.textOriMoney.setText(data.strOriMoney);
			holder.textMoney.setText(data.strMoney);
			holder.textG1.setText(data.strTextG1);
			holder.textG2.setText(data.strTextG2);
			holder.tTime.setText(data.strTime);		
			
			return convertView;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
	
	// Flat list over mList that uses the same row layout as the expandable children.
	class ItemAdapter extends BaseAdapter
	{
		private LayoutInflater	mInflater;

		public ItemAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		public PxData getData(int Position)
		{
			return null;
		}

		private class ViewHolder
		{
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textMoney;
			TextView textCountry;
			TextView textNumber;
			TextView textCompany;
			TextView textItime;
		}

		public int getCount()
		{
			return mList.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);		
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");

			PxData data = (PxData) mList.get(position);
			// The picture is scaled to 80 by 80 every time the row is bound.
			holder.imageItem.setImageBitmap(Utilis.getScaleBitmap(data.iPic, 80, 80));
			holder.textGoodsNo.setText(data.iGoods);			
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			return convertView;
		}
	}
	
}
