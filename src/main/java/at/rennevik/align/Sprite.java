package at.rennevik.align;

import at.rennevik.align.util.DataReader;
import at.rennevik.align.util.FixedMath;
import at.rennevik.align.util.GridPoint;
import at.rennevik.align.util.Projector;

import java.util.Vector;

/**
 * A Sprite is a moving object that is affected by forces. A sprite has an
 * anchor point (its position), a velocity affecting the anchor point, a
 * heading, an angular speed affecting the heading, and a transform matrix
 * built from the heading. The sprite's shape is placed by transforming its
 * control points with the transform matrix and translating the result by
 * the position. Forces are applied to a Sprite by modifying the velocity
 * and the angular speed.
 */
public class Sprite {
    // position
    protected GridPoint position = new GridPoint();
    // velocity
    protected GridPoint velocity = new GridPoint();
    // rotation velocity, used for torque
    private GridPoint rotationVelocity = new GridPoint();
    // current heading of the sprite
    protected int heading = 0;
    // angular speed, applied to the heading
    protected int speed = 0;
    // accumulated angular change from torque
    private int rotationAccumulator = 0;
    // transformation matrix for the shape
    private Projector transform = Projector.rotation(0);
    // true if impulses may change the angular speed
    private boolean rotatable = true;
    // true if this sprite still active
    boolean active = true;
    // true if this sprite is solid
    boolean solid = true;
    // true if this sprite is visible
    boolean visible = true;
    // the shape of the sprite (in "shape coordinates")
    protected Curve shape;
    // the shape of the sprite transformed by transform
    private GridPoint[] transformedPoints;
    // offsets of the points' next positions from the current ones
    GridPoint[] offsets;
    // true if transformedPoints is valid (i.e. up to date)
    private boolean pointsValid = false;
    // vectors of sides (i.e. difference in between to paired control points)
    private GridPoint[] edgeVectors;
    // true if edges is valid (i.e. up to date)
    private boolean edgesValid = false;
    // bounding box of the sprite's current position area, between this and the next move
    int minX = 0, maxX = 0;
    // bounding box of the sprite's current position area, between this and the next move
    int minY = 0, maxY = 0;
    // general flags for this sprite, may be used by a scene
    int flags = 0;
    // The hit objects for this Sprite
    private int hitCount = 0; 
    /**
     * Capacity of eight matches the limit in addHit; later hits in the same step are dropped.
     */
    private Result hits[] = new Result[8];
    // true if forces are ignored for this sprite at the moment
    private boolean detached = false; 
    // the index of this sprite, -1 if none
    protected int index = -1;
    // attachment for this sprite
    protected Loader attachment = null; 
    // workspace for fast transforms
    private static GridPoint scratchPoint = new GridPoint();
    /**
     * Shared by every Sprite; layoutShape and applyAccumulatedTorque overwrite them, so no other
     * Sprite call may run in between.
     */
    private static Projector scratchTransform = new Projector();

  /**
   * Sprite constructor
   *
   * @param   shape       the specification of the shape of this sprite
   */
  public Sprite(int index, int nrPoints, Curve shape, boolean visible) {
    this.position = new GridPoint(0, 0);
    this.index = index;
    this.shape = shape;
    initPoints();
    // An invisible sprite starts inactive and detached; it ignores forces until setHeading
    // reattaches it.
    this.active = visible;
    this.detached = !visible;
  } 
    
  /**
   * The copy constructor used for cloning the shape templates
   */
  public Sprite(Sprite src) {
    shape = src.shape;
    // Point arrays depend on the shape's size, so the shape must be set first.
    initPoints();
    position = new GridPoint(src.position);
    velocity = new GridPoint(src.velocity);
    // setHeading rebuilds the transform and clears detached, so a copy always starts attached.
    setHeading(src.heading);
    speed = src.speed;
    flags = src.flags;
    active = src.active;
    rotatable = src.rotatable;
    visible = src.visible;
    solid = src.solid;
    // The shape is shared with the source, while the attachment gets its own copy; index stays -1.
    if (src.attachment != null) attachment = src.attachment.copy();
  } 

