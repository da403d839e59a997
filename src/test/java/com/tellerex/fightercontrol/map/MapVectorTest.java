/*
 * Unit tests of MapVector's compass angles, length changes and the linear map helper.
 */
package com.tellerex.fightercontrol.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The vector rules the map and the flight model rest on. */
public class MapVectorTest {

    @Test
    public void anglesAreCompassBearingsWithYTowardsNorth() {
        double[][] vectors = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}, {-1, 1}, {0, 0}};
        double[] bearings = {0, 90, 180, 270, 315, 0};
        for (int i = 0; i < vectors.length; i++) {
            // Bearings go clockwise from north with y up, so (-1, 1) is 315, and the null vector
            // gives 0.
            assertEquals(bearings[i], new MapVector(vectors[i][0], vectors[i][1]).getAngDeg(), 0);
        }
        MapVector turned = new MapVector(0, 2);
        turned.setAngDeg(90);
        assertEquals(2, turned.x, 1e-9);
        assertEquals(0, turned.y, 1e-9);
    }

    @Test
    public void lengthChangesKeepTheDirectionAndANullVectorPointsNorth() {
        MapVector vector = new MapVector(3, 4);
        // limit only shortens: 10 leaves the 3-4-5 vector at 5, while 2.5 halves it to (1.5, 2).
        vector.limit(10);
        assertEquals(5, vector.getLength(), 1e-9);
        vector.limit(2.5);
        assertEquals(1.5, vector.x, 1e-9);
        assertEquals(2, vector.y, 1e-9);

        MapVector none = new MapVector();
        none.setLength(7);
        assertEquals(0, none.x, 0);
        assertEquals(7, none.y, 0);
        // map rescales linearly: 50 is halfway from 0 to 100, so it maps halfway from 10 to 50, to
        // 30.
        assertEquals(30, MapVector.map(50, 0, 100, 10, 50), 0);
    }
}
