/*
 * Holds an ordered list of waypoints that an aircraft flies in turn, and each waypoint can carry
 * orders that are applied on arrival. The head of the list is the next target, and addWayPoint
 * inserts at the front, so the factory methods add points in reverse flight order. getWayPoint is
 * polled with the aircraft: it consumes the head once the aircraft comes within that point's
 * action distance, pushes the point's orders into the Aircraft and returns the next target.
 * paintRoute draws the remaining path from a given origin through the waypoints in flight order,
 * and the static factories build take-off, landing and evasive routes from FCConstants airbase
 * points.
 */
package com.tellerex.fightercontrol.aircraft;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.map.MapVector;

import java.util.ArrayList;

public class Route
{
    /**
     * Radius in map units within which a waypoint counts as reached, unless it is set otherwise.
     */
    public static final double DEFAULT_ACTION_DISTANCE = 10;
    public static final double SET_TO_NORMAL = -2;
    /**
     * Sentinel meaning "leave that setting unchanged". Because getWayPoint compares every order
     * against it, a speed, altitude or rate of exactly -1 can never be ordered.
     */
    public static final int NO_ORDER = -1;
    private final static String TAG = "Route";

    /**
     * One route point plus optional orders. Each order field holds NO_ORDER until it is set, and
     * getWayPoint applies only the orders that differ from it.
     */
    public static class WayPoint
    {
        private double   mActionDistance, mSpeedOrder, mAltitudeOrder, mClimbRateOrder, mDescendRateOrder, mTurnRateOrder;
        private int      mStatusOrder;
        private MapVector mPos;
        private boolean  mActionNextWaypoint;

