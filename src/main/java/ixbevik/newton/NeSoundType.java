/*
 * Names sound events as enum constants with no fields or methods, grouped by their cause: the
 * character, pickups, blocks, bubbles, monsters, projectiles, fields, wind and more.
 */
package ixbevik.newton;

/**
 * Game events that playSound is asked to voice.
 */
public enum NeSoundType {
    CharacterLands, CharacterHitsWall, CharacterHurt, CharacterDeath,
    CollectCoin, CollectDoubleJump, Life,
    BlockHit, BlockEmpty, BlockDestruct, Destruct, Bounce,
    BubbleCreate, BubblePop, UnBubble,
    MonsterOn, MonsterOff, MonsterJump, MonsterAttack, MonsterShoot,
    ProjectileRemove, ProjectileRemoveFast,
    SandStart, WaterStart, WindForce, WindForceSmall,
    ShowHiddenPassage, Teleport, Whoosh
}
