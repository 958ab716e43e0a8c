/*
 * Renders the rows of a lead list, where each item is a Lead, an ExtendedLoading entry, or
 * anything else. An ExtendedLoading entry that wraps a Lead is drawn as that Lead, and other
 * loading entries get the loading layout. Any other item type becomes a large "Error" text. A Lead
 * row shows the full name. When the shared leadCards map holds a Card under the lead's id as a
 * string, the row also gets a summary of beds, rent range and move-in dates, joined by " | ".
 * Callers fill that map through the public field or through getCards.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.Card;
import com.rentenex.yougotlistings.data.ExtendedLoading;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeadsAdapter extends ExtendedDynamicListAdapter {
    
    /**
     * Keyed by String.valueOf(lead.id). It may be null, and then every lead row shows only the
     * name.
     */
    public HashMap<String, Card> leadCards;
    
    public LeadsAdapter(Context context, List<?> data, HashMap<String, Card> leadCards) {
        // The incoming list is copied into a new ArrayList, so changes the adapter makes to its
        // data leave the caller's list alone.
        super(context, R.layout.lead_item, R.id.mLeadItemName, new ArrayList<Object>(data));
        this.leadCards = leadCards;
    }
    
    public HashMap<String, Card> getCards() { 
        // Creates the map lazily, so callers always get a map they can put cards into. getView
        // still checks for null itself, because the field is public and can be read before this is
        // called.
        if(leadCards == null) leadCards = new HashMap<String, Card>();
        return leadCards; 
    }
    
    // 重写getView()方法，以便自定义每个子项显示
    public View getView(int position, View convertView, ViewGroup parent) {
        Object datum = mData.get(position);
        // A loading entry whose previous object is a Lead is unwrapped, so the row keeps showing
        // that lead instead of the loading layout.
        if(datum instanceof ExtendedLoading && ((ExtendedLoading)datum).mPreviousObject instanceof Lead) {
            datum = ((ExtendedLoading)datum).mPreviousObject;
        }
        View view;
        // convertView is never reused, so a fresh row view is inflated on every call.
        if(datum instanceof Lead) {
            // 获得行项目视图
            view = mInflater.inflate(mResource, null);
            // 把行项目各个组件保存到ViewHolderLead类里以便更方便、快速地访问（位置对应）
            ViewHolderLead holder = new ViewHolderLead();
            holder.mLeadItemName = (TextView)view.findViewById(R.id.mLeadItemName); // 姓名
            holder.mLeadItemInfo2 = (TextView)view.findViewById(R.id.mLeadItemInfo2); // 此部分包含户型，租金预算，搬家日期
            view.setTag(holder); // 关联视图和holder
            // Fill in specific data
            Lead data = (Lead)datum;
            holder.mLeadItemName.setText(data.getFullName()); // 显示姓名
            // 开始查找需求信息，以便显示户型，租金预算，搬家日期
            if(leadCards != null && leadCards.get(String.valueOf(data.id)) != null) { // 如果能获得的card数据中找到该lead的需求
                Card card = leadCards.get(String.valueOf(data.id));
                String NA = mContext.getString(R.string.na);
                String moveIn = null;
                // 搬家日期
                if((card.moveInFrom != null && !card.moveInFrom.equals(""))) { // 如果明确指定了搬家日期基准
                	// Only the part before the "T" is kept, which drops the time of day before the
                	// date is reformatted.
                	String[] temp = card.moveInFrom.split("T"); // 因为数据里带了T和时分秒
                	moveIn = "Move In: " + Tools.timeFormatReverse(temp[0]); // 显示基准
                	if((card.moveInTo != null && !card.moveInTo.equals(""))) { // 如果明确指定了搬家日期的上限
                		String[] temp1 = card.moveInTo.split("T");
                		moveIn += " - " + Tools.timeFormatReverse(temp1[0]);
                	}
                } else { // 虽然没有明确指定搬家日期基准
                  if((card.moveInTo != null && !card.moveInTo.equals(""))) { // 如果指定了搬家日期的上限
                    String[] temp = card.moveInTo.split("T");
                    moveIn = "Move In: N/A - " + Tools.timeFormatReverse(temp[0]);
                  }
                }
                // 设置bed
                StringBuilder beds = new StringBuilder();
                // beds is a comma list. An entry of "0" is kept as "0", an entry ending in "s"
                // becomes its first character plus " split", and any other entry is copied as is.
                // For example, "1,2s" gives items ["1","2s"], which builds "1, " and then "2
                // split", so the result is "1, 2 split bed".
                if (null != card.beds ) {
                	String[] items = card.beds.split(",");
			        int len = items.length;

			        if (1 == len) {
			        	if(items[0].equals("0")) {
			        		beds.append("0");
			        	} else if (items[0].endsWith("s")) {
			        		beds.append(items[0].substring(0, 1)).append(" split");
			        	} else {
			        		beds.append(items[0]).append("");
			        	}
			        	
			        } else {
			        	// Every item except the last is followed by ", ", and the last item is
			        	// written after the loop without a separator.
			        	for (int i = 0; i < (len - 1); i++) {
				        	if(items[i].equals("0")) {
				        		beds.append("0");
				        	} else if (items[i].endsWith("s")) {
				        		beds.append(items[i].substring(0, 1)).append(" split");
				        	} else {
				        		beds.append(items[i]).append("");
				        	}
				        	beds.append(", ");
			        	}
			        	
			        	if(items[len - 1].equals("0")) {
			        		beds.append("0");
			        	} else if (items[len - 1].endsWith("s")) {
			        		beds.append(items[len - 1].substring(0, 1)).append(" split");
			        	} else {
			        		beds.append(items[len - 1]).append("");
			        	}
			        }
			        beds.append(" bed");
                }
                
				// 设置租金预算
                String rent = null;
                // The rent range is built only when at least one bound exists. The localized N/A
                // string is passed along with the bounds.
                if(card.rentMin != null || card.rentMax != null) {
                	rent = Tools.formatDollarRange(card.rentMin, card.rentMax, NA);
                }
                // rent and moveIn can still be null here, for example when a card has beds but no
                // dates.
                holder.mLeadItemInfo2.setText(Tools.uniteStringsSkipNulls(new String[] {beds.toString(), rent, moveIn}, " | "));
            }
        } else if(datum instanceof ExtendedLoading) {
            view = mInflater.inflate(R.layout.loading_item, null);
        } else {
            // Any unknown item type gets a standalone TextView instead of an inflated row.
            TextView error = new TextView(mContext);
            error.setText("Error");
            error.setTextSize(30);
            return error;
        }
        return view;
    }
    
    // ViewHolder类，用于保存行项目的各个组件（与行项目布局的各个组件对应，通过得到该行项目视图再findViewById来和行项目布局的各个组件关联起来）
    public class ViewHolderLead {
        /**
         * Only mLeadItemName and mLeadItemInfo2 are looked up and filled in getView.
         */
        public TextView mLeadItemName, mLeadItemInfo1, mLeadItemInfo2;
    }

}