  /**
   * Used by the read method to create an empty Sprite.
   */
  private Sprite() {
  } 

  /**
   * Returns a deep enough copy of this Sprite
   *
   * All we do is call the copy constructor Sprite(Sprite)
   *
   * @return     a copy of this Sprite
   */
  public Sprite copy() {
      return new Sprite(this);
  }

  /**
   * Reads a sprite from the datastream, looking up its shape in the given list.
   */
  public static Sprite read(DataReader in, Vector shapes, Loader loader) {
    Sprite result = new Sprite();
    // Streams with version below 1280 carry one extra leading value, skipped here.
    if (in.getVersion() < 1280) in.skip();
    result.position = in.readPoint();
    result.velocity = in.readPoint();
    result.setHeading(in.readFixed());
    result.speed = in.readFixed();
    result.shape = (Curve)shapes.elementAt(in.readByte());
    int bits = in.readByte();
    result.active = (bits & 0x01) != 0;
    result.rotatable = (bits & 0x02) != 0;
    // Solid and visible use inverted bits: a set bit means not solid or not visible.
    result.solid = (bits & 0x04) == 0;
    result.visible = (bits & 0x08) == 0;
    result.flags = in.readInt();
    if (in.getVersion() > 1536) {
      // The string is read even when loader is null so the following data stays aligned.
      String attachment = in.readString();
      if (loader != null) result.attachment = loader.loadMeta(attachment, 1);
    }
    // Must come after the shape is read, since the array sizes come from it.
    result.initPoints();
    return result;
  }

  /**
   * Returns true if the given Sprite is the same object that this sprite is.
   * This is checked by comparing the index of the Sprite. 
   *
   * @param   sprite      the sprite to check for
   * @return  true if this Sprite is the same object that "sprite" is
   */
  public final boolean isSameTarget(Sprite sprite) {
    // Index -1 never matches, not even against this same object.
    if (sprite.index == index && index != -1) return true;
    return false;
  }

  /**
   * Allocate the point structures for this sprite, and build the edge vectors.
   */
  protected final void initPoints() {
    this.transformedPoints = new GridPoint[shape.controlPoints.length];
    this.offsets = new GridPoint[shape.controlPoints.length];
    for (int i = 0; i < this.transformedPoints.length; i++) {
      this.transformedPoints[i] = new GridPoint();
      this.offsets[i] = new GridPoint();
    }
    // create a GridPoint for every pair in the shape
    this.edgeVectors = new GridPoint[shape.pairCount /2];
    for (int i = 0; i < this.edgeVectors.length; i++)
        this.edgeVectors[i] = new GridPoint();
    this.pointsValid = false;
    this.edgesValid = false;
  }

  /**
   * Returns the index of this sprite, used for figuring out if two Sprites
   * are identical.
   *
   * @return  the index of this Sprite, -1 if none.
   */
  public final int getIndex() {
      return index;
  }

  /**
   * Returns the active state of this sprite
   *
   * @return the current active state.
   */
  public final boolean isActive() {
      return active;
      
  }

  /**
   * Returns the rotatable state of this sprite.
   *
   * @return the current rotatable state.
   */
  public final boolean isRotatable() {
      return rotatable;
  }

  /**
   * Sets the rotatable state of this sprite.
   *
   * @param   rotatable   true if impulses may change the angular speed
   */
  public final void setRotatable(boolean rotatable) {
      this.rotatable = rotatable;
  }

  /**
   * Returns the solid state of this sprite
   *
   * @return the current solid state.
   */
  public final boolean isSolid() {
      return solid;
  }

  /**
   * Sets the solid state of this sprite
   *
   * @param   solid   true if the Sprite should be solid, false otherwise.
   */
  public final void setSolid(boolean solid) { 
      this.solid = solid;
  }

  /**
   * Returns the visible state of this sprite
   *
   * @return the current visible state.
   */
  public final boolean isVisible() {
    return visible;
  } 

  /**
   * Sets the visible state of this sprite
   *
   * @param   visible   true if the Sprite should be visible, false otherwise.
   */
  public final void setVisible(boolean visible) { 
    this.visible = visible;
  }

