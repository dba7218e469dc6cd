/*
 * Wraps one shared Box2D world and builds bodies, fixtures and joints in it from caller-sized
 * units, dividing every length by multiplier before it reaches Box2D. The constructor creates the
 * static world, disposing any previous one. The add methods create bodies and record them in the
 * static bodies list, and clearWorld, destroyBody and dispose tear them down again. Fixture and
 * joint helpers work on bodies already in that world, and tick advances the simulation. Because
 * world and bodies are static, every instance and every static helper acts on the same world.
 */
package ixbevik.lib;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import java.util.Vector;

public class MaPhys {
    /**
     * Shared by all instances and static helpers. It is null until the constructor runs and again
     * after dispose, so any add or join call in between dereferences null.
     */
    public static World world;
    /**
     * Holds the bodies made by the add methods so clearWorld can destroy them. Fixtures added to
     * an existing body, and joints, are not tracked here.
     */
    public static Vector<Body> bodies = new Vector<Body>();
    /**
     * Scale between caller units and Box2D world units: positions, sizes and joint lengths are
     * divided by it, so 500 becomes 0.5 with the value 1000.
     */
    public static float multiplier = 1000;
    public MaPhys(float gravityX, float gravityY, boolean doSleep){
        // Only one world lives at a time: a new instance first destroys the tracked bodies and
        // disposes the old world.
        if (world != null) {
            dispose();
        }
        Vector2 v2 = new Vector2(gravityX, gravityY);
        world = new World(v2, doSleep);
    }

    public void convertToSensor(Body body, boolean sensor) {
        // Applies to every fixture currently on the body; fixtures added later keep their own
        // sensor flag.
        Array<Fixture> fl = body.getFixtureList();
        Iterator<Fixture> iterator = fl.iterator();
        while (iterator.hasNext()) {
            iterator.next().setSensor(sensor);
        }
    }

    public void clearForces(){
        world.clearForces();
    }

    public void clearWorld(){
        // Destroys each tracked body while the world still reports bodies, then empties the list
        // whether or not anything was destroyed.
        if (bodies.size() > 0) {
            if (world.getBodyCount() > 0) {
                for (Body b : bodies) {
                    if (b != null && world.getBodyCount() > 0) {
                        world.destroyBody(b);
                    }
                }
            }
        }
        bodies.clear();
    }

    public static void destroyBody(Body body) {
        if (body != null) {
            if (world != null) {
                if (world.getBodyCount() > 0) {
                    // Removes the body from the tracking list before Box2D frees it, so clearWorld
                    // will not destroy it a second time. A null body, a missing world or an empty
                    // world leaves both untouched.
                    bodies.remove(body);
                    world.destroyBody(body);
                }
            }
        }
    }

    public void dispose(){
        // Bodies go first so the list keeps no entries for a disposed world; afterwards world
        // stays null until a new instance is constructed.
        clearWorld();
        if(world != null){
            world.dispose();
        }
        world = null;
    }

    public Body addPolygon(float[] polys, float byX, float byY, float size){
        // Reads the flat array as x,y pairs and multiplies each by size, e.g. {1,2,3,4} with size
        // 10 gives (10,20) and (30,40).
        Vector2[] vecs = new Vector2[polys.length/2];
        for(int i=0; i < polys.length ; i+=2){
            float v1 = polys[i];
            float v2 = polys[i+1];
            vecs[i/2] = new Vector2(v1*size,v2*size);
        }
        return addPolygon(vecs, byX, byY);
    }

    public Body addPolygon(Vector2[] poly, float byX, float byY) {
        PolygonShape box = new PolygonShape();
        // Divides the caller's vectors in place, so the passed array ends in world units; passing
        // the same array again would divide it a second time.
        for(int i=0; i<poly.length; i++){
            poly[i].x /= multiplier;
            poly[i].y /= multiplier;
        }
        box.set(poly);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(byX/multiplier, byY / multiplier);
        // The body starts with BodyDef's default type and is made dynamic only after its fixture
        // is attached.
        Body bodyEdgeScreen = world.createBody(bodyDef);
        bodyEdgeScreen.createFixture(fixtureDef);
        // Box2D copies the shape into the fixture, so the native shape can be freed right after
        // createFixture.
        box.dispose();
        bodyEdgeScreen.setType(BodyDef.BodyType.DynamicBody);
        bodies.add(bodyEdgeScreen);
        return bodyEdgeScreen;
    }

