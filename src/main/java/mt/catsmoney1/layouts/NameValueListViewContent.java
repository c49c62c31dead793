/*
 * Holds the data for one row of the flat list. The strings are stored already formatted, so the
 * adapter only copies them into views. The main-table index string decides which layout the row
 * gets, and the show type and owner decide its colours.
 */
package mt.catsmoney1.layouts;

//собственно, класс, формирующий контент присадки в плоский список
public class NameValueListViewContent {
    private String sName;
    private String sValue;
    private String sBarcode;
    private String sDate;
    private String sOwner;
    private String sAmount_x_Price;
    /**
     * The index is kept as a string, and the value "-1" selects the detailed transaction layout in
     * NameValueListViewAdapter.
     */
    private String sMainTableNDX;
    private int nDetTableID;
    /**
     * HistoryLayout fills this from the list size at creation, so it matches the item's index only
     * while nothing is removed ahead of it.
     */
    private int nPositionDBNdx; //позиция записи в изначально сформированном массиве ArrayList
    /**
     * This field is read and written through getnShowType and setnShowType. Adapters treat 0 as a
     * charge and any other value as income.
     */
    private int nCH_IN_Type;

    /**
     * The argument order (name, value, main_ndx, det_id, type, pos, barcode, am_x_price, sDate,
     * owner) is not the field order. Two int and several String arguments sit side by side, so a
     * swap still compiles, and callers must match the order exactly.
     */
    public NameValueListViewContent(String name, String value, String main_ndx, int det_id, int type, int pos, String barcode, String am_x_price, String sDate, String owner)
    {
        setnMainTableNDX(main_ndx);
        setnDetTableID(det_id);
        setsName(name);
        setsValue(value);
        setnPositionDBNdx(pos);
        setnShowType(type);
        setsBarcode(barcode);
        setsAmount_x_Price(am_x_price);
        setsDate(sDate);
        setsOwner(owner);
    }

    public int getnShowType() {
        return nCH_IN_Type;
    }
    public void setnShowType(int nShowType) {
        this.nCH_IN_Type = nShowType;
    }
    public int getnPositionDBNdx() {
        return nPositionDBNdx;
    }
    public void setnPositionDBNdx(int nPositionDBNdx) {
        this.nPositionDBNdx = nPositionDBNdx;
    }
    public String getsName() {
        return sName;
    }
    public void setsName(String sName) {
        this.sName = sName;
    }
    public String getsValue() {
        return sValue;
    }
    public void setsValue(String sValue) {
        this.sValue = sValue;
    }
    public String getnMainTableNDX() {
        return sMainTableNDX;
    }
    public void setnMainTableNDX(String sMainTableNDX) {
        this.sMainTableNDX = sMainTableNDX;
    }
    public int getnDetTableID() {
        return nDetTableID;
    }
    public void setnDetTableID(int nDetTableID) {
        this.nDetTableID = nDetTableID;
    }
    public String getsBarcode() {
        return sBarcode;
    }
    public void setsBarcode(String sBarcode) {
        this.sBarcode = sBarcode;
    }
    public String getsDate() {
        return sDate;
    }
    public void setsDate(String sDate) {
        this.sDate = sDate;
    }
    public String getsAmount_x_Price() {
        return sAmount_x_Price;
    }
    public void setsAmount_x_Price(String sAmount_x_Price) {
        this.sAmount_x_Price = sAmount_x_Price;
    }
    public String getsOwner() {
        return sOwner;
    }
    public void setsOwner(String sOwner) {
        this.sOwner = sOwner;
    }
}