        /**
         * Package-private, so waypoints can only be created from this package. The defaults are an
         * action distance of 10 with every order set to NO_ORDER.
         */
        WayPoint(MapVector pos)
        {
            mPos = pos;
            mActionDistance = Route.DEFAULT_ACTION_DISTANCE;
            mActionNextWaypoint = true;
            mStatusOrder = Route.NO_ORDER;
            mSpeedOrder = Route.NO_ORDER;
            mAltitudeOrder = Route.NO_ORDER;
            mClimbRateOrder = Route.NO_ORDER;
            mDescendRateOrder = Route.NO_ORDER;
            mTurnRateOrder = Route.NO_ORDER;
        }
        public double getActionDistance()
        {
            return mActionDistance;
        }
        public double getAltitudeOrder()
        {
            return mAltitudeOrder;
        }
        public double getClimbRateOrder()
        {
            return mClimbRateOrder;
        }
        public double getDescendRateOrder()
        {
            return mDescendRateOrder;
        }
        public MapVector getPos()
        {
            return mPos;
        }
        public double getSpeedOrder()
        {
            return mSpeedOrder;
        }
        public int getStatusOrder()
        {
            return mStatusOrder;
        }
        public double getTurnRateOrder()
        {
            return mTurnRateOrder;
        }
        public boolean isActionNextWaypoint()
        {
            return mActionNextWaypoint;
        }
        public void setActionDistance(double actionDistance)
        {
            mActionDistance = actionDistance;
        }
        public void setActionNextWaypoint(boolean actionNextWaypoint)
        {
            mActionNextWaypoint = actionNextWaypoint;
        }
        public void setAltitudeOrder(double altitudeOrder)
        {
            mAltitudeOrder = altitudeOrder;
        }
        public void setClimbRateOrder(double climbRateOrder)
        {
            mClimbRateOrder = climbRateOrder;
        }
        public void setDescendRateOrder(double descendRateOrder)
        {
            mDescendRateOrder = descendRateOrder;
        }
        public void setSpeedOrder(double speedOrder)
        {
            mSpeedOrder = speedOrder;
        }
        public void setStatusOrder(int statusOrder)
        {
            mStatusOrder = statusOrder;
        }
        public void setTurnRateOrder(double turnRateOrder)
        {
            mTurnRateOrder = turnRateOrder;
        }
    }
    /**
     * Index 0 is the waypoint currently being flown to, and later indices follow in flight order.
     */
    private ArrayList<WayPoint> mWayPoints;
    public Route(MapVector pos)
    {
        mWayPoints = new ArrayList<>();
        mWayPoints.add(new WayPoint(pos));
    }
    public Route()
    {
        mWayPoints = new ArrayList<>();
    }
    /**
     * Inserting at index 0 makes the new point the next target, ahead of all existing points.
     */
    public void addWayPoint(WayPoint wayPoint)
    {
        mWayPoints.add(0, wayPoint);
    }
    /**
     * At most one waypoint is consumed per call. Example: in the take-off route, an aircraft 0.5
     * units from LIFT_OFF (action distance 1) gets speed target 450 and altitude target 200, the
     * point is removed and CHECK_IN is returned. The method returns null when the list is empty,
     * including on the call that removes the last point.
     */
    public MapVector getWayPoint(Aircraft aircraft)
    {
        if(mWayPoints != null && mWayPoints.size() > 0)
        {
            WayPoint wayPoint = mWayPoints.get(0);
            double waypointDistance = aircraft.getPos().dist(wayPoint.getPos());
            // The comparison is strict, so an aircraft exactly at the action distance has not yet
            // reached the point.
            if(waypointDistance < wayPoint.getActionDistance())
            {
                if(wayPoint.getStatusOrder() != Route.NO_ORDER)
                {
                    aircraft.setStatus(wayPoint.getStatusOrder());
                }
                if(wayPoint.getSpeedOrder() != Route.NO_ORDER)
                {
                    aircraft.setSpeedTarget(wayPoint.getSpeedOrder());
                }
                if(wayPoint.getAltitudeOrder() != Route.NO_ORDER)
                {
                    aircraft.setAltitudeTarget(wayPoint.getAltitudeOrder());
                }
                if(wayPoint.getClimbRateOrder() != Route.NO_ORDER)
                {
                    aircraft.setClimbRate(wayPoint.getClimbRateOrder());
                }
                if(wayPoint.getDescendRateOrder() != Route.NO_ORDER)
                {
                    aircraft.setDescentRate(wayPoint.getDescendRateOrder());
                }
                if(wayPoint.getTurnRateOrder() != Route.NO_ORDER)
                {
                    aircraft.setTurnRate(wayPoint.getTurnRateOrder());
                }
                // The point is removed only after its orders are applied, so the new settings take
                // effect on the same call that moves to the next target.
                mWayPoints.remove(wayPoint);
            }
            if(mWayPoints.size() > 0)
            {
                return mWayPoints.get(0).getPos();
            }
        }
        return null;
    }
    /**
     * Uses the same map-to-screen transform as MissionLine (map * scale + focus). The first
     * segment joins origin to the head waypoint, then the loop joins each waypoint to the next;
     * with a single waypoint the loop body never runs.
     */
    public void paintRoute(MapVector origin, Canvas canvas, MapVector focuspoint, float scale)
    {
        MapVector firstPoint;
        MapVector secondPoint;
        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(1);
        pathPaint.setColor(Color.YELLOW);
        if(mWayPoints != null)
        {
            if(mWayPoints.size() != 0)
            {
                firstPoint = new MapVector(origin);
                firstPoint.multi(scale);
                firstPoint.add(focuspoint);
                secondPoint = new MapVector(mWayPoints.get(0).mPos);
                secondPoint.multi(scale);
                secondPoint.add(focuspoint);
                canvas.drawLine(firstPoint.xf(), firstPoint.yf(), secondPoint.xf(), secondPoint.yf(), pathPaint);
                for (int i = 0; i < mWayPoints.size() - 1; i++)
                {
                    firstPoint = new MapVector(mWayPoints.get(i).mPos);
                    firstPoint.multi(scale);
                    firstPoint.add(focuspoint);
                    secondPoint = new MapVector(mWayPoints.get(i + 1).mPos);
                    secondPoint.multi(scale);
                    secondPoint.add(focuspoint);
                    canvas.drawLine(firstPoint.xf(), firstPoint.yf(), secondPoint.xf(), secondPoint.yf(), pathPaint);
                }
            }
        }
    }