    public Body addRectangleNotCentered(float byX, float byY, float width, float height, float angle) {
        PolygonShape box = new PolygonShape();
        // setAsBox takes half extents, hence the division by multiplier*2. The centre is moved up
        // by half the height, so the body position is the middle of the bottom edge and the angle
        // rotates around that point. Example: width 200 and height 100 give half extents 0.1 and
        // 0.05, with the centre at (0, 0.05).
        box.setAsBox(width/(multiplier*2), height/(multiplier*2), new Vector2(0,height/(multiplier*2)),0);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(byX/multiplier, byY / multiplier);
        bodyDef.angle = (float)Math.toRadians(angle);
        Body bodyEdgeScreen = world.createBody(bodyDef);
        bodyEdgeScreen.createFixture(fixtureDef);
        box.dispose();
        bodyEdgeScreen.setType(BodyDef.BodyType.DynamicBody);
        bodies.add(bodyEdgeScreen);
        return bodyEdgeScreen;
    }

    public Body addRectangle(float byX, float byY, float width, float height, float angle, float offX, float offY, float size) {
        // Corners sit at ±width and ±height around (offX, offY) before scaling, so width and
        // height act as half sizes here: width 10 gives a box 20 wide.
        Vector2[] v2 = new Vector2[4];
        v2[0] = new Vector2(-width+offX,-height+offY);
        v2[1] = new Vector2(width+offX,-height+offY);
        v2[2] = new Vector2(width+offX,height+offY);
        v2[3] = new Vector2(-width+offX,height+offY);
        return addPolygon(v2,byX, byY);
    }

    public Body addDiamond(float byX, float byY, float width, float height, float angle, float offX, float offY, float size) {
        Vector2[] v2 = new Vector2[4];
        // Vertices are bottom, right, top and left around (offX, offY); width and height are the
        // distances from that centre to the tips.
        v2[0] = new Vector2(offX,-height+offY);
        v2[1] = new Vector2(width+offX,offY);
        v2[2] = new Vector2(offX,height+offY);
        v2[3] = new Vector2(-width+offX,offY);
        return addPolygon(v2,byX, byY);
    }

    public Body addRectangle(float byX, float byY, float width, float height, float angle) {
        PolygonShape box = new PolygonShape();
        // Centred on (byX, byY): width 200 becomes a half extent of 0.1, which is 0.2 world units
        // across.
        box.setAsBox(width/(multiplier*2), height/(multiplier*2));
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(byX/multiplier, byY / multiplier);
        Body bodyEdgeScreen = world.createBody(bodyDef);
        bodyEdgeScreen.createFixture(fixtureDef);
        box.dispose();
        bodyEdgeScreen.setType(BodyDef.BodyType.DynamicBody);
        bodies.add(bodyEdgeScreen);
        return bodyEdgeScreen;
    }

    public Body addRectangleStatic(float byX, float byY, float width, float height, float angle) {
        PolygonShape box = new PolygonShape();
        box.setAsBox(width/(multiplier*2), height/(multiplier*2));
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(byX/multiplier, byY / multiplier);
        Body bodyEdgeScreen = world.createBody(bodyDef);
        bodyEdgeScreen.createFixture(fixtureDef);
        box.dispose();
        // Same geometry as addRectangle but left static, so forces never move it.
        bodyEdgeScreen.setType(BodyDef.BodyType.StaticBody);
        bodies.add(bodyEdgeScreen);
        return bodyEdgeScreen;
    }

    public Body addRectangleStaticShiftedRotated(float byX, float byY, float width, float height, float shiftedX, float shiftedY, float angle) {
        PolygonShape box = new PolygonShape();
        // The body sits at (shiftedX, 800 - shiftedY), and the box centre is placed relative to it
        // at (byX - shiftedX + width/2, byY - shiftedY + height/2). For example, byX 100, shiftedX
        // 40 and width 20 put the centre 0.07 right of the body. The angle, in degrees converted
        // to radians, rotates the box around its own centre.
        box.setAsBox(width/(multiplier*2), height/(multiplier*2), new Vector2((byX-shiftedX+width/2f)/multiplier, (byY-shiftedY+height/2f)/multiplier), (float)Math.toRadians(angle));

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(shiftedX/multiplier, (800-shiftedY) / multiplier);
        Body bodyEdgeScreen = world.createBody(bodyDef);
        bodyEdgeScreen.createFixture(fixtureDef);
        box.dispose();
        bodyEdgeScreen.setType(BodyDef.BodyType.StaticBody);
        bodies.add(bodyEdgeScreen);
        return bodyEdgeScreen;
    }

