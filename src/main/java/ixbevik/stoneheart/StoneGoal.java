/*
 * Names each level goal and gives its text for announcing the goal, for success and for failure,
 * plus tests that sort the four nut goals by whether nuts go above or below a line. Auto falls
 * through all three text switches and gets an empty string.
 */
package ixbevik.stoneheart;

public enum StoneGoal {
    Auto,
    Flowers,
    Bees,
    Rings,
    Chests,
    Sand,
    Fire,
    Coins,
    AcornsAbove,
    AcornsBelow,
    ChestnutAbove,
    ChestnutBelow,
    Ghosts,
    ;

    /**
     * Every nut goal is exactly one of above or below, so isNut equals isNutAbove or isNutBelow.
     */
    public boolean isNut(){
        return this == AcornsAbove || this == AcornsBelow
            || this == ChestnutAbove ||this == ChestnutBelow;
    }
    public boolean isNutAbove(){
        return this == AcornsAbove || this == ChestnutAbove;
    }
    public boolean isNutBelow(){
        return this == AcornsBelow || this == ChestnutBelow;
    }

    /**
     * Goal text for a constant; Auto reaches no case and gets "".
     */
    public String getTextGoal(){
        switch (this){
            case Flowers:
                return "Collect All Flowers!";
            case Bees:
                return "Free All Bees";
            case Rings:
                return "Find All Rings";
            case Chests:
                return "Open All Chests";
            case Sand:
                return "Gather All Sand";
            case Fire:
                return "Put Out All Fires";
            case Coins:
                return "Collect as many coins as you can!";

            case AcornsAbove:
                return "Bring all acorns above the line!";
            case AcornsBelow:
                return "Bring all acorns below the line!";

            // Chestnut goals count acorns too, so their text names both.
            case ChestnutAbove:
                return "Bring all acorns and chestnuts above the line!";
            case ChestnutBelow:
                return "Bring all acorns and chestnuts below the line!";

            case Ghosts:
                return "Scare off all the Ghosts!";
        }
        return "";
    }
    public String getTextCollected(){
        switch (this){
            case Flowers:
                return "All Flowers gathered!";
            case Bees:
                return "All Bees are free!";
            case Rings:
                return "All Rings are yours!";
            case Chests:
                return "All Chests are opened!";
            case Sand:
                return "All Sand gathered!";
            case Fire:
                return "All Fires put out!";
            case Coins:
                return "All Coins collected!";

            // Success text ignores direction: above and below share one message per nut kind.
            case AcornsAbove:
            case AcornsBelow:
                return "All Acorns collected!";
            case ChestnutAbove:
            case ChestnutBelow:
                return "All Acorns and Chestnuts collected!";

            case Ghosts:
                return "All Ghosts are gone!";
        }
        return "";
    }
    /**
     * Failure text pairs the nut goals the same way as success text and also gives "" for Auto.
     */
    public String getTextFailed(){
        switch (this){
            case Flowers:
                return "You haven't gathered all of the Flowers!";
            case Bees:
                return "You haven't freed all of the Bees!";
            case Rings:
                return "You haven't found all of the Rings!";
            case Chests:
                return "You haven't opened all of the Chests!";
            case Sand:
                return "You haven't gathered all of the Sand!";
            case Fire:
                return "You haven't put out all of the Fires!";
            case Coins:
                return "You haven't collected all of the Coins!";

            case AcornsAbove:
            case AcornsBelow:
                return "You haven't collected all of the Acorns!";

            case ChestnutAbove:
            case ChestnutBelow:
                return "You haven't collected all of the Acorns and Chestnuts!";

            case Ghosts:
                return "You haven't scared off the Ghosts!";
        }
        return "";
    }

}
