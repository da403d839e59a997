package com.tellerex.fightercontrol.map;

/**
 *
 * Vector class for use in map applications
 *
 */
public class MapVector {
    /**
     * Fields are public and most methods change them in place. GroundObject.getPos() returns its
     * stored vector, so the paint methods copy it before scaling.
     */
    public double x;
    public double y;


    public MapVector() {
        x = 0;
        y = 0;
    }

    public MapVector(double xPos, double yPos) {
        x = xPos;
        y = yPos;
    }

    public MapVector(MapVector mapPos) {
        x = mapPos.x;
        y = mapPos.y;
    }

    /**
     * Set this vector to another vector
     * @param mapPosition
     * Vector to be set to
     */
    public void setPos(MapVector mapPosition) {
        x = mapPosition.x;
        y = mapPosition.y;
    }

    /**
     * Add another vector to this vector
     * @param mapPosition
     * Vector to be added
     */
    public void add(MapVector mapPosition) {
        this.x += mapPosition.x;
        this.y += mapPosition.y;
    }

    /**
     * Static function. Add two vectors
     * @param posA
     * First vector
     * @param posB
     * Second Vector
     * @return
     * A new vector
     */
    public static MapVector add(MapVector posA, MapVector posB) {

        MapVector mapPos = new MapVector();
        mapPos.x = posA.x + posB.x;
        mapPos.y = posA.y + posB.y;

        return mapPos;

    }

    /**
     * Substract another vector from this vector
     * @param mapPosition
     * Vector to be substracted from this vector.
     */
    public void sub(MapVector mapPosition) {
        this.x -= mapPosition.x;
        this.y -= mapPosition.y;
    }

    /**
     * Static function. Substract two vectors
     * @param posA
     * Vector to substract from
     * @param posB
     * Vector to be substracted
     * @return
     * New vector
     */
    public static MapVector sub(MapVector posA, MapVector posB) {

        MapVector mapPos = new MapVector();
        mapPos.x = posA.x - posB.x;
        mapPos.y = posA.y - posB.y;

        return mapPos;

    }

    /**
     * Multiply two vectors component-wise
     * @param mapPosition
     * Vector to multiply with.
     */
    public void multi(MapVector mapPosition) {
        this.x *= mapPosition.x;
        this.y *= mapPosition.y;
    }

    /**
     * Calculate the distance to another map vector.
     * @param mapPosition
     * Vector to calculate distance to
     * @return
     * Distance
     */
    public double dist(MapVector mapPosition) {
        double xDelta = Math.abs(mapPosition.x - this.x);
        double yDelta = Math.abs(mapPosition.y - this.y);

        return (Math.sqrt(xDelta * xDelta + yDelta * yDelta));

    }

    public void random() {
        x = 1;
        y = 0;
        // setAngRad keeps the current length, so the vector is made unit length first. The result
        // is a random unit direction.
        setAngRad(Math.random() * 2 * Math.PI);
    }

    /**
     * Set the length of the vector to a maximum. If the vector is already shorter than the max it will not be affected.
     * @param max
     * Maximum length
     */
    public void limit(double max) {
        // Only shortens. A zero vector is left as it is for any non-negative max.
        if (getLength() > max) {
            setLength(max);
        }
    }

    /**
     * Set the vector angle in radians
     * @param rad
     * Angle in radians
     */
    public void setAngRad(double rad) {
        // Angle 0 points along +y and grows toward +x. setAngDeg(90) on a vector of length 2 gives
        // (2, ~0). A zero vector stays zero.
        double l = getLength();
        this.x = Math.sin(rad) * l;
        this.y = Math.cos(rad) * l;
    }

    /**
     * Set the vector angle in degrees
     * @param deg
     * Angle in degrees
     */
    public void setAngDeg(double deg){
        setAngRad(deg * Math.PI / 180.0);
    }

    /**
     * @return
     * Length of the vector
     */
    public double getLength() {
        return (Math.sqrt(this.x * this.x + this.y * this.y));
    }

