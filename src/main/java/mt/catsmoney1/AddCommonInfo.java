/*
 * Plain holder for four values: two XML ids (parent and child) and two table names (an associated
 * one and a secondary one). Each field has its own getter and setter with no checks.
 */
package mt.catsmoney1;

public class AddCommonInfo {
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
