/*
 * ListView adapter over a list of InvitationContent items. Each row shows one relation's connected
 * user name and a radio group whose checked child index is that relation's status. Checking a
 * different button writes its index straight back into the shared RelationInfo object. Item ids
 * are simply the list positions.
 */
package mt.catsmoney1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class InvitationAdapter extends BaseAdapter {
    Context parent_ctx;
    LayoutInflater lInflater;
    ArrayList<InvitationContent> pObjects;

    InvitationAdapter( Context context, ArrayList<InvitationContent> cont) {
        parent_ctx = context;
        // The caller's list is stored by reference, so the adapter reads whatever that list holds
        // at the time.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        final InvitationContent p = getContent(position);
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.invitelist_item, parent, false);
        }
        // A recycled row is filled and bound again for the relation it now shows.
        TextView edText = (TextView) view.findViewById(R.id.m_langText);
        edText.setText(p.getpRelInfo().getsConnectUser());
        final RadioGroup gr = (RadioGroup) view.findViewById(R.id.m_groupchoose);
        final int count = gr.getChildCount();
        // The listener is replaced on every bind, so a recycled row updates the item it now shows;
        // the new status is the index of the first checked child, and every child is cast to
        // RadioButton.
        gr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int c = 0; c < count; c++) {
                    RadioButton o = (RadioButton) gr.getChildAt(c);
                    if (o.isChecked()) {
                        p.getpRelInfo().setStatus(c);
                        break;
                    }
                }
            }
        });
        ((RadioButton) gr.getChildAt(p.getpRelInfo().getStatus())).setChecked(true);
        return view;
    }

    public int getItemDBIndex(int position) {
        // Relations built by fillRelationsFromPreferenses give -1 here.
        return getContent(position).getpRelInfo().getShowNdx();
    }

    // пункт списка
    InvitationContent getContent(int position) {
        return ((InvitationContent) getItem(position));
    }
}
