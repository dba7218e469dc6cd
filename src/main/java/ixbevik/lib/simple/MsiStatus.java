package ixbevik.lib.simple;

/**
 * Where a level of an Msi game stands.
 */
public enum MsiStatus {
	/// level loaded, start dialog shown, clock not running
	NotStarted,
	/// level being played
	InGame,
	/// pause dialog shown
	Paused,
	/// level solved
	FinishedSuccess,
	/// level lost
	FinishedFailure
}
