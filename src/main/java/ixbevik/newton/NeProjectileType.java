/*
 * Projectile motion kinds; init clears constantAngle only for Rotating.
 */
package ixbevik.newton;

public enum NeProjectileType {
  Normal,
  ChangingToRock,
  Rotating,
  ContantlyRotating,
  PulseRotating
}
