/*
 * Robolectric test of the language setting, which opens the language list from the settings pane
 * and taps an entry. The main screen then finishes and starts again, so each call returns the new
 * instance. The test checks the titles, the category tables and the charges list in Russian, and
 * again after switching back to English.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class LanguageTest extends OnDeviceTest {

    /** Chooses a language from the settings and returns the main screen that then restarts itself. */
    private static BaseActivity choose(BaseActivity main, String language) {
        main.findViewById(R.id.m_setIm).performClick();
        ListView settings = main.findViewById(R.id.m_settListView);
        // Item 3 of the settings list opens the language screen; getView builds that row fresh so
        // it can be clicked.
        settings.getAdapter().getView(3, null, settings).performClick();
        ActivityLang lang = started(main, ActivityLang.class);
        ListView list = lang.findViewById(R.id.m_settLangView);
        // The list must be laid out before its children exist to be searched.
        idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.m_langText)).getText().toString().equals(language))
                shadowOf(list).performItemClick(i);
        assertTrue(lang.isFinishing());
        // the main screen comes back to the front
        comeBack(main);
        // Changing the language finishes the old main screen, and the new one is what is started
        // next.
        assertTrue(main.isFinishing());
        return started(main, BaseActivity.class);
    }

    private static void assertTables(BaseActivity main, String... names) {
        // Charge groups, charge subcategories, income groups and income subcategories, in the same
        // order as the names argument.
        String[] tables = {"main_expend1", "det_expend1", "main_income1", "det_income1"};
        for (int i = 0; i < tables.length; i++)
            assertEquals(names[i], CommonActivity.getNameAndNdxByIndex(main, 1, tables[i])[1]);
    }

    @Test
    public void russianSwitchesTheTextsAndCategoryTablesAndEnglishBringsThemBack() {
        BaseActivity main = choose(startApp(), "Русский");
        assertEquals("Настройки", main.getTitle().toString());
        assertTables(main, "Еда", "Продукты", "Зарплата", "Оклад");
        assertNotNull(row(pane(main, R.id.m_set_transaction_minus, R.id.m_chargesIm), "Еда"));
        // Opening the charges pane sets the title to its name, in the chosen language.
        assertEquals("Расходы", main.getTitle().toString());

        main = choose(main, "English");
        assertEquals("Settings", main.getTitle().toString());
        assertTables(main, "Food", "Groceries", "Salary", "Wages");
        assertNotNull(row(pane(main, R.id.m_set_transaction_minus, R.id.m_chargesIm), "Food"));
    }
}
