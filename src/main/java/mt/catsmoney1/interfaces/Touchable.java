/*
 * Declares callbacks for a left touch, a right touch and a general touch.
 */
package mt.catsmoney1.interfaces;

public interface Touchable {
    void touchLeft();
    void touchRight();
    void touchReaction();
}
