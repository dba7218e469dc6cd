/*
 * Post-processing modes for a game. Here only PixelingNormal, PixelingSaturated and PixelingHigh
 * change behaviour: they snap the camera to a grid of 4 or 8 units.
 */
package ixbevik.newton;

public enum NePostProcessing {
  None,
  SlightBloom,
  Bloom,
  BloomSmall,
  BloomVerySmall,
  BloomBackground,
  CRT,
  CRTSimple,
  Vignette,
  Curved,
  BlurBackground,
  Greyscale,
  GreyscaleBackground,
  BloomGreyscaleBackground,
  BloomGreyscale,
  Oversaturated,
  Lowsaturated,
  Overblown,
  OldTime,
  Underwater,
  Shine,
  Fire,
  MotionBlurLow,
  MotionBlurNormal,
  MotionBlurHeavy,
  MotionBlurUnreal,
  PixelingLow,
  PixelingNormal,
  PixelingSaturated,
  PixelingHigh,
  Colorize,
  ColorizeGameboy,
  ColorizeGreyscale,
  WaterReflection
}