  /**
   * Sets a given flag. The valid range for a flag is 0..31. This can be
   * used by e.g. a scene to mark certain objects.
   *
   * @param   flag
   */
  public final void setFlag(int flag) {
      // Java uses only the low five bits of the shift count, so flag 32 sets bit 0.
      flags |= (1 << flag);
  }
  
  /**
   * Clears a given flag. 
   *
   * @see #setFlag
   * @param   flag
   */
  public final void clearFlag(int flag) {
      flags &= ~(1 << flag);
  }
  
  /**
   * Returns the inverse mass (invMass) from the shape of this sprite
   *
   * @return value of the invMass field in the shape object, 0 if inactive
   */
  public final long getInvMass() {
    // Returning 0 for inactive sprites makes any impulse scaled by it add nothing.
    if (active) return shape.invMass; 
    return 0;
  } // getInvMass

  /**
   * Returns the inverse moment of inertia (invInertia) from the shape of this sprite
   *
   * @return value of the invInertia field in the shape object, 0 if inactive
   */
  public final long getInvInertia() {
    if (active) return shape.invInertia;
    return 0;
  } // getInvInertia

   /**
   * Marks the points and vectors as invalid and updates the max and min
   * values.
   */
  public final void reset(int timePerFrame) {
    this.pointsValid = false;
    this.edgesValid = false;
    // Recomputes the points against the current transform before the bounds are built from them.
    updateBounds(timePerFrame);
  }
  /**
   * Transforms a point in local coordinates to a point in world coordinates.
   * Equivalent to "result = this.transform.transform(pt); result.add(this.position);"
   *
   * @param pt 	The point to map to world coordinates
   * @return	The point in world coordinates
   */
  public final GridPoint toWorld(GridPoint pt) {
	GridPoint result = transform.transform(pt);
        result.add(this.position);
	return result;
  }

  /**
   * Transforms a point in local coordinates to a point in world coordinates.
   * Equivalent to "this.transform.transform(pt, result); result.add(this.position);"
   *
   * @param pt 	The point to map to world coordinates
   * @param result	The point in world coordinates
   */
  public final void transformTo(GridPoint pt, GridPoint result) {
	transform.transform(pt, result);
        result.add(this.position);
  }

  /**
   * Transforms a point in world coordinates back to local coordinates by
   * removing the position and applying the inverse rotation of the heading.
   *
   * @param pt 	The point in world coordinates
   * @return	The point in local coordinates
   */
   public final GridPoint toLocal(GridPoint pt) {
       GridPoint result = new GridPoint(pt);
       result.subtract(this.position);
       // A fresh rotation is built and inverted each call, so the shared transform is left
       // unchanged.
       Projector unit = Projector.rotation(this.heading);
       unit.invert();
       return unit.transform(result); 
   }


  /**
   * Returns the velocity of a point at the given offset from the anchor,
   * including the effect of the angular speed.
   *
   * @param pt 	The offset of the point
   * @return	The velocity of that point
   */
   public final GridPoint velocityOffset(GridPoint pt) {
       GridPoint result = new GridPoint(pt);
       // Adds the rotational part from the angular speed, then the linear velocity.
       result.crossScalar(this.speed);
       result.add(this.velocity);
       return result; 
   }

  /**
   * Computes the velocity of a point at the given offset from the anchor,
   * including the effect of the angular speed.
   *
   * @param pt 	The offset of the point
   * @param result	The velocity of that point.
   */
   public final void computeVelocity(GridPoint pt, GridPoint result) {
       result.set(pt); 
       result.crossScalar(this.speed);
       result.add(velocity);
   }

  /**
   * Computes the velocity of a point at the given offset from the anchor,
   * using the accumulated torque values.
   *
   * @param pt 	The offset of the point
   * @param result	The velocity of that point.
   */
   protected final void computeRotation(GridPoint pt, GridPoint result)
   {
       result.set(pt); 
       // Same as computeVelocity, but from the pending torque values that applyAccumulatedTorque
       // has not applied yet.
       result.crossScalar(this.rotationAccumulator);
       result.add(rotationVelocity);
   }

