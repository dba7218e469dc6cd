/*
 * Category of each physics element, grouped by predicate methods into overlapping sets: walls,
 * walls for legs, walls for monsters, character parts and arrows. isWallForMonster and
 * isWallForLegsAndAutomove build on isWall and isWallForLegs, and isSlideWall reads
 * NeSettings.slideOnBlocks on every call.
 */
package ixbevik.newton;

public enum NeElementType {
    Block, BlockLegs, Character, CharacterTop, CharacterLegs, CharacterBubble, CharacterBubbleLegs, Coin, Collectable, Top, Legs, Monster, MonsterTop, MonsterLegs,
    Movable, OneWayWall, PlaceHidden, PlaceFinish,
    CharacterProjectile, MonsterProjectile,MonsterProjectileSemiTransparent,MonsterProjectileTransparent, Sensor, Wall, WallNoSlide, WallSlippery, WallAutomove,
    Arrow, ArrowDouble, ArrowStop, ArrowStopStop, ArrowDoubleStop, ArrowRound, ArrowCurve, ArrowField, ArrowEye, ArrowX2, ArrowX3, ArrowX4, ArrowD2, ArrowD3, ArrowD4, ArrowIgnore,
    MonsterBarrier,
    Object,
    Transparent,
    TransparentToCharacter,
    TransparentToCharacterAndMonsters,
    CameraBorder, Teleport, Exit, Water, QuickSand, ActionBarrier, ActionItem, FlyingCarpet, RunningAnimal,
    Detector;

    public boolean isSlideWall(){
        // With slideOnBlocks off, Wall, Movable and WallSlippery can be slid on; with it on, Block
        // and Object take the place of WallSlippery.
        if (!NeSettings.slideOnBlocks) return(this == NeElementType.Wall || this == NeElementType.Movable || this == NeElementType.WallSlippery);
        return(this == NeElementType.Wall || this == NeElementType.Movable || this == NeElementType.Block || this == NeElementType.Object);
    }

    public boolean isWallForMonster(){
        // Checked before isWall, which would otherwise accept Character and CharacterTop;
        // WallAutomove is excluded as well.
        if( (this == NeElementType.CharacterTop || this == NeElementType.Character || this==NeElementType.WallAutomove)) return false;
        if (isWall()) return true;
        // Beyond isWall, monsters also stop at one-way walls, blocks, block legs, objects and
        // monster barriers.
        return(this == NeElementType.OneWayWall
                || this == NeElementType.Block
                || this == NeElementType.BlockLegs
                || this == NeElementType.MonsterTop
                || this == NeElementType.Object
                || this == NeElementType.MonsterBarrier
                || this == NeElementType.WallSlippery
        );

    }

    /**
     * Nine types, including character and monster bodies and tops, which is why monster checks
     * filter out the character first.
     */
    public boolean isWall(){
        return (this==NeElementType.Wall
                || this==NeElementType.WallNoSlide
                || this==NeElementType.Character
                || this==NeElementType.Monster
                || this==NeElementType.MonsterTop
                || this==NeElementType.Movable
                || this==NeElementType.Top
                || this==NeElementType.CharacterTop
                || this==NeElementType.WallSlippery
        );
    }

    /**
     * The nine isWall types plus OneWayWall and Object.
     */
    public boolean isWallForLegs(){
        return(this==NeElementType.Wall
                || this==NeElementType.OneWayWall
                ||this==NeElementType.WallNoSlide
                || this==NeElementType.Character
                || this==NeElementType.Monster
                || this==NeElementType.MonsterTop
                || this==NeElementType.Movable
                || this==NeElementType.Top
                || this==NeElementType.CharacterTop
                || this==NeElementType.WallSlippery
                || this == NeElementType.Object
                );

    }

    public boolean isCharacter(){
        // All five character parts: body, top, legs, bubble and bubble legs.
        return(this == NeElementType.Character || this == NeElementType.CharacterBubble || this == NeElementType.CharacterLegs || this == NeElementType.CharacterBubbleLegs || this == NeElementType.CharacterTop);

    }

    public boolean isWallForLegsAndAutomove(){
        // Adds WallAutomove to the leg walls.
        return(isWallForLegs() || this==NeElementType.WallAutomove);
    }

    public boolean isArrow(){
        // Every Arrow-prefixed constant, sixteen in all.
        return(this == NeElementType.Arrow
                || this == NeElementType.ArrowDouble
                ||this == NeElementType.ArrowStop
                    ||this == NeElementType.ArrowStopStop
                    || this == NeElementType.ArrowDoubleStop
                    ||this == NeElementType.ArrowRound
                    ||this == NeElementType.ArrowCurve
                    || this == NeElementType.ArrowField
                    ||this == NeElementType.ArrowEye
                    ||this == NeElementType.ArrowX2
                    ||this == NeElementType.ArrowX3
                    ||this == NeElementType.ArrowX4
                    ||this == NeElementType.ArrowD2
                    ||this == NeElementType.ArrowD3
                    ||this == NeElementType.ArrowD4
                    || this == NeElementType.ArrowIgnore
        );

    }
}
