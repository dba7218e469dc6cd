/*
 * Lists item kinds for stones and answers rule questions through membership tests on groups of
 * constants: fire, sand, keys, clouds, ghosts, butterflies, mushrooms and gems. Broader rules are
 * built from these groups, such as flammability from fire, cloud, key and gem, and gems take part
 * in several of them. get turns a hyphenated text name into a constant.
 */
package ixbevik.stoneheart;

public enum StoneItemType {

        None,

        SuperBlocker,
        Blocker,
        Blocker2,

        Fire1,
        Fire2,
        Stone,
        Grey,

        Cloud1,
        Cloud2,
        Cloud3,
        Cloud4,
        Cloud5,
        Cloud6,

        Hornet,

        Ghost1,
        Ghost2,
        Ghost3,
        Ghost4,
        Ghost5,


        Chains,

        Butterfly1,
        Butterfly2,
        Butterfly3,
        Butterfly4,
        Butterfly5,
        Butterfly6,
        Butterfly7,
        Butterfly8,
        Butterfly9,

        Mushroom1,
        Mushroom2,
        Mushroom3,
        Mushroom4,
        Mushroom5,
        Mushroom6,
        Mushroom7,
        Mushroom8,
        Mushroom9,

        Sand1,
        Sand2,
        Sand3,
        Sand4,

        Portal1A,
        Portal1B,
        Portal2A,
        Portal2B,
        Portal3A,
        Portal3B,
        Portal4A,
        Portal4B,


        Key1,
        Key2,
        Key3,


        Bomb,
        BombSmall,

        Chainsaw,

        Ring,

        NormalStone,
        Sun,
        Drop,

        Brush,

        Gem1,
        Gem2,
        Gem3,
        Gem4,
        Gem5,
        Gem6,
        Gem7;



        public boolean isOverblocker(){
                return this==StoneItemType.Chains;
        }

        /**
         * Ghost1 to Ghost5 map to 1 to 5; every other constant gives 0.
         */
        public int getGhostColor(){
                if(this==Ghost1)return 1;
                if(this==Ghost2)return 2;
                if(this==Ghost3)return 3;
                if(this==Ghost4)return 4;
                if(this==Ghost5)return 5;
                return 0;
        }
        public boolean isGem(){
                return this==Gem1 || this==Gem2 || this==Gem3 || this==Gem4
                        || this==Gem5 || this==Gem6 || this==Gem7;
        }
        /**
         * Anything not fire, cloud, key, Ring or gem is flammable, which includes None, the
         * blockers, ghosts and butterflies.
         */
        public boolean isFlamable(){
                return !isFire() &&
                        !isCloud() && !isKey() && this != Ring && !isGem();
        }
        public boolean isFire(){
                return this == Fire1 || this == Fire2;
        }


        public boolean isSand(){
                return this == Sand1 || this == Sand2 || this == Sand3 || this == Sand4;
        }

        public boolean isKey(){
                return this == Key1 || this == Key2 || this == Key3;
        }

        public boolean isCloud(){
                return this == Cloud1 || this == Cloud2 || this == Cloud3
                        || this == Cloud4 || this == Cloud5 || this == Cloud6;
        }

        public boolean isMushroomBlocker(){
                return this == Mushroom1 || this == Mushroom2
                        || this == Mushroom3 || this == Mushroom4
                        || this == Mushroom5 || this == Mushroom6
                        || this == Mushroom7 || this == Mushroom8
                        || this == Mushroom9;
        }

        public boolean isGhost(){
                return this == Ghost1 || this == Ghost2 || this == Ghost3 || this == Ghost4 || this == Ghost5;
        }
        /**
         * True for all but None, Blocker, Blocker2 and gems; SuperBlocker returns true.
         */
        public boolean isDestroyedByExplosions(){
                return this != None && this != Blocker && this != Blocker2 && !isGem();
        }
        /**
         * True only for None, Blocker, Blocker2, Fire1, Hornet and gems; Fire2 returns false.
         */
        public boolean isTransparent(){
                return this == None || this == Blocker || this == Blocker2 || this == Fire1 || this == Hornet || isGem();
        }

        public boolean isUnderMovable(){
                return isGem();
        }
        public boolean isMovable(){
                return this == None;
        }

        /**
         * Uses the part after the first hyphen: "item-Bomb" gives Bomb, "a-Gem1-x" gives Gem1. No
         * hyphen throws ArrayIndexOutOfBoundsException; an unknown or differently cased name makes
         * valueOf throw IllegalArgumentException.
         */
        public static StoneItemType get(String string){
                return valueOf(string.split("\\-")[1]);
        }

        /**
         * && binds tighter than ||, so None is always movable and Blocker2 only when permission is
         * at most 1: 1 gives true, 2 gives false; all other constants give false.
         */
        public boolean canBeMoved(int permission){
                return this == None || this == Blocker2 && permission <=1;
        }

        public boolean removeBackWhenHit(){
                return this == Sand1;
        }

        public boolean isButterfly(){
                return this == Butterfly1 || this == Butterfly2 ||
                        this == Butterfly3 || this == Butterfly4 ||
                        this == Butterfly5 || this == Butterfly6 ||
                        this == Butterfly7 || this == Butterfly8 ||
                        this == Butterfly9;
        }

        public void updatePosition(){

        }


        /**
         * True only for the nine mushroom blockers and Grey.
         */
        public boolean hittableOncePerFrame() {
                return isMushroomBlocker() || this == Grey;
        }

        /**
         * True only for Portal1A and Portal1B; the other portal constants return false.
         */
        public boolean isPortal() {
                return this == Portal1A || this == Portal1B;
        }
}