  /**
   * Returns the sprite's shape transformed by the current transform matrix.
   * This does not update the points if they are valid.
   *
   * This is updated automatically if needed any time getPoints is called.
   *
   * @return   The array of transformed points of the sprite
   */
  public final GridPoint[] getPoints() {
    if (!pointsValid) {
      // The returned array is reused and overwritten on the next refresh; callers must not keep it
      // across moves.
      shape.projectTo(position, transform, transformedPoints);
      pointsValid = true;
    }
    return transformedPoints;
  } // getPoints


  /**
   * Returns the normalized vectors describing the outline of the sprite's shape 
   * transformed by the current transform matrix. It updates the current vector values if needed.
   *
   * This is updated automatically if needed any time getEdges is called.
   * A valid value requires valid points.
   *
   * @return   An array of vectors, one for each pair of points in the shape.
   */
  public final GridPoint[] getEdges() {
    if (!edgesValid) {
      // Edges are derived from the transformed points, so those must be current first.
      if (!pointsValid) getPoints();
      // A negative pair index ends the list early; the remaining edge vectors keep their old
      // values.
      for (int i = 0; (i < edgeVectors.length) && (shape.pairIndices[i << 1] >= 0); i++) {
        this.edgeVectors[i].setDifference(transformedPoints[shape.pairIndices[i << 1]], transformedPoints[shape.pairIndices[(i << 1) + 1]]);
        // Turning the edge difference by a right angle and normalizing gives a unit normal for
        // each edge.
        this.edgeVectors[i].perpendicular();
        this.edgeVectors[i].normalize();
      }
      edgesValid = true;
    }
    return edgeVectors;
  } 


  /**
   * Returns the sprite's current heading.
   *
   * @return   the Sprite's current heading.
   */
  public final int getHeading() {
      return heading;
  } // getHeading

  /**
   * Returns current transformation matrix
   *
   * @return The current transformation matrix
   */
  public final Projector getTransform() {
    return transform;
  } 

  /**
   * Returns the Sprite's position.
   *
   * @return the Sprite's position.
   */
  public final GridPoint getPosition() {
    return position;
  } // getPosition

  /**
   * Returns the Sprite's velocity.
   *
   * @return the Sprite's velocity.
   */
  public final GridPoint getVelocity() {
    return velocity;
  } // getVelocity


  /**
   * Applies an impulse at a point of the sprite. The velocity is changed by
   * the impulse, and the angular speed by the impulse's lever on the point.
   * 
   * @param impulse       the impulse
   * @param offset   the offset of the point the impulse acts on
   */
    public final void bounceFrom(GridPoint impulse, GridPoint offset) {
      if (active && !detached) {
          // change the angular speed by the impulse's lever
          if (rotatable) {
              // The lever is the cross product of offset and impulse, scaled by invInertia in
              // 1/4096 steps.
              speed -= (int)((offset.cross(impulse) * shape.invInertia) >> 12);
          }
          velocity.addMultiplied(impulse, shape.invMass);
      }
    }

  /**
   * Reverse version of bounceFrom. This should only be used when computing test
   * collision effects.
   *
   */
   final void bounceBack(GridPoint impulse, GridPoint offset) {
      if (active && !detached) {
          // undo the change of the angular speed
          if (rotatable) {
              // Adds back exactly the amount bounceFrom subtracted, provided active, detached and
              // rotatable have not changed in between.
              speed += (int)((offset.cross(impulse) * shape.invInertia) >> 12);
          }
          velocity.addMultiplied(impulse, -shape.invMass);
      }
   }

  /**
   * Gives the sprite some spin. This updates the rotation velocity and the
   * accumulated rotation, which are applied by applyAccumulatedTorque.
   *
   * @param impulse   the impulse
   * @param offset   the offset of the point the impulse acts on
   */
    public final void applyTorque(GridPoint impulse, GridPoint offset) {
        if (active && !detached) {
            // change the accumulated rotation by the impulse's lever
            if (rotatable) {
                // Pending spin is stored separately from speed and only takes effect in
                // applyAccumulatedTorque.
                rotationAccumulator -= (int)((offset.cross(impulse) * shape.invInertia) >> 12);
            }
            rotationVelocity.addMultiplied(impulse, shape.invMass);
        }
    }

