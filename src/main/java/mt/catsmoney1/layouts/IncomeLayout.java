/*
 * Sets up the shared transaction list for income: the group and item row layouts and the income
 * main and detail tables, all passed to TransactionLayout through one AddCommonInfo.
 */
package mt.catsmoney1.layouts;

import android.content.Context;
import android.util.AttributeSet;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;

// categories and subcategories of income
public class IncomeLayout extends TransactionLayout {

    public IncomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skips the setup in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
            init();
        }
    }

    public void init() {
        AddCommonInfo info = new AddCommonInfo();
        info.setXmlParent(R.layout.r_income_groupitem);
        info.setXmlChild(R.layout.r_income_item);
        info.setsAssotTable(CommonActivity.DB_ST_TABLE_MAIN_INCOME);
        info.setsSecondaryTable(CommonActivity.DB_ST_TABLE_DET_INCOME);
        initParent(info);
    }
}
