package ru.draritix.netmonitorpro.model;

import java.util.ArrayList;

/**
 * Parameters of one DataController task: the session id, page size and start position for a load,
 * or the session and the column names for a field update. Fields stay 0 or null until set.
 */
public class TaskParameters {

    private long mId;
    private int mPageSize;
    private int mPosition;
    private Session mSession;
    private ArrayList<String> mFields;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public int getPagesize() {
        return mPageSize;
    }

    public void setPagesize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public Session getSession() {
        return mSession;
    }

    public void setSession(Session mSession) {
        this.mSession = mSession;
    }

    public ArrayList<String> getFields() {
        return mFields;
    }

    public void setFields(ArrayList<String> mFields) {
        this.mFields = mFields;
    }
}
