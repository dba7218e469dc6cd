/*
 * Hook with create and configure callbacks, each given the platformer game and a NeObject.
 */
package ixbevik.newton;

public interface CustomBlock
{
    void create(NePlatformerGame game, NeObject obj);
    void configure(NePlatformerGame game, NeObject obj);
}
