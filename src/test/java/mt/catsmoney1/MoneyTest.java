/*
 * Robolectric tests of the record form ActivityMoney, opened from a charges subcategory through
 * openForm. They save records and read them straight from the database with query. They also check
 * the chooser of earlier entries, barcode scans that fill a known product, each message that
 * refuses a save, and the save prompt shown on Back.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoneyTest extends OnDeviceTest {

    /**
     * Every column checked after a save, in the order the assertions expect.
     */
    private static final String RECORDS = "SELECT name,barcode,price,amount,notes,income_expend,det_tablenameID,"
            + "main_table_ndx,insertdate,nochoose,user FROM mon_summary1";

    private static void fill(ActivityMoney m, String name, String big, String small, String amount) {
        type(m, R.id.m_editName, name);
        type(m, R.id.m_BigMoney, big);
        type(m, R.id.m_LitleMoney, small);
        type(m, R.id.m_editAmount, amount);
    }

    private static void assertForm(ActivityMoney m, String name, String big, String small, String amount) {
        assertEquals(name + "|" + big + "|" + small + "|" + amount, text(m, R.id.m_editName) + "|"
                + text(m, R.id.m_BigMoney) + "|" + text(m, R.id.m_LitleMoney) + "|" + text(m, R.id.m_editAmount));
    }

    /** Presses Save and returns the toast it shows. */
    private static String save(ActivityMoney m) {
        m.findViewById(R.id.m_btnSaveRecord).performClick();
        return toast();
    }

    @Test
    public void aSubcategoryOpensTheFormThatSavesARecordWithItsTotalAndDate() {
        BaseActivity main = startApp();
        ActivityMoney m = openForm(main, "Home", "Rent");
        assertEquals("Home", text(m, R.id.m_textCategory));
        assertEquals("Rent", text(m, R.id.m_textSubCategory));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(m, R.id.m_txtDate));
        // Choose stays hidden until the subcategory has a saved record.
        assertEquals(View.INVISIBLE, m.findViewById(R.id.m_btnChoose).getVisibility());

        fill(m, "Flat", "12", "50", "3");
        type(m, R.id.m_editNote, "March");
        // 12.50 × 3 = 37.50.
        assertEquals("Total 37.50", text(m, R.id.m_sum));
        // The month is zero-based here, so 2 is March, as the date text confirms.
        pickDate(m, 2020, 2, 5);
        assertEquals("05/03/2020", text(m, R.id.m_txtDate));

        assertEquals("Saved", save(m));
        long date = new GregorianCalendar(2020, 2, 5).getTimeInMillis();
        // The price is stored in cents: 1250 for 12.50, with amount 3. The date is stored as the
        // millis of that day's midnight, and the user column is empty.
        assertEquals("Flat||1250|3|March|0|4|1|" + date + "|0|;", query(m, "DB_PETS_MONEY1", RECORDS));
        // After a save the form resets to no name, 00 cents and amount 1.
        assertForm(m, "", "", "00", "1");

        // Choose lists the recent entries of this subcategory and fills the form from one
        m.findViewById(R.id.m_btnChoose).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Flat\nLast price: 12.50", chooser.getListView().getAdapter().getItem(0).toString());
        shadowOf(chooser).clickOnItem(0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Choose fills the name and the last price, but the amount stays at 1, not the 3 that was
        // saved.
        assertForm(m, "Flat", "12", "50", "1");
        assertEquals("March", text(m, R.id.m_editNote));

        m.findViewById(R.id.m_btnReset).performClick();
        assertForm(m, "", "", "00", "1");
        assertEquals("", text(m, R.id.m_editNote));
        m.findViewById(R.id.m_btnBack).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void theBarcodeButtonScansAndAKnownCodeFillsItsLastNameAndPrice() {
        ActivityMoney m = openForm(startApp(), "Food", "Groceries");
        assertEquals("com.google.zxing.client.android.SCAN", scan(m, "4601").getAction());
        assertEquals("4601", text(m, R.id.m_txtBarcode));
        fill(m, "Milk", "0", "89", "2");
        save(m);
        // The barcode is cleared after a save.
        assertEquals("", text(m, R.id.m_txtBarcode));

        scan(m, "4601");
        assertEquals("4601", text(m, R.id.m_txtBarcode));
        // The known code fills Milk's last price of 0.89, with amount 1.
        assertForm(m, "Milk", "0", "89", "1");
        // an unknown code keeps what the user typed
        fill(m, "Tea", "1", "20", "1");
        scan(m, "999");
        // An unknown code leaves the typed fields as they were.
        assertForm(m, "Tea", "1", "20", "1");
    }

    @Test
    public void eachRefusalOfTheSaveShowsItsMessageAndSavesNothing() {
        ActivityMoney m = openForm(startApp(), "Food", "Groceries");
        scan(m, "111");
        fill(m, "Milk", "1", "00", "1");
        save(m);
        scan(m, "222");
        fill(m, "Bread", "2", "00", "1");
        save(m);
        // A snapshot of the two saved products, barcodes 111 and 222, to compare with after every
        // refused save.
        String saved = query(m, "DB_PETS_MONEY1", RECORDS);

        // An empty whole part with 00 cents makes the price zero.
        fill(m, "Tea", "", "00", "1");
        assertEquals("The price must not be zero", save(m));
        fill(m, "Tea", "0", "05", "0");
        assertEquals("The amount must not be zero", save(m));
        type(m, R.id.m_editAmount, "1");
        // January 1 of next year is always in the future.
        pickDate(m, new GregorianCalendar().get(GregorianCalendar.YEAR) + 1, 0, 1);
        assertEquals("The date is in the future", save(m));
        // A valid date is picked so the later checks reach their own messages.
        pickDate(m, 2020, 0, 1);
        scan(m, "333");
        fill(m, "", "3", "00", "1");
        assertEquals("A product with a barcode needs a name", save(m));
        // Milk has barcode 111, and 222 is Bread's
        scan(m, "222");
        type(m, R.id.m_editName, "Milk");
        // Milk is already tied to barcode 111, so saving it under 222 is refused with a message
        // that names the barcode in use.
        assertEquals("For product Milk in use 111", save(m));

        // No refused save added a row.
        assertEquals(saved, query(m, "DB_PETS_MONEY1", RECORDS));
    }

    @Test
    public void backWithUnsavedEditsAsksToSaveAndYesSavesWhileNoCloses() {
        BaseActivity main = startApp();
        ActivityMoney m = openForm(main, "Home", "Rent");
        fill(m, "Flat", "5", "00", "1");
        m.findViewById(R.id.m_btnBack).performClick();
        // With unsaved edits, Back opens a prompt instead of closing the form.
        assertFalse(m.isFinishing());
        assertEquals("Save the record?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.m_textPromptMessage1)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnNo).performClick();
        assertTrue(m.isFinishing());
        // No closes the form and saves nothing.
        assertEquals("", query(m, "DB_PETS_MONEY1", RECORDS));

        m = openForm(main, "Transport", "Taxi");
        fill(m, "Ride", "7", "00", "1");
        // The hardware back key goes through the same prompt.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(m.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnYes).performClick();
        assertTrue(m.isFinishing());
        // Yes saves 7.00 as 700 cents under Taxi, whose subcategory id is 9.
        assertEquals("Ride|700|9", query(m, "DB_PETS_MONEY1", "SELECT name,price,det_tablenameID FROM mon_summary1").replace(";", ""));
    }
}