    public Body addRectangleStaticShifted(float byX, float byY, float width, float height, float shiftedX, float shiftedY) {
        PolygonShape box = new PolygonShape();
        // Unrotated form of addRectangleStaticShiftedRotated, with the same centre and body
        // position rules.
        box.setAsBox(width/(multiplier*2), height/(multiplier*2), new Vector2((byX-shiftedX+width/2f)/multiplier, (byY-shiftedY+height/2f)/multiplier), 0);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(shiftedX/multiplier, (800-shiftedY) / multiplier);
        Body bodyEdgeScreen = world.createBody(bodyDef);
        bodyEdgeScreen.createFixture(fixtureDef);
        box.dispose();
        bodyEdgeScreen.setType(BodyDef.BodyType.StaticBody);
        bodies.add(bodyEdgeScreen);
        return bodyEdgeScreen;
    }

    public Body setStatic(Body body, boolean trueForStatic) {
        if (trueForStatic) {
            // Changing the type makes Box2D recompute the mass, so a mass set earlier through
            // setMass may be replaced.
            body.setType(BodyDef.BodyType.StaticBody);
        } else {
            body.setType(BodyDef.BodyType.DynamicBody);
        }
        return body;
    }

    public static Body setMass(Body body, float newMass) {
        // Only the mass is set; the centre and rotational inertia keep the values of a fresh
        // MassData. The call replaces the mass Box2D derived from fixture density.
        MassData ms = new MassData();
        ms.mass = newMass;
        body.setMassData(ms);
        return body;
    }

    public void bindToPlace(Body body) {

    }

    public Fixture addRectangleSensor(Body body, float byX, float byY, float width, float height){
        PolygonShape box = new PolygonShape();
        // The offset is relative to the body origin, in caller units. As a sensor, the box reports
        // overlaps but produces no collision response.
        box.setAsBox(width/(multiplier*2), height/(multiplier*2),new Vector2(byX/multiplier,byY/multiplier),0);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        fixtureDef.isSensor = true;
        Fixture fix = body.createFixture(fixtureDef);
        box.dispose();
        return fix;
    }

    public Fixture addRectangleFixture(Body body, float byX, float byY, float width, float height){
        PolygonShape box = new PolygonShape();
        // Solid counterpart of addRectangleSensor, adding density 1 to the body's mass.
        box.setAsBox(width/(multiplier*2), height/(multiplier*2),new Vector2(byX/multiplier,byY/multiplier),0);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        Fixture fix = body.createFixture(fixtureDef);
        box.dispose();
        return fix;
    }

    public Fixture addPolygonFixture(Body body, float[] pol, float a, float b, float s){
        Vector2[] v = new Vector2[pol.length/2];
        for(int i=0; i<pol.length ; i+=2){
            // Reads pairs as addPolygon does: each x,y pair is multiplied by s before the vector
            // overload divides it by multiplier.
            v[i/2] = new Vector2(pol[i]*s,pol[i+1]*s);
        }
        return addPolygonFixture(body, v, a, b);
    }

    public Fixture addPolygonFixture(Body body, Vector2[] pol, float byX, float byY){
        PolygonShape box = new PolygonShape();
        for(int i=0; i<pol.length ; i++){
            // Mutates the caller's vectors in place, as addPolygon does.
            pol[i].x /= multiplier;
            pol[i].y /= multiplier;
        }
        box.set(pol);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        Fixture fix = body.createFixture(fixtureDef);
        box.dispose();

        return fix;
    }

    public Fixture addRoundSensor(Body body, float x, float y, float sx, float sy){
        PolygonShape box = new PolygonShape();
        int polygons = 4;
        Vector2[] vecs = new Vector2[polygons];

        // diamond approximation of an ellipse around (x, y)
        vecs[0] = new Vector2 (x - sx , y+0);
        vecs[1] = new Vector2 (x+0 , y + sy);
        vecs[2] = new Vector2 (x + sx , y+0);
        vecs[3] = new Vector2 (x+0 , y - sy);

        // Vertices are built in caller units around (x, y) and only then scaled, so x, y, sx and
        // sy share one unit; e.g. x 0 and sx 50 give tips at ±0.05.
        for(int i=0; i < vecs.length ; i++){
            vecs[i].x /= multiplier;
            vecs[i].y /= multiplier;
        }

        box.set(vecs);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 1.0f;
        fixtureDef.isSensor = true;
        Fixture fix = body.createFixture(fixtureDef);
        box.dispose();
        return fix;
    }

