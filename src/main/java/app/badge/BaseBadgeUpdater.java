/*
 * Empty abstract LauncherBadge base that leaves all interface behaviour to subclasses.
 */
package app.badge;

import app.launcher.LauncherBadge;

public abstract class BaseBadgeUpdater implements LauncherBadge {

}
