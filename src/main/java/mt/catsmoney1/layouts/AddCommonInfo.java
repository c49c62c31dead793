/*
 * Plain holder of two int values and two table-name strings, with a getter and setter for each and
 * no other logic.
 */
package mt.catsmoney1.layouts;

//дополнительная структура для внутреннего использования
public class AddCommonInfo {
    /**
     * Until their setters run, both int fields read as 0 and both strings as null, so callers must
     * set them before use.
     */
    private int xmlParent;
    private int xmlChild;
    private String sAssotTable;
    private String sSecondaryTable;
    public int getXmlParent() {
        return xmlParent;
    }
    public void setXmlParent(int xmlParent) {
        this.xmlParent = xmlParent;
    }
    public int getXmlChild() {
        return xmlChild;
    }
    public void setXmlChild(int xmlChild) {
        this.xmlChild = xmlChild;
    }
    public String getsAssotTable() {
        return sAssotTable;
    }
    public void setsAssotTable(String sAssotTable) {
        this.sAssotTable = sAssotTable;
    }
    public String getsSecondaryTable() {
        return sSecondaryTable;
    }
    public void setsSecondaryTable(String sSecondaryTable) {
        this.sSecondaryTable = sSecondaryTable;
    }
}
