/*
 * Describes one selectable language: its code, display name, icon resource and four XML resource
 * ids. CommonActivity.SetXMLInfo passes those ids for currLang to StandardXMLReader to fill the
 * main and detail expense and income tables. All members are plain getters and setters with no
 * validation.
 */
package mt.catsmoney1;

public class Langs {
    private String sLangCode;   //en, ru, ...
    private String sLangName;
    private int iconId;         //icon of the language
    private int type_expendId;  //for XML parsing
    private int det_expendId;
    /**
     * Despite lacking the "Id" suffix, these two hold XML resource ids and are used the same way
     * as the two fields above.
     */
    private int type_income;
    private int det_income;

    public String getsLangCode() { return sLangCode; }
    public void setsLangCode(String sLangCode) { this.sLangCode = sLangCode; }
    public String getsLangName() { return sLangName; }
    public void setsLangName(String sLangName) { this.sLangName = sLangName; }
    public int getIconId() { return iconId; }
    public void setIconId(int iconId) { this.iconId = iconId; }
    public int getType_expendId() { return type_expendId; }
    public void setType_expendId(int type_expendId) { this.type_expendId = type_expendId; }
    public int getDet_expendId() { return det_expendId; }
    public void setDet_expendId(int det_expendId) { this.det_expendId = det_expendId; }
    public int getType_income() { return type_income; }
    public void setType_income(int type_income) { this.type_income = type_income; }
    public int getDet_income() { return det_income; }
    public void setDet_income(int det_income) { this.det_income = det_income; }
}
