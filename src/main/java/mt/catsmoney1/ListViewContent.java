/*
 * Holds the data for one list row: its text, an image resource id and the row's database index.
 * The constructor sets all three through the setters and applies no checks.
 */
package mt.catsmoney1;

public class ListViewContent {
    private int Image;  //image of the list item
    private String sTextmessage;    //message of the list item
    private int nPositionDBNdx;    //db number of the list item

    public ListViewContent(String message, int image, int pos) {
        this.setsTextmessage(message);
        this.setnPositionDBNdx(pos);
        this.setImage(image);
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
        this.Image = image;
    }

}
