/*
 * Holds one list row as a text, an image value and the position of its database record, each with
 * a getter and setter.
 */
package mt.catsmoney1.layouts;

public class ListViewContent {

    private String sTextmessage;//текстовое сообщение
    private int nPositionDBNdx;//позиция соответств. записи в Б.Д.
    /**
     * The value -1 means no image, and ExpandListViewAdapter then hides the row's delete button.
     */
    private int Image;//отображаемый рисунок

    /**
     * The arguments come as message, image, pos, which differs from the field order, so callers
     * must pass the image second.
     */
    public ListViewContent(String message, int image, int pos)
    {
        setsTextmessage(message);
        setnPositionDBNdx(pos);
        setImage(image);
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
    public int getImage() {
        return Image;
    }
    public void setImage(int image) {
        Image = image;
    }
}
