/*
 * Shows every transaction in one flat list. Rows come first from the app's own database and then
 * from the database of each connected user whose relation status is 2. The list is shown through
 * NameValueListViewAdapter, and a tap on a row opens ActivityStatInfo for that transaction. Each
 * constructor stores the context and inflater first, then calls init unless the view is drawn in
 * the layout editor. In the editor the list stays empty and no database is opened.
 */
package mt.catsmoney1.layouts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Locale;

import mt.catsmoney1.ActivityStatInfo;
import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.R;
import mt.catsmoney1.RelationInfo;

//layout с полным списком истории транзакций
public class HistoryLayout extends RelativeLayout{
    private ListView lvList;
    public NameValueListViewAdapter lvAdapter = null;
    ArrayList<NameValueListViewContent> lvContent;
    LayoutInflater mInflater;
    Context pContext;

    public HistoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pContext = context;
        mInflater = LayoutInflater.from(context);
        if (!isInEditMode()) {
            init();
         }
    }
    public HistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pContext = context;
        mInflater = LayoutInflater.from(context);
        if (!isInEditMode()) {
            init();
        }
    }
    public HistoryLayout(Context context) {
        super(context);
        pContext = context;
        mInflater = LayoutInflater.from(context);
        if (!isInEditMode()) {
            init();
        }
    }
    /**
     * The inflate must come before findViewById, because m_listhistory only exists once
     * R.layout.history is attached to this view.
     */
    public void init()
    {
        //собираем все из наших маленьких xml в одну большую кучу!!
        mInflater.inflate(R.layout.history, this, true);

        lvList = (ListView)findViewById(R.id.m_listhistory);
        lvList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that arrive before FillHistoryAdapter has set an adapter are ignored.
                if (lvAdapter != null) {
                    NameValueListViewContent ow = lvAdapter.getContent(position);
                    // Every row built by FillHistoryAdapterPlus carries "-1", so any tap opens the
                    // detail screen. Deletion is offered only for rows from the own database,
                    // whose owner string is empty.
                    if (ow.getnMainTableNDX().compareTo("-1") == 0) {
                        Intent intent = new Intent(pContext, ActivityStatInfo.class);
                        intent.putExtra("child_ndx", ow.getnDetTableID());
                        intent.putExtra("delete_enable", ow.getsOwner().isEmpty());
                        intent.putExtra("owner_db", ow.getsOwner());
                        pContext.startActivity(intent);
                    }
                }
            }
        });

        FillHistoryAdapter();
    }
    /**
     * Rebuilds the content from scratch on each call, then replaces the adapter. Own rows come
     * first with an empty owner, then each connected database in hRelationHash order.
     */
    public void FillHistoryAdapter()
    {
        lvContent = new ArrayList<>();
        FillHistoryAdapterPlus(CommonActivity.DB_NAME, "");
        //формируем список транзакций для показа, здесь же можно отфильтровать по любому параметру
        for (int i = 0; i < CommonActivity.hRelationHash.size(); i ++) {
            RelationInfo r = CommonActivity.hRelationHash.get(i);
            if (r.getStatus() == 2) {
                // The database name is the main name plus "_" plus the user, and the user name
                // becomes the owner of each row read from it.
                FillHistoryAdapterPlus(CommonActivity.DB_NAME + "_" + r.getsConnectUser(), r.getsConnectUser());
            }
        }

        lvAdapter = new NameValueListViewAdapter(pContext, lvContent);
        lvList.setAdapter(lvAdapter);
    }
    public void FillHistoryAdapterPlus(String db, String sUserOwner) {
        DBMainHelper dbHelper = new DBMainHelper(pContext, db, null, CommonActivity.DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();

        //в Б.Д. хранятся все транзакции покупок, а о их внешнем представлении знают настройки экрана.
        String sQue = "SELECT amount,price,name,_id,barcode,insertdate,income_expend FROM mon_summary1" +
                " ORDER BY insertdate DESC,name ASC";
        // Sorting is newest insertdate first, then by name, but only within one database. Each
        // database is appended as a separate block, so the combined list is not sorted as a whole.
        Cursor cursor = dbSql.rawQuery(sQue, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                NameValueListViewContent ow;
                int amount = cursor.getInt(0);
                int price = cursor.getInt(1);
                String sName = cursor.getString(2);
                int id = cursor.getInt(3);
                // The price is stored in hundredths. For amount 3 and price 250, sum is "7.50" and
                // am_sum is "2.50x3". Locale.ROOT keeps a dot as the decimal separator on every
                // device.
                String sum = String.format(Locale.ROOT, "%.2f", (double)amount * price / 100);
                String am_sum = String.format(Locale.ROOT, "%.2fx%d", (double)price / 100, amount);
                String date = CommonActivity.millis2Date(cursor.getLong(5));
                // The position is the list size before the add, so it is the row's index in the
                // combined list across all databases. The _id becomes the detail id and
                // income_expend becomes the show type.
                ow = new NameValueListViewContent(sName, sum, "-1", id, cursor.getInt(6), lvContent.size(),
                        cursor.getString(4), am_sum, date, sUserOwner);
                lvContent.add(ow);
            } while (cursor.moveToNext());
        }
        // The cursor, the database and the helper are closed after each database, so no connection
        // stays open between calls.
        cursor.close();
        if (dbSql != null) {
            dbSql.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
    public View getListView()
    {
        return lvList;
    }
}
