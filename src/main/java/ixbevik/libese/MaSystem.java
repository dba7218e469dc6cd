package ixbevik.libese;

/**
 * Where the game runs. App.system holds the store or platform (GooglePlay, Amazon, NokiaX, iOS,
 * Desktop, AndroidTV, OUYA), App.subsystem the kind of device (PhoneTablet, TV, Desktop, OUYA).
 */
public enum MaSystem {
	GooglePlay, Amazon, NokiaX, iOS, Desktop, AndroidTV, OUYA, PhoneTablet, TV
}
