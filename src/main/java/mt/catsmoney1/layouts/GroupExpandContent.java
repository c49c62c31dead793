package mt.catsmoney1.layouts;

//собственно, класс, формирующий контент записей категорий и подкатегорий
public class GroupExpandContent {
    /**
     * The start index and count together select this group's slice of the adapter's flat child
     * list.
     */
    private String sTextmessage;//текстовое сообщение
    private int nPositionDBNdx;//позиция соответств. записи в Б.Д.
    private int nStartChildNdx;//с какой позиции начинать обход дочерней таблицы при заполнении
    private int nCountChilds;//колво итемов в ней

    /**
     * A new group starts with no children, with start index 0 and count 0, until the fill code
     * sets both.
     */
    public GroupExpandContent(String message, int pos)
    {
        setsTextmessage(message);
        setnPositionDBNdx(pos);
        setnStartChildNdx(0);
        setnCountChilds(0);
    }

    public String getsTextmessage() {
        return sTextmessage;
    }
    public void setsTextmessage(String sTextmessage) {
        this.sTextmessage = sTextmessage;
    }
    public int getnPositionDBNdx() {
        return nPositionDBNdx;
    }
    public void setnPositionDBNdx(int nPositionDBNdx) {
        this.nPositionDBNdx = nPositionDBNdx;
    }
    public int getnStartChildNdx() {
        return nStartChildNdx;
    }
    public void setnStartChildNdx(int nStartChildNdx) {
        this.nStartChildNdx = nStartChildNdx;
    }
    public int getnCountChilds() {
        return nCountChilds;
    }
    public void setnCountChilds(int nCountChilds) {
        this.nCountChilds = nCountChilds;
    }
}
