/*
 * Named behaviour flags for level objects, grouped by prefix into switching, destruction, short
 * drop and short hide variants, plus bouncing, attachment, wind, transparency and single flags
 * such as OneWay and NoSlide.
 */
package ixbevik.newton;

public enum NeProperty {
  SwitchableStepOn,
  SwitchableJumpOn,
  SwitchableDirectional,
  SwitchableHit,
  SwitchableOnce,
  SwitchableTimed,
  SwitchableByObjects,
  SwitchableByWeight,
  Bouncy,
  BouncyBall,
  BouncyBallDirectional,
  Attachable,
  ConstantAttachement,
  Wind,
  WindForce,
  Transparent,
  SemiTransparent,
  DestructableHit,
  DestructableJumpOn,
  DestructableStepOn,
  DestructableSurroundingsToo,
  ShortDropHit,
  ShortDropJumpOn,
  ShortDropStepOn,
  ShortHideHit,
  ShortHideJumpOn,
  ShortHideStepOn,
  InvisibleUntilTouched,
  OneWay,
  ReturnsToAngle0,
  ReturnsToAngle90,
  HasSomethingAttached,
  DontFollowArrows,
  IgnoreMonsterWalls,
  HitResistant,
  NoSlide,
  DisableWhenEmptied
}