    public Fixture addRoundSensor(Body body, float x, float y, float s){
        CircleShape circleShapeSensor = new CircleShape();
        // Radius and centre are in caller units, and the centre is relative to the body origin.
        circleShapeSensor.setRadius(s/multiplier );
        circleShapeSensor.setPosition(new Vector2(x/multiplier , y / multiplier ));

        FixtureDef sensorFixture = new FixtureDef();
        sensorFixture.shape = circleShapeSensor;
        sensorFixture.density = 1.0f;
        sensorFixture.isSensor = true;
        Fixture fix = body.createFixture(sensorFixture);
        circleShapeSensor.dispose();
        return  fix;
    }

    public static Body addCircle(float x, float y, float s, float mass){
        // -1000 is the marker for "no friction given", which keeps the FixtureDef default.
        return addCircle(x, y, s, mass, -1000);
    }

    public static Body addCircle(float x, float y, float s, float mass, float friction){
        CircleShape circleShape = new CircleShape();
        // s is the radius in caller units.
        circleShape.setRadius((s)/multiplier);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circleShape;
        fixtureDef.density = 1.0f;
        if(friction != -1000) {
            fixtureDef.friction = friction;
        }
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(x / multiplier, y / multiplier);
        Body ball = world.createBody(bodyDef);
        ball.createFixture(fixtureDef);
        circleShape.dispose();
        ball.setType(BodyDef.BodyType.DynamicBody);
        bodies.add(ball);
        // Set after the fixture is attached and the type is dynamic, so this mass overrides the
        // one derived from density 1.
        MaPhys.setMass(ball, mass);
        return ball;
    }

    public Body addDiamond(float byX, float byY, float width, float height, float angle) {
        return addDiamond(byX, byY, width, height, angle, -1000);
    }
    public Body addDiamond(float byX, float byY, float width, float height, float angle, float friction) {
        Vector2[] v2 = new Vector2[4];
        // Tips are at left, top, right and bottom, so width and height are half the diagonals.
        v2[0] = new Vector2(-width,0);
        v2[1] = new Vector2(0,height);
        v2[2] = new Vector2(width,0);
        v2[3] = new Vector2(0,-height);

        Body diamond = addPolygon(v2,byX, byY);
        // Friction is applied after creation to every fixture of the new body.
        if(friction != -1000) {
            for (Fixture f : diamond.getFixtureList()) {
                f.setFriction(friction);
            }
        }
        // The rotation, given in degrees, is set on the body after creation and keeps its
        // position.
        diamond.setTransform(diamond.getPosition(), (float)Math.toRadians(angle));
        return diamond;

    }

    public Body addTriangle(float byX, float byY, float width, float height){
        return addTriangle(byX, byY, width, height, 0);
    }
    public Body addTriangle(float byX, float byY, float width, float height, float upperShiftX){
        Vector2[] v2 = new Vector2[3];
        // Base corners are at ±width/2 and -height/2, with the apex at (upperShiftX, height/2). An
        // upperShiftX of 0 gives an isosceles triangle, and a positive value leans the apex right.
        v2[0] = new Vector2(-width/2f,-height/2f);
        v2[1] = new Vector2(upperShiftX,height/2f);
        v2[2] = new Vector2(width/2f,-height/2f);

        return addPolygon(v2,byX, byY);

    }

    public Fixture addCircleFixture(Body body, float x, float y, float radius){
        CircleShape circleShapeSensor = new CircleShape();
        // Solid counterpart of the circular addRoundSensor.
        circleShapeSensor.setRadius(radius/multiplier );
        circleShapeSensor.setPosition(new Vector2(x/multiplier , y / multiplier ));

        FixtureDef sensorFixture = new FixtureDef();
        sensorFixture.shape = circleShapeSensor;
        sensorFixture.density = 1.0f;
        Fixture fix = body.createFixture(sensorFixture);
        circleShapeSensor.dispose();
        return fix;
    }

    public void tick(float delta, int velocityIterations,int positionIterations){
        // Advances the shared world by delta seconds with the given solver iteration counts.
        world.step(delta, velocityIterations, positionIterations);

    }

    public Joint joinByWelding(Body b1, Body b2){
        WeldJointDef wl = new WeldJointDef();
        // Anchored at b1's centre of mass, the bodies keep their current relative pose and can
        // still collide with each other.
        wl.initialize(b1, b2, b1.getWorldCenter());
        wl.collideConnected=true;
        return world.createJoint(wl);
    }

