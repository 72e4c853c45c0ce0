/*
 * Plain mutable holder for a notification's icon, text and alert flags.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class NotificationContent {
	public Drawable icon;
	public String title;
	public String text;
	public boolean ongoing;
	public boolean onlyAlertOnce;
}
