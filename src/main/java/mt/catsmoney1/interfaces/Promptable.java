/*
 * Declares two callbacks, one for each answer, no or yes.
 */
package mt.catsmoney1.interfaces;

public interface Promptable {
    void noReaction();
    void yesReaction();
}
