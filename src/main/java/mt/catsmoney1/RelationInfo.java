/*
 * Plain data holder for one relation with another user, which the invitation dialog reads and
 * changes.
 */
package mt.catsmoney1;

public class RelationInfo {
	private String sConnectUser;
	/**
	 * A value of -1 keeps the relation out of the invitation dialog.
	 */
	private int    nShowNdx;
	private String sId;
	private long   nLastModified;
	/**
	 * 0 means no pending change; the dialog sends any other value to the server together with sId.
	 */
	private int    status;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getsConnectUser() {
		return sConnectUser;
	}
	public void    setsConnectUser(String sConnectUser) {
		this.sConnectUser = sConnectUser;
	}
	public int     getShowNdx() {
		return nShowNdx;
	}
	public void     setShowNdx(int nNdx) {
		this.nShowNdx = nNdx;
	}
	public String  getsId() {
		return sId;
	}
	public void    setsId(String sId) {
		this.sId = sId;
	}
	public long getnLastModified() {
		return nLastModified;
	}
	public void setnLastModified(long nLastModified) {
		this.nLastModified = nLastModified;
	}
	
}
