/*
 * Holds one recorded trip: start and end times, distance and duration kept as strings, start and
 * end locations, the list of points, and an int state that defaults to 0. The class only stores
 * values; nothing here computes distance or duration from the points.
 */
package app.trace;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

public class TraceRecord {
    public String startTime;
    public String endTime;
    public String distance;
    public String duration;
    public AMapLocation startLocation;
    public AMapLocation endLocation;
    /**
     * Starts as an empty list. setLocations replaces it with the caller's list, and addLocation
     * then appends to that same list.
     */
    public List<AMapLocation> locations = new ArrayList<>();
    public int state = 0;

    public void setState(int state) {
        this.state = state;
    }

    public void setEndLocation(AMapLocation endLocation) {
        this.endLocation = endLocation;
    }

    public void setStartLocation(AMapLocation startLocation) {
        this.startLocation = startLocation;
    }

    public String getDuration() {
        return duration;
    }

    public AMapLocation getEndLocation() {
        return endLocation;
    }

    public int getState() {
        return state;
    }

    public List<AMapLocation> getLocations() {
        return locations;
    }

    public AMapLocation getStartLocation() {
        return startLocation;
    }

    @Override
    public String toString() {
        // Builds the row text, e.g. 3 points, distance "120" and duration "60" give "recordSize:3,
        // distance:120m, duration:60s". A null distance or duration prints as "null", and a null
        // points list makes size() throw.
        String recordSize = "recordSize:" + getLocations().size() + ", ";
        String distance = "distance:" + getDistance() + "m, ";
        String duration = "duration:" + getDuration() + "s";
        return recordSize + distance + duration;
    }

    public void setLocations(List<AMapLocation> locations) {
        this.locations = locations;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void addLocation(AMapLocation location) {
        locations.add(location);
    }
}
