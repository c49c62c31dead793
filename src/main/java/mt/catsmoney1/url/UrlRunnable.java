/*
 * Callback for URLLauncherActivity results: last line or error text, plus success flag.
 */
package mt.catsmoney1.url;

public interface UrlRunnable {
	void afterUrlReaction(String sUrlReaction, boolean bUrlFlagStatus);
}
