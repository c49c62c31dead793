package mt.catsmoney1.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mt.catsmoney1.R;

//класс формирует контент для экспендабл-списка
public class ExpandListViewAdapter extends BaseExpandableListAdapter {

    TransactionLayout parent_ctx;
    LayoutInflater lInflater;
    ArrayList<GroupExpandContent> pParentObjects;
    ArrayList<ListViewContent> pChildObjects;
    int nGroupViewItem;
    int nChildItem;

    /**
     * Groups and children arrive as two separate lists. The children form one flat list, and each
     * group picks its slice of it by a start index and a count.
     */
    ExpandListViewAdapter(TransactionLayout context, ArrayList<GroupExpandContent> parentArr, ArrayList<ListViewContent>childArr, int groupItem, int childItem) {
        parent_ctx = context;
        pParentObjects = parentArr;
        pChildObjects = childArr;
        nGroupViewItem = groupItem;
        nChildItem = childItem;
        lInflater = (LayoutInflater) parent_ctx.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getGroupCount() {
        return pParentObjects.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        //всегда берется количество дочерних уже на этот момент!!
        return pParentObjects.get(groupPosition).getnCountChilds();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return pParentObjects.get(groupPosition);
    }

    /**
     * groupPosition is ignored here, so childPosition must already be the absolute index into the
     * flat child list, as getChildView computes it.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        //указание на родителя без указания на зависимость от него формирует большую плоскую таблицу
        return pChildObjects.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, which shift when rows are added or removed, so they are declared
     * unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // получаем view по макету, которым инициализирован адаптер
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(nGroupViewItem, parent, false);
        }

        // заполняем View данными из массива
        final GroupExpandContent p = getGroupContent(groupPosition);

        TextView tv = (TextView) view.findViewById(R.id.m_txtItemGroup);
        tv.setText(p.getsTextmessage());
        final ImageView outimage = (ImageView)view.findViewById(R.id.m_itemAdd);
        //проверяем лист на то, открыта ли его группа, если - нет, прячем у него кнопку добавить, если да - показываем
        if (parent_ctx.isExpanded(groupPosition)) {
            outimage.setVisibility(View.VISIBLE);
            //устанавливаем обработчик жмакания на "Добавить", при пом. кот возможно
            //добавление строки в таблицу-список
            outimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent_ctx.AddItemImplementation(p.getnPositionDBNdx());
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the row's layout the same whether the group is open
            // or closed.
            outimage.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * A child position is made absolute by adding the group's start index. For example, a group
     * with start 5 and count 3 shows flat children 5, 6 and 7 as its positions 0 to 2.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // получаем view по макету, которым инициализирован адаптер
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(nChildItem, parent, false);
        }

        // заполняем View данными из массива
        final GroupExpandContent gp = getGroupContent(groupPosition);
        //!!потому что ndx в списке таблицы и в списке вообще - две разные вещи!!
        final ListViewContent p = getChildContent(groupPosition, gp.getnStartChildNdx() + childPosition);

        TextView tv = (TextView) view.findViewById(R.id.m_txtItem);
        tv.setText(p.getsTextmessage());

        ImageView outimage = (ImageView)view.findViewById(R.id.m_itemDelete);
        // An image value of -1 hides the delete button, so that child offers no delete.
        if (p.getImage() != -1) {
            outimage.setVisibility(View.VISIBLE);
            //устанавливаем обработчик жмакания на "удалить", при пом. кот возможно
            //удаление строки из таблицы-списка
            outimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is keyed by the child's text and the group's database position, not
                    // by the child's own index.
                    parent_ctx.DeleteItemImplementation(p.getsTextmessage(), gp.getnPositionDBNdx());
                }
            });
        } else {
            outimage.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //правильная настройка взаимоотношений между классом контента и адаптера - важна!!
    public GroupExpandContent getGroupContent(int position) {

        return ((GroupExpandContent)getGroup(position));//групповой массив
    }

    ListViewContent getChildContent(int groupPosition, int childPosition) {
        return ((ListViewContent) getChild(groupPosition, childPosition));
    }
}
