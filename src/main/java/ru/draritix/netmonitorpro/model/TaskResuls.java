/*
 * Mutable holder that carries one task's outputs together: a current session, a list of sessions,
 * reports, a cell-site record array, neighbors, an integer start position and an on-line flag.
 * Getters hand back the exact references the setters stored, so callers and the holder share the
 * same lists and array; fields never set stay null, 0 or false.
 */
package ru.draritix.netmonitorpro.model;

import java.util.ArrayList;

public class TaskResuls {

    private Session mSession;
    private ArrayList<Session> mSessions;
    private ArrayList<Report> mReports;
    private BtsRecord[] mBtsRecords;
    private ArrayList<Neighbor> mNeighbors;
    /**
     * No range check is made, so any int, including a negative one, is kept as given.
     */
    private int mStartPosition;
    private boolean isOnLine;

    public Session getSession() {
        return mSession;
    }

    public void setSession(Session mSession) {
        this.mSession = mSession;
    }

    public ArrayList<Session> getSessions() {
        return mSessions;
    }

    public void setSessions(ArrayList<Session> mSessions) {
        this.mSessions = mSessions;
    }

    public ArrayList<Report> getReports() {
        return mReports;
    }

    public void setReports(ArrayList<Report> mReports) {
        this.mReports = mReports;
    }

    public BtsRecord[] getBtsRecords() {
        return mBtsRecords;
    }

    public void setBtsRecords(BtsRecord[] mBtsRecords) {
        this.mBtsRecords = mBtsRecords;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int mStartPosition) {
        this.mStartPosition = mStartPosition;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public ArrayList<Neighbor> getNeighbors() {
        return mNeighbors;
    }

    public void setNeighbors(ArrayList<Neighbor> mNeighbors) {
        this.mNeighbors = mNeighbors;
    }
}
