/*
 * An actor that counts down a collision grace period and queues its own removal with Msi.addToDo
 * once its position leaves the camera area.
 */
package ixbevik.newton;

import ixbevik.lib.simple.Msi;

public class NeProjectile extends NeActor {
  public NeProjectileType projectiletype;
  public float force;
  public boolean removed;
  public int ignoreCollisions;
  public boolean constantAngle=false;
  public boolean keepOutsideScreen=false;

  public void update(NePlatformerGame game){
    if (removed)  return;
    if (ignoreCollisions>0) ignoreCollisions--;
    // Projectiles kept outside the screen still count down, but they are never queued for removal.
    if (keepOutsideScreen) return;
    if (!game.elements.smartcamera.area.contains(this.getX(),this.getY())){
      Msi.addToDo("removeProjectile",this);
    }
  }
  /**
   * Resets the projectile for reuse, with collisions ignored until 15 update calls have passed.
   */
  public void init(){
    removed=false;
    ignoreCollisions=15;
    if (projectiletype== NeProjectileType.Rotating) constantAngle=false;
  }
}
