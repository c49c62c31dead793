/*
 * Holds one list row: up to three display strings, a row type and a database position. The list
 * adapter shows the first two strings as the row's name and value, picks the background from the
 * show type (0 gives one border, any other value the other), and maps a clicked row back to its
 * table record through the stored position.
 */
package mt.catsmoney1;

public class OwnListViewContent {
	
	// text fields
	private String sTextmessage1;
	private String sTextmessage2;
	private String sTextmessage3;
	
	// type of row, selects the row background
	private int nShowType;
	
	// position from DB
	private int nPositionDBNdx;

	/**
	 * The constructor does not set the parent and child names, so they stay null until their
	 * setters are called.
	 */
	private String sParentName;
	private String sChildName;
	
	public OwnListViewContent ( String msg1,String msg2,String msg3,int nType,int nPosition ) {
		setsTextmessage1(msg1);
		setsTextmessage2(msg2);
		setsTextmessage3(msg3);
		
		setnPositionDBNdx(nPosition);
		setnShowType(nType);
	}

	public String getsTextmessage1() {
		return sTextmessage1;
	}

	public void setsTextmessage1(String sTextmessage1) {
		this.sTextmessage1 = sTextmessage1;
	}

	public String getsTextmessage2() {
		return sTextmessage2;
	}

	public void setsTextmessage2(String sTextmessage2) {
		this.sTextmessage2 = sTextmessage2;
	}

	public String getsTextmessage3() {
		return sTextmessage3;
	}

	public void setsTextmessage3(String sTextmessage3) {
		this.sTextmessage3 = sTextmessage3;
	}

	public int getnShowType() {
		return nShowType;
	}

	public void setnShowType(int nShowType) {
		this.nShowType = nShowType;
	}

	public int getnPositionDBNdx() {
		return nPositionDBNdx;
	}

	public void setnPositionDBNdx(int nPositionDBNdx) {
		this.nPositionDBNdx = nPositionDBNdx;
	}

	public String getsParentName() {
		return sParentName;
	}

	public void setsParentName(String sParentName) {
		this.sParentName = sParentName;
	}

	public String getsChildName() {
		return sChildName;
	}

	public void setsChildName(String sChildName) {
		this.sChildName = sChildName;
	}

}