    /**
     * @return
     * Angle of the vector in radians
     */
    public double getAngRad() {
        // The result lies in [0, 2π). If x >= 0 it is in [0, π], and if x < 0 it is in (π, 2π).
        // For example, (-1, 0) gives 1.5π, and the zero vector gives 0.
        if (this.x == 0 && this.y == 0) {
            return 0;
        } else if (this.x >= 0) {
            return Math.acos(this.y / getLength());
        } else {
            return Math.acos(this.y * (-1) / getLength()) + Math.PI;
        }
    }

    /**
     * @return
     * Angle of the vector in degrees, rounded to one decimal
     */
    public double getAngDeg() {
        // Rounds to tenths, so π/3 rad gives 60.0.
        return Math.round((getAngRad() * 10 * 180 / Math.PI))/10.0;
    }

    /**
     * Rotate the vector by a specified angle in radians
     * @param rad
     * Angle to rotate
     */
    public void rotateRad(double rad) {
        setAngRad(getAngRad() + rad);
    }

    /**
     * Rotate the vector by a specified angle in degrees
     * @param deg
     * Angle to rotate
     */
    public void rotateDeg(double deg) {
        rotateRad(deg * Math.PI / 180.0);
    }

    /**
     * Normalize the vector. A zero vector becomes (0, 1).
     */
    public void normalize() {
        double l = getLength();
        if(l == 0) {
            x = 0;
            y = 1;
        }
        else {
            this.x /= l;
            this.y /= l;
        }
    }

    /**
     * Set length of the vector
     * @param l
     * Length to set
     */
    public void setLength(double l) {
        // A zero vector becomes (0, l) because normalize() turns it into (0, 1).
        normalize();
        multi(l);
    }

    /**
     * @return
     * A new vector with same parameters as this vector
     */
    public MapVector copy() {
        return new MapVector(this);
    }

    /**
     * Calculate the dot product of two vectors
     * @param mapPosition
     * Second vector
     * @return
     * Dot product
     */
    public double dot(MapVector mapPosition) {
        return this.x * mapPosition.x + this.y * mapPosition.y;
    }

    /**
     * Get the angle between two vectors
     * @param posA
     * First vector
     * @param posB
     * Second vector
     * @return
     * Angle in radians
     */
    public static double angleBetween(MapVector posA, MapVector posB) {
        // A zero-length argument divides 0 by 0 and yields NaN.
        return Math.acos(posA.dot(posB) / (posA.getLength() * posB.getLength()));
    }

    /**
     * Map the vector length range to a custom range
     * @param vectorLength
     * This vectors length will be mapped
     * @param startValue
     * Lower limit of this vectors length range
     * @param endValue
     * Upper limit of this vectors length range
     * @param newStartValue
     * Lower limit of the mapped range
     * @param newEndValue
     * Upper limit of the mapped range
     */
    public void mapLength(double vectorLength, double startValue, double endValue, double newStartValue, double newEndValue) {
        setLength(map(vectorLength, startValue, endValue, newStartValue, newEndValue));
    }

    /**
     * Map a value from one interval to another
     * @param value
     * Value to be mapped
     * @param startL
     * Input start value
     * @param endL
     * Input end value
     * @param startNewL
     * New start value
     * @param endNewL
     * New end value
     * @return
     * Mapped value
     */
    public static double map(double value, double startL, double endL, double startNewL, double endNewL) {
        // Linear and unclamped, so values outside the input range extrapolate. For example,
        // map(100, 0, 200, 50, 100) = 75. If startL equals endL, this divides by zero.
        return ((value - startL)/(endL - startL)) * (endNewL - startNewL) + startNewL;
    }

    /**
     * Scales both components by f. The MapVector overload multiplies component-wise instead.
     */
    public void multi(double f) {
        x *= f;
        y *= f;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setY(double yPos) {
        y = yPos;
    }

    public float xf() {
        return (float)x;
    }

    public float yf() {
        return (float)y;
    }

}