    public static Joint joinByPrysmatic(Body b1, Body b2){
        PrismaticJointDef pjoint = new PrismaticJointDef();
        // Anchored at b1's centre, b2 may only slide along the world y axis relative to b1, and
        // the two bodies do not collide with each other.
        pjoint.initialize(b1,b2,b1.getWorldCenter(), new Vector2(0,1));
        pjoint.collideConnected = false;
        return world.createJoint(pjoint);
    }

    public void joinByMotor(Body b1, Body b2) {

    }

    public void joinByDistanceWithAngleLimit(Body b1, Body b2, float length, boolean collideConnected, float ak, boolean joinByMotor) {
        joinByDistance(b1, b2 ,length, collideConnected);
    }

    public Joint joinByDistanceSpring(Body b1, Body b2, float length, boolean collideConnected, float frequency, float dumping){
        if (b1 != null && b2 != null) {
            DistanceJointDef sj = new DistanceJointDef();
            // Anchors are at both centres of mass, and the measured length is then overridden by
            // the given one, e.g. 300 becomes 0.3. Frequency 0 keeps the joint rigid, while higher
            // values make a stiffer spring. Returns null when either body is null.
            sj.initialize(b1, b2, b1.getWorldCenter(), b2.getWorldCenter());
            sj.length = length / multiplier;
            sj.collideConnected = collideConnected;
            sj.frequencyHz = frequency;
            sj.dampingRatio = dumping;
            return world.createJoint(sj);
        } else {
            return null;
        }
    }

    public Joint joinByDistanceSpringPoint(Body bodyA, Body bodyB, float localX, float localY, float len, boolean collideConnected, float frequency, float dumping){
        if (bodyA != null && bodyB != null) {
            DistanceJointDef sj = new DistanceJointDef();
            sj.initialize(bodyA, bodyB,
                    bodyA.getWorldCenter(),
                    bodyB.getWorldPoint(new Vector2(localX/multiplier, -localY/2f / multiplier) ));
            sj.length = len / multiplier;
            sj.collideConnected = collideConnected;
            sj.frequencyHz = frequency;
            sj.dampingRatio = dumping;
            return world.createJoint(sj);
        }else{
            return null;
        }
    }

    public void joinByDistance(Body b1, Body b2, float length, boolean collideConnected) {
        if (b1 != null && b2 != null) {
            DistanceJointDef sj = new DistanceJointDef();
            // Returns nothing, unlike joinByDistanceSpring, so the caller gets no handle for
            // destroyJoint.
            sj.initialize(b1, b2, b1.getWorldCenter(), b2.getWorldCenter());
            sj.length = length / multiplier;
            sj.collideConnected = collideConnected;
            world.createJoint(sj);
        }
    }

    public void joinByDistance(Body b1, Body b2, float length) {
        if (b1 != null && b2 != null) {
            DistanceJointDef sj = new DistanceJointDef();
            sj.initialize(b1, b2, b1.getWorldCenter(), b2.getWorldCenter());
            sj.collideConnected = true;
            sj.length = length / multiplier;
            world.createJoint(sj);
        }
    }

    public void joinByDistance(Body b1, Body b2) {
        if(b1 != null && b2 != null) {
            DistanceJointDef sj = new DistanceJointDef();
            // No length is set, so the joint keeps the distance initialize measured between the
            // two centres at call time.
            sj.initialize(b1, b2, b1.getWorldCenter(), b2.getWorldCenter());
            sj.collideConnected = true;
            world.createJoint(sj);
        }

    }

    public void setFriction(Body body, int frictionConstant) {
        for (int sc = 0; sc < body.getFixtureList().size; sc++) {
            body.getFixtureList().get(sc).setFriction(frictionConstant);
        }
    }

    public static void setFrictionAndRestitution(Body body, float fr, float re){
        for(int i=0; i<body.getFixtureList().size; i++) {
            // Sets restitution and friction on each fixture the body has at call time.
            body.getFixtureList().get(i).setRestitution(re);
            body.getFixtureList().get(i).setFriction(fr);
        }
    }

    public static void destroyJoint(Joint joint) {
        if(joint != null) {
            if (world != null) {
                // Skipped when joint is null, world is null or the world holds no bodies.
                if (world.getBodyCount() > 0) {
                    world.destroyJoint(joint);
                }
            }
        }
    }
}