  /**
   * Reverse version of applyTorque. This should only be used when computing test
   * collision effects.
   */
   final void applyReverseTorque(GridPoint impulse, GridPoint offset) {        
      if (active && !detached) {
          // undo the change of the accumulated rotation
          if (rotatable) {
              rotationAccumulator += (int)((offset.cross(impulse) * shape.invInertia) >> 12);
          }
          rotationVelocity.addMultiplied(impulse, -shape.invMass);
      }
   }
    
    /**
     * Adds the given direction, scaled by the shape's inverse mass, to the velocity.
     */
    public final void accelerate(GridPoint direction) {
      if (active && !detached) velocity.addMultiplied(direction, shape.invMass);
    }

    /**
     * Reduces the angular speed by the given impulse.
     *
     * @param   impulse     the impulse to apply.
     */
    public final void decelerate(int impulse) {
        if (active && rotatable && !detached) {
            // With invInertia 4096 the speed drops by the full impulse; with 2048, by half of it.
            speed -= (int)((impulse * shape.invInertia) >> 12);
        }
    }

    /**
     * Moves this Sprite by its velocity and turns it by its angular speed.
     * The amount is given in factor / 4096.
     *
     * @param   factor     the time factor to move with.
     */
    public final void move(int factor) {
        if (active && !detached) {
            position.addScaled(velocity, factor);
            // Heading drops by speed * factor / 4096, e.g. speed 800 with factor 2048 turns it by
            // 400.
            setHeading(heading - (int)(((long)speed * factor) >> 12));
        }
    }

    /**
     * Moves and turns this Sprite by the accumulated torque values, then
     * clears them. The amount is given in factor / 4096.
     *
     * @param   factor     the factor with which to apply the rotation.
     */
    public final void applyAccumulatedTorque(int factor) {
        if (active && !detached) {
            // The shared scratch point keeps rotationVelocity unchanged until it is cleared below.
            scratchPoint.set(rotationVelocity);
            scratchPoint.scale((long)factor);
            position.add(scratchPoint);
            setHeading(heading - (int)(((long)rotationAccumulator * factor) >> 12));
            // Clearing afterwards means each accumulated torque is applied exactly once.
            rotationAccumulator = 0;
            rotationVelocity.set(0, 0);
        }
    }

  /**
   * Sets the sprite's position
   *
   * @param position      the new position (in world coordinates). 
   */
  public final void setPosition(GridPoint position) {
    this.position.set(position);
  } // setPosition

  /**
   * Adds an impulse to the Sprite's velocity 
   *
   * @param   additional  the velocity to add to this Sprite.
   * @param   timeFactor  the factor to multiply additional with
   */
  public final void addImpulse(GridPoint additional, int timeFactor) {
      if (active && !detached) this.velocity.addScaled(additional, timeFactor);
  }

  /**
   * Sets the sprite's heading and rebuilds the projection matrix. This also
   * reattaches the sprite.
   *
   * @param   heading     the new heading
   */
    public final void setHeading(int heading) {
        // Every heading change goes through here so the transform and cached points stay in step.
        this.heading = FixedMath.normalizeAngle(heading);
        this.transform.setRotation(this.heading);
        this.pointsValid = false;
        this.edgesValid = false;
        // Any heading change, including a move, reattaches a detached sprite.
        this.detached = false;
    }

 /**
   * Sets the sprite's active state
   *
   * @param   active      true if this sprite is still in the game, false otherwise
   */
   public final void setActive(boolean active) {
    this.active = active;
  } 

 /**
   * Updates a sprite's bounding box. It covers the current and the next position. 
   */
  protected final void updateBounds(int timePerFrame) {
    // initialize the bounding box with the current point positions
    GridPoint[] points = getPoints();
    // The box is seeded from the first point, so the shape needs at least one control point.
    this.minX = this.maxX = points[0].x;
    this.minY = this.maxY = points[0].y;
    if (shape instanceof Layout) {
      Layout composite = (Layout)shape;
      for (int i = 0; i < composite.profiles.length; i++) {
          // Each part's points sit consecutively in the sprite's arrays, starting at its part
          // offset.
          layoutShape(composite.profiles[i], composite.starts[i], timePerFrame);
      }
    }
    else {
      layoutShape(shape, 0, timePerFrame);
    }
  }

