package ixbevik.newton;

import java.util.HashSet;

import ixbevik.lib.simple.MaVariables;

/**
 * An NeActor that also carries named variables (taken from the level settings) and a set of
 * properties that decide how it reacts to characters.
 */
public class NeActorPlus extends NeActor {

    public NeVariables variables = new NeVariables();
    public HashSet<NeProperty> properties = new HashSet<NeProperty>();

    /**
     * Variables that can also hand out a stored common animation.
     */
    public static class NeVariables extends MaVariables {

        /** The animation stored under name, or def when there is none. */
        public NeCommonAnimations getCommonAnimation(String name, NeCommonAnimations def) {
            if (!containsKey(name)) return def;
            return (NeCommonAnimations) get(name);
        }
    }
}
