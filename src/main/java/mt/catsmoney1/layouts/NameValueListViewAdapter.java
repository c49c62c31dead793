/*
 * Adapter for a flat list that draws two kinds of rows. If an item's main-table index equals "-1",
 * it gets a detailed transaction row with name, amount×price, sum, owner, date and a barcode mark.
 * Any other item, including one with a null index, gets a simple name–value row. It reads the
 * caller's list directly, so changes to that list show up on the next redraw.
 */
package mt.catsmoney1.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mt.catsmoney1.R;

//класс формирует контент списка
public class NameValueListViewAdapter extends BaseAdapter{

    Context parent_ctx;
    LayoutInflater lInflater;
    ArrayList<NameValueListViewContent> pObjects;

    /**
     * The inflater is taken from the context once and reused for every row.
     */
    NameValueListViewAdapter(Context context, ArrayList<NameValueListViewContent> cont) {
        parent_ctx = context;
        pObjects = cont;
        lInflater = (LayoutInflater) parent_ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return pObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return pObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are added or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // получаем view
        NameValueListViewContent p = getContent(position);

        View view;
        // The null check comes first so that a missing index falls through to the simple row
        // instead of throwing.
        if ((p.getnMainTableNDX() != null) && p.getnMainTableNDX().compareTo("-1") == 0)
        {
            // получаем view по макету R.layout.type_stat_item
            view = convertView;
            // A recycled row of the other kind is not reused.
            if (view == null || view.findViewById(R.id.m_upLayoutName) == null) {
                view = lInflater.inflate(R.layout.type_stat_item, parent, false);
            }
            LinearLayout l1 = (LinearLayout)view.findViewById(R.id.m_upLayoutName);
            LinearLayout l2 = (LinearLayout)view.findViewById(R.id.m_downLayoutName);

            // Show type 0 picks the charge colours and any other value picks the income colours.
            // An empty owner picks shade 1 for the upper strip, and a foreign owner picks shade 2.
            // For example, type 1 from a connected user gives llIncomeColor2 above and
            // llIncomeColor0 below. The lower strip is shade 0 for both owners.
            if (p.getnShowType() == 0) {
                if (p.getsOwner().isEmpty()) {
                    l1.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llChargesColor1));
                    l2.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llChargesColor0));
                } else {
                    l1.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llChargesColor2));
                    l2.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llChargesColor0));
                }
            } else {
                if (p.getsOwner().isEmpty()) {
                    l1.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llIncomeColor1));
                    l2.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llIncomeColor0));
                } else {
                    l1.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llIncomeColor2));
                    l2.setBackgroundColor(parent_ctx.getResources().getColor(R.color.llIncomeColor0));
                }
            }

            TextView tvName = (TextView)view.findViewById(R.id.m_textName);
            tvName.setText(p.getsName());

            TextView tvAmount = (TextView)view.findViewById(R.id.m_textAmount);
            tvAmount.setText(p.getsAmount_x_Price());

            TextView tvValue = (TextView)view.findViewById(R.id.m_textPrice);
            tvValue.setText(p.getsValue());
            TextView tvOwner = (TextView)view.findViewById(R.id.m_textOwner);
            tvOwner.setText(p.getsOwner());
            TextView tvDay = (TextView)view.findViewById(R.id.m_textDay);
            tvDay.setText(p.getsDate());
            ImageView vb = (ImageView)view.findViewById(R.id.imageBarcode);
            // The barcode mark shows only for a non-null, non-empty barcode. INVISIBLE keeps its
            // space, so the row layout does not shift.
            if (p.getsBarcode() != null && p.getsBarcode().length() != 0) {
                vb.setVisibility(View.VISIBLE);
            } else {
                vb.setVisibility(View.INVISIBLE);
            }
        } else
        {
            // получаем view по макету R.layout.statistic_item
            view = convertView;
            // A recycled detailed row has no m_layout_stat, so the simple layout is inflated fresh
            // instead of reused.
            if (view == null || view.findViewById(R.id.m_layout_stat) == null) {
                view = lInflater.inflate(R.layout.statistic_item, parent, false);
            }
            LinearLayout l = (LinearLayout)view.findViewById(R.id.m_layout_stat);
            // Type 0 draws the ordinary border and any other type draws the income border, the
            // same split used for colours above.
            if (p.getnShowType() == 0) {
                l.setBackgroundResource(R.drawable.listview_border);
            } else {
                l.setBackgroundResource(R.drawable.income_border);
            }

            TextView tvName = (TextView)view.findViewById(R.id.txtItemName);
            TextView tvValue = (TextView)view.findViewById(R.id.txtItemValue);
            tvName.setText(p.getsName());
            tvValue.setText(p.getsValue());
        }

        return view;
    }

    /**
     * Returns the position stored in the item. For rows built by HistoryLayout, this is the item's
     * index in the combined list.
     */
    public int getItemDBIndex(int position)
    {
        return getContent(position).getnPositionDBNdx();
    }

    NameValueListViewContent getContent(int position) {
        return ((NameValueListViewContent)getItem(position));
    }
}