  /**
   * Lays out the shape. This is called by updateBounds, and should not be
   * called on its own.
   *
   * @param   shape       the current shape
   * @param   index       the base index to use for the shape (!= 0 for composites)
   */
  private final void layoutShape(Curve shape, int index, int timePerFrame) {
    GridPoint[] points = getPoints();
    if (shape.controlPoints.length > 1) {
        // iterate over the points and find the bounding box. At the
        // same time, we build the relative offsets.
        // this is the angle it will be at the next resting point, and
        // the transform that's derived from this.
        int angle = FixedMath.normalizeAngle(heading - (int)(((long)speed * timePerFrame) >> 12));
        scratchTransform.setRotation(angle);
        // this is the position the Sprite will be at at the next move. 
        GridPoint[] shapePoints = shape.controlPoints;
        scratchPoint.set(position); 
        scratchPoint.addScaled(velocity, timePerFrame);
        for (int i = 0; i < shape.controlPoints.length; i++) {
          // build the actual offset of that point
          scratchTransform.transform(shapePoints[i], this.offsets[index + i]);
          // offsets end up as predicted world position minus current world position of each point.
          this.offsets[index + i].add(scratchPoint);
          this.offsets[index + i].subtract(points[index + i]);
        }
        // update the bounding box
        int numPoints = index + shape.controlPoints.length;
        // The box covers each point both now and at its predicted position, so it spans the whole
        // move.
        for (int i = index; i < numPoints; i++) {
            if (this.minX > points[i].x) this.minX = points[i].x;
            if (this.maxX < points[i].x) this.maxX = points[i].x;
            if (this.minY > points[i].y) this.minY = points[i].y;
            if (this.maxY < points[i].y) this.maxY = points[i].y;
            if (this.minX > points[i].x + this.offsets[i].x) 
                this.minX = points[i].x + this.offsets[i].x;
            if (this.maxX < points[i].x + this.offsets[i].x) 
                this.maxX = points[i].x + this.offsets[i].x;
            if (this.minY > points[i].y + this.offsets[i].y) 
                this.minY = points[i].y + this.offsets[i].y;
            if (this.maxY < points[i].y + this.offsets[i].y) 
                this.maxY = points[i].y + this.offsets[i].y;
        }
    }
    // a single point shape: use its radius around the position
    else {
      // A one-point shape is bounded by its radius around the position, swept by the motion over
      // one frame.
      int dx = FixedMath.multiply(velocity.x, timePerFrame);
      int dy = FixedMath.multiply(velocity.y, timePerFrame);
      if (this.minX > this.position.x - shape.radius) 
          this.minX = this.position.x - shape.radius;
      if (this.maxX < this.position.x + shape.radius) 
          this.maxX = this.position.x + shape.radius;
      if (this.minY > this.position.y - shape.radius) 
          this.minY = this.position.y - shape.radius;
      if (this.maxY < this.position.y + shape.radius) 
          this.maxY = this.position.y + shape.radius;
      if (this.minX > this.position.x - shape.radius + dx) 
          this.minX = this.position.x - shape.radius + dx;
      if (this.maxX < this.position.x + shape.radius + dx) 
          this.maxX = this.position.x + shape.radius + dx;
      if (this.minY > this.position.y - shape.radius + dy) 
          this.minY = this.position.y - shape.radius + dy;
      if (this.maxY < this.position.y + shape.radius + dy) 
          this.maxY = this.position.y + shape.radius + dy;
      // The offset is velocity times timePerFrame, relative to the current position like the
      // multi-point case.
      this.offsets[index].set(velocity);
      this.offsets[index].scale((long) timePerFrame);
    }
  }

