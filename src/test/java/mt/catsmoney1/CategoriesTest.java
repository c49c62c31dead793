/*
 * Tests adding and deleting subcategories in the charges and income panes of the main screen. add
 * opens the form under a group, saves a name and returns the form. The tests then check the rows
 * on screen and the rows written to the categories database. Query results join fields with | and
 * end each row with ;.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import mt.catsmoney1.standard.ActivityMessageOK;

public class CategoriesTest extends OnDeviceTest {

    /** Presses + on the open group and saves name in the form it opens, which it returns. */
    static View add(ExpandableListView list, String group, String name) {
        // The + button shows only on an open group, so callers tap the group first.
        View plus = row(list, group).findViewById(R.id.m_itemAdd);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        // The form is found in the list's parent, not inside a row.
        View form = ((View) list.getParent()).findViewById(R.id.m_addLayout);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(group, ((TextView) form.findViewById(R.id.m_parentText)).getText().toString());
        ((TextView) form.findViewById(R.id.m_editNewItem)).setText(name);
        form.findViewById(R.id.m_bSave).performClick();
        return form;
    }

    @Test
    public void plusAddsASubcategoryUnderTheOpenGroupAndOnlyAUserMadeOneCanBeDeleted() {
        BaseActivity main = startApp();
        ExpandableListView list = pane(main, R.id.m_set_transaction_minus, R.id.m_chargesIm);
        tap(list, "Home");

        // A successful save hides the form again, and builtin 0 marks the new row as user-made.
        assertEquals(View.INVISIBLE, add(list, "Home", "Garden").getVisibility());
        String sql = "SELECT name,ndx,builtin FROM det_expend1 WHERE _id>14";
        assertEquals("Garden|1|0;", query(main, "DB_ST_PETS_MONEY1", sql));
        // the group stays open with the new subcategory; built-in ones offer no delete
        assertEquals(View.INVISIBLE, row(list, "Rent").findViewById(R.id.m_itemDelete).getVisibility());
        View delete = row(list, "Garden").findViewById(R.id.m_itemDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Deleting removes only the chosen row, both from the screen and from the table.
        delete.performClick();
        assertNull(row(list, "Garden"));
        assertNotNull(row(list, "Rent"));
        assertEquals("", query(main, "DB_ST_PETS_MONEY1", sql));
    }

    @Test
    public void emptyAndExistingNamesAreRefusedOnTheMessageScreenWhichClosesOnItsButton() {
        BaseActivity main = startApp();
        ExpandableListView list = pane(main, R.id.m_set_transaction_plus, R.id.m_incomeIm);
        tap(list, "Gifts");

        // Spaces alone count as an empty name, and each refusal opens the message screen.
        for (String[] c : new String[][] {{"  ", "Enter a name"}, {"Family", "This name exists already"}}) {
            View form = add(list, "Gifts", c[0]);
            ActivityMessageOK message = started(main, ActivityMessageOK.class);
            assertEquals(c[1], ((TextView) message.findViewById(R.id.m_textInfoMessage)).getText().toString());
            message.findViewById(R.id.m_btnYes).performClick();
            assertTrue(message.isFinishing());
            // the form stays open until Cancel
            assertEquals(View.VISIBLE, form.getVisibility());
            form.findViewById(R.id.m_bCancel).performClick();
            assertEquals(View.INVISIBLE, form.getVisibility());
        }
        // Neither refused name reached the table.
        assertEquals("", query(main, "DB_ST_PETS_MONEY1", "SELECT name FROM det_income1 WHERE _id>6"));
    }

    @Test
    public void aUserMadeSubcategoryThatHoldsARecordLosesItsDelete() {
        BaseActivity main = startApp();
        ExpandableListView list = pane(main, R.id.m_set_transaction_plus, R.id.m_incomeIm);
        tap(list, "Other");
        add(list, "Other", "Lottery");
        tap(list, "Lottery");
        ActivityMoney m = started(main, ActivityMoney.class);
        type(m, R.id.m_BigMoney, "40");
        // Saving a record in the new subcategory is what later takes its delete away.
        m.findViewById(R.id.m_btnSaveRecord).performClick();
        m.findViewById(R.id.m_btnBack).performClick();
        assertEquals("1|7|2", query(m, "DB_PETS_MONEY1", "SELECT income_expend,det_tablenameID,main_table_ndx FROM mon_summary1").replace(";", ""));

        // back on the main screen the group is open again, and the subcategory has lost its delete
        comeBack(main);
        assertEquals(View.INVISIBLE, row(list, "Lottery").findViewById(R.id.m_itemDelete).getVisibility());
        // contains is set to 1 once a record uses the subcategory, matching the hidden delete.
        assertEquals("1;", query(main, "DB_ST_PETS_MONEY1", "SELECT contains FROM det_income1 WHERE name='Lottery'"));
    }
}
