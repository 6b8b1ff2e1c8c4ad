package com.studio.xlauncher.entity;

import android.support.annotation.NonNull;

/**
 * One timetask of the operator task list (tasklist.xml, read by XmlUtils.getTasks). begin and end
 * are epoch milliseconds, 0 when absent. Sorting puts the highest priority first, so the
 * launcher's filter, which keeps the first active priority group, shows the highest one.
 */
public class RunTask implements Comparable<RunTask> {

    private long id;

    private String name;

    private int maxcount;

    /**
     * 0 one-off window, 1 yearly up to the end year, 2 yearly from the begin year on.
     */
    private int time_loop_type;

    private int priority;

    private long begin;

    private long end;

    private Show show;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMaxcount(int maxcount) {
        this.maxcount = maxcount;
    }

    public int getTime_loop_type() {
        return time_loop_type;
    }

    public void setTime_loop_type(int time_loop_type) {
        this.time_loop_type = time_loop_type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    /**
     * Higher priority sorts first.
     */
    @Override
    public int compareTo(@NonNull RunTask o) {
        return o.priority < priority ? -1 : (o.priority == priority ? 0 : 1);
    }

    @Override
    public String toString() {
        return "RunTask{id=" + id + ", name=" + name + ", priority=" + priority + ", time_loop_type=" + time_loop_type
                + ", begin=" + begin + ", end=" + end + "}";
    }
}