  /**
   * Scales the velocity and the angular speed down. A factor of 4096 or
   * more leaves the value unchanged.
   *
   * @param velocityFactor  the factor to scale the velocity with
   * @param speedFactor    the factor to scale the angular speed with
   */
  protected final void applyStep(int velocityFactor, int speedFactor) {
      if (velocityFactor < 4096) {
          // A factor of 2048 halves the velocity; 4096 or more never increases it.
          velocity.scale((long)velocityFactor);
      }
      if (speedFactor < 4096) {
          // Speed 1000 with factor 3072 gives 750.
          speed = (int)(((long)speed*speedFactor) >> 12); 
      }
  }

  /**
   * Sets the hit array's length to 0, and adds all hits it contains to the
   * hit object pool for reuse.
   */
  protected final void flushHits() {
    for (int i = 0; i < hitCount; i++) {
      // return hits that are not pooled yet, as long as the pool has room
      if (!hits[i].pooled && ResultPool.freeCount < ResultPool.free.length) { 
          ResultPool.free[ResultPool.freeCount++] = hits[i]; 
          hits[i].pooled = true;    
      }          
      // Slots are nulled so findHit's scan stops at the last current hit.
      hits[i] = null;
    }
    hitCount = 0;
  } 

  /**
   * Adds a hit object to this sprite's hit array, if there is room left.
   * 
   * @param     hit     the hit to add.
   */
  protected final void addHit(Result hit) {
    // Hits are stored contiguously from slot 0, which the null-terminated scans in findHit rely
    // on.
    if (hitCount < 8) {
        hits[hitCount] = hit;
        hitCount++;
    }
  }

  /**
   * Returns the hits object with this sprite
   *
   * @return the current hits
   */
   public final Result[] getHits() {
      // The array includes null slots past the current hits.
      return hits;
   }

  /**
   * Returns the hit object with a given Sprite. 
   *
   * @param     with    the other sprite to return the hit object for.
   */
   protected final Result findHit(Sprite with) {
       int i = 0;
       while (i < hits.length && hits[i] != null) {
           // Matches whether this sprite was stored as side A or side B.
           if (hits[i].spriteB == with || hits[i].spriteA == with) return hits[i];
           i++;
        }
        return null;
   }

  /**
   * Returns the hit object for this Sprite and another sprite with the given types.
   *
   * @param     other   the Sprite to return the hit with.
   * @param     mine    the type of the hit for this Sprite
   * @param     others  the type of the hit for the other Sprite
   */
   protected final Result findHitWith(int mine, Sprite other, int others) {
       int i = 0;
       while (i < hits.length && hits[i] != null) {
           // Types are checked for whichever side the other sprite holds, with this sprite's type
           // on the opposite side.
           if ((hits[i].spriteB == other && hits[i].typeB == others && hits[i].typeA == mine) ||
               (hits[i].spriteA == other && hits[i].typeA == others && hits[i].typeB == mine)) {
               return hits[i];
           }
            i++;
        }
        return null;
   }

  /**
   * Returns this sprite's minimum X value.
   *
   * @return   this sprite's minimum X value.
   */
  public final int getMinX() {
      return this.minX;
  }
 
  /**
   * Returns this sprite's maximum X value.
   *
   * @return   this sprite's maximum X value.
   */
  public final int getMaxX() {
      return this.maxX;
  }

  /**
   * Returns this sprite's minimum Y value.
   *
   * @return   this sprite's minimum Y value.
   */
  public final int getMinY() {
      return this.minY;
  }
 
  /**
   * Returns this sprite's maximum Y value.
   *
   * @return   this sprite's maximum Y value.
   */
  public final int getMaxY() {
      return this.maxY;
  }

  /**
   * Returns the flags
   *
   * @return   the flags for this Sprite
   */
  public final int getFlags() {
      return this.flags;
  }

  /**
   * Returns a Sprite's attachment
   *
   * @return   the attachment for this Sprite, may be null.
   */
  public final Loader getAttachment() {
      return this.attachment;
  }

  /**
   * Returns the shape for this Sprite
   *
   * @return   the shape
   */
  public final Curve getShape() {
      return this.shape;
  }
}
