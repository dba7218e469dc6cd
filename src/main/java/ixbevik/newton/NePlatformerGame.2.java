package ixbevik.newton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;

/**
 * Base for platformer games: touch() reads touch and controller input once per frame and turns it
 * into move() calls on elements.characters, and also captures new bindings on the options screens.
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

	// Game logic data
	public MaController controller;
	public NePlatformerElements elements = new NePlatformerElements();

	/**
	 * Number of entries of players, and of characters, that the input loop drives; players must
	 * hold at least this many settings.
	 */
	public int multiplayer = 1; // 1-only one player
	
	// Touch variables
	public int touchpause;
	public Actor lastTouchedActor;

	// Init Variables
	public int waitingForButton, waitingForButtonPlayer, waitingForButtonNr;
	public MaControllerSetting[] players;


	@Override
	public void touch() {
		// For touchpause calls, controller state keeps updating but all input is dropped, one call
		// used up per pause unit.
		if (touchpause > 0) {
			if (controller != null)
				controller.fullupdate(this);
			touchpause--;
			return;
		}

		lastTouchedActor = interfaceTouched();

		// Gestures only get the touch when no interface actor was hit, so a tap on a button never
		// also counts as a gesture.
		if (lastTouchedActor == null) {
			if (elements.gestures != null) {
				elements.gestures.touch(this);
			}
		}

		if (controller != null) {
			controller.fullupdate(this);

			// Outside level play, the menu handler gets first say and a true result ends the
			// frame; a false result falls through to the binding scan below.
			if (state.status != MsiStatus.InGame || !round.equals("level")) {
				if (waitingForButton == 0) {
					if (touchDefault())
						return;
				} else {
					if (controller.getButton(MaControllerKey.Back ) == -1) {
						back();
						return;
					}
				}
			}

			if (round.equals("level") && state.status == MsiStatus.InGame) {
				
				if (elements.characters.size > 0) {
					
					for (int pnr = 0; pnr < multiplayer; pnr++) {

						// A type of -1 means the built-in key and axis layout; any other type
						// reads the player's own map list.
						if (players[pnr].type == -1){
							// builtin

							if (pnr == 0 && multiplayer==1){ // single player, first character only

								boolean movement = false;
								// Fly by touching by default
								if (!touchFlyReaction(elements.characters.get(0))) {

									// First match wins: digital buttons beat analogue axes and
									// right beats left, with 0.2 as the dead zone. Axis values are
									// negated for left, so -0.5 becomes WalkLeft at strength 0.5.
									if (controller.getButton(MaControllerKey.Right) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1LR) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.Axis1LR));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadLR) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.AxisDpadLR));
										movement = true;
									} else if (controller.getButton(MaControllerKey.Left) > 0) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1LR) < -0.2f) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.Axis1LR));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadLR) < -0.2f) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.AxisDpadLR));
										movement = true;
									}

									// Single player tests Down before Up; the multiplayer branch
									// below tests Up first, so pressing both gives different
									// results.
									if (controller.getButton(MaControllerKey.Down) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkDown, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1UD) < -0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.Axis1UD));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadUD) < -0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.AxisDpadUD));
										movement = true;
									} else if (controller.getButton(MaControllerKey.Up) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkUp, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1UD) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.Axis1UD));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadUD) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.AxisDpadUD));
										movement = true;
									}

								} else {
									// flying by touch counts as movement
									movement = true;
								}


								// NoButton needs no movement and both A and B reading below zero;
								// Y plays no part. Otherwise an idle frame sends NoMove. Both are
								// sent before the jump and hit moves of the same frame.
								if (!movement && controller.getButton(MaControllerKey.A) < 0 && controller.getButton(MaControllerKey.B) < 0) {
									elements.characters.get(0).move(NeMoveType.NoButton, this, 0);
								} else if (!movement)
									elements.characters.get(0).move(NeMoveType.NoMove, this, 0);

								// The branches read 1 as a fresh press, above 1 as held and 0 as
								// release, so JumpUp and the jumped stat fire only on the first
								// frame.
								if (controller.getButton(MaControllerKey.A) == 1) {
									elements.stats.jumped = true;
									elements.characters.get(0).move(NeMoveType.JumpUp, this, 0);
								} else if (controller.getButton(MaControllerKey.A) > 1) {
									elements.characters.get(0).move(NeMoveType.JumpHeld, this, 0);
								} else if (controller.getButton(MaControllerKey.A) == 0) {
									elements.characters.get(0).move(NeMoveType.UnJump, this, 0);
								}

								if (controller.getButton(MaControllerKey.B) == 1) {
									elements.stats.hit1 = true;
									elements.characters.get(0).move(NeMoveType.Hit, this, 0);
								} else if (controller.getButton(MaControllerKey.B) > 1) {
									elements.characters.get(0).move(NeMoveType.HitHeld, this, 0);
								} else if (controller.getButton(MaControllerKey.B) == 0) {
									elements.characters.get(0).move(NeMoveType.UnHit, this, 0);
								}

								if (controller.getButton(MaControllerKey.Y) == 1) {
									elements.stats.hit2 = true;
									elements.characters.get(0).move(NeMoveType.Hit2, this, 0);
								} else if (controller.getButton(MaControllerKey.Y) > 1) {
									elements.characters.get(0).move(NeMoveType.Hit2Held, this, 0);
								} else if (controller.getButton(MaControllerKey.Y) == 0) {
									elements.characters.get(0).move(NeMoveType.UnHit2, this, 0);
								}

								if (controller.getButton(MaControllerKey.Select ) == 0) {
									back();
								}

							} else { // it is other player - more than  one 

								// A player whose controller number is out of range, whose mapping
								// is null, or who has no character of its own is skipped for the
								// whole frame.
								if (players[pnr].controllerNumber >= 0 && players[pnr].controllerNumber < controller.mappings.size
										&& controller.mappings.get(players[pnr].controllerNumber) != null && pnr<elements.characters.size) { 
									 				
									boolean movement = false;
									// On-screen controls move the character only when touchFlyReaction reports true
									if (controller.mappings.get(players[pnr].controllerNumber).type != MaControllerType.OnScreen || touchFlyReaction(elements.characters.get(pnr))) {

										 
										if (controller.getButton(MaControllerKey.Right, players[pnr].controllerNumber) > 0) {
											elements.characters.get(pnr).move(NeMoveType.WalkRight, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1LR , players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.Axis1LR, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getButton(MaControllerKey.Left, players[pnr].controllerNumber) > 0) {
											elements.stats.wentLeft = true;
											elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1LR, players[pnr].controllerNumber) < -0.2f) {
											elements.stats.wentLeft = true;
											elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.Axis1LR, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber) < -0.2f) {
											elements.stats.wentLeft = true;
											elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber));
											movement = true;
										}

										if (controller.getButton(MaControllerKey.Up, players[pnr].controllerNumber) > 0) {
											elements.characters.get(pnr).move(NeMoveType.WalkUp, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getButton(MaControllerKey.Down, players[pnr].controllerNumber) > 0) {
											elements.characters.get(pnr).move(NeMoveType.WalkDown, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber) < -0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber) < -0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber));
											movement = true;
										}

										if (controller.getButton(MaControllerKey.Select ) == 0) {
											back();
										}

									}
									
									
									// Extra horizontal key check
									if (controller.getButton(MaControllerKey.Right, players[pnr].controllerNumber ) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, 1);
										movement = true;
									} else if (controller.getButton(MaControllerKey.Left, players[pnr].controllerNumber ) > 0) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, 1);
										movement = true;
									}

									if (controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) == 1) {
										elements.stats.jumped = true;
										elements.characters.get(pnr).move(NeMoveType.JumpUp, this, 0);
									} else if (controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) > 1) {
										elements.characters.get(pnr).move(NeMoveType.JumpHeld, this, 0);
									} else if (controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) == 0) {
										elements.characters.get(pnr).move(NeMoveType.UnJump, this, 0);
									}

									if (controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) == 1) {
										elements.stats.hit1 = true;
										elements.characters.get(pnr).move(NeMoveType.Hit, this, 0);
									} else if (controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) > 1) {
										elements.characters.get(pnr).move(NeMoveType.HitHeld, this, 0);
									} else if (controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) == 0) {
										elements.characters.get(pnr).move(NeMoveType.UnHit, this, 0);
									}

									if (controller.getButton(MaControllerKey.Y ,players[pnr].controllerNumber) == 1) {
										elements.stats.hit2 = true;
										elements.characters.get(pnr).move(NeMoveType.Hit2, this, 0);
									} else if (controller.getButton(MaControllerKey.Y,players[pnr].controllerNumber) > 1) {
										elements.characters.get(pnr).move(NeMoveType.Hit2Held, this, 0);
									} else if (controller.getButton(MaControllerKey.Y,players[pnr].controllerNumber) == 0) {
										elements.characters.get(pnr).move(NeMoveType.UnHit2, this, 0);
									}

									// Here the idle move is decided after the jump and hit moves,
									// unlike single player.
									if (!movement && controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) < 0 && controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) < 0) {
										elements.characters.get(pnr).move(NeMoveType.NoButton, this, 0);
									} else if (!movement)
										elements.characters.get(pnr).move(NeMoveType.NoMove, this, 0);

									if (controller.getButton(MaControllerKey.Select ) == 0) {
										back();
									}

								}

							}
							
							
						} else {
							// Custom Setup
	
							// every map in order: left,right,up,down,jump,hit,(optional) hit2
							float v1 = players[pnr].map.get(0).value(controller, true);
							float v2 = players[pnr].map.get(1).value(controller, true);
							float v3 = players[pnr].map.get(2).value(controller, true);
							float v4 = players[pnr].map.get(3).value(controller, true);
				
							int b1 = players[pnr].map.get(4).check(controller);
							int b2 = players[pnr].map.get(5).check(controller);
							int b3 = 0;
							if (players[pnr].map.size > 6) b3 = players[pnr].map.get(6).check(controller);
				
				
							boolean movement = false;
							// Each value() is passed on as it is, and all four directions may fire
							// in one frame, unlike the either-or chains of the built-in layout.
							if (v1 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, v1);
								elements.stats.wentLeft = true;
								movement = true;
							}

							if (v2 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkRight, this, v2);
								movement = true;
							}
							if (v3 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkUp, this, v3);
								movement = true;
							}
							if (v4 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkDown, this, v4);
								movement = true;
							}
				
							if (!movement && b1 < 0 && b2 < 0) {
								elements.characters.get(pnr).move(NeMoveType.NoButton, this, 0);
							} else if (!movement)
								elements.characters.get(pnr).move(NeMoveType.NoMove, this, 0);
				
				
							if (b1 == 1) {
								elements.stats.jumped = true;
								elements.characters.get(pnr).move(NeMoveType.JumpUp, this, 0);
							} else if (b1 > 1) {
								elements.characters.get(pnr).move(NeMoveType.JumpHeld, this, 0);
							} else if (b1 == 0) {
								elements.characters.get(pnr).move(NeMoveType.UnJump, this, 0);
							}
							if (b2 == 1) {
								elements.stats.hit1 = true;
								elements.characters.get(pnr).move(NeMoveType.Hit, this, 0);
							} else if (b2 > 1) {
								elements.characters.get(pnr).move(NeMoveType.HitHeld, this, 0);
							} else if (b2 == 0) {
								elements.characters.get(pnr).move(NeMoveType.UnHit, this, 0);
							}
				
				
							if (b3 == 1) {
								elements.stats.hit2 = true;
								elements.characters.get(pnr).move(NeMoveType.Hit2, this, 0);
							} else if (b2 > 1) {
								elements.characters.get(pnr).move(NeMoveType.Hit2Held, this, 0);
							} else if (b2 == 0) {
								elements.characters.get(pnr).move(NeMoveType.UnHit2, this, 0);
							}
							
							
							if (controller.getButton(MaControllerKey.Select ) == 0) {
								back();
							}
							
						}
					}
					

				}



			} else if (round.startsWith("options") && waitingForButton==1) {
				
				// On options4 waiting ends here, yet the scan below still runs once, so an input
				// held in this frame is still bound.
				if (round.equals("options4")){
					waitingForButton=0;
				}
				
				
				
				// ------------------------------------------------
				// Waiting for button code
				// ------------------------------------------------
				for (int i=0; i<controller.mappings.size; i++){
					// Mappings are scanned in order and the first free input ends the scan; on one
					// controller, buttons are tried before axes.
					MaControllerMapping mapping = controller.mappings.get(i);
					if (mapping.controller!=null && !mapping.keyboardBased){
						for (int j=0; j<254; j++){
							if (mapping.controller.getButton(j) && !controllerButtonIsInUse(i,j)){
								// Type 2 marks a controller button, 3 an axis and 1 a keyboard
								// key; the helpers below match on these codes.
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=2;
								controllerInitSetupFound();
								return;
							}
						}

						for (int j=0; j<254; j++){
							// Axis 8 is never offered for binding.
							if (j==8) continue;
							// An axis binds only at full deflection, 1 or -1, and its sign is kept
							// as the direction, so a slight tilt binds nothing.
							if (mapping.controller.getAxis(j)>=1 && !controllerAxisTopIsInUse(i,j)){
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3;
								controllerInitSetupFound();
								return;
							}else if (mapping.controller.getAxis(j)<=-1 && !controllerAxisBottomIsInUse(i,j)){
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=-1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3;
								controllerInitSetupFound();
								return;
							}
						}
						
						
					}else if (mapping.keyboardBased){
						// Keyboard mappings are scanned through Gdx.input over key codes 0 to 255,
						// not through mapping.controller.
						for (int j=0; j<256; j++){
							if (Gdx.input.isKeyPressed(j) && !controllerKeyInUse(i,j)){
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=1;
								controllerInitSetupFound();
								return;
							}
						}
					}
				}

			}

		} // if controller

	} // touch

	/**
	 * Keyboard keys are matched by code alone, so a key bound for any player blocks it for all of
	 * them.
	 */
	private boolean controllerKeyInUse(int i, int j) {
		for (int pnr=0; pnr<multiplayer; pnr++){
			for (int c=0; c<players[pnr].map.size; c++){
				// The slot being rebound is ignored, so its own old binding never blocks choosing
				// the same input again.
				if (pnr==waitingForButtonPlayer-1 && c==waitingForButtonNr) continue;
				if (players[pnr].map.get(c).buttonCode==j && players[pnr].map.get(c).type==1)
					return true;
			}
		}
		return false;
		
	}

	/**
	 * The two halves of an axis are checked apart, so the top and bottom of one axis can drive two
	 * different actions.
	 */
	private boolean controllerAxisBottomIsInUse(int i, int j) {
		for (int pnr=0; pnr<multiplayer; pnr++){
			for (int c=0; c<players[pnr].map.size; c++){
				if (pnr==waitingForButtonPlayer-1 && c==waitingForButtonNr) continue;
				if (players[pnr].map.get(c).buttonCode==j && players[pnr].map.get(c).controllerNumber==i  && players[pnr].map.get(c).type==3 && players[pnr].map.get(c).direction==-1)
					return true;
			}
		}
		return false;
	}
	private boolean controllerAxisTopIsInUse(int i, int j) {
		for (int pnr=0; pnr<multiplayer; pnr++){
			for (int c=0; c<players[pnr].map.size; c++){
				if (pnr==waitingForButtonPlayer-1 && c==waitingForButtonNr) continue;
				if (players[pnr].map.get(c).buttonCode==j && players[pnr].map.get(c).controllerNumber==i  && players[pnr].map.get(c).type==3 && players[pnr].map.get(c).direction==1)
					return true;
			}
		}
		return false;
	}


} // game
