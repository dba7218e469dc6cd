/*
 * Lists the input devices and layouts a mapping can target; OnScreen selects touch buttons instead
 * of a controller.
 */
package ixbevik.lib;

public enum MaControllerType {
	FireTVRemote,
	FireTVRemoteHorizontal,
	FireTVController,
	AndroidTVRemote,
	AndroidTVController,
	ShieldOriginal,
	ShieldController,
	AsusTVController,
	Keyboard,
	OUYAController,
	XBoxController,
	SteamXBoxController,
	PlayStationController,
	JessTech,
	GSGamepad,
	Generic,
	LenovoGamePad,
	OnScreen
}
