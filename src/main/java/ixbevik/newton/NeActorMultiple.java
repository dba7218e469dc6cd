package ixbevik.newton;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import ixbevik.lib.MaImage;

/**
 * Класс объекта, который представлен несколькими с помощью сразу нескольких спрайтов, но обладает одной моделью в физическом мире
 * Автоматически управляет позицией вспомогательных спрайтов
 * */
@Deprecated public class NeActorMultiple extends NeActor {

    Array<MaImage> images = new Array<MaImage>();
    FloatArray shiftx = new FloatArray(),shifty = new FloatArray();

    boolean positionAccordingly = false;
    boolean rotateAccordingly = false;

    /**
     * The shift arrays pair with images by index and must be at least as long. Runs after
     * super.act, so an actor at (100,50) with shift (10,-5) puts the image at (110,45).
     */
    @Override
    public void act(float delta)
    {
        super.act(delta);
        if (positionAccordingly)
        {
            for (int i=0;i<images.size;i++)
            {
                MaImage img = images.get(i);
                img.setX(this.positionX() + shiftx.get(i));
                img.setY(this.positionY() + shifty.get(i));
                if (rotateAccordingly) img.setRotation(this.getRotation());
            }
        }
    }


}
