/*
 * Wraps one RelationInfo so InvitationAdapter can list it, keeping only the reference.
 */
package mt.catsmoney1;

public class InvitationContent {
    private RelationInfo pRelInfo;

    public InvitationContent(RelationInfo relInfo) {
        this.setpRelInfo(relInfo);
    }

    public RelationInfo getpRelInfo() {
        return pRelInfo;
    }

    public void setpRelInfo(RelationInfo prelInfo) {
        this.pRelInfo = prelInfo;
    }
}