    /**
     * Flown as LIFT_OFF first (speed 450, altitude 200) and then CHECK_IN, where the status
     * becomes IN_FLIGHT, because each add goes to the front.
     */
    public static Route getTakeOffRoute()
    {
        Route route = new Route();
        WayPoint waypoint = new WayPoint(FCConstants.AIRBASE.CHECK_IN);
        waypoint.setActionDistance(1);
        waypoint.setStatusOrder(FCConstants.STATUS.IN_FLIGHT);
        route.addWayPoint(waypoint);
        waypoint = new WayPoint(FCConstants.AIRBASE.LIFT_OFF);
        waypoint.setActionDistance(1);
        waypoint.setSpeedOrder(450);
        waypoint.setAltitudeOrder(200);
        route.addWayPoint(waypoint);
        return route;
    }
    public static Route getTakeOffRouteWithTurn(double heading)
    {
        Route route = new Route();
        // Converts degrees to radians. Then x = sin * 100 and y = -cos * 100 place a point 100
        // units from CHECK_IN, with 0° towards negative y and 90° towards positive x; for a
        // heading of 90 the offset is about (100, 0).
        heading *= Math.PI;
        heading /= 180;
        double x = Math.sin(heading) * 100;
        double y = Math.cos(heading) * -100;
        MapVector vector = new MapVector(x, y);
        vector.add(FCConstants.AIRBASE.CHECK_IN);
        // Added first, so it is flown last, after LIFT_OFF and CHECK_IN. It carries no orders and
        // only steers the aircraft onto the heading.
        WayPoint waypoint = new WayPoint(vector);
        waypoint.setActionDistance(1);
        route.addWayPoint(waypoint);
        waypoint = new WayPoint(FCConstants.AIRBASE.CHECK_IN);
        waypoint.setActionDistance(1);
        waypoint.setStatusOrder(FCConstants.STATUS.IN_FLIGHT);
        route.addWayPoint(waypoint);
        waypoint = new WayPoint(FCConstants.AIRBASE.LIFT_OFF);
        waypoint.setActionDistance(1);
        waypoint.setSpeedOrder(450);
        waypoint.setAltitudeOrder(200);
        route.addWayPoint(waypoint);
        return route;
    }
    /**
     * Flown in this order: the nearer RTB point, FINAL1, FINAL2, then airbase POS, with action
     * distances of 30, 10, 5 and 5. Speed steps down 250, 200, 150 and altitude 25, 10, 0, while
     * the status moves through LANDING, FINAL and TURN_AROUND.
     */
    public static Route getLandingRoute(Aircraft aircraft)
    {
        Route route = new Route();
        WayPoint waypoint = new WayPoint(FCConstants.AIRBASE.POS);
        waypoint.setActionDistance(5);
        waypoint.setStatusOrder(FCConstants.STATUS.TURN_AROUND);
        route.addWayPoint(waypoint);
        waypoint = new WayPoint(FCConstants.AIRBASE.FINAL2);
        waypoint.setActionDistance(5);
        waypoint.setSpeedOrder(150);
        waypoint.setAltitudeOrder(0);
        route.addWayPoint(waypoint);
        waypoint = new WayPoint(FCConstants.AIRBASE.FINAL1);
        waypoint.setActionDistance(10);
        waypoint.setStatusOrder(FCConstants.STATUS.FINAL);
        waypoint.setSpeedOrder(200);
        waypoint.setAltitudeOrder(10);
        waypoint.setDescendRateOrder(0.1);
        route.addWayPoint(waypoint);
        // Picks whichever RTB point is nearer the aircraft at the time of the call; on a tie the
        // east point is used.
        if(aircraft.getPos().dist(FCConstants.AIRBASE.RTB_WEST) < aircraft.getPos().dist(FCConstants.AIRBASE.RTB_EAST))
        {
            waypoint = new WayPoint(FCConstants.AIRBASE.RTB_WEST);
        }
        else
        {
            waypoint = new WayPoint(FCConstants.AIRBASE.RTB_EAST);
        }
        waypoint.setActionDistance(30);
        waypoint.setStatusOrder(FCConstants.STATUS.LANDING);
        waypoint.setSpeedOrder(250);
        waypoint.setAltitudeOrder(25);
        waypoint.setTurnRateOrder(2);
        route.addWayPoint(waypoint);
        return route;
    }
    /**
     * Builds one waypoint from the (20, 0) vector, rotated to a random angle and placed at the
     * aircraft, so each call gives a different escape point. Its action distance of 16 makes it
     * count as reached once the aircraft is within 16 units, and reaching it sets the status back
     * to IN_FLIGHT.
     */
    public static Route getDefendRoute(Aircraft aircraft, double missileBearing)
    {
        Route route = new Route();
        MapVector vector = new MapVector(20, 0);
        vector.setAngRad(Math.random() * Math.PI * 2);
        vector.add(aircraft.getPos());
        WayPoint waypoint = new WayPoint(vector);
        waypoint.setActionDistance(16);
        waypoint.setStatusOrder(FCConstants.STATUS.IN_FLIGHT);
        route.addWayPoint(waypoint);
        return route;
    }
}
